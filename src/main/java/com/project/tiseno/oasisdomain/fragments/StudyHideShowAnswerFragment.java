/*
 * Asks whether answers should be hidden or shown, stores the choice as the string "true" or
 * "false" in both MainActivity.hideAnswer and hideAnswerBACKUP, then opens the question screen
 * that matches MainActivity.selectedSubChapterQuestionType. Each handler writes both flags before
 * it calls loadQuestion. loadQuestion reads the selected questions from DatabaseHelper and copies
 * them into the static MainActivity list for that type. It then replaces the fragment container
 * with the matching question fragment, or shows a dialog when the list is empty. The toolbar title
 * follows MainActivity.mode, and the host must be MainActivity.
 */
package com.project.tiseno.oasisdomain.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.R;
import com.project.tiseno.oasisdomain.db.DatabaseHelper;
import com.project.tiseno.oasisdomain.items.ObjectiveQuestionItem;
import com.project.tiseno.oasisdomain.items.StructuredSubjectiveQuestionItem;
import com.project.tiseno.oasisdomain.items.StructuredSubjectiveQuestionItem_note;
import com.project.tiseno.oasisdomain.items.SubjectiveQuestionItem;

import java.util.ArrayList;

public class StudyHideShowAnswerFragment extends Fragment {

    View _rootView;

    /**
     * Copied from MainActivity when the view is created and only displayed. A later change to the
     * static value is not shown until the view is rebuilt.
     */
    int totalNumberOfQuestionsSelected = 0;

    CardView hideButton, showButton;
    LinearLayout hideButtonLL, showButtonLL;
    TextView questionsInfo, hideShowText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.currentFragment = "StudyHideShowAnswerFragment";
        System.out.println("Current Fragment : " + MainActivity.currentFragment);

        totalNumberOfQuestionsSelected = MainActivity.totalNumberOfQuestionsSelected;

        _rootView = inflater.inflate(R.layout.fragment_study_hide_show_answer, container, false);
        setupToolbar();

        hideButton = (CardView) _rootView.findViewById(R.id.studymode_hideanswerbutton);
        showButton = (CardView) _rootView.findViewById(R.id.studymode_showanswerbutton);

        hideButtonLL = (LinearLayout) _rootView.findViewById(R.id.hideButtonLL);
        showButtonLL = (LinearLayout) _rootView.findViewById(R.id.showButtonLL);

        questionsInfo = (TextView) _rootView.findViewById(R.id.questionsinfo);
        hideShowText = (TextView) _rootView.findViewById(R.id.hideshowtext);

        questionsInfo.setText("The number of questions selected : " + totalNumberOfQuestionsSelected);

        //Setting the text size if it is a tablet
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            hideShowText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            questionsInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }

        // Returning true consumes the whole gesture. The question screen is therefore loaded on
        // ACTION_DOWN, while the finger is still down, and ACTION_UP or ACTION_CANCEL only
        // restores the white background.
        hideButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // Pressed-state highlight, cleared again on ACTION_UP or ACTION_CANCEL.
                        hideButtonLL.setBackgroundColor(Color.parseColor("#a4c1e3"));
                        System.out.println("Touch DOWN");
                        // Both flags always receive the same string here, "true" for the hide
                        // button.
                        MainActivity.hideAnswer = "true";
                        MainActivity.hideAnswerBACKUP = "true";
                        // Runs on ACTION_DOWN, so the fragment replacement is committed before the
                        // finger lifts. ACTION_UP or ACTION_CANCEL still reaches this listener and
                        // resets the colour.
                        loadQuestion();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        hideButtonLL.setBackgroundColor(Color.WHITE);
                        System.out.println("Touch UP");
                        break;
                }
                // Returned for every action, including those the switch ignores such as
                // ACTION_MOVE. As a result, the view's own touch handling, and so its click
                // listener, never receives these events.
                return true;
            }
        });

        showButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        showButtonLL.setBackgroundColor(Color.parseColor("#a4c1e3"));
                        System.out.println("Touch DOWN");
                        // The show button writes "false" to both flags, the opposite of the hide
                        // button.
                        MainActivity.hideAnswer = "false";
                        MainActivity.hideAnswerBACKUP = "false";
                        loadQuestion();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        showButtonLL.setBackgroundColor(Color.WHITE);
                        System.out.println("Touch UP");
                        break;
                }
                return true;
            }
        });


        // The touch listeners consume all touch events, so touches do not reach these click
        // listeners. When performClick is triggered another way, they set the same flags as
        // ACTION_DOWN and load the questions.
        hideButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                MainActivity mainActivity = (MainActivity) getActivity();

                MainActivity.hideAnswer = "true";
                MainActivity.hideAnswerBACKUP = "true";

                loadQuestion();

            }
        });

        showButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();

                MainActivity.hideAnswer = "false";
                MainActivity.hideAnswerBACKUP = "false";

                loadQuestion();

            }
        });




        return _rootView;
    }

    /**
     * Uses four separate if statements, but the type strings differ, so at most one branch runs.
     * An unknown type does nothing and leaves the user on this screen.
     */
    private void loadQuestion() {

        /**
         * If selectedSubChapterQuestionType = subjective
         */
        if (MainActivity.selectedSubChapterQuestionType.equals("subjective") ) {

            System.out.println(" INITIATING subjective .... ");

            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getActivity());
            // The result is cast through a raw ArrayList, so the element type is not checked here.
            // It is taken to hold items of the current question type.
            ArrayList<SubjectiveQuestionItem> questionList = (ArrayList) databaseHelper.getSelectedQuestionList();
            // A new list replaces the static one on each load, so items from an earlier load are
            // dropped. The replacement happens before the size check, so an empty result also
            // leaves an empty list.
            MainActivity.subjectiveQuestionList = new ArrayList<SubjectiveQuestionItem>();
            MainActivity.subjectiveQuestionList.addAll(questionList);

            if (questionList.size() == 0) {
                showNoQuestionDialog();
            } else {

                MainActivity mainActivity = (MainActivity) getActivity();

                Fragment fragment = new SubjectiveQuestionFragment();
                FragmentManager fragmentManager = mainActivity.getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // replace removes this fragment from fragmentContainer. No addToBackStack call is
                // made, so this transaction is not recorded on the back stack.
                fragmentTransaction.replace(R.id.fragmentContainer, fragment, "QuestionAnswerStudyFragment");
                fragmentTransaction.commit();
            }
        }


        /**
         * If selectedSubChapterQuestionType = subjective-structured
         */
        if (MainActivity.selectedSubChapterQuestionType.equals("subjective-structured") ) {

            System.out.println(" INITIATING structured-subjective .... ");

            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getActivity());
            // Same pattern as the subjective branch, with StructuredSubjectiveQuestionItem filling
            // MainActivity.structuredQuestionList.
            ArrayList<StructuredSubjectiveQuestionItem> questionList = (ArrayList) databaseHelper.getSelectedQuestionList();
            MainActivity.structuredQuestionList = new ArrayList<StructuredSubjectiveQuestionItem>();
            MainActivity.structuredQuestionList.addAll(questionList);

            if (questionList.size() == 0) {
                showNoQuestionDialog();
            } else {

                System.out.println(" Array returned by DB is SIZE : " + questionList.size());

                MainActivity mainActivity = (MainActivity) getActivity();

                StructuredSubjectiveQuestionFragment fragment = new StructuredSubjectiveQuestionFragment();
                FragmentManager fragmentManager = mainActivity.getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.replace(R.id.fragmentContainer, fragment, "QuestionAnswerStudyStructuredFragment");
                fragmentTransaction.commit();
            }
        }

        /**
         * If selectedSubChapterQuestionType = note
         */
        if (MainActivity.selectedSubChapterQuestionType.equals("note") ) {

            System.out.println(" INITIATING note .... ");

            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getActivity());
            // Notes come from the same getSelectedQuestionList call and are stored in
            // MainActivity.noteList for StructuredSubjectiveQuestion_noteFragment.
            ArrayList<StructuredSubjectiveQuestionItem_note> questionList = (ArrayList) databaseHelper.getSelectedQuestionList();
            MainActivity.noteList = new ArrayList<StructuredSubjectiveQuestionItem_note>();
            MainActivity.noteList.addAll(questionList);

            if (questionList.size() == 0) {
                showNoQuestionDialog();
            } else {

                System.out.println(" Array returned by DB is SIZE : " + questionList.size());

                MainActivity mainActivity = (MainActivity) getActivity();

                StructuredSubjectiveQuestion_noteFragment fragment = new StructuredSubjectiveQuestion_noteFragment();
                FragmentManager fragmentManager = mainActivity.getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.replace(R.id.fragmentContainer, fragment, "QuestionAnswerStudyStructured_noteFragment");
                fragmentTransaction.commit();
            }
        }

        /**
         * If selectedSubChapterQuestionType = objective
         */
        if (MainActivity.selectedSubChapterQuestionType.equals("objective") ) {

            System.out.println(" INITIATING structured-subjective .... ");

            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getActivity());
            // Objective items fill MainActivity.objectiveQuestionList. The fragment is tagged
            // "ObjectiveQuestionItem", not the tag loadObjectiveQuestionType uses.
            ArrayList<ObjectiveQuestionItem> questionList = (ArrayList) databaseHelper.getSelectedQuestionList();
            MainActivity.objectiveQuestionList = new ArrayList<ObjectiveQuestionItem>();
            MainActivity.objectiveQuestionList.addAll(questionList);

            if (questionList.size() == 0) {
                showNoQuestionDialog();
            } else {

                MainActivity mainActivity = (MainActivity) getActivity();

                ObjectiveQuestionFragment fragment = new ObjectiveQuestionFragment();
                FragmentManager fragmentManager = mainActivity.getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.replace(R.id.fragmentContainer, fragment, "ObjectiveQuestionItem");
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * Study, test and quiz modes each get their own title, and any other mode leaves the current
     * title unchanged. After that, the back button is shown, the drawer icon is turned off and the
     * other action buttons are hidden.
     */
    private void setupToolbar() {

        if (MainActivity.mode.equals("study")) {
            MainActivity.title.setText("Study Mode");
        } else if (MainActivity.mode.equals("test")) {
            MainActivity.title.setText("Test Mode");
        } else if (MainActivity.mode.equals("quiz")) {
            MainActivity.title.setText("Quiz Mode");
        }

        MainActivity.backBtn.setVisibility(View.VISIBLE);

        //Hide the hamburger icon
        MainActivity mainActivity = (MainActivity) getActivity();
        // syncState after disabling the indicator redraws the toggle, so the hamburger icon
        // disappears at once.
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
     * Opens the structured subjective question fragment
     */

    public void loadSubjectiveStructuredQuestionType() {
        // Unlike loadQuestion, no database read or list update happens before this fragment is
        // opened.
        MainActivity mainActivity = (MainActivity) getActivity();

        StructuredSubjectiveQuestionFragment fragment = new StructuredSubjectiveQuestionFragment();

        FragmentManager fragmentManager = mainActivity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.replace(R.id.fragmentContainer, fragment, "QuestionAnswerStudyStructuredFragment");
        fragmentTransaction.commit();
    }

    /**
     * Calls loadSubjectiveData, whose body is empty, then opens SubjectiveQuestionFragment with
     * the same tag loadQuestion uses. MainActivity.subjectiveQuestionList is left as it was.
     */
    public void loadSubjectiveQuestionType() {
        MainActivity mainActivity = (MainActivity) getActivity();
        loadSubjectiveData();// -- empty placeholder for loading subjective data

        Fragment fragment = new SubjectiveQuestionFragment();
        FragmentManager fragmentManager = mainActivity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.replace(R.id.fragmentContainer, fragment, "QuestionAnswerStudyFragment");
        fragmentTransaction.commit();
    }

    public void loadSubjectiveData() {

    }

    /**
     * Loads the objective question data and opens the objective question fragment
     */

    public void loadObjectiveQuestionType() {
        // loadObjectiveQuestionData has an empty body, so this only swaps in
        // ObjectiveQuestionFragment, tagged "QuestionAnswerTestFragment".
        loadObjectiveQuestionData();

        MainActivity mainActivity = (MainActivity) getActivity();
        ObjectiveQuestionFragment fragment = new ObjectiveQuestionFragment();

        FragmentManager fragmentManager = mainActivity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.replace(R.id.fragmentContainer, fragment, "QuestionAnswerTestFragment");
        fragmentTransaction.commit();
    }


    public void loadObjectiveQuestionData() {

    }

    /**
     * Shown when the selected list is empty, leaving the user on this screen to choose again. The
     * dialog is cancelable, so OK or Back closes it.
     */
    public void showNoQuestionDialog(){

        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setTitle("MyStudy Pro");
        builder1.setMessage("There are no questions. Please select another Chapter/Subchapter");
        builder1.setCancelable(true);
        builder1.setNeutralButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

}
