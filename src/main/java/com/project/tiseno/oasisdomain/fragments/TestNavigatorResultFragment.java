/*
 * Shows the result of an objective test held in MainActivity.objectiveQuestionList as a
 * four-column grid of question tiles, with a score, a correct-answer count and the elapsed time.
 * onCreateView finds the views, configures the shared toolbar, then loaddata scores every question
 * into mItems before the adapter is built from that list. The caller must set minutesElapsed,
 * secondsElapsed and zoomPosition before the view is created, because they are read there.
 * MainActivity.mode decides whether the bottom button saves the result to the history database or
 * returns to the history list.
 */
package com.project.tiseno.oasisdomain.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.R;
import com.project.tiseno.oasisdomain.adapters.TestNavigatorResultGridAdapter;
import com.project.tiseno.oasisdomain.db.DatabaseHelper;
import com.project.tiseno.oasisdomain.functions.EndlessScrollListener;
import com.project.tiseno.oasisdomain.functions.SpacesItemDecoration;
import com.project.tiseno.oasisdomain.items.ObjectiveQuestionItem;
import com.project.tiseno.oasisdomain.items.TestNavigatorResultGridItem;

import java.util.ArrayList;
import java.util.Date;

public class TestNavigatorResultFragment extends Fragment {
    /**
     * Static, so there is one adapter across all instances; each onCreateView replaces it with a
     * new one.
     */
    public static RecyclerView.Adapter mAdapter;

    RecyclerView mRecyclerView ;
    RecyclerView.LayoutManager mrLayoutManager ;
    GridLayoutManager mLayoutManager ;
    View _rootView;
    TextView resultTxt,correctAnswerCountTxt, timerTxt ;
    String percentageTxt ;
    TextView doneBtn ;
    ArrayList<TestNavigatorResultGridItem> mItems = new ArrayList<TestNavigatorResultGridItem>() ;
    public int totalCorrectAnswers = 0 ;
    public String minutesElapsed = "" ;
    public String secondsElapsed = "" ;
    public int zoomPosition  ;

    public int totalQuestions ;
    public boolean isTestSaved = false ;

    public TestNavigatorResultFragment() {

    }

    public static TestNavigatorResultFragment newInstance(String param1, String param2) {
        TestNavigatorResultFragment fragment = new TestNavigatorResultFragment();

        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItems.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host activity reads this tag to know which screen is showing.
        MainActivity.currentFragment ="TestNavigatorResultFragment";
        System.out.println("Current Fragment : " + MainActivity.currentFragment) ;
        _rootView = inflater.inflate(R.layout.fragment_test_navigator_result, container, false);
        setupToolbar();


        resultTxt = (TextView)_rootView.findViewById(R.id.resulttxt) ;
        correctAnswerCountTxt = (TextView)_rootView.findViewById(R.id.correctanswercounttxt) ;
        timerTxt = (TextView)_rootView.findViewById(R.id.timertxt) ;
        doneBtn =  (TextView)_rootView.findViewById(R.id.donebtn) ;
        // In the two history modes the result is being reviewed rather than freshly taken, so the
        // button is relabelled; otherwise it keeps its layout text.
        if (MainActivity.mode.equals("testhistory") || MainActivity.mode.equals("testhistoryStudyMode")){
            doneBtn.setText("DONE");
        }
        mRecyclerView = (RecyclerView)_rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // Four tiles per row, one tile per question.
        mLayoutManager = new GridLayoutManager(getActivity(),4);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(20));
        mRecyclerView.setItemViewCacheSize(100000);
        mRecyclerView.addOnScrollListener(new EndlessScrollListener(mLayoutManager)  {
            @Override
            public void onLoadMore(int current_page) {

            }
        });

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Viewing a saved test goes back to the history list; a fresh result gets saved once
                if(MainActivity.mode.equals("testhistory") || MainActivity.mode.equals("testhistoryStudyMode")){
                    MainActivity activity = (MainActivity) TestNavigatorResultFragment.this.getActivity();
                    android.app.Fragment fragment = new TestHistoryFragment();
                    android.app.FragmentManager fragmentManager = activity.getFragmentManager();
                    fragmentManager.popBackStack(null, android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    android.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.replace(R.id.fragmentContainer, fragment, "TestHistoryFragment");
                    transaction.commit();
                }else{
                    // After saving, the button is greyed and its listener removed, so one view can
                    // add the result to history only once; pressing it again does nothing.
                    savetoTestHistory();
                    final AlertDialog.Builder alert  =  new AlertDialog.Builder(TestNavigatorResultFragment.this.getActivity());
                    alert.setTitle("MyStudy Pro");
                    alert.setMessage("Saved Successfully!");
                    alert.setPositiveButton("OK", null);
                    alert.show();
                    doneBtn.setTextColor(Color.parseColor("#d3d3d3"));
                    doneBtn.setOnClickListener(null);
                }

            }
        });

        // Must run after the text views are found, since it writes to them, and before the adapter
        // is built, since the adapter takes mItems and the parsed times. Both elapsed fields must
        // hold integer strings here, or parseInt throws NumberFormatException.
        loaddata();

        mAdapter = new TestNavigatorResultGridAdapter(getActivity(),mItems,Integer.parseInt(minutesElapsed), Integer.parseInt(secondsElapsed),zoomPosition);
        mAdapter.notifyDataSetChanged();
        mRecyclerView.setAdapter(mAdapter);




        return _rootView ;
    }

    private void savetoTestHistory() {

        DatabaseHelper dbh = DatabaseHelper.getInstance(getActivity());
        // Today's date as day, full month name and year, with a trailing space kept in the stored
        // string.
        CharSequence s  = DateFormat.format("d MMMM yyyy ", new Date().getTime());
        String Timespent = "Time spent : "+minutesElapsed+" minutes "+secondsElapsed+" seconds ";
        ArrayList<ObjectiveQuestionItem> questionList = new ArrayList<>();
        // Copies the question references into a new list, so later changes to the shared list's
        // membership do not alter what is passed to the database.
        questionList.addAll(MainActivity.objectiveQuestionList);
        String percentage = percentageTxt+"%" ;
        // The correct count is stored as the full sentence shown on screen, not as a number.
        dbh.addTestHistory(percentage,correctAnswerCountTxt.getText().toString(),s.toString(),Timespent,questionList);


    }

    private void setupToolbar() {
        // Writes to MainActivity's static toolbar views, and the cast below requires the host
        // activity to be MainActivity.
        MainActivity.title.setText("Test Result");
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

    private void loaddata() {
        // The fragment outlives its view: a rebuilt view counts and lists the questions afresh.
        totalCorrectAnswers = 0 ;
        mItems.clear();
        int totalQuestionCount = MainActivity.objectiveQuestionList.size() ;
        totalQuestions  = totalQuestionCount ;
        for (int i = 0 ; i< totalQuestionCount ; i++){
            String correctAnswer = MainActivity.objectiveQuestionList.get(i).getCorrectAnswer();
            String userAnswer = MainActivity.objectiveQuestionList.get(i).getUserAnswer();
            String questionNumber = String.valueOf(i+1);
            System.out.println("QUESTION NO : "+questionNumber);
            System.out.println("userAnswer : "+userAnswer);
            System.out.println("correctAnswer : "+correctAnswer);
            System.out.println("============");
            // Equal answers count as right; an unequal, non-empty user answer is wrong but
            // attempted ("yes"); an empty user answer is wrong and unattempted ("no"). For
            // example, correct "B" with user "" gives ("3","wrong","no") for the third question.
            // getUserAnswer must not return null, since its equals call in the second test would
            // throw.
            if(correctAnswer.equals(userAnswer)){
                totalCorrectAnswers += 1 ;
                mItems.add(new TestNavigatorResultGridItem(questionNumber,"right","yes"));
            } else if ((!correctAnswer.equals(userAnswer)) && (!userAnswer.equals(""))){
                mItems.add(new TestNavigatorResultGridItem(questionNumber,"wrong","yes"));
            }else {
                mItems.add(new TestNavigatorResultGridItem(questionNumber,"wrong","no"));
            }
        }

        correctAnswerCountTxt.setText(totalCorrectAnswers+" answered correctly out of "+totalQuestionCount);
        // For example, 7 of 9 correct gives 0.7778, times 100 is 77.78, which rounds to 78 and
        // shows "Result : 78%". With no questions, 0f/0f is NaN and Math.round(NaN) is 0, so the
        // result reads 0%.
        float percentage = ((float)totalCorrectAnswers/(float)totalQuestions) ;
        int percentageIntValue = Math.round(100*percentage) ;
        // Kept as a bare number; savetoTestHistory appends the percent sign.
        percentageTxt = Integer.toString(percentageIntValue);
        resultTxt.setText("Result : " +percentageIntValue+"%");
        timerTxt.setText(minutesElapsed+":"+secondsElapsed) ;


    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
