/*
 * Lets the user pick how many random questions to take, 20, 30, 40, 50 or 60, then loads the
 * question list and opens ObjectiveQuestionFragment. onCreateView inflates the layout, copies the
 * question total from MainActivity, sets up the toolbar for the current mode, and wires five count
 * tiles and a start button. Each tile switches itself to its active drawable, resets the other
 * four, and stores its count as a string in selectedChoice. The start button accepts only those
 * five strings, publishes the choice in MainActivity.randomQuestionCount, and copies
 * DatabaseHelper's selected question list into MainActivity.objectiveQuestionList. It then either
 * shows a no-question dialog or replaces the container with the question screen.
 */
package com.project.tiseno.oasisdomain.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.R;
import com.project.tiseno.oasisdomain.db.DatabaseHelper;
import com.project.tiseno.oasisdomain.functions.FontUtil;
import com.project.tiseno.oasisdomain.items.ObjectiveQuestionItem;

import java.util.ArrayList;

public class RandomQuestionChoiceFragment extends Fragment {
    /**
     * The framework re-creates fragments through this public no-argument constructor, so any setup
     * has to stay in onCreateView.
     */
    public RandomQuestionChoiceFragment() {
        // Required empty public constructor
    }

    View _rootView;
    ImageView sixtyQuestionImg,fiftyQuestionImg,fortyQuestionImg,thirtyQuestionImg,twentyQuestionImg;
    TextView selectedQuestionText,maxQuestionText;

    /**
     * A snapshot of MainActivity's static total taken when the view is created; here it is only
     * displayed.
     */
    int totalNumberOfQuestionsSelected;

    /**
     * Shared instance obtained through DatabaseHelper.getInstance; start-button taps query it for
     * the question list.
     */
    DatabaseHelper dbh;

    /**
     * Null until a tile is tapped; afterwards one of "20", "30", "40", "50" or "60".
     */
    String selectedChoice;

    ImageButton startNowBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Publishes this screen's name in MainActivity's shared static field; the println only
        // logs it.
        MainActivity.currentFragment = "RandomQuestionChoiceFragment";
        System.out.println("Current Fragment : " + MainActivity.currentFragment);
        // Inflate the layout for this fragment
        _rootView = inflater.inflate(R.layout.fragment_random_question_choice, container, false);

        dbh = DatabaseHelper.getInstance(getActivity());

        // Read before setupToolBar and before the text is filled, so the label shows the total as
        // it stood when the view was created.
        totalNumberOfQuestionsSelected = MainActivity.totalNumberOfQuestionsSelected;
        setupToolBar();

        selectedQuestionText = (TextView) _rootView.findViewById(R.id.selectedquestiontext);
        maxQuestionText = (TextView) _rootView.findViewById(R.id.maxquestiontext);


        // Tablets get 18sp text and keep the layout's typeface; other devices keep the layout's
        // text size but switch to FontUtil's Helvetica regular typeface.
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            selectedQuestionText.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            maxQuestionText.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        }else{
            selectedQuestionText.setTypeface(FontUtil.getTypeface(getActivity(), FontUtil.FontType.HELVETICA_REGULAR_FONT));
            maxQuestionText.setTypeface(FontUtil.getTypeface(getActivity(), FontUtil.FontType.HELVETICA_REGULAR_FONT));
        }

        selectedQuestionText.setText("Total number of questions : " + totalNumberOfQuestionsSelected);

        sixtyQuestionImg = (ImageView) _rootView.findViewById(R.id.sixtyquestionimg);
        fiftyQuestionImg = (ImageView) _rootView.findViewById(R.id.fiftyquestionimg);
        fortyQuestionImg = (ImageView) _rootView.findViewById(R.id.fortyquestionimg);
        thirtyQuestionImg = (ImageView) _rootView.findViewById(R.id.thirtyquestionimg);
        twentyQuestionImg = (ImageView) _rootView.findViewById(R.id.twentyquestionimg);
        startNowBtn = (ImageButton) _rootView.findViewById(R.id.startnowBtn);

        // Each tile handler rewrites all five backgrounds, so exactly one tile looks active. For
        // example, tapping 40 and then 20 resets 40 to its normal drawable, activates 20 and
        // leaves selectedChoice as "20".
        sixtyQuestionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sixtyQuestionImg.setBackgroundResource(R.drawable.btn_select_question_60_active);
                fiftyQuestionImg.setBackgroundResource(R.drawable.btn_select_question_50);
                fortyQuestionImg.setBackgroundResource(R.drawable.btn_select_question_40);
                thirtyQuestionImg.setBackgroundResource(R.drawable.btn_select_question_30);
                twentyQuestionImg.setBackgroundResource(R.drawable.btn_select_question_20);
                selectedChoice = "60";
            }
        });

        fiftyQuestionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sixtyQuestionImg.setBackgroundResource(R.drawable.btn_select_question_60);
                fiftyQuestionImg.setBackgroundResource(R.drawable.btn_select_question_50_active);
                fortyQuestionImg.setBackgroundResource(R.drawable.btn_select_question_40);
                thirtyQuestionImg.setBackgroundResource(R.drawable.btn_select_question_30);
                twentyQuestionImg.setBackgroundResource(R.drawable.btn_select_question_20);
                selectedChoice = "50";
            }
        });

        fortyQuestionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sixtyQuestionImg.setBackgroundResource(R.drawable.btn_select_question_60);
                fiftyQuestionImg.setBackgroundResource(R.drawable.btn_select_question_50);
                fortyQuestionImg.setBackgroundResource(R.drawable.btn_select_question_40_active);
                thirtyQuestionImg.setBackgroundResource(R.drawable.btn_select_question_30);
                twentyQuestionImg.setBackgroundResource(R.drawable.btn_select_question_20);
                selectedChoice = "40";
            }
        });

        thirtyQuestionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sixtyQuestionImg.setBackgroundResource(R.drawable.btn_select_question_60);
                fiftyQuestionImg.setBackgroundResource(R.drawable.btn_select_question_50);
                fortyQuestionImg.setBackgroundResource(R.drawable.btn_select_question_40);
                thirtyQuestionImg.setBackgroundResource(R.drawable.btn_select_question_30_active);
                twentyQuestionImg.setBackgroundResource(R.drawable.btn_select_question_20);
                selectedChoice = "30";
            }
        });

        twentyQuestionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sixtyQuestionImg.setBackgroundResource(R.drawable.btn_select_question_60);
                fiftyQuestionImg.setBackgroundResource(R.drawable.btn_select_question_50);
                fortyQuestionImg.setBackgroundResource(R.drawable.btn_select_question_40);
                thirtyQuestionImg.setBackgroundResource(R.drawable.btn_select_question_30);
                twentyQuestionImg.setBackgroundResource(R.drawable.btn_select_question_20_active);
                selectedChoice = "20";

            }
        });

        startNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens until a tile has been tapped, because selectedChoice is null and
                // the early return skips the query and navigation.
                if(selectedChoice == null || (
                        !(selectedChoice.equals("20") || selectedChoice.equals("30") ||
                                selectedChoice.equals("40") || selectedChoice.equals("50") || selectedChoice.equals("60")))){
                    return;
                }

                System.out.println("selectedChoice --> " + selectedChoice);
                // Stored as a string in MainActivity's static field before the question list is
                // fetched.
                MainActivity.randomQuestionCount = selectedChoice;

                ArrayList<ObjectiveQuestionItem> questionList
                        = (ArrayList) dbh.getSelectedQuestionList();

                // A fresh list is created on every start, so no questions carry over from an
                // earlier run; it is replaced even when the query returns nothing.
                MainActivity.objectiveQuestionList = new ArrayList<ObjectiveQuestionItem>();
                MainActivity.objectiveQuestionList.addAll(questionList);


                 // An empty result keeps the user on this screen with a dialog, and no fragment
                 // transaction runs.
                 if(questionList.size() == 0){
                    showNoQuestionDialog();
                }else{
                    MainActivity mainActivity = (MainActivity) getActivity();
                    //remove leftover question fragments
                    Fragment fragment2 = mainActivity.getFragmentManager().findFragmentByTag("TestNavigatorQuestionFragment");
                    if(fragment2 != null){
                        System.out.println("EVENT 1 : REMOVING TestNavigatorQuestionFragment ffffffff");
                        mainActivity.getFragmentManager().beginTransaction().remove(fragment2).commit();
                    }
                    Fragment fragment3 = mainActivity.getFragmentManager().findFragmentByTag("ObjectiveQuestionFragment");
                    if(fragment3 != null){
                        System.out.println("EVENT 1 : REMOVING ObjectiveQuestionFragment ffffffff");
                        mainActivity.getFragmentManager().beginTransaction().remove(fragment3).commit();
                    }

                    Fragment fragment = new ObjectiveQuestionFragment();

                    //replace current fragment with ObjectiveQuestionFragment
                    FragmentManager fragmentManager = mainActivity.getFragmentManager();
                    FragmentTransaction fragmentTransaction  = fragmentManager.beginTransaction();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // The question screen is added under the tag "QuestionAnswerTestFragment",
                    // with no back stack entry.
                    fragmentTransaction.replace(R.id.fragmentContainer, fragment,
                            "QuestionAnswerTestFragment");
                    fragmentTransaction.commit();

                }
            }
        });


        return _rootView;
    }

    public int getTotalNoOfQuestions(){
        int questionCount = 0;


        return questionCount;
    }


    /**
     * Sets the title from MainActivity.mode: "study", "test" and "quiz" each get their own text,
     * and any other mode leaves the title as it was.
     */
    private void setupToolBar(){
        if(MainActivity.mode.equals("study")){
            MainActivity.title.setText("Study Mode");
        }else if(MainActivity.mode.equals("test")){
            MainActivity.title.setText("Test Mode : Confirm Question");
        }else if(MainActivity.mode.equals("quiz")){
            MainActivity.title.setText("Quiz Mode : Confirm Question");
        }
        MainActivity.backBtn.setVisibility(View.VISIBLE);
        MainActivity activity2 = (MainActivity)getActivity();
        // Turns off the drawer indicator so the toolbar shows the visible back button instead;
        // syncState applies the change right away.
        activity2.mDrawerToggle.setDrawerIndicatorEnabled(false);
        activity2.mDrawerToggle.syncState();



        MainActivity.zoomBtn.setVisibility(View.GONE);
        MainActivity.backBtn.setVisibility(View.VISIBLE);
        MainActivity.sortBtn.setVisibility(View.GONE);
        MainActivity.searchBtn.setVisibility(View.GONE);
        MainActivity.feedbackBtn.setVisibility(View.GONE);
        MainActivity.bookmarkBtn.setVisibility(View.GONE);
        MainActivity.zoomBtn.setVisibility(View.GONE);
        MainActivity.helpBtn.setVisibility(View.GONE);
    }


    /**
     * Uses the platform AlertDialog, not the support one used elsewhere; back, an outside tap or
     * OK all just close the dialog and leave the current screen in place.
     */
    public void showNoQuestionDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle("MyStudy Pro");
        builder.setMessage("There are no questions. Please select another Chapter/Subchapter");
        builder.setCancelable(true);
        builder.setNeutralButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        android.app.AlertDialog alert11 = builder.create();
        alert11.show();
    }
}
