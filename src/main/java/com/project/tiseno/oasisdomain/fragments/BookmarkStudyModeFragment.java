package com.project.tiseno.oasisdomain.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.R;
import com.project.tiseno.oasisdomain.adapters.SelectChapterRVAdapter;
import com.project.tiseno.oasisdomain.db.DatabaseHelper;
import com.project.tiseno.oasisdomain.items.SelectChapterItem;
import com.project.tiseno.oasisdomain.items.SubChapterItem;

import java.util.ArrayList;

/**
 * The chapters and subchapters of the selected workbook with their bookmark counts. Tapping a
 * subchapter that has bookmarks lists them in BookmarkFragment.
 */
public class BookmarkStudyModeFragment extends Fragment {

    View _rootView;
    private RecyclerView recyclerView;
    private SelectChapterRVAdapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    private ArrayList<SelectChapterItem> mItems = new ArrayList<SelectChapterItem>();

    public BookmarkStudyModeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both are set before the list is built: ChapterItem then loads bookmark counts, and a
        // stale "quiz" or "test" mode would keep only objective subchapters.
        MainActivity.mode = "bookmark";
        MainActivity.currentFragment = "BookmarkStudyModeFragment";
        System.out.println("Current Fragment : " + MainActivity.currentFragment);

        _rootView = inflater.inflate(R.layout.fragment_bookmark_study_mode, container, false);

        setupToolbar();

        mItems = SelectChapterFragment.getChapterList(DatabaseHelper.getInstance(getActivity()));

        recyclerView = (RecyclerView) _rootView.findViewById(R.id.recycler_view);
        mAdapter = new SelectChapterRVAdapter(getActivity(), mItems);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);

        // The adapter has no click handling, so each row gets its listener when it is attached.
        final View.OnClickListener rowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rowSelected(v);
            }
        };
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(rowClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });

        return _rootView;
    }

    private void setupToolbar() {

        MainActivity mainActivity = (MainActivity) getActivity();

        MainActivity.title.setText("Bookmarks");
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

    /**
     * Only subchapter rows with at least one bookmark open the list.
     */
    private void rowSelected(View view) {
        SelectChapterItem item = mItems.get(recyclerView.getChildLayoutPosition(view));

        if (item.getType().equals("3") && !item.getSubChapterItem().getNumberOfBookmarkQuestions().equals("0")) {
            SubChapterItem subChapterItem = item.getSubChapterItem();
            MainActivity.fromBookmarkStudyModeFragment = true;

            MainActivity mainActivity = (MainActivity) getActivity();
            BookmarkFragment fragment = new BookmarkFragment();
            FragmentManager fragmentManager = mainActivity.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.replace(R.id.fragmentContainer, fragment, "BookmarkFragment");
            fragmentTransaction.commit();
            // commit only schedules the transaction, so these are in place before the view is
            // created.
            fragment.subchapterId = subChapterItem.getSubchapterID();
            fragment.subcapterType = subChapterItem.getSubchapterQuestionType();
        }
    }
}
