/*
 * Builds the one-activity shell. onCreate readies the database, binds the toolbar widgets and
 * drawer into static fields, then places the first screen. Screens use those statics to set the
 * title and button visibility, and record their own class name in currentFragment. onBackPressed
 * reads currentFragment with mode, searchMode and fromBookmarkStudyModeFragment to pick the screen
 * Back returns to. Screen changes made here go through show, which replaces the container without
 * addToBackStack, so the switch in onBackPressed is the only Back history. The static lists carry
 * selected subchapters and questions from one screen to the next and persist between screens.
 */
package com.project.tiseno.oasisdomain;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.project.tiseno.oasisdomain.adapters.DrawerRecyclerViewAdapter;
import com.project.tiseno.oasisdomain.db.DatabaseHelper;
import com.project.tiseno.oasisdomain.fragments.BookmarkFragment;
import com.project.tiseno.oasisdomain.fragments.BookmarkStudyModeFragment;
import com.project.tiseno.oasisdomain.fragments.ObjectiveQuestionFragment;
import com.project.tiseno.oasisdomain.fragments.OptionsFragment;
import com.project.tiseno.oasisdomain.fragments.RegisterFragment;
import com.project.tiseno.oasisdomain.fragments.SelectChapterFragment;
import com.project.tiseno.oasisdomain.fragments.StructuredSubjectiveQuestionFragment;
import com.project.tiseno.oasisdomain.fragments.StructuredSubjectiveQuestion_noteFragment;
import com.project.tiseno.oasisdomain.fragments.StudyHideShowAnswerFragment;
import com.project.tiseno.oasisdomain.fragments.SubjectiveQuestionFragment;
import com.project.tiseno.oasisdomain.fragments.TestHistoryFragment;
import com.project.tiseno.oasisdomain.fragments.TestHistoryStudyModeFragment;
import com.project.tiseno.oasisdomain.fragments.TestNavigatorQuestionFragment;
import com.project.tiseno.oasisdomain.fragments.WorkBookFragment;
import com.project.tiseno.oasisdomain.fragments.selectStudyModeFragment;
import com.project.tiseno.oasisdomain.items.ObjectiveQuestionItem;
import com.project.tiseno.oasisdomain.items.StructuredSubjectiveQuestionItem;
import com.project.tiseno.oasisdomain.items.StructuredSubjectiveQuestionItem_note;
import com.project.tiseno.oasisdomain.items.SubjectiveQuestionItem;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Hosts every screen in fragmentContainer under one toolbar and the drawer. The screens share
 * their state through the public statics below, and Back goes to the screen before the current
 * one by currentFragment and mode.
 */
public class MainActivity extends AppCompatActivity {

    /** LoginActivity sets this extra to open the registration form instead of the workbooks. */
    public static final String EXTRA_REGISTER = "register";

    /**
     * Set to this activity in onCreate; being static, it holds the most recently created
     * MainActivity.
     */
    public static Context context;
    /**
     * Each screen's simple class name, as SelectChapterFragment sets it when its view is created.
     * An empty or unlisted name sends Back to the system default.
     */
    public static String currentFragment = "";
    /**
     * Values tested here are "study", "bookmark", "testhistory" and "testhistoryStudyMode"; any
     * other value, such as "quiz" or "test", counts as a chapter-selection run in
     * backFromQuestions.
     */
    public static String mode = "";
    public static String hideAnswer = "true", hideAnswerBACKUP = "true";
    public static int zoomPosition = 100, zoomTabletOffset = 0;
    /** Font size of the question pages; -1 until a page sets its default. */
    public static int textZoomPosition = -1;
    /**
     * Filled by the selection screens and read by the question screens; a normal-order run in
     * SelectChapterFragment swaps in a new objectiveQuestionList.
     */
    public static ArrayList<ObjectiveQuestionItem> objectiveQuestionList = new ArrayList<>();
    public static ArrayList<SubjectiveQuestionItem> subjectiveQuestionList = new ArrayList<>();
    public static ArrayList<StructuredSubjectiveQuestionItem> structuredQuestionList = new ArrayList<>();
    public static ArrayList<StructuredSubjectiveQuestionItem_note> noteList = new ArrayList<>();
    /**
     * Subchapters picked in SelectChapterFragment: a fresh one-item list in study mode, toggled
     * entries in quiz and test. selectedSubChapterQuestionType holds their type.
     */
    public static ArrayList<String> SelectedSubChapterIDList = new ArrayList<>();
    public static String selectedSubChapterQuestionType = "";
    /** "0" takes every selected question in order. */
    public static String randomQuestionCount = "0";
    /**
     * "random" sends Next on chapter selection to RandomQuestionChoiceFragment; any other value
     * loads the questions at once.
     */
    public static String normalOrRandom = "normal";
    /**
     * Sum of the question counts of the selected subchapters; chapter selection will not go on
     * while it is 0.
     */
    public static int totalNumberOfQuestionsSelected = 0;
    /** Ids of the workbooks chosen on the workbook grid. */
    public static ArrayList<String> workbooklist = new ArrayList<>();
    public static ArrayList<String> selectedBooksName = new ArrayList<>();
    public static boolean testInProgress = false, enteredSelectStudyModeScreen = false;
    /**
     * Set when BookmarkFragment is opened from BookmarkStudyModeFragment, so Back from the
     * bookmarks returns there instead of using the system default.
     */
    public static boolean fromBookmarkStudyModeFragment = false, searchMode = false;
    public static String subchapterId, subcapterType;

    /**
     * Bound in onCreate and shared by all screens, which show or hide each one to suit themselves;
     * they refer to the views of the latest MainActivity.
     */
    public static TextView title;
    public static View toolbar, toolbar2, backBtn, searchBtn, helpBtn;
    public static Spinner sortBtn;
    public static ImageButton feedbackBtn, bookmarkBtn, zoomBtn;
    public static EditText searchBar;
    public static DrawerLayout Drawer;
    /**
     * Screens such as SelectChapterFragment turn off its drawer indicator and show backBtn
     * instead.
     */
    public ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // WorkBookFragment keeps its own static context, and it is set here before the first
        // screen is shown.
        WorkBookFragment.context = this;

        // The schema comes from the oasis.db asset, which is copied only while no database file
        // exists; it has to be in place before any screen reads the database.
        try {
            DatabaseHelper.getInstance(this).createDataBase();
        } catch (IOException e) {
            // A failed copy is only printed, and startup continues.
            e.printStackTrace();
        }

        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        toolbar2 = findViewById(R.id.toolbar2);
        title = (TextView) findViewById(R.id.title);
        backBtn = findViewById(R.id.backBtn);
        searchBtn = findViewById(R.id.searchBtn);
        helpBtn = findViewById(R.id.helpBtn);
        sortBtn = (Spinner) findViewById(R.id.sortBtn);
        feedbackBtn = (ImageButton) findViewById(R.id.feedbackBtn);
        bookmarkBtn = (ImageButton) findViewById(R.id.bookmarkBtn);
        zoomBtn = (ImageButton) findViewById(R.id.zoomBtn);
        searchBar = (EditText) findViewById(R.id.searchBar);
        Drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        RecyclerView drawerList = (RecyclerView) findViewById(R.id.drawerList);
        drawerList.setLayoutManager(new LinearLayoutManager(this));
        drawerList.setAdapter(new DrawerRecyclerViewAdapter(getResources().getStringArray(R.array.drawer_titles),
                getResources().obtainTypedArray(R.array.drawer_icons), this));

        // The toggle puts the drawer button on the toolbar and opens and closes the drawer.
        mDrawerToggle = new ActionBarDrawerToggle(this, Drawer, (Toolbar) toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The drawer leads to other screens, which share the search field: a search ends.
                searchBar.setText("");
            }
        };
        Drawer.addDrawerListener(mDrawerToggle);
        // syncState makes the indicator match the drawer's current open or closed state.
        mDrawerToggle.syncState();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow goes through the same switch as the system Back key.
                onBackPressed();
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // searchMode lets the next Back leave the search before leaving the screen;
                // toolbar2 takes the place of toolbar while searching.
                searchMode = true;
                toolbar.setVisibility(View.GONE);
                toolbar2.setVisibility(View.VISIBLE);
                searchBar.requestFocus();
            }
        });

        // Without the extra, as on a normal launch, the workbook grid opens.
        if (getIntent().getBooleanExtra(EXTRA_REGISTER, false)) {
            show(new RegisterFragment(), "RegisterFragment");
        } else {
            show(new WorkBookFragment(), "WorkBookFragment");
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters: an open drawer, and then an active search, each use up one Back before
        // the screen changes.
        if (Drawer.isDrawerOpen(GravityCompat.START)) {
            Drawer.closeDrawers();
            return;
        }
        if (searchMode) {
            // Clearing the text lets the screen's own watcher show its whole list again.
            searchMode = false;
            searchBar.setText("");
            toolbar2.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
            return;
        }
        // Each screen maps to the one it was reached from. A name not listed here, such as
        // "WorkBookFragment", goes to the system Back, which closes the activity unless the
        // fragment manager has a back stack entry to pop.
        switch (currentFragment) {
            case "WorkBookInfoFragment":
            case "selectStudyModeFragment":
                show(new WorkBookFragment(), "WorkBookFragment");
                break;
            case "SelectChapterFragment":
            case "TestHistoryStudyModeFragment":
            case "BookmarkStudyModeFragment":
                show(new selectStudyModeFragment(), "selectStudyModeFragment");
                break;
            case "StudyHideShowAnswerFragment":
            // Both screens are opened by Next on chapter selection, so Back returns there.
            case "RandomQuestionChoiceFragment":
                show(new SelectChapterFragment(), "SelectChapterFragment");
                break;
            case "ObjectiveQuestionFragment":
            case "SubjectiveQuestionFragment":
            case "StructuredSubjectiveQuestionFragment":
                backFromQuestions();
                break;
            case "TestNavigatorQuestionFragment":
                // currentFragment says the container holds the navigator, so the cast lets its
                // elapsed time pass to the question screen.
                backToQuestion((TestNavigatorQuestionFragment) getFragmentManager().findFragmentById(R.id.fragmentContainer));
                break;
            case "TestNavigatorResultFragment":
                // Results opened from test history go back to the history lists; results in any
                // other mode return to the mode choice.
                if (mode.equals("testhistory") || mode.equals("testhistoryStudyMode")) {
                    backFromQuestions();
                } else {
                    show(new selectStudyModeFragment(), "selectStudyModeFragment");
                }
                break;
            case "BookmarkFragment":
                if (fromBookmarkStudyModeFragment) {
                    show(new BookmarkStudyModeFragment(), "BookmarkStudyModeFragment");
                } else {
                    super.onBackPressed();
                }
                break;
            case "WebviewFragment":
            case "FeedbackFragment":
                show(new OptionsFragment(), "OptionsFragment");
                break;
            // LoginActivity finished itself when it opened registration, so it is started again
            // here rather than exiting the app.
            case "RegisterFragment":
                finish();
                startActivity(new Intent(this, LoginActivity.class));
                break;
            default:
                super.onBackPressed();
        }
    }

    /** Leaves the question screens for the list they were opened from. */
    private void backFromQuestions() {
        // Example: "bookmark" returns to BookmarkFragment; "quiz" or "test" match no branch and
        // reopen SelectChapterFragment.
        if (mode.equals("bookmark")) {
            show(new BookmarkFragment(), "BookmarkFragment");
        } else if (mode.equals("testhistory")) {
            show(new TestHistoryFragment(), "TestHistoryFragment");
        } else if (mode.equals("testhistoryStudyMode")) {
            show(new TestHistoryStudyModeFragment(), "TestHistoryStudyModeFragment");
        } else if (mode.equals("study")) {
            show(new StudyHideShowAnswerFragment(), "StudyHideShowAnswerFragment");
        } else {
            show(new SelectChapterFragment(), "SelectChapterFragment");
        }
    }

    /** The question grid returns to the first question, keeping the test's time. */
    private void backToQuestion(TestNavigatorQuestionFragment navigator) {
        // Study runs of subjective, structured or note questions reopen their own screen; every
        // other case, including objective study, quiz and test, uses ObjectiveQuestionFragment.
        if (mode.equals("study") && selectedSubChapterQuestionType.equals("subjective")) {
            show(new SubjectiveQuestionFragment(), "SubjectiveQuestionFragment");
        } else if (mode.equals("study") && selectedSubChapterQuestionType.equals("subjective-structured")) {
            show(new StructuredSubjectiveQuestionFragment(), "StructuredSubjectiveQuestionFragment");
        } else if (mode.equals("study") && selectedSubChapterQuestionType.equals("note")) {
            show(new StructuredSubjectiveQuestion_noteFragment(), "StructuredSubjectiveQuestion_noteFragment");
        } else {
            ObjectiveQuestionFragment fragment = new ObjectiveQuestionFragment();
            show(fragment, "ObjectiveQuestionFragment");
            // commit only schedules the transaction, so these fields are set before the new
            // fragment's view is created.
            fragment.elapsedMin = navigator.elapsedMin;
            fragment.elapsedSec = navigator.elapsedSec;
        }
    }

    /**
     * Replaces whatever is in fragmentContainer and tags the fragment. Nothing goes on the back
     * stack, so the system cannot undo the change and onBackPressed's switch does that job.
     */
    private void show(Fragment fragment, String tag) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The open transition animates each replacement, including the ones Back makes.
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.fragmentContainer, fragment, tag);
        transaction.commit();
    }
}
