/*
 * Lets the user pick study, quiz or test mode for the workbooks already chosen, then shows
 * SelectChapterFragment by replacing the contents of R.id.fragmentContainer. The choice is passed
 * on through static fields on MainActivity (mode, hideAnswer, normalOrRandom, randomQuestionCount,
 * SelectedSubChapterIDList, totalNumberOfQuestionsSelected, enteredSelectStudyModeScreen), not
 * through arguments, so the next screen reads whatever was last written there. Study mode goes
 * straight to chapter selection. Quiz and test modes first open a dialog asking for normal or
 * random question order and only navigate once a button in it is pressed.
 */
package com.project.tiseno.oasisdomain.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.R;

import java.util.ArrayList;

public class selectStudyModeFragment extends Fragment {

    /**
     * Inner layouts of the three mode cards; each one's background is switched while its card is
     * pressed.
     */
    LinearLayout studyModeLL, quizModeLL, testModeLL;
    View _rootView1;

    TextView selectedWorkbookList;
    TextView selectedWorkbookText;
    TextView forthistimetext;

    ImageView testHistoryButton;
    ImageView bookmarkButton;

    CardView studyMode,testMode,quizMode;


    public static selectStudyModeFragment newInstance(String param1, String param2) {
        selectStudyModeFragment fragment = new selectStudyModeFragment();
        return fragment;
    }

    public selectStudyModeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        MainActivity.currentFragment = "selectStudyModeFragment";
        System.out.println("Current Fragment : "+MainActivity.currentFragment);
        System.out.println("Selected workbooks : "+MainActivity.currentFragment);

        _rootView1 = inflater.inflate(R.layout.fragment_select_study_mode, container, false);

        // toolbar type
        setupToolbar();

        // Each card reacts to raw touches: pressing highlights its inner layout and selects the
        // mode at once, and releasing sets the background back to white.
        studyMode = (CardView)_rootView1.findViewById(R.id.studymodebutton);
        quizMode = (CardView)_rootView1.findViewById(R.id.quizmodebutton);
        testMode = (CardView)_rootView1.findViewById(R.id.testmodebutton);

        studyModeLL = (LinearLayout)_rootView1.findViewById(R.id.studymodell);
        quizModeLL = (LinearLayout)_rootView1.findViewById(R.id.quizmodell);
        testModeLL = (LinearLayout)_rootView1.findViewById(R.id.testmodell);



        studyMode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN and ACTION_UP are handled; other actions such as MOVE or CANCEL
                // change nothing.
                switch(motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        studyModeLL.setBackgroundColor(Color.parseColor("#a4c1e3"));
                        System.out.println("Touch DOWN");
                        // The mode is chosen on the press itself, not on release, so the fragment
                        // transaction starts while the finger is still down.
                        studyModeSelected();
                        break;
                    case MotionEvent.ACTION_UP:
                        studyModeLL.setBackgroundColor(Color.WHITE);
                        System.out.println("Touch UP");
                        break;
                }
                // Returning true claims the gesture for this listener, which is what lets the
                // later ACTION_UP reach this method and reset the colour.
                return true;
            }
        });

        quizMode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        quizModeLL.setBackgroundColor(Color.parseColor("#a4c1e3"));
                        System.out.println("Touch DOWN");
                        // Choosing quiz only sets flags and opens the order dialog; navigation
                        // waits for the user's answer there.
                        quizModeSelected();
                        break;
                    case MotionEvent.ACTION_UP:
                        quizModeLL.setBackgroundColor(Color.WHITE);
                        System.out.println("Touch UP");
                        break;
                }
                return true;
            }
        });
        testMode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        testModeLL.setBackgroundColor(Color.parseColor("#a4c1e3"));
                        System.out.println("Touch DOWN");
                        // Same pattern for test mode: flags are set and the order dialog opens on
                        // the press.
                        testModeSelected();
                        break;
                    case MotionEvent.ACTION_UP:
                        testModeLL.setBackgroundColor(Color.WHITE);
                        System.out.println("Touch UP");
                        break;
                }
                return true;
            }
        });


        selectedWorkbookList = (TextView) _rootView1.findViewById(R.id.workbooklist);
        selectedWorkbookText = (TextView) _rootView1.findViewById(R.id.selectedWorkbookText);
        forthistimetext = (TextView) _rootView1.findViewById(R.id.forthistimetext);

        testHistoryButton = (ImageView)_rootView1.findViewById(R.id.testhistorybtn);
        bookmarkButton = (ImageView)_rootView1.findViewById(R.id.bookmarkbtn);

        // isTablet is a boolean resource, so its value comes from whichever resource qualifiers
        // match the device. On tablets the three labels get fixed sizes of 18, 15 and 16 sp;
        // otherwise the layout's own sizes stay.
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);

        if (tabletSize) {
            selectedWorkbookText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            selectedWorkbookList.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            forthistimetext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        }

        // Has to run after selectedWorkbookList is looked up above, because it writes into that
        // view.
        getWorkBookList();

        // With two or more selected names both shortcut images are removed from the layout. With
        // zero or one they keep the visibility set in the layout file.
        if (MainActivity.selectedBooksName.size()>1){
            testHistoryButton.setVisibility(View.GONE);
            bookmarkButton.setVisibility(View.GONE);

        }

        // Swaps the test history screen in for this one. No addToBackStack call is made, so this
        // transaction adds no back-stack entry.
        testHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity _activity = (MainActivity) getActivity();
                Fragment myFragment = new TestHistoryStudyModeFragment();

                final android.app.FragmentManager fragmentManager = _activity.getFragmentManager();
                final android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.replace(R.id.fragmentContainer, myFragment, "TestHistoryStudyModeFragment");
                fragmentTransaction.commit();
            }
        });

        // The same replacement, but for the bookmark screen under its own tag.
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity _activity = (MainActivity) getActivity();
                Fragment myFragment = new BookmarkStudyModeFragment();

                final android.app.FragmentManager fragmentManager = _activity.getFragmentManager();
                final android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.replace(R.id.fragmentContainer, myFragment, "BookmarkStudyModeFragment");
                fragmentTransaction.commit();
            }
        });


        // Click path for the study card. It resets the same shared state as studyModeSelected
        // before showing chapter selection.
        studyMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("study mode selected");
                MainActivity _activity = (MainActivity) getActivity();

                setupToolbar();
                MainActivity.mode = "study";
                MainActivity.randomQuestionCount = "0";
                MainActivity.enteredSelectStudyModeScreen = false;
                MainActivity.SelectedSubChapterIDList = new ArrayList<>();
                MainActivity.totalNumberOfQuestionsSelected = 0;
                Fragment myFragment = new SelectChapterFragment();

                final android.app.FragmentManager fragmentManager = _activity.getFragmentManager();
                final android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.replace(R.id.fragmentContainer, myFragment, "SelectChapterFragment");
                fragmentTransaction.commit();

            }
        });

        quizMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("quiz mode selected");

                MainActivity.mode = "quiz";
                MainActivity.hideAnswer = "true";
                MainActivity.totalNumberOfQuestionsSelected = 0;
                  showDialog("Quiz Mode");



            }
        });

        testMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("test mode selected");

                MainActivity.mode = "test";
                MainActivity.hideAnswer = "true";
                MainActivity.totalNumberOfQuestionsSelected = 0;
                                showDialog("Test Mode");

            }
        });


        return _rootView1;
    }

    /**
     * Puts the shared toolbar into a sub-screen state. It sets the title, shows the back button,
     * turns off the drawer indicator, locks the drawer closed so it cannot be swiped open, and
     * hides every action button. Needs an attached MainActivity, since it casts getActivity().
     */
    private void setupToolbar()
    {
        MainActivity.title.setText("Learning Type");
        MainActivity.backBtn.setVisibility(View.VISIBLE);
        MainActivity _activity = (MainActivity) getActivity();
        _activity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        _activity.mDrawerToggle.syncState();
        MainActivity.backBtn.setVisibility(View.VISIBLE);
        MainActivity.sortBtn.setVisibility(View.GONE);
        MainActivity.searchBtn.setVisibility(View.GONE);
        MainActivity.feedbackBtn.setVisibility(View.GONE);
        MainActivity.bookmarkBtn.setVisibility(View.GONE);
        MainActivity.zoomBtn.setVisibility(View.GONE);
        MainActivity.helpBtn.setVisibility(View.GONE);
        MainActivity.Drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }


    /**
     * Starts study mode by clearing any earlier random count, chapter selection and question
     * total, so SelectChapterFragment begins from an empty selection. It then swaps that fragment
     * into the container under the tag SelectChapterFragment.
     */
    void studyModeSelected()
    {
        System.out.println("study mode selected");
        MainActivity _activity = (MainActivity) getActivity();

        setupToolbar();
        MainActivity.mode = "study";
        MainActivity.randomQuestionCount = "0";
        // The flag is reset and the list replaced with a new empty one every time, so sub-chapters
        // picked on an earlier visit are not kept.
        MainActivity.enteredSelectStudyModeScreen = false;
        MainActivity.SelectedSubChapterIDList = new ArrayList<>();
        MainActivity.totalNumberOfQuestionsSelected = 0;
        Fragment myFragment = new SelectChapterFragment();

        final android.app.FragmentManager fragmentManager = _activity.getFragmentManager();
        final android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.replace(R.id.fragmentContainer, myFragment, "SelectChapterFragment");
        fragmentTransaction.commit();
    }


    /**
     * Marks quiz mode with answers hidden and the question total set to zero, then asks for
     * question order. Nothing navigates until a dialog button is pressed.
     */
    void quizModeSelected()
    {
        System.out.println("quiz mode selected");

        MainActivity.mode = "quiz";
        MainActivity.hideAnswer = "true";
        MainActivity.totalNumberOfQuestionsSelected = 0;
        showDialog("Quiz Mode");
    }

    /**
     * Works like quiz selection, except that mode becomes "test".
     */
    void testModeSelected()
    {
        System.out.println("test mode selected");

        MainActivity.mode = "test";
        MainActivity.hideAnswer = "true";
        MainActivity.totalNumberOfQuestionsSelected = 0;
        showDialog("Test Mode");

    }


    /**
     * Joins the selected names one per line, each followed by a newline. Names A and B give A,
     * line break, B, line break, and an empty selection gives empty text.
     */
    void getWorkBookList()
    {
        String mList = "";
        for(String book: MainActivity.selectedBooksName){
            mList = mList+book+"\n";
        }

        selectedWorkbookList.setText(mList);

    }
    /**
     * Calls loadObjectiveQuestionData and then shows ObjectiveQuestionFragment in the container
     * under that tag.
     */
    public void testing()
    {
        loadObjectiveQuestionData();
        MainActivity _activity = (MainActivity) getActivity();

        Fragment newFragment  = new ObjectiveQuestionFragment();
        final android.app.FragmentManager fragmentManager = _activity.getFragmentManager();
        final android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.replace(R.id.fragmentContainer, newFragment, "ObjectiveQuestionFragment");
        fragmentTransaction.commit();

    }

    public void loadObjectiveQuestionData()
    {

    }

    /**
     * Builds the order-choice dialog from the custom_alert_dialog2 layout and labels its text and
     * two buttons. The caller has already stored the mode in MainActivity, so the dialog only
     * records the question order.
     */
    void showDialog(String mode)
    {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).
                setTitle("Question Sequence").
                setView(R.layout.custom_alert_dialog2).
                create();
        dialog.show();

        // These lookups come after show(), by which point the dialog's custom layout is installed
        // and its views can be found.
        TextView choice = (TextView) dialog.findViewById(R.id.text);
        choice.setText("Normal or Random");
        Button choice1 = (Button) dialog.findViewById(R.id.button1);
        choice1.setText("Normal");
        choice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, so its window is gone before this fragment is
                // replaced.
                dialog.dismiss();

                MainActivity.normalOrRandom = "normal";
                // Normal order sets the random count back to "0", while the Random button leaves
                // randomQuestionCount as it was.
                MainActivity.randomQuestionCount = "0";
                MainActivity.SelectedSubChapterIDList = new ArrayList<>();

                MainActivity _activity = (MainActivity) getActivity();
                MainActivity.enteredSelectStudyModeScreen = false;
                Fragment myFragment = new SelectChapterFragment();

                final android.app.FragmentManager fragmentManager = _activity.getFragmentManager();
                final android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.replace(R.id.fragmentContainer, myFragment, "SelectChapterFragment");
                fragmentTransaction.commit();
            }
        });
        Button choice2 = (Button) dialog.findViewById(R.id.button2);
        choice2.setText("Random");
        choice2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                MainActivity _activity = (MainActivity) getActivity();
                MainActivity.enteredSelectStudyModeScreen = false;
                // Random order only records the choice, clears the sub-chapter list and moves on
                // to chapter selection.
                MainActivity.normalOrRandom = "random";
                MainActivity.SelectedSubChapterIDList = new ArrayList<>();
                Fragment myFragment = new SelectChapterFragment();

                final android.app.FragmentManager fragmentManager = _activity.getFragmentManager();
                final android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.replace(R.id.fragmentContainer, myFragment, "SelectChapterFragment");
                fragmentTransaction.commit();

            }
        });
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
