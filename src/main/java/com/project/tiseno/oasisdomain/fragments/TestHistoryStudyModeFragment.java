/*
 * Lists the stored test history for one workbook only, the first entry of
 * MainActivity.workbooklist, reading straight from the local database with no network check.
 * onCreateView builds the RecyclerView over the shared mItems list and fills it through getdata.
 * updatedata is public, and the adapter is handed this fragment; it clears the list and refills
 * it.
 */
package com.project.tiseno.oasisdomain.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.R;
import com.project.tiseno.oasisdomain.adapters.TestHistoryStudyModeRVAdapter;
import com.project.tiseno.oasisdomain.db.DatabaseHelper;
import com.project.tiseno.oasisdomain.items.TestHistoryItem;

import java.util.ArrayList;

public class TestHistoryStudyModeFragment extends Fragment
{

    View _rootView;
    private RecyclerView recyclerView;
    private TestHistoryStudyModeRVAdapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    private ArrayList<TestHistoryItem> mItems = new ArrayList<TestHistoryItem>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        MainActivity.currentFragment = "TestHistoryStudyModeFragment";
        MainActivity.enteredSelectStudyModeScreen = false;
        System.out.println("Current Fragment : " + MainActivity.currentFragment);

        // Reuses the plain test history layout, so the same recycler_view id and background images
        // apply.
        _rootView = inflater.inflate(R.layout.fragment_test_history, container, false);

        setupToolbar();

        recyclerView = (RecyclerView) _rootView.findViewById(R.id.recycler_view);
        mAdapter = new TestHistoryStudyModeRVAdapter(getActivity(), mItems,TestHistoryStudyModeFragment.this);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setItemViewCacheSize(100000);
        recyclerView.setAdapter(mAdapter);
        // mItems outlives a rebuilt view, so it is emptied before getdata appends to it again.
        mItems.clear();
        getdata();

        return _rootView;
    }


    /**
     * Unlike the plain history screen it neither unlocks the drawer nor shows the hamburger
     * indicator; the back button is the only action left visible.
     */
    private void setupToolbar() {

        MainActivity mainActivity = (MainActivity) getActivity();

        MainActivity.title.setText("Test History");
        mainActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        mainActivity.mDrawerToggle.syncState();

        MainActivity.toolbar.setVisibility(View.VISIBLE);
        MainActivity.toolbar2.setVisibility(View.GONE);
        MainActivity.searchMode = false;

        MainActivity.backBtn.setVisibility(View.VISIBLE);
        MainActivity.sortBtn.setVisibility(View.GONE);
        MainActivity.searchBtn.setVisibility(View.GONE);
        MainActivity.feedbackBtn.setVisibility(View.GONE);
        MainActivity.bookmarkBtn.setVisibility(View.GONE);
        MainActivity.zoomBtn.setVisibility(View.GONE);
        MainActivity.helpBtn.setVisibility(View.GONE);
    }

    void getdata()
    {
        DatabaseHelper dbh          = DatabaseHelper.getInstance(getActivity());
        // get(0) throws IndexOutOfBoundsException on an empty workbooklist, so a workbook must be
        // chosen before this view is built; the ID is passed on as a string.
        String selectedBookIdStr    = MainActivity.workbooklist.get(0);

        mItems.addAll(dbh.getTestHistoryBybookId(selectedBookIdStr));

        // No history for this book shows the no-history background image instead of rows.
        if(mItems.size() == 0)
        {
            recyclerView.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_background_no_test_history));
        }
        else
        {
            recyclerView.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_background));
        }
    }

    /**
     * Notifies before refilling; the relayout runs after this method returns, so the rebound rows
     * come from the refilled list.
     */
    public void updatedata()
    {
        mItems.clear();
        mAdapter.notifyDataSetChanged();
        getdata();
    }
}
