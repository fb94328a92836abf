/*
 * Shows a four-column grid of numbered question cells for the current session and lets the user
 * move on to the result screen. MainActivity.mode, a static string, drives most choices: the
 * toolbar title, whether the finish bar appears, what the finish button says and does, and how
 * loaddata builds the cells. In study mode loaddata adds one cell for each item of the chosen
 * question or note list, all marked unattended. Other modes mark each objective question attended
 * when its user answer is non-empty. Finishing opens TestNavigatorResultFragment in the main
 * fragment container and passes it elapsedMin and elapsedSec as strings. In test history mode this
 * happens directly; in other modes a confirmation dialog comes first.
 */
package com.project.tiseno.oasisdomain.fragments;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.R;
import com.project.tiseno.oasisdomain.adapters.TestNavigatorQuestionGridAdapter;
import com.project.tiseno.oasisdomain.functions.EndlessScrollListener;
import com.project.tiseno.oasisdomain.functions.SpacesItemDecoration;
import com.project.tiseno.oasisdomain.items.TestNavigatorQuestionGridItem;

import java.util.ArrayList;

public class TestNavigatorQuestionFragment extends Fragment
{

    View _rootView;

    RecyclerView mRecyclerView;
    /**
     * Static, so the current grid adapter is reachable through the class itself; it is replaced
     * each time onCreateView runs.
     */
    public static RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mrLayoutManager;
    ArrayList<TestNavigatorQuestionGridItem> mItems = new ArrayList<TestNavigatorQuestionGridItem>();
    GridLayoutManager mLayoutManager;

    /**
     * Public fields that stay 0 unless assigned from outside before onCreateView; they are handed
     * to the adapter and, for the elapsed time, to the result screen.
     */
    public int zoomPosition, elapsedMin, elapsedSec;

    TextView finishBtn;
    RelativeLayout bottomBarLayout;

    public static TestNavigatorResultFragment newInstance(String param1, String param2)
    {
        TestNavigatorResultFragment fragment = new TestNavigatorResultFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mItems.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        MainActivity.currentFragment = "TestNavigatorQuestionFragment";
        System.out.println("Current Fragment : " + MainActivity.currentFragment);

        _rootView = inflater.inflate(R.layout.fragment_test_navigator_question, container, false);
        finishBtn       = (TextView)_rootView.findViewById(R.id.finishbtn);
        bottomBarLayout = (RelativeLayout) _rootView.findViewById(R.id.bottomBarLayout);
        //for Test History
        if(MainActivity.mode.equals("testhistory"))
        {
            //IF mode is test History, the finish button opens the result
            finishBtn.setText("RESULT");
        }
        setupToolbar();

        mRecyclerView = (RecyclerView) _rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // Four cells per row.
        mLayoutManager = new GridLayoutManager(getActivity(),4);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(20));
        // Keeps up to 100000 off-screen cells bound instead of recycling them.
        mRecyclerView.setItemViewCacheSize(100000);

        mRecyclerView.addOnScrollListener(new EndlessScrollListener(mLayoutManager)
        {
            @Override
            public void onLoadMore(int current_page)
            {

            }
        });


        // Test history mode goes straight to the result; every other mode in which the button is
        // visible asks first through showDialog.
        finishBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(MainActivity.mode.equals("testhistory"))
                {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    TestNavigatorResultFragment toFrag = new TestNavigatorResultFragment();
                    FragmentManager fragmentManager = mainActivity.getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Replaces whatever occupies fragmentContainer without adding to the back
                    // stack, so the fragment manager's Back does not return to this grid.
                    fragmentTransaction.replace(R.id.fragmentContainer, toFrag, "TestNavigatorResultFragment");
                    fragmentTransaction.commit();
                    // Assigned after commit yet still in time: commit only schedules the
                    // transaction on the main thread, so these values are set before the result
                    // fragment's lifecycle callbacks run.
                    toFrag.minutesElapsed = String.valueOf(elapsedMin);
                    toFrag.secondsElapsed = String.valueOf(elapsedSec);
                }
                else
                {
                    showDialog();
                }
            }
        });
        // Quiz and study sessions get no finish bar, so the result screen is reachable from this
        // grid only in the other modes.
        if(MainActivity.mode.equals("quiz") || MainActivity.mode.equals("study"))
        {
            finishBtn.setVisibility(View.GONE);
            bottomBarLayout.setVisibility(View.GONE);
        }

        //loading data function
        loaddata();

        // Built after loaddata so the adapter receives the filled list; the two elapsed-time ints
        // and zoomPosition are passed as values, so later changes to these fields do not reach it.
        mAdapter = new TestNavigatorQuestionGridAdapter(getActivity(), mItems, elapsedMin, elapsedSec, zoomPosition);
        mAdapter.notifyDataSetChanged();
        mRecyclerView.setAdapter(mAdapter);

        return _rootView;
    }


    private void setupToolbar() {

        // The title names the navigator after the mode; any mode other than study or quiz,
        // including test history, reads "Test Navigator".
        if(MainActivity.mode.equals("study"))
        {
            MainActivity.title.setText("Study Navigator");
        }
        else if(MainActivity.mode.equals("quiz"))
        {
            MainActivity.title.setText("Quiz Navigator");
        }
        else
        {
            MainActivity.title.setText("Test Navigator");
        }

        MainActivity.backBtn.setVisibility(View.VISIBLE);

        MainActivity mainActivity = (MainActivity) getActivity();

        mainActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        mainActivity.mDrawerToggle.syncState();

        MainActivity.backBtn.setVisibility(View.VISIBLE);
        MainActivity.sortBtn.setVisibility(View.GONE);
        MainActivity.searchBtn.setVisibility(View.GONE);
        MainActivity.feedbackBtn.setVisibility(View.GONE);
        MainActivity.bookmarkBtn.setVisibility(View.GONE);
        MainActivity.zoomBtn.setVisibility(View.GONE);
        MainActivity.helpBtn.setVisibility(View.GONE);
    }

    /**
     * Appends to mItems without clearing it, and cell numbers start at 1. In study mode the four
     * type checks are independent, and a question type that matches none of them leaves the grid
     * empty. Example outside study mode: three objective questions answered "", "B" and "" give
     * the cells ("1","no"), ("2","yes") and ("3","no").
     */
    private void loaddata() {
        if(MainActivity.mode.equals("study"))
        {
            if(MainActivity.selectedSubChapterQuestionType.equals("objective"))
            {
                int totalQuestionCount  = MainActivity.objectiveQuestionList.size();

                for(int i=0; i<totalQuestionCount; i++)
                {
                    String questionNumberStr    = String.valueOf(i+1);
                    //Question item contains question number and 'yes'/'no' (yes - already attended, no - not yet attended)
                    mItems.add(new TestNavigatorQuestionGridItem(questionNumberStr, "no"));
                }
            }
            if(MainActivity.selectedSubChapterQuestionType.equals("subjective"))
            {
                int totalQuestionCount  = MainActivity.subjectiveQuestionList.size();

                for(int i=0; i<totalQuestionCount; i++)
                {
                    String questionNumberStr    = String.valueOf(i+1);
                    //Question item contains question number and 'yes'/'no' (yes - already attended, no - not yet attended)
                    mItems.add(new TestNavigatorQuestionGridItem(questionNumberStr, "no"));
                }
            }
            if(MainActivity.selectedSubChapterQuestionType.equals("subjective-structured"))
            {
                int totalQuestionCount  = MainActivity.structuredQuestionList.size();

                for(int i=0; i<totalQuestionCount; i++)
                {
                    String questionNumberStr    = String.valueOf(i+1);
                    //Question item contains question number and 'yes'/'no' (yes - already attended, no - not yet attended)
                    mItems.add(new TestNavigatorQuestionGridItem(questionNumberStr, "no"));
                }
            }
            if(MainActivity.selectedSubChapterQuestionType.equals("note"))
            {
                int totalQuestionCount  = MainActivity.noteList.size();

                for(int i=0; i<totalQuestionCount; i++)
                {
                    String questionNumberStr    = String.valueOf(i+1);
                    //Question item contains question number and 'yes'/'no' (yes - already attended, no - not yet attended)
                    mItems.add(new TestNavigatorQuestionGridItem(questionNumberStr, "no"));
                }
            }
        }
        else
        {
            // Every non-study mode, test history included, reads only the objective list.
            int totalQuestionCount  = MainActivity.objectiveQuestionList.size();

            for(int i=0; i<totalQuestionCount; i++)
            {
                //Using objective Question List index, here get the user answer for each question one by one.
                String userAnswerStr            = MainActivity.objectiveQuestionList.get(i).getUserAnswer();
                String questionNumberStr        = String.valueOf(i+1);

                // Only an exact empty string counts as unanswered; any other value, even a space,
                // marks the cell as attended.
                if(userAnswerStr.equals(""))
                {
                    //Question item contains question number and 'yes'/'no' (yes - already attended, no - not yet attended)
                    mItems.add(new TestNavigatorQuestionGridItem(questionNumberStr, "no"));
                }
                else
                {
                    //Question item contains question number and 'yes'/'no' (yes - already attended, no - not yet attended)
                    mItems.add(new TestNavigatorQuestionGridItem(questionNumberStr, "yes"));
                }
            }
        }
    }

    /**
     * Confirmation built on custom_alert_dialog, whose button1 becomes Cancel and button2 becomes
     * Yes.
     */
    void showDialog()
    {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        TextView textMessage = (TextView) dialog.findViewById(R.id.text);
        textMessage.setText("Are you sure to finish the test?");

        Button cancelBtn      = (Button) dialog.findViewById(R.id.button1);
        cancelBtn.setText("Cancel");
        // if button is clicked, close the custom dialog
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        Button yesBtn      = (Button) dialog.findViewById(R.id.button2);
        yesBtn.setText("Yes");
        // if button is clicked, close the custom dialog and show the result
        yesBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismissed before the transaction so the dialog does not stay over the result
                // screen.
                dialog.dismiss();

                MainActivity mainActivity = (MainActivity) getActivity();
                TestNavigatorResultFragment toFrag = new TestNavigatorResultFragment();
                FragmentManager fragmentManager = mainActivity.getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.replace(R.id.fragmentContainer, toFrag, "TestNavigatorResultFragment");
                fragmentTransaction.commit();
                // As in the direct path, these are set after commit but before the scheduled
                // transaction runs the result fragment's callbacks.
                toFrag.minutesElapsed = String.valueOf(elapsedMin);
                toFrag.secondsElapsed = String.valueOf(elapsedSec);
            }
        });

        dialog.show();
    }

    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);
    }
}
