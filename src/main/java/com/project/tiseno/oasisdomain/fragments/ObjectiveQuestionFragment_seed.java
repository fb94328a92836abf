/*
 * Shows objective questions one at a time, each with up to five choices, an explanation and
 * images, taken from a copy of MainActivity.objectiveQuestionList. Question, choice and
 * explanation text is drawn in WebViews: each view first loads a MathJax shell, and a
 * WebViewClient then puts the item's markup into that shell. The prev and next buttons move a
 * 1-based index, and each move repaints the screen in a fixed order: reset, reload content, answer
 * overlays, bookmark icon. Static state on MainActivity drives much of the behaviour, including
 * the mode string, the hideAnswer flag, the zoom position and the shared toolbar buttons. In test
 * mode a Handler-driven timer counts the elapsed time, which is handed to the result or navigator
 * fragment by fields set right after the transaction is committed.
 */
package com.project.tiseno.oasisdomain.fragments;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.R;
import com.project.tiseno.oasisdomain.db.DatabaseHelper;
import com.project.tiseno.oasisdomain.functions.Global;
import com.project.tiseno.oasisdomain.items.BookmarkItem;
import com.project.tiseno.oasisdomain.items.ObjectiveQuestionItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The public fields (isTestOver, currentQuestion, elapsedMin, elapsedSec, bookmarkQuestionNumber)
 * are read during onCreateView, so a value meant to take effect must be set before the view is
 * created.
 */
public class ObjectiveQuestionFragment_seed extends Fragment {

    View explanationdivider;
    View _rootView;
    WebView questionText, choiceOneTxt, choiceTwoTxt, choiceThreeTxt, choiceFourTxt, choiceFiveTxt;
    TextView timerText, questionTitle, remainingQuestionCount, finishBtn;
    ImageButton choiceOneBtn, choiceTwoBtn, choiceThreeBtn, choiceFourBtn, choiceFiveBtn;
    ImageButton nextQuestionBtn, prevQuestionBtn,  zoomBtn, bookmarkBtn;
    FloatingActionButton FAB;
    ImageView questionImg, choiceOneImg, choiceTwoImg, choiceThreeImg, choiceFourImg, choiceFiveImg,explanationimg;
    LinearLayout choiceOneLayout,choiceTwoLayout,choiceThreeLayout,choiceFourLayout,choicefivelayout;
    LinearLayout explanationlayout;
    WebView explanationtxt;
    RelativeLayout seekerBarRL;
    SeekBar seekBar;
    /**
     * Holds 0 while the zoom seek bar row is hidden and 1 while it is shown. onCreateView resets
     * it to 0, which matches the GONE given to seekerBarRL there, so each new view starts with the
     * bar hidden.
     */
    int zoomBtnFlag = 0;
    /**
     * When true, the choice buttons lose their click listeners, every question shown gets the
     * correct/incorrect overlay, the timer is not started and the finish button reads RESULT.
     * Nothing in this class sets it, so it keeps whatever value it had when the view was created.
     */
    public boolean isTestOver;
    /**
     * Filled from mItems.size() after the list is copied. It is the upper bound for the next
     * button and the denominator of the "n/total" counter.
     */
    public int totalItemCount = 0;
    /**
     * A 1-based position: every lookup uses mItems.get(currentQuestion - 1), so it must stay
     * within 1..totalItemCount. For example, 3 reads the item at index 2.
     */
    public int currentQuestion = 1;
    /**
     * Shown as the whole counter text in bookmark mode instead of "n/total". Nothing in this class
     * changes it.
     */
    public int bookmarkQuestionNumber = 1;
    /**
     * Refilled on each onCreateView with the entries of the shared list. The list object is
     * separate, but the items are the same references, so a setter called through either list
     * changes the one object.
     */
    ArrayList<ObjectiveQuestionItem> mItems = new ArrayList<ObjectiveQuestionItem>();
    /**
     * The uptime origin of the timer. It is set back by any elapsed time already held in
     * elapsedMin and elapsedSec, so the display continues from there instead of from zero.
     */
    private long startTime = 0L;
    /**
     * Bound to the thread that constructs the fragment. It runs updateTimerThread, whose callbacks
     * onDestroyView removes.
     */
    private Handler customHandler = new Handler();
    long timeInMilliseconds = 0L;
    /**
     * Added to the time since startTime on every tick. Nothing in this class changes it from 0, so
     * updatedTime equals timeInMilliseconds.
     */
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    /**
     * Written on every timer tick. They can also be preset before the view is created, which sets
     * the timer's start time back. They are passed to the result and navigator fragments.
     */
    public int elapsedMin = 0;
    public int elapsedSec = 0;
    View answerfivedivider;

    private OnFragmentInteractionListener mListener;
    /**
     * Obtained in onCreateView and used only to store new bookmarks.
     */
    private DatabaseHelper dbh;

    /**
     * Builds the screen in a fixed order: find views, set zoom, start the WebView shell loads,
     * fill the first question, paint the answer state, install the choice and action listeners,
     * apply the mode, then start the timer. Later steps override earlier ones, such as the
     * listeners being removed after they are installed, so reordering changes what the user can
     * tap.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Reads a boolean resource, so the result follows the resource qualifiers of the device.
        // The offset chosen here is subtracted from every initial scale, both here and in
        // implementSeekBar and reloadContent.
        boolean isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            System.out.println("this is a tablet!");
            MainActivity.zoomTabletOffset = 100;
        }
        else {
            MainActivity.zoomTabletOffset = 0;
        }

        zoomBtnFlag = 0;
        MainActivity.currentFragment = "ObjectiveQuestionFragment";
        System.out.println("Current Fragment : " + MainActivity.currentFragment);
        // The list is cleared first so a re-created view does not append a second copy of the
        // questions.
        mItems.clear();
        mItems.addAll(MainActivity.objectiveQuestionList);
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        _rootView = inflater.inflate(R.layout.fragment_question_answer, container, false);
        setupToolbar();
        dbh = DatabaseHelper.getInstance(getActivity());

        timerText = (TextView) _rootView.findViewById(R.id.timertext);
        questionTitle = (TextView) _rootView.findViewById(R.id.questiontitle);
        questionText = (WebView) _rootView.findViewById(R.id.questiontext);
        questionImg = (ImageView) _rootView.findViewById(R.id.questionimgObjective);
        remainingQuestionCount = (TextView) _rootView.findViewById(R.id.remainingQuestionCount);

        // webview
        choiceOneTxt = (WebView) _rootView.findViewById(R.id.choiceonetxt);
        choiceTwoTxt = (WebView) _rootView.findViewById(R.id.choicetwotxt);
        choiceThreeTxt = (WebView) _rootView.findViewById(R.id.choicethreetxt);
        choiceFourTxt = (WebView) _rootView.findViewById(R.id.choicefourtxt);
        choiceFiveTxt = (WebView) _rootView.findViewById(R.id.choicefivetxt);

        choiceOneImg = (ImageView) _rootView.findViewById(R.id.choiceoneimg);
        choiceTwoImg = (ImageView) _rootView.findViewById(R.id.choicetwoimg);
        choiceThreeImg = (ImageView) _rootView.findViewById(R.id.choicethreeimg);
        choiceFourImg = (ImageView) _rootView.findViewById(R.id.choicefourimg);
        choiceFiveImg = (ImageView) _rootView.findViewById(R.id.choicefiveimg);

        nextQuestionBtn = (ImageButton) _rootView.findViewById(R.id.nextQuestionBtn);
        prevQuestionBtn = (ImageButton) _rootView.findViewById(R.id.previousQuestionBtn);

        choiceOneBtn = (ImageButton) _rootView.findViewById(R.id.choiceoneBtn);
        choiceTwoBtn = (ImageButton) _rootView.findViewById(R.id.choicetwoBtn);
        choiceThreeBtn = (ImageButton) _rootView.findViewById(R.id.choicethreeBtn);
        choiceFourBtn = (ImageButton) _rootView.findViewById(R.id.choicefourBtn);
        choiceFiveBtn = (ImageButton) _rootView.findViewById(R.id.choicefiveBtn);
        choiceOneLayout = (LinearLayout) _rootView.findViewById(R.id.choiceonelayout);
        choiceTwoLayout = (LinearLayout) _rootView.findViewById(R.id.choicetwolayout);
        choiceThreeLayout = (LinearLayout) _rootView.findViewById(R.id.choicethreelayout);
        choiceFourLayout = (LinearLayout) _rootView.findViewById(R.id.choicefourlayout);
        choicefivelayout = (LinearLayout) _rootView.findViewById(R.id.answerfivelayout);
        answerfivedivider = (View)_rootView.findViewById(R.id.answerfivedivider);
        explanationtxt = (WebView) _rootView.findViewById(R.id.explanationtxt);
        explanationimg = (ImageView) _rootView.findViewById(R.id.explanationimg);
        explanationlayout = (LinearLayout) _rootView.findViewById(R.id.explanationlayout);
        explanationdivider = (View) _rootView.findViewById(R.id.explanationdivider);
        finishBtn = (TextView) _rootView.findViewById(R.id.finishbtn);
        seekBar = (SeekBar) _rootView.findViewById(R.id.seekBar1);
        seekerBarRL = (RelativeLayout) _rootView.findViewById(R.id.seekBarRL);
        // The zoom bar starts hidden, in step with zoomBtnFlag 0; the toolbar zoom button toggles
        // it.
        seekerBarRL.setVisibility(View.GONE);

        // A transparent background lets the layout's own background show behind each WebView's
        // content.
        questionText.setBackgroundColor(Color.TRANSPARENT);
        choiceOneTxt.setBackgroundColor(Color.TRANSPARENT);
        choiceTwoTxt.setBackgroundColor(Color.TRANSPARENT);
        choiceThreeTxt.setBackgroundColor(Color.TRANSPARENT);
        choiceFourTxt.setBackgroundColor(Color.TRANSPARENT);
        choiceFiveTxt.setBackgroundColor(Color.TRANSPARENT);
        explanationtxt.setBackgroundColor(Color.TRANSPARENT);

        // The seek bar is restored to the last stored zoom. On a tablet with zoomPosition 200,
        // each WebView gets an initial scale of 200 - 100 = 100; on a phone the offset is 0, so
        // the scale is 200.
        seekBar.setProgress(MainActivity.zoomPosition);
        System.out.println("CURRENT ZOOM POSITION : " + MainActivity.zoomPosition);
        questionText.setInitialScale(MainActivity.zoomPosition - MainActivity.zoomTabletOffset);
        choiceOneTxt.setInitialScale(MainActivity.zoomPosition - MainActivity.zoomTabletOffset);
        choiceTwoTxt.setInitialScale(MainActivity.zoomPosition - MainActivity.zoomTabletOffset);
        choiceThreeTxt.setInitialScale(MainActivity.zoomPosition - MainActivity.zoomTabletOffset);
        choiceFourTxt.setInitialScale(MainActivity.zoomPosition - MainActivity.zoomTabletOffset);
        choiceFiveTxt.setInitialScale(MainActivity.zoomPosition - MainActivity.zoomTabletOffset);
        explanationtxt.setInitialScale(MainActivity.zoomPosition - MainActivity.zoomTabletOffset);

        // Both calls only install listeners; the zoom takes effect only when the seek bar is
        // released.
        implementZoomButton();
        implementSeekBar();

        // Each call starts an asynchronous load of the MathJax shell. The load finishes on a later
        // pass of the main thread, so the clients installed below by setWebViewContent are already
        // in place when onPageFinished fires, and they fill the content in.
        initializeWebView(questionText);
        initializeWebView(choiceOneTxt);
        initializeWebView(choiceTwoTxt);
        initializeWebView(choiceThreeTxt);
        initializeWebView(choiceFourTxt);
        initializeWebView(choiceFiveTxt);
        initializeWebView(explanationtxt);

        setClickListenerForImages();

        FAB = (FloatingActionButton) _rootView.findViewById(R.id.fab);

        getData();

        // check if bookmark mode

        totalItemCount = mItems.size();

        // Bookmark mode shows only the stored number. Every other mode shows position over total,
        // for example "1/20" for the first of twenty questions.
        if (MainActivity.mode.equals("bookmark")) {
            remainingQuestionCount.setText("" + bookmarkQuestionNumber);
        }
        else {
            remainingQuestionCount.setText(currentQuestion + "/" + totalItemCount);
        }
        
        // mItems must not be empty here, since currentQuestion starts at 1 and index 0 is read at
        // once. The second title line always comes from the first item's subchapter name.
        questionTitle.setText(mItems.get(currentQuestion - 1).getChapterName() + "\n" + mItems.get(0).getSubchapterName());
        // This does not load anything by itself. It installs a client that puts this string into
        // the shell page started above once that page finishes loading.
        setWebViewContent(questionText, mItems.get(currentQuestion - 1).getQuestionTxt());
        setImage(questionImg, mItems.get(currentQuestion - 1).getQuestionImg());

        Log.e("theone mItemList", mItems.get(0).getId() + "\n" +
                mItems.get(0).getSubChapterID() + "\n" +
                mItems.get(0).getChapterName() + "\n" +
                mItems.get(0).getSubchapterName() +
                mItems.get(0).getQuestionTxt() + "\n" +
                mItems.get(0).getQuestionImg() + "\n" +
                mItems.get(0).getAnswer1Txt() + "\n" +
                mItems.get(0).getAnswer1Img() + "\n" +
                mItems.get(0).getAnswer2Txt() + "\n" +
                mItems.get(0).getAnswer3Txt() + "\n" +
                mItems.get(0).getAnswer3Txt() + "\n" +
                mItems.get(0).getAnswer3Img() +
                mItems.get(0).getAnswer4Txt() + "\n" +
                mItems.get(0).getAnswer4Img() +
                mItems.get(0).getAnswer5Txt() + "\n" +
                mItems.get(0).getAnswer5Img() + "\n" +
                mItems.get(0).getCorrectAnswer() + "\n" +
                mItems.get(0).getExplanationTxt() +
                mItems.get(0).getExplanationImg());
        setWebViewContent(choiceOneTxt, mItems.get(currentQuestion - 1).getAnswer1Txt());
        setImage(choiceOneImg, mItems.get(currentQuestion - 1).getAnswer1Img());
        setWebViewContent(choiceTwoTxt, mItems.get(currentQuestion - 1).getAnswer2Txt());
        setImage(choiceTwoImg, mItems.get(currentQuestion - 1).getAnswer2Img());
        setWebViewContent(choiceThreeTxt, mItems.get(currentQuestion - 1).getAnswer3Txt());
        setImage(choiceThreeImg, mItems.get(currentQuestion - 1).getAnswer3Img());
        setWebViewContent(choiceFourTxt, mItems.get(currentQuestion - 1).getAnswer4Txt());
        setImage(choiceFourImg, mItems.get(currentQuestion - 1).getAnswer4Img());
        setWebViewContent(choiceFiveTxt, mItems.get(currentQuestion - 1).getAnswer5Txt());
        setImage(choiceFiveImg, mItems.get(currentQuestion - 1).getAnswer5Img());
        setWebViewContent(explanationtxt, mItems.get(currentQuestion - 1).getExplanationTxt());
        setImage(explanationimg, mItems.get(currentQuestion - 1).getExplanationImg());

        System.out.println("MIRANEW -->> " + mItems.get(currentQuestion - 1).getExplanationTxt());
        // Three forms count as an empty explanation: the empty string, null and an empty font
        // wrapper. In any of these the explanation block and its divider are hidden.
        if (mItems.get(currentQuestion-1).getExplanationTxt().equals("") || mItems.get(currentQuestion-1).getExplanationTxt().equals(null) || mItems.get(currentQuestion-1).getExplanationTxt().equals("<font color='#1d6fb8'></font>")) {
            System.out.println("MIRANEW EMPTY!! ");
            explanationlayout.setVisibility(View.GONE);
            explanationdivider.setVisibility(View.GONE);
        }
        else {
            System.out.println("MIRANEW notempty ");
            explanationlayout.setVisibility(View.VISIBLE);
            explanationdivider.setVisibility(View.VISIBLE);
        }

        // The fifth choice row is hidden when its text is empty in the same three forms. Painting
        // that involves answer_5 later shows the row again.
        if(mItems.get(currentQuestion-1).getAnswer5Txt().equals("") || mItems.get(currentQuestion-1).getAnswer5Txt()==null || mItems.get(currentQuestion-1).getAnswer5Txt().equals("<font color='#1d6fb8'></font>")){
            choicefivelayout.setVisibility(View.GONE);
            answerfivedivider.setVisibility(View.GONE);
        }else {
            choicefivelayout.setVisibility(View.VISIBLE);
            answerfivedivider.setVisibility(View.VISIBLE);
        }

        // Only installs the prev and next listeners; the first question is already filled in
        // above.
        implementNextPrevButton();

        // Overlay painting: a reset to unselected and white, then the answer reveal if hideAnswer
        // is "false", then the user's stored pick, then the full marking if the test is over, and
        // finally the bookmark icon. Each step draws over the one before.
        hideAllAnswers();

        checkIfShowAnswer();

        checkForUserAnswer();

        if (isTestOver) {
            checkForCorrectAnswer();
        }

        checkForBookmark();

        // Each choice listener marks its own button as selected, sets the other four to unselected
        // and records "answer_N" for the current question. Tapping three and then one leaves
        // "answer_1" stored and only button one marked.
        choiceOneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceOneBtn.setBackgroundResource(R.drawable.icon_select_answer);
                choiceTwoBtn.setBackgroundResource(R.drawable.icon_unselect);
                choiceThreeBtn.setBackgroundResource(R.drawable.icon_unselect);
                choiceFourBtn.setBackgroundResource(R.drawable.icon_unselect);
                choiceFiveBtn.setBackgroundResource(R.drawable.icon_unselect);
                mItems.get(currentQuestion - 1).setUserAnswer("answer_1");
                // The pick is also written through the shared list at the same index, so code
                // reading MainActivity.objectiveQuestionList sees the answer.
                MainActivity.objectiveQuestionList.get(currentQuestion - 1).setUserAnswer("answer_1");
            }
        });

        choiceTwoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceOneBtn.setBackgroundResource(R.drawable.icon_unselect);
                choiceTwoBtn.setBackgroundResource(R.drawable.icon_select_answer);
                choiceThreeBtn.setBackgroundResource(R.drawable.icon_unselect);
                choiceFourBtn.setBackgroundResource(R.drawable.icon_unselect);
                choiceFiveBtn.setBackgroundResource(R.drawable.icon_unselect);
                mItems.get(currentQuestion - 1).setUserAnswer("answer_2");
                MainActivity.objectiveQuestionList.get(currentQuestion - 1).setUserAnswer("answer_2");
            }
        });

        choiceThreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceOneBtn.setBackgroundResource(R.drawable.icon_unselect);
                choiceTwoBtn.setBackgroundResource(R.drawable.icon_unselect);
                choiceThreeBtn.setBackgroundResource(R.drawable.icon_select_answer);
                choiceFourBtn.setBackgroundResource(R.drawable.icon_unselect);
                choiceFiveBtn.setBackgroundResource(R.drawable.icon_unselect);
                mItems.get(currentQuestion - 1).setUserAnswer("answer_3");
                MainActivity.objectiveQuestionList.get(currentQuestion - 1).setUserAnswer("answer_3");
            }
        });

        choiceFourBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceOneBtn.setBackgroundResource(R.drawable.icon_unselect);
                choiceTwoBtn.setBackgroundResource(R.drawable.icon_unselect);
                choiceThreeBtn.setBackgroundResource(R.drawable.icon_unselect);
                choiceFourBtn.setBackgroundResource(R.drawable.icon_select_answer);
                choiceFiveBtn.setBackgroundResource(R.drawable.icon_unselect);
                mItems.get(currentQuestion - 1).setUserAnswer("answer_4");
                MainActivity.objectiveQuestionList.get(currentQuestion - 1).setUserAnswer("answer_4");
            }
        });

        choiceFiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceOneBtn.setBackgroundResource(R.drawable.icon_unselect);
                choiceTwoBtn.setBackgroundResource(R.drawable.icon_unselect);
                choiceThreeBtn.setBackgroundResource(R.drawable.icon_unselect);
                choiceFourBtn.setBackgroundResource(R.drawable.icon_unselect);
                choiceFiveBtn.setBackgroundResource(R.drawable.icon_select_answer);
                mItems.get(currentQuestion - 1).setUserAnswer("answer_5");
                MainActivity.objectiveQuestionList.get(currentQuestion - 1).setUserAnswer("answer_5");
            }
        });

        // This must come after the five setOnClickListener calls above; if it ran earlier, they
        // would make the buttons selectable again on a finished test.
        if (isTestOver) {
            choiceOneBtn.setOnClickListener(null);
            choiceTwoBtn.setOnClickListener(null);
            choiceThreeBtn.setOnClickListener(null);
            choiceFourBtn.setOnClickListener(null);
            choiceFiveBtn.setOnClickListener(null);
        }


        // The finish button's action depends on the mode. In study, quiz and bookmark mode it
        // reveals the answer. In test mode it either opens the result or asks for confirmation. In
        // the two history modes it goes straight to the result.
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.mode.equals("study") || MainActivity.mode.equals("quiz") || MainActivity.mode.equals("bookmark")) {
                    // Reveals only the current question. A later prev or next move clears the
                    // overlay again through hideAllAnswers unless hideAnswer is "false".
                    checkForCorrectAnswer();
                } else if (MainActivity.mode.equals("test")) {

                    System.out.println("FINISH BUTTON PRESSED!!");
                    MainActivity mainActivity = (MainActivity) getActivity();

                    if (isTestOver) {

                        TestNavigatorResultFragment tnrf = new TestNavigatorResultFragment();
                        android.app.FragmentManager fm = mainActivity.getFragmentManager();
                        android.app.FragmentTransaction ft = fm.beginTransaction();
                        ft.setTransition(android.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        // replace takes this fragment out of the container, so its onDestroyView
                        // runs and stops the timer.
                        ft.replace(R.id.fragmentContainer, tnrf, "TestNavigatorResultFragment");
                        ft.commit();

                        // The fields are assigned after commit, and they still reach the new
                        // fragment because commit only schedules the transaction. It runs on the
                        // main thread after this handler returns, before the new fragment builds
                        // its view.
                        tnrf.minutesElapsed = String.valueOf(elapsedMin);
                        tnrf.secondsElapsed = String.valueOf(elapsedSec);
                        tnrf.zoomPosition = MainActivity.zoomPosition;
                    } else {
                        // If the test is not over, a confirmation dialog is shown; only its Yes
                        // button moves on to the result.
                        showDialog();
                    }
                }
                else if(MainActivity.mode.equals("testhistory") || MainActivity.mode.equals("testhistoryStudyMode")){
                    MainActivity mainActivity = (MainActivity) getActivity();

                    TestNavigatorResultFragment tnrf = new TestNavigatorResultFragment();
                    android.app.FragmentManager fm = mainActivity.getFragmentManager();
                    android.app.FragmentTransaction ft = fm.beginTransaction();
                    ft.setTransition(android.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.replace(R.id.fragmentContainer, tnrf, "TestNavigatorResultFragment");
                    ft.commit();

                    tnrf.minutesElapsed = String.valueOf(elapsedMin);
                    tnrf.secondsElapsed = String.valueOf(elapsedSec);
                    tnrf.zoomPosition = MainActivity.zoomPosition;
                }

            }
        });

        // The floating button's action depends on the mode: the two history modes and a finished
        // test open the result, and otherwise it opens the test navigator with the current time
        // and zoom.
        FAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(MainActivity.mode.equals("testhistory") || MainActivity.mode.equals("testhistoryStudyMode")) {
                    MainActivity mainActivity = (MainActivity) getActivity();

                    TestNavigatorResultFragment tnrf = new TestNavigatorResultFragment();
                    android.app.FragmentManager fm = mainActivity.getFragmentManager();
                    android.app.FragmentTransaction ft = fm.beginTransaction();
                    ft.setTransition(android.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.replace(R.id.fragmentContainer, tnrf, "TestNavigatorResultFragment");
                    ft.commit();

                    tnrf.minutesElapsed = String.valueOf(elapsedMin);
                    tnrf.secondsElapsed = String.valueOf(elapsedSec);
                    tnrf.zoomPosition = MainActivity.zoomPosition;
                    // return keeps the history modes out of the test-over and navigator branches
                    // below.
                    return;
                }

                // This path passes the elapsed time but not zoomPosition, unlike the history
                // branch above.
                if (isTestOver == true) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    TestNavigatorResultFragment tnrf = new TestNavigatorResultFragment();
                    android.app.FragmentManager fm = mainActivity.getFragmentManager();
                    android.app.FragmentTransaction ft = fm.beginTransaction();
                    ft.setTransition(android.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.replace(R.id.fragmentContainer, tnrf, "TestNavigatorResultFragment");
                    ft.commit();

                    tnrf.minutesElapsed = String.valueOf(elapsedMin);
                    tnrf.secondsElapsed = String.valueOf(elapsedSec);
                } else {
                    System.out.println("TEST NAVIGATOR PRESSED!!");

                    MainActivity mainActivity = (MainActivity) getActivity();



                    // Any fragments already tagged as the navigator or as this screen are removed
                    // first. Each removal is its own committed transaction, queued ahead of the
                    // replace below, so they run in that order.
                    Fragment ind = mainActivity.getFragmentManager().findFragmentByTag("TestNavigatorQuestionFragment");
                    if (ind != null) {
                        System.out.println("EVENT 3 : REMOVING TestNavigatorQuestionFragment");
                        FragmentTransaction ft = mainActivity.getFragmentManager().beginTransaction();
                        ft.remove(ind).commit();
                    }

                    Fragment targetFragment = mainActivity.getFragmentManager().findFragmentByTag("ObjectiveQuestionFragment");

                    if (targetFragment != null) {
                        System.out.println("EVENT 4 : REMOVING ObjectiveQuestionFragment");
                        FragmentTransaction ft = mainActivity.getFragmentManager().beginTransaction();
                        ft.remove(targetFragment).commit();
                    }

                    TestNavigatorQuestionFragment tnqf = new TestNavigatorQuestionFragment();
                    android.app.FragmentManager fm = mainActivity.getFragmentManager();
                    android.app.FragmentTransaction ft = fm.beginTransaction();
                    ft.setTransition(android.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.replace(R.id.fragmentContainer, tnqf, "TestNavigatorQuestionFragment");
                    ft.commit();

                    // The navigator gets the elapsed time and zoom through its fields, set after
                    // commit for the same reason as in the finish button handler.
                    tnqf.elapsedMin = elapsedMin;
                    tnqf.elapsedSec = elapsedSec;
                    tnqf.zoomPosition = MainActivity.zoomPosition;
                }
            }
        });
        // checkMode runs after every listener is installed because in study, bookmark and history
        // modes it removes the choice listeners again. implementBookmarkButton replaces whatever
        // listener the shared toolbar bookmark button had.
        checkMode();
        implementBookmarkButton();

        // The start time is set back by the time already elapsed. With elapsedMin 2 and elapsedSec
        // 5, startTime = now - 120000 - 5000, so the first tick shows "2:05". Posting with 0 delay
        // runs the first tick on the next pass of the main thread.
        if (MainActivity.mode.equals("test") && isTestOver != true) {
            long elapsedmin = Long.parseLong(String.valueOf(elapsedMin * 60000));
            long elapsedsec = Long.parseLong(String.valueOf(elapsedSec * 1000));
            startTime = SystemClock.uptimeMillis() - elapsedmin - elapsedsec;
            customHandler.postDelayed(updateTimerThread, 0);
        }
        // A finished test shows no timer.
        if (MainActivity.mode.equals("test") && isTestOver) {
            timerText.setVisibility(View.GONE);
        }

        return _rootView;
    }

    /**
     * The listener only records progress while the user drags. The new zoom is stored and applied
     * once the finger lifts, so the seven WebViews reload once per gesture instead of on every
     * step.
     */
    private void implementSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Starts at the bar's position so a touch that ends without moving the slider keeps
            // the stored zoom.
            int progress = MainActivity.zoomPosition;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                progress = progresValue;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                System.out.println("THE PROGRESS IS -- >> " + progress);

                // A progress of 0 is clamped to 1. Scale 1 is applied as is, without subtracting
                // the tablet offset, and 1 is stored as the zoom position.
                if (progress < 1) {
                    MainActivity.zoomPosition = 1;
                    questionText.setInitialScale(1);
                    choiceOneTxt.setInitialScale(1);
                    choiceTwoTxt.setInitialScale(1);
                    choiceThreeTxt.setInitialScale(1);
                    choiceFourTxt.setInitialScale(1);
                    choiceFiveTxt.setInitialScale(1);
                    explanationtxt.setInitialScale(1);
                    initializeWebView(questionText);
                    initializeWebView(choiceOneTxt);
                    initializeWebView(choiceTwoTxt);
                    initializeWebView(choiceThreeTxt);
                    initializeWebView(choiceFourTxt);
                    initializeWebView(choiceFiveTxt);
                    initializeWebView(explanationtxt);

                } else {
                    // Any other value is stored and then reduced by the tablet offset. For
                    // example, progress 250 on a tablet gives an initial scale of 150, and on a
                    // phone 250.
                    MainActivity.zoomPosition = progress;
                    questionText.setInitialScale(progress - MainActivity.zoomTabletOffset);
                    choiceOneTxt.setInitialScale(progress - MainActivity.zoomTabletOffset);
                    choiceTwoTxt.setInitialScale(progress - MainActivity.zoomTabletOffset);
                    choiceThreeTxt.setInitialScale(progress - MainActivity.zoomTabletOffset);
                    choiceFourTxt.setInitialScale(progress - MainActivity.zoomTabletOffset);
                    choiceFiveTxt.setInitialScale(progress - MainActivity.zoomTabletOffset);
                    explanationtxt.setInitialScale(progress - MainActivity.zoomTabletOffset);
                    // The new scale applies only to the next load, so all views reload now. A
                    // reload reuses each view's current client, so the same content is injected
                    // again.
                    initializeWebView(questionText);
                    initializeWebView(choiceOneTxt);
                    initializeWebView(choiceTwoTxt);
                    initializeWebView(choiceThreeTxt);
                    initializeWebView(choiceFourTxt);
                    initializeWebView(choiceFiveTxt);
                    initializeWebView(explanationtxt);
                }

            }

        });
    }

    /**
     * Each of the seven images opens the same kind of dialog: the thumbnail's drawable, shown
     * large with PhotoView pinch zoom. The close button or a tap on the image dismisses it.
     */
    private void setClickListenerForImages() {

        questionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("Question IMG CLICKED");
                // requestFeature is called before setContentView because Android rejects a window
                // feature requested after content has been added. The dialog is shown before its
                // views are looked up and sized.
                final Dialog settingsDialog = new Dialog(getActivity(), R.style.BottomOptionsDialogTheme);
                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                settingsDialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.image_dialog, null));
                settingsDialog.show();

                final ImageView iv = (ImageView) settingsDialog.findViewById(R.id.expandedimg);
                ImageButton closeBtn = (ImageButton) settingsDialog.findViewById(R.id.closebtn);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingsDialog.dismiss();
                    }
                });

                // The screen size comes from the default display's metrics and is used to size the
                // enlarged image view.
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                System.out.println("Width : " + questionImg.getWidth());
                System.out.println("Height : " + questionImg.getHeight());
                // This is the ratio of the thumbnail as laid out, not of the bitmap. Example: 600
                // x 400 gives 1.5, and on a 1080-pixel-wide screen newHeight would be 720. That
                // value is only logged; the view gets the full width and the screen height minus
                // 300. A ratio of exactly 1, or 0/0 before layout, takes the second branch.
                float ratioOriginal = (float) questionImg.getWidth() / (float) questionImg.getHeight();
                System.out.println("ratioOriginal : " + ratioOriginal);
                if (ratioOriginal > 1) {
                    System.out.println("width is bigger!");
                    int newWidth = outMetrics.widthPixels;
                    int newHeight = Math.round(newWidth / ratioOriginal);
                    System.out.println("newWidth : " + newWidth);
                    System.out.println("newHeight : " + newHeight);
                    iv.getLayoutParams().width = newWidth;
                    iv.getLayoutParams().height = outMetrics.heightPixels - 300;
                    // The drawable is taken from the thumbnail rather than reloaded from the file,
                    // so the dialog shows exactly what Picasso placed in that view.
                    iv.setImageDrawable(questionImg.getDrawable());
                    // The attacher adds pinch zoom and pan to iv. Its matrix listener only logs
                    // the displayed rectangle.
                    PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);
                    mAttacher.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
                        @Override
                        public void onMatrixChanged(RectF rect) {
                            System.out.println("MATRIX CHANGED!!");
                            System.out.println("Height : " + rect.height());
                            System.out.println("Width : " + rect.width());
                        }
                    });
                    System.out.println("newWidth of iv: " + iv.getWidth());
                    System.out.println("newHeight of iv : " + iv.getHeight());
                    // A tap anywhere on the image closes the dialog, just like the close button.
                    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            System.out.println("imggg tapped");
                            settingsDialog.dismiss();
                        }
                    });


                } else {
                    // This branch gives the same layout as the other one: full screen width and
                    // screen height minus 300. The computed newWidth is only logged.
                    System.out.println("height is bigger!");
                    int newHeight = outMetrics.heightPixels;
                    int newWidth = Math.round(newHeight * ratioOriginal);
                    System.out.println("newWidth : " + newWidth);
                    System.out.println("newHeight : " + newHeight);
                    iv.getLayoutParams().height = outMetrics.heightPixels - 300;
                    iv.getLayoutParams().width = outMetrics.widthPixels;
                    iv.setImageDrawable(questionImg.getDrawable());
                    PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);
                    System.out.println("Widht of img after final resize : " + iv.getLayoutParams().width);
                    System.out.println("Height of img after final resize : " + iv.getLayoutParams().height);

                    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            System.out.println("imggg tapped");
                            settingsDialog.dismiss();
                        }
                    });
                }
            }
        });


        // Works like the question image dialog but reads choice one's thumbnail size and drawable.
        choiceOneImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("choiceOneImg IMG CLICKED");
                final Dialog settingsDialog = new Dialog(getActivity(), R.style.BottomOptionsDialogTheme);
                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                settingsDialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.image_dialog, null));
                settingsDialog.show();

                final ImageView iv = (ImageView) settingsDialog.findViewById(R.id.expandedimg);
                ImageButton closeBtn = (ImageButton) settingsDialog.findViewById(R.id.closebtn);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingsDialog.dismiss();
                    }
                });

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                System.out.println("Width : " + choiceOneImg.getWidth());
                System.out.println("Height : " + choiceOneImg.getHeight());
                // For a thumbnail laid out at 300 x 300 the ratio is exactly 1, which takes the
                // else branch. The view size is the same either way.
                float ratioOriginal = (float) choiceOneImg.getWidth() / (float) choiceOneImg.getHeight();
                System.out.println("ratioOriginal : " + ratioOriginal);
                if (ratioOriginal > 1) {
                    System.out.println("width is bigger!");
                    int newWidth = outMetrics.widthPixels;
                    int newHeight = Math.round(newWidth / ratioOriginal);
                    System.out.println("newWidth : " + newWidth);
                    System.out.println("newHeight : " + newHeight);
                    iv.getLayoutParams().width = newWidth;
                    iv.getLayoutParams().height = outMetrics.heightPixels - 300;
                    iv.setImageDrawable(choiceOneImg.getDrawable());
                    PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);

                    System.out.println("newWidth of iv: " + iv.getWidth());
                    System.out.println("newHeight of iv : " + iv.getHeight());
                    // Tapping closes the dialog; there is no matrix logging in this branch, unlike
                    // the question image.
                    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            System.out.println("imggg tapped");
                            settingsDialog.dismiss();
                        }
                    });


                } else {
                    System.out.println("height is bigger!");
                    int newHeight = outMetrics.heightPixels;
                    int newWidth = Math.round(newHeight * ratioOriginal);
                    System.out.println("newWidth : " + newWidth);
                    System.out.println("newHeight : " + newHeight);
                    iv.getLayoutParams().height = outMetrics.heightPixels - 300;
                    iv.getLayoutParams().width = outMetrics.widthPixels;
                    iv.setImageDrawable(choiceOneImg.getDrawable());
                    PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);
                    System.out.println("Widht of img after final resize : " + iv.getLayoutParams().width);
                    System.out.println("Height of img after final resize : " + iv.getLayoutParams().height);

                    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            System.out.println("imggg tapped");
                            settingsDialog.dismiss();
                        }
                    });
                }
            }
        });

        // Same dialog as the other images, reading choice two's thumbnail.
        choiceTwoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("choiceTwoImg IMG CLICKED");
                final Dialog settingsDialog = new Dialog(getActivity(), R.style.BottomOptionsDialogTheme);
                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                settingsDialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.image_dialog, null));
                settingsDialog.show();

                final ImageView iv = (ImageView) settingsDialog.findViewById(R.id.expandedimg);
                ImageButton closeBtn = (ImageButton) settingsDialog.findViewById(R.id.closebtn);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingsDialog.dismiss();
                    }
                });

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                System.out.println("Width : " + choiceTwoImg.getWidth());
                System.out.println("Height : " + choiceTwoImg.getHeight());
                // For a 250 x 500 thumbnail the ratio is 0.5, which takes the else branch. On a
                // 1920-pixel-high screen newWidth would be 960, and that value is only logged.
                float ratioOriginal = (float) choiceTwoImg.getWidth() / (float) choiceTwoImg.getHeight();
                System.out.println("ratioOriginal : " + ratioOriginal);
                if (ratioOriginal > 1) {
                    System.out.println("width is bigger!");
                    int newWidth = outMetrics.widthPixels;
                    int newHeight = Math.round(newWidth / ratioOriginal);
                    System.out.println("newWidth : " + newWidth);
                    System.out.println("newHeight : " + newHeight);
                    iv.getLayoutParams().width = newWidth;
                    iv.getLayoutParams().height = outMetrics.heightPixels - 300;
                    iv.setImageDrawable(choiceTwoImg.getDrawable());
                    PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);

                    System.out.println("newWidth of iv: " + iv.getWidth());
                    System.out.println("newHeight of iv : " + iv.getHeight());

                    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            System.out.println("imggg tapped");
                            settingsDialog.dismiss();
                        }
                    });

                } else {
                    System.out.println("height is bigger!");
                    int newHeight = outMetrics.heightPixels;
                    int newWidth = Math.round(newHeight * ratioOriginal);
                    System.out.println("newWidth : " + newWidth);
                    System.out.println("newHeight : " + newHeight);
                    iv.getLayoutParams().height = outMetrics.heightPixels - 300;
                    iv.getLayoutParams().width = outMetrics.widthPixels;
                    iv.setImageDrawable(choiceTwoImg.getDrawable());
                    PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);
                    System.out.println("Widht of img after final resize : " + iv.getLayoutParams().width);
                    System.out.println("Height of img after final resize : " + iv.getLayoutParams().height);

                    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            System.out.println("imggg tapped");
                            settingsDialog.dismiss();
                        }
                    });
                }
            }
        });

        // Same dialog, reading choice three's thumbnail. Its log text differs from the other
        // handlers, but the behaviour is the same.
        choiceThreeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println("CLARIFICATION IMG CLICKED");
                final Dialog settingsDialog = new Dialog(getActivity(), R.style.BottomOptionsDialogTheme);
                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                settingsDialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.image_dialog, null));
                settingsDialog.show();

                final ImageView iv = (ImageView) settingsDialog.findViewById(R.id.expandedimg);
                ImageButton closeBtn = (ImageButton) settingsDialog.findViewById(R.id.closebtn);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingsDialog.dismiss();
                    }
                });

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                System.out.println("Width : " + choiceThreeImg.getWidth());
                System.out.println("Height : " + choiceThreeImg.getHeight());
                // Only the ratio's side of 1 picks the branch. Both branches set the full screen
                // width and the screen height minus 300 on iv.
                float ratioOriginal = (float) choiceThreeImg.getWidth() / (float) choiceThreeImg.getHeight();
                System.out.println("ratioOriginal : " + ratioOriginal);
                if (ratioOriginal > 1) {
                    System.out.println("width is bigger!");
                    int newWidth = outMetrics.widthPixels;
                    int newHeight = Math.round(newWidth / ratioOriginal);
                    System.out.println("newWidth : " + newWidth);
                    System.out.println("newHeight : " + newHeight);
                    iv.getLayoutParams().width = newWidth;
                    iv.getLayoutParams().height = outMetrics.heightPixels - 300;
                    iv.setImageDrawable(choiceThreeImg.getDrawable());
                    PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);

                    System.out.println("newWidth of iv: " + iv.getWidth());
                    System.out.println("newHeight of iv : " + iv.getHeight());
                    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            System.out.println("imggg tapped");
                            settingsDialog.dismiss();
                        }
                    });

                } else {
                    System.out.println("height is bigger!");
                    int newHeight = outMetrics.heightPixels;
                    int newWidth = Math.round(newHeight * ratioOriginal);
                    System.out.println("newWidth : " + newWidth);
                    System.out.println("newHeight : " + newHeight);
                    iv.getLayoutParams().height = outMetrics.heightPixels - 300;
                    iv.getLayoutParams().width = outMetrics.widthPixels;
                    iv.setImageDrawable(choiceThreeImg.getDrawable());
                    PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);
                    System.out.println("Widht of img after final resize : " + iv.getLayoutParams().width);
                    System.out.println("Height of img after final resize : " + iv.getLayoutParams().height);

                    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            System.out.println("imggg tapped");
                            settingsDialog.dismiss();
                        }
                    });
                }
            }
        });

        // Same dialog, reading choice four's thumbnail.
        choiceFourImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println("choiceFourImg IMG CLICKED");
                final Dialog settingsDialog = new Dialog(getActivity(), R.style.BottomOptionsDialogTheme);
                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                settingsDialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.image_dialog, null));
                settingsDialog.show();

                final ImageView iv = (ImageView) settingsDialog.findViewById(R.id.expandedimg);
                ImageButton closeBtn = (ImageButton) settingsDialog.findViewById(R.id.closebtn);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingsDialog.dismiss();
                    }
                });

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                System.out.println("Width : " + choiceFourImg.getWidth());
                System.out.println("Height : " + choiceFourImg.getHeight());
                // For a 400 x 100 thumbnail the ratio is 4, which takes the first branch. On a
                // 1080-wide screen the logged newHeight is 270.
                float ratioOriginal = (float) choiceFourImg.getWidth() / (float) choiceFourImg.getHeight();
                System.out.println("ratioOriginal : " + ratioOriginal);
                if (ratioOriginal > 1) {
                    System.out.println("width is bigger!");
                    int newWidth = outMetrics.widthPixels;
                    int newHeight = Math.round(newWidth / ratioOriginal);
                    System.out.println("newWidth : " + newWidth);
                    System.out.println("newHeight : " + newHeight);
                    iv.getLayoutParams().width = newWidth;
                    iv.getLayoutParams().height = outMetrics.heightPixels - 300;
                    iv.setImageDrawable(choiceFourImg.getDrawable());
                    PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);

                    System.out.println("newWidth of iv: " + iv.getWidth());
                    System.out.println("newHeight of iv : " + iv.getHeight());
                    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            System.out.println("imggg tapped");
                            settingsDialog.dismiss();
                        }
                    });

                } else {
                    System.out.println("height is bigger!");
                    int newHeight = outMetrics.heightPixels;
                    int newWidth = Math.round(newHeight * ratioOriginal);
                    System.out.println("newWidth : " + newWidth);
                    System.out.println("newHeight : " + newHeight);
                    iv.getLayoutParams().height = outMetrics.heightPixels - 300;
                    iv.getLayoutParams().width = outMetrics.widthPixels;
                    iv.setImageDrawable(choiceFourImg.getDrawable());
                    PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);
                    System.out.println("Widht of img after final resize : " + iv.getLayoutParams().width);
                    System.out.println("Height of img after final resize : " + iv.getLayoutParams().height);

                    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            System.out.println("imggg tapped");
                            settingsDialog.dismiss();
                        }
                    });
                }
            }
        });

        // Same dialog, reading choice five's thumbnail.
        choiceFiveImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println("choiceFiveImg IMG CLICKED");
                final Dialog settingsDialog = new Dialog(getActivity(), R.style.BottomOptionsDialogTheme);
                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                settingsDialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.image_dialog, null));
                settingsDialog.show();

                final ImageView iv = (ImageView) settingsDialog.findViewById(R.id.expandedimg);
                ImageButton closeBtn = (ImageButton) settingsDialog.findViewById(R.id.closebtn);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingsDialog.dismiss();
                    }
                });

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                System.out.println("Width : " + choiceFiveImg.getWidth());
                System.out.println("Height : " + choiceFiveImg.getHeight());
                // The thumbnail must already be laid out for the ratio to mean anything. Before
                // layout both sizes are 0, and the else branch is taken.
                float ratioOriginal = (float) choiceFiveImg.getWidth() / (float) choiceFiveImg.getHeight();
                System.out.println("ratioOriginal : " + ratioOriginal);
                if (ratioOriginal > 1) {
                    System.out.println("width is bigger!");
                    int newWidth = outMetrics.widthPixels;
                    int newHeight = Math.round(newWidth / ratioOriginal);
                    System.out.println("newWidth : " + newWidth);
                    System.out.println("newHeight : " + newHeight);
                    iv.getLayoutParams().width = newWidth;
                    iv.getLayoutParams().height = outMetrics.heightPixels - 300;
                    iv.setImageDrawable(choiceFiveImg.getDrawable());
                    PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);

                    System.out.println("newWidth of iv: " + iv.getWidth());
                    System.out.println("newHeight of iv : " + iv.getHeight());
                    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            System.out.println("imggg tapped");
                            settingsDialog.dismiss();
                        }
                    });

                } else {
                    System.out.println("height is bigger!");
                    int newHeight = outMetrics.heightPixels;
                    int newWidth = Math.round(newHeight * ratioOriginal);
                    System.out.println("newWidth : " + newWidth);
                    System.out.println("newHeight : " + newHeight);
                    iv.getLayoutParams().height = outMetrics.heightPixels - 300;
                    iv.getLayoutParams().width = outMetrics.widthPixels;
                    iv.setImageDrawable(choiceFiveImg.getDrawable());
                    PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);
                    System.out.println("Widht of img after final resize : " + iv.getLayoutParams().width);
                    System.out.println("Height of img after final resize : " + iv.getLayoutParams().height);

                    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            System.out.println("imggg tapped");
                            settingsDialog.dismiss();
                        }
                    });
                }
            }
        });

        // Same dialog, reading the explanation image's thumbnail.
        explanationimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println("explanationimg IMG CLICKED");
                final Dialog settingsDialog = new Dialog(getActivity(), R.style.BottomOptionsDialogTheme);
                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                settingsDialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.image_dialog, null));
                settingsDialog.show();

                final ImageView iv = (ImageView) settingsDialog.findViewById(R.id.expandedimg);
                ImageButton closeBtn = (ImageButton) settingsDialog.findViewById(R.id.closebtn);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingsDialog.dismiss();
                    }
                });

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                System.out.println("Width : " + explanationimg.getWidth());
                System.out.println("Height : " + explanationimg.getHeight());
                // The explanation thumbnail is measured exactly as the choice thumbnails are, so
                // the enlarged view gets the same size rules.
                float ratioOriginal = (float) explanationimg.getWidth() / (float) explanationimg.getHeight();
                System.out.println("ratioOriginal : " + ratioOriginal);
                if (ratioOriginal > 1) {
                    System.out.println("width is bigger!");
                    int newWidth = outMetrics.widthPixels;
                    int newHeight = Math.round(newWidth / ratioOriginal);
                    System.out.println("newWidth : " + newWidth);
                    System.out.println("newHeight : " + newHeight);
                    iv.getLayoutParams().width = newWidth;
                    iv.getLayoutParams().height = outMetrics.heightPixels - 300;
                    iv.setImageDrawable(explanationimg.getDrawable());
                    PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);

                    System.out.println("newWidth of iv: " + iv.getWidth());
                    System.out.println("newHeight of iv : " + iv.getHeight());
                    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            System.out.println("imggg tapped");
                            settingsDialog.dismiss();
                        }
                    });

                } else {
                    System.out.println("height is bigger!");
                    int newHeight = outMetrics.heightPixels;
                    int newWidth = Math.round(newHeight * ratioOriginal);
                    System.out.println("newWidth : " + newWidth);
                    System.out.println("newHeight : " + newHeight);
                    iv.getLayoutParams().height = outMetrics.heightPixels - 300;
                    iv.getLayoutParams().width = outMetrics.widthPixels;
                    iv.setImageDrawable(explanationimg.getDrawable());
                    PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);
                    System.out.println("Widht of img after final resize : " + iv.getLayoutParams().width);
                    System.out.println("Height of img after final resize : " + iv.getLayoutParams().height);

                    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            System.out.println("imggg tapped");
                            settingsDialog.dismiss();
                        }
                    });
                }
            }
        });


    }

    /**
     * MainActivity.bookmarkBtn is one shared toolbar button, so its icon is set again on creation
     * and on each prev or next move to match the current question's flag.
     */
    private void checkForBookmark() {
        if (mItems.get(currentQuestion - 1).getBookMarked()) {
            MainActivity.bookmarkBtn.setImageResource(R.drawable.icon_bookmark_active);
        } else {
            MainActivity.bookmarkBtn.setImageResource(R.drawable.icon_bookmark);
        }
    }

    /**
     * Paints the result for the current question. With no answer, only the correct choice is
     * marked. With a correct answer, that choice gets the selected icon. With a wrong answer, the
     * correct choice and the user's choice are both marked. Each case ends with the explanation
     * shown or hidden.
     */
    private void checkForCorrectAnswer() {

        // The reset comes first so marks from an earlier paint of this or another question do not
        // stay on the other buttons.
        hideAllAnswers();

        System.out.println("event 1 : entered checkForCorrectAnswer");
        String userAnswer = mItems.get(currentQuestion - 1).getUserAnswer();
        String correctAnswer = mItems.get(currentQuestion - 1).getCorrectAnswer();
        System.out.println("event 1 : userAnswer - " + userAnswer);
        System.out.println("event 1 : correctAnswer - " + correctAnswer);
        // Unanswered: the correct choice gets the correct-answer icon and the "#e2f0d9"
        // background, and every other choice stays as the reset left it.
        if (userAnswer == null || userAnswer.equals("")) {
            if (correctAnswer.equals("answer_1"))
            {choiceOneBtn.setBackgroundResource(R.drawable.icon_correct_answer);
                choiceOneLayout.setBackgroundColor(Color.parseColor("#e2f0d9"));}
            if (correctAnswer.equals("answer_2"))
            {choiceTwoBtn.setBackgroundResource(R.drawable.icon_correct_answer);
                choiceTwoLayout.setBackgroundColor(Color.parseColor("#e2f0d9"));}
            if (correctAnswer.equals("answer_3"))
            {choiceThreeBtn.setBackgroundResource(R.drawable.icon_correct_answer);
                choiceThreeLayout.setBackgroundColor(Color.parseColor("#e2f0d9"));}
            if (correctAnswer.equals("answer_4"))
            {choiceFourBtn.setBackgroundResource(R.drawable.icon_correct_answer);
                choiceFourLayout.setBackgroundColor(Color.parseColor("#e2f0d9"));}
            if (correctAnswer.equals("answer_5")){
                // The fifth row is made visible whenever it carries a mark, because it may have
                // been hidden for having empty text.
                choicefivelayout.setVisibility(View.VISIBLE);
                answerfivedivider.setVisibility(View.VISIBLE);
                choiceFiveBtn.setBackgroundResource(R.drawable.icon_correct_answer);
                choicefivelayout.setBackgroundColor(Color.parseColor("#e2f0d9"));
            }
        } else {

            // The user picked the correct choice. That choice gets the "#e2f0d9" background;
            // choices one to four use the selected icon and choice five the correct-answer icon.
            if (correctAnswer.equals(userAnswer)) {
                if (correctAnswer.equals("answer_1")){
                    choiceOneBtn.setBackgroundResource(R.drawable.icon_selected);
                    choiceOneLayout.setBackgroundColor(Color.parseColor("#e2f0d9"));
                }
                if (correctAnswer.equals("answer_2")){
                    choiceTwoBtn.setBackgroundResource(R.drawable.icon_selected);

                    choiceTwoLayout.setBackgroundColor(Color.parseColor("#e2f0d9"));
                }
                if (correctAnswer.equals("answer_3")){
                    choiceThreeBtn.setBackgroundResource(R.drawable.icon_selected);

                    choiceThreeLayout.setBackgroundColor(Color.parseColor("#e2f0d9"));
                }
                if (correctAnswer.equals("answer_4")){
                    choiceFourBtn.setBackgroundResource(R.drawable.icon_selected);
                    choiceFourLayout.setBackgroundColor(Color.parseColor("#e2f0d9"));
                }
                if (correctAnswer.equals("answer_5")){
                    choicefivelayout.setVisibility(View.VISIBLE);
                    answerfivedivider.setVisibility(View.VISIBLE);
                    choiceFiveBtn.setBackgroundResource(R.drawable.icon_correct_answer);
                    choicefivelayout.setBackgroundColor(Color.parseColor("#e2f0d9"));
                }
            }
            else {
                // Wrong pick. If correctAnswer is "answer_3" and userAnswer is "answer_1", button
                // three gets the correct icon with "#e2f0d9", and then button one gets the
                // incorrect icon with "#e2f5fd".
                if (correctAnswer.equals("answer_1")){
                    choiceOneBtn.setBackgroundResource(R.drawable.icon_correct_answer);
                    choiceOneLayout.setBackgroundColor(Color.parseColor("#e2f0d9"));
                }

                if (correctAnswer.equals("answer_2")) {
                    choiceTwoBtn.setBackgroundResource(R.drawable.icon_correct_answer);
                    choiceTwoLayout.setBackgroundColor(Color.parseColor("#e2f0d9"));
                }

                if (correctAnswer.equals("answer_3")) {
                    choiceThreeBtn.setBackgroundResource(R.drawable.icon_correct_answer);
                    choiceThreeLayout.setBackgroundColor(Color.parseColor("#e2f0d9"));
                }
                if (correctAnswer.equals("answer_4")) {
                    choiceFourBtn.setBackgroundResource(R.drawable.icon_correct_answer);
                    choiceFourLayout.setBackgroundColor(Color.parseColor("#e2f0d9"));
                }
                if (correctAnswer.equals("answer_5")){
                    choicefivelayout.setVisibility(View.VISIBLE);
                    answerfivedivider.setVisibility(View.VISIBLE);
                    choiceFiveBtn.setBackgroundResource(R.drawable.icon_correct_answer);
                    choicefivelayout.setBackgroundColor(Color.parseColor("#e2f0d9"));
                }

                // The user's choice is painted after the correct one; the two never share a row
                // here, because this branch only runs when they differ.
                if (userAnswer.equals("answer_1")) {
                    choiceOneBtn.setBackgroundResource(R.drawable.icon_incorrect_answer);

                    choiceOneLayout.setBackgroundColor(Color.parseColor("#e2f5fd"));
                }

                if (userAnswer.equals("answer_2")) {
                    choiceTwoBtn.setBackgroundResource(R.drawable.icon_incorrect_answer);
                    choiceTwoLayout.setBackgroundColor(Color.parseColor("#e2f5fd"));
                }

                if (userAnswer.equals("answer_3")) {
                    choiceThreeBtn.setBackgroundResource(R.drawable.icon_incorrect_answer);
                    choiceThreeLayout.setBackgroundColor(Color.parseColor("#e2f5fd"));
                }

                if (userAnswer.equals("answer_4")) {
                    choiceFourBtn.setBackgroundResource(R.drawable.icon_incorrect_answer);
                    choiceFourLayout.setBackgroundColor(Color.parseColor("#e2f5fd"));
                }

                if (userAnswer.equals("answer_5")){
                    choicefivelayout.setVisibility(View.VISIBLE);
                    answerfivedivider.setVisibility(View.VISIBLE);
                    choiceFiveBtn.setBackgroundResource(R.drawable.icon_incorrect_answer);
                    choicefivelayout.setBackgroundColor(Color.parseColor("#e2f5fd"));

                }
            }

        }

        // Explanation visibility is decided again here because hideAllAnswers, called at the top,
        // always hides it.
        if (mItems.get(currentQuestion-1).getExplanationTxt().equals("") || mItems.get(currentQuestion-1).getExplanationTxt().equals(null)|| mItems.get(currentQuestion-1).getExplanationTxt().equals("<font color='#1d6fb8'></font>")) {
            System.out.println("MIRANEW EMPTY!! ");
            explanationlayout.setVisibility(View.GONE);
            explanationdivider.setVisibility(View.GONE);
        }
        else {
            System.out.println("MIRANEW notempty ");
            explanationlayout.setVisibility(View.VISIBLE);
            explanationdivider.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Marks the stored pick with the select icon. The stored answer must be non-null, and an
     * unanswered question is expected to hold an empty string. hideAllAnswers should run first,
     * since the other buttons are not reset here.
     */
    private void checkForUserAnswer() {
        String userAnswer = mItems.get(currentQuestion - 1).getUserAnswer();
        if (userAnswer.equals("answer_1")) choiceOneBtn.setBackgroundResource(R.drawable.icon_select_answer);
        if (userAnswer.equals("answer_2")) choiceTwoBtn.setBackgroundResource(R.drawable.icon_select_answer);
        if (userAnswer.equals("answer_3")) choiceThreeBtn.setBackgroundResource(R.drawable.icon_select_answer);
        if (userAnswer.equals("answer_4")) choiceFourBtn.setBackgroundResource(R.drawable.icon_select_answer);
        if (userAnswer.equals("answer_5")){
            choicefivelayout.setVisibility(View.VISIBLE);
            answerfivedivider.setVisibility(View.VISIBLE);
            choiceFiveBtn.setBackgroundResource(R.drawable.icon_select_answer);}

        // When reviewing a finished test or history, all five choice buttons are hidden for an
        // unanswered question and shown otherwise, so a question with no pick shows only its
        // marked rows.
        if (isTestOver || MainActivity.mode.equals("testhistory")|| MainActivity.mode.equals("testhistoryStudyMode")) {
            if (mItems.get((currentQuestion-1)).getUserAnswer().equals("") || mItems.get((currentQuestion-1)).getUserAnswer().equals(null)) {
                choiceOneBtn.setVisibility(View.INVISIBLE);
                choiceTwoBtn.setVisibility(View.INVISIBLE);
                choiceThreeBtn.setVisibility(View.INVISIBLE);
                choiceFourBtn.setVisibility(View.INVISIBLE);
                choiceFiveBtn.setVisibility(View.INVISIBLE);
            } else {
                choiceOneBtn.setVisibility(View.VISIBLE);
                choiceTwoBtn.setVisibility(View.VISIBLE);
                choiceThreeBtn.setVisibility(View.VISIBLE);
                choiceFourBtn.setVisibility(View.VISIBLE);
                choiceFiveBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Takes over the shared toolbar zoom button, replacing its listener and resetting it to the
     * inactive icon. Each press toggles the seek bar row and the icon together with zoomBtnFlag.
     */
    private void implementZoomButton() {
        zoomBtn = MainActivity.zoomBtn;
        MainActivity.zoomBtn.setImageResource(R.drawable.icon_zoom);
        zoomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zoomBtnFlag == 0) {
                    zoomBtnFlag = 1;
                    seekerBarRL.setVisibility(View.VISIBLE);
                    MainActivity.zoomBtn.setImageResource(R.drawable.icon_zoom_active);
                } else {
                    zoomBtnFlag = 0;
                    seekerBarRL.setVisibility(View.GONE);
                    MainActivity.zoomBtn.setImageResource(R.drawable.icon_zoom);
                }
            }
        });
    }

    /**
     * Bookmarks can only be added from this button: if the current question is already bookmarked,
     * the press only logs. A new bookmark is stored with the date, type "objective" and the
     * question id.
     */
    private void implementBookmarkButton() {
        bookmarkBtn = MainActivity.bookmarkBtn;
        bookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println(" BOOKMARK CLICKED! :: " + mItems.get(currentQuestion - 1).getBookMarked());

                if (mItems.get(currentQuestion - 1).getBookMarked()) {
                    System.out.println(" ALREADY BOOKNMARKED!!!");
                } else {
                    System.out.println(" SETTING BOOKNMARK!!!");
                    MainActivity.bookmarkBtn.setImageResource(R.drawable.icon_bookmark_active);
                    BookmarkItem bookmark = new BookmarkItem();
                    // The pattern gives the day number, the full month name and the four-digit
                    // year, with a trailing space, in the default locale.
                    CharSequence date = DateFormat.format("d MMMM yyyy ", new Date().getTime());
                    bookmark.setDate(date.toString());
                    bookmark.setQuestion_type("objective");
                    bookmark.setQuestion_id(mItems.get(currentQuestion - 1).getId());
                    // After the database insert, the flag is set in both lists, so
                    // checkForBookmark shows the active icon when the user comes back to this
                    // question.
                    dbh.addBookMark(bookmark);
                    MainActivity.objectiveQuestionList.get(currentQuestion - 1).setBookMarked(true);
                    mItems.get(currentQuestion - 1).setBookMarked(true);

                }
            }
        });
    }

    /**
     * Sets the shared toolbar for this screen: back button shown, drawer indicator off, title by
     * mode, and sort, search, feedback and help hidden. The bookmark and history checks come after
     * the general visibility settings so that they override them.
     */
    private void setupToolbar() {
        MainActivity.helpBtn.setVisibility(View.GONE);
        MainActivity.backBtn.setVisibility(View.VISIBLE);
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        mainActivity.mDrawerToggle.syncState();

        if (MainActivity.mode.equals("study")) {
            MainActivity.title.setText("Study Mode");
        } else if (MainActivity.mode.equals("test")) {
            MainActivity.title.setText("Test Mode");
        } else if (MainActivity.mode.equals("quiz")) {
            MainActivity.title.setText("Quiz Mode");
        }

        MainActivity.toolbar.setVisibility(View.VISIBLE);
        MainActivity.toolbar2.setVisibility(View.GONE);
        MainActivity.searchMode = false;
        MainActivity.sortBtn.setVisibility(View.GONE);
        MainActivity.searchBtn.setVisibility(View.GONE);
        MainActivity.feedbackBtn.setVisibility(View.GONE);
        MainActivity.bookmarkBtn.setVisibility(View.VISIBLE);
        MainActivity.zoomBtn.setVisibility(View.VISIBLE);
        if (MainActivity.mode.equals("bookmark")) {
            MainActivity.backBtn.setVisibility(View.VISIBLE);
            MainActivity.bookmarkBtn.setVisibility(View.GONE);
        }
        if(MainActivity.mode.equals("testhistory") || MainActivity.mode.equals("testhistoryStudyMode")){
            MainActivity.backBtn.setVisibility(View.VISIBLE);
            MainActivity.bookmarkBtn.setVisibility(View.VISIBLE);
            MainActivity.title.setText("Test History");
        }


    }

    /**
     * Logs the question image width twice. Right away it reads 0 before layout, and the posted
     * runnable reads it again after the view has been laid out.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        System.out.println("The widhth of umageview is222 -->>" + questionImg.getWidth());
        view.post(new Runnable() {
            @Override
            public void run() {
                System.out.println("The widhth of umageview is333 -->>" + questionImg.getWidth());
            }
        });
    }

    // call this everytime question changes!
    public void hideAllAnswers() {
        // The white background and unselected icon are the neutral state every overlay paints
        // over. The explanation is hidden too, so only an explicit reveal shows it.
        choiceOneBtn.setBackgroundResource(R.drawable.icon_unselect);
        choiceTwoBtn.setBackgroundResource(R.drawable.icon_unselect);
        choiceThreeBtn.setBackgroundResource(R.drawable.icon_unselect);
        choiceFourBtn.setBackgroundResource(R.drawable.icon_unselect);
        choiceFiveBtn.setBackgroundResource(R.drawable.icon_unselect);
        choiceOneLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        choiceTwoLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        choiceThreeLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        choiceFourLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        choicefivelayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        explanationlayout.setVisibility(View.GONE);
        explanationdivider.setVisibility(View.GONE);


    }

    // call this everytime question changes
    public void checkIfShowAnswer() {
        // false means show answer
        System.out.println("MainActivity.hideAnswer : " + MainActivity.hideAnswer);
        // When answers are not hidden, the full marking is drawn first, and then the correct
        // choice's button is changed to the selected icon. For example, with "answer_2" correct
        // and no pick, button two gets the correct icon and then the selected icon.
        if (MainActivity.hideAnswer.equals("false")) {
            checkForCorrectAnswer();
            System.out.println("SHOWING ANSWERS!!");
            String correctAnswer = mItems.get(currentQuestion - 1).getCorrectAnswer();
            if (correctAnswer.equals("answer_1")) choiceOneBtn.setBackgroundResource(R.drawable.icon_selected);
            if (correctAnswer.equals("answer_2")) choiceTwoBtn.setBackgroundResource(R.drawable.icon_selected);
            if (correctAnswer.equals("answer_3")) choiceThreeBtn.setBackgroundResource(R.drawable.icon_selected);
            if (correctAnswer.equals("answer_4")) choiceFourBtn.setBackgroundResource(R.drawable.icon_selected);
            if (correctAnswer.equals("answer_5")) {
                choicefivelayout.setVisibility(View.VISIBLE);
                answerfivedivider.setVisibility(View.VISIBLE);
                choiceFiveBtn.setBackgroundResource(R.drawable.icon_selected);
            }
            // Explanation visibility is checked again here because checkForCorrectAnswer's own
            // setting and the reset both come before this point.
            if (mItems.get(currentQuestion-1).getExplanationTxt().equals("") || mItems.get(currentQuestion-1).getExplanationTxt().equals(null)|| mItems.get(currentQuestion-1).getExplanationTxt().equals("<font color='#1d6fb8'></font>")) {
                System.out.println("MIRANEW EMPTY!! ");
                explanationlayout.setVisibility(View.GONE);
                explanationdivider.setVisibility(View.GONE);
            }
            else {
                System.out.println("MIRANEW notempty ");
                explanationlayout.setVisibility(View.VISIBLE);
                explanationdivider.setVisibility(View.VISIBLE);
            }

        } else {
            System.out.println("HIDING ANSWERS!!");
        }
    }


    private void getData() {
    }

    /**
     * Applies mode-specific controls. Each mode is tested with its own if, so the isTestOver check
     * at the end can still relabel the finish button in any mode.
     */
    private void checkMode() {
        if (MainActivity.mode.equals("study")) {
            FAB.setVisibility(View.VISIBLE);
            timerText.setVisibility(View.GONE);
            finishBtn.setText("SHOW ANSWER");

            // Study mode removes picking completely: the listeners are dropped and the buttons are
            // GONE, so the rows show only text and images until an answer is revealed.
            choiceOneBtn.setOnClickListener(null);
            choiceTwoBtn.setOnClickListener(null);
            choiceThreeBtn.setOnClickListener(null);
            choiceFourBtn.setOnClickListener(null);
            choiceFiveBtn.setOnClickListener(null);
            choiceOneBtn.setVisibility(View.GONE);
            choiceTwoBtn.setVisibility(View.GONE);
            choiceThreeBtn.setVisibility(View.GONE);
            choiceFourBtn.setVisibility(View.GONE);
            choiceFiveBtn.setVisibility(View.GONE);
            System.out.println("hideAnwer IZZZ -->> " + MainActivity.hideAnswer);

            // When answers are already shown, the show-answer button is made invisible, since
            // there is nothing left to reveal.
            if (MainActivity.hideAnswer.equals("false")) {
                finishBtn.setVisibility(View.INVISIBLE);
            }
        }
        // Quiz mode keeps the choice buttons live and shows the timer-free show-answer button.
        if (MainActivity.mode.equals("quiz")) {
            FAB.setVisibility(View.VISIBLE);
            timerText.setVisibility(View.GONE);
            finishBtn.setText("SHOW ANSWER");

            System.out.println("hideAnwer IZZZ -->> " + MainActivity.hideAnswer);
            if (MainActivity.hideAnswer.equals("false")) {
                finishBtn.setVisibility(View.INVISIBLE);
            }
        }
        // Bookmark mode shows a single question: navigation and the floating button are hidden,
        // and picking is disabled as in study mode.
        if (MainActivity.mode.equals("bookmark")) {
            FAB.setVisibility(View.GONE);
            timerText.setVisibility(View.GONE);
            finishBtn.setText("SHOW ANSWER");
            nextQuestionBtn.setVisibility(View.INVISIBLE);
            prevQuestionBtn.setVisibility(View.INVISIBLE);

            choiceOneBtn.setOnClickListener(null);
            choiceTwoBtn.setOnClickListener(null);
            choiceThreeBtn.setOnClickListener(null);
            choiceFourBtn.setOnClickListener(null);
            choiceFiveBtn.setOnClickListener(null);
            choiceOneBtn.setVisibility(View.GONE);
            choiceTwoBtn.setVisibility(View.GONE);
            choiceThreeBtn.setVisibility(View.GONE);
            choiceFourBtn.setVisibility(View.GONE);
            choiceFiveBtn.setVisibility(View.GONE);


        }
        // History modes mark the current question at once and make the choice buttons read-only.
        // Navigation keeps them read-only only if isTestOver is set.
        if(MainActivity.mode.equals("testhistory") || MainActivity.mode.equals("testhistoryStudyMode")){
            finishBtn.setText("RESULT");
            timerText.setVisibility(View.GONE);
            checkForCorrectAnswer();

            choiceOneBtn.setOnClickListener(null);
            choiceTwoBtn.setOnClickListener(null);
            choiceThreeBtn.setOnClickListener(null);
            choiceFourBtn.setOnClickListener(null);
            choiceFiveBtn.setOnClickListener(null);


        }

        // Any finished test labels the button RESULT, whatever the mode branches above set.
        if (isTestOver == true) {
            finishBtn.setText("RESULT");
        }

    }

    /**
     * Both buttons follow the same sequence as onCreateView, in the same order, after a bounds
     * check on the 1-based index.
     */
    private void implementNextPrevButton() {


        prevQuestionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println("PREV BUTTON PRESSED");

                // At the first question the press does nothing, so the index never drops below 1.
                if (currentQuestion != 1) {
                    String countText = String.valueOf(currentQuestion - 1);
                    remainingQuestionCount.setText(countText + "/" + totalItemCount);
                    currentQuestion = currentQuestion - 1;
                    hideAllAnswers();
                    reloadContent();
                    checkIfShowAnswer();
                    // The stored pick is restored only in test mode. In quiz mode a question
                    // revisited after a pick shows unselected buttons.
                    if (MainActivity.mode.equals("test"))
                        checkForUserAnswer();
                    if (isTestOver) {
                        checkForCorrectAnswer();
                        choiceOneBtn.setOnClickListener(null);
                        choiceTwoBtn.setOnClickListener(null);
                        choiceThreeBtn.setOnClickListener(null);
                        choiceFourBtn.setOnClickListener(null);
                        choiceFiveBtn.setOnClickListener(null);
                    }

                    checkForBookmark();
                }
            }
        });

        nextQuestionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println("NEXT BUTTON PRESSED");

                // At the last question the press does nothing, so currentQuestion never passes
                // totalItemCount.
                if (currentQuestion != totalItemCount) {
                    String countText = String.valueOf(currentQuestion + 1);
                    remainingQuestionCount.setText(countText + "/" + totalItemCount);
                    currentQuestion = currentQuestion + 1;
                    hideAllAnswers();
                    reloadContent();
                    checkIfShowAnswer();
                    if (MainActivity.mode.equals("test"))
                        checkForUserAnswer();
                    if (isTestOver) {
                        checkForCorrectAnswer();
                        choiceOneBtn.setOnClickListener(null);
                        choiceTwoBtn.setOnClickListener(null);
                        choiceThreeBtn.setOnClickListener(null);
                        choiceFourBtn.setOnClickListener(null);
                        choiceFiveBtn.setOnClickListener(null);
                    }

                    checkForBookmark();
                }

            }
        });

    }

    /**
     * Refills every content view for the new currentQuestion and shows or hides the fifth row. The
     * answer overlays are left to the caller.
     */
    private void reloadContent() {

        System.out.println("currentQuestion - > " + currentQuestion);
        System.out.println("mItems - >" + mItems.size());

        remainingQuestionCount.setText(currentQuestion + "/" + totalItemCount);
        // As in onCreateView, the second title line is the first item's subchapter name.
        questionTitle.setText(mItems.get(currentQuestion - 1).getChapterName() + "\n" + mItems.get(0).getSubchapterName());
        // Each text view restarts its MathJax shell and gets a fresh client bound to the new
        // string.
        reloadWebViewContent(questionText, mItems.get(currentQuestion - 1).getQuestionTxt());
        setImage(questionImg, mItems.get(currentQuestion - 1).getQuestionImg());
        reloadWebViewContent(choiceOneTxt, mItems.get(currentQuestion - 1).getAnswer1Txt());
        setImage(choiceOneImg, mItems.get(currentQuestion - 1).getAnswer1Img());
        reloadWebViewContent(choiceTwoTxt, mItems.get(currentQuestion - 1).getAnswer2Txt());
        setImage(choiceTwoImg, mItems.get(currentQuestion - 1).getAnswer2Img());
        reloadWebViewContent(choiceThreeTxt, mItems.get(currentQuestion - 1).getAnswer3Txt());
        setImage(choiceThreeImg, mItems.get(currentQuestion - 1).getAnswer3Img());
        reloadWebViewContent(choiceFourTxt, mItems.get(currentQuestion - 1).getAnswer4Txt());
        setImage(choiceFourImg, mItems.get(currentQuestion - 1).getAnswer4Img());
        reloadWebViewContent(choiceFiveTxt, mItems.get(currentQuestion - 1).getAnswer5Txt());
        setImage(choiceFiveImg, mItems.get(currentQuestion - 1).getAnswer5Img());
        reloadWebViewContent(explanationtxt,mItems.get(currentQuestion - 1).getExplanationTxt());
        setImage(explanationimg, mItems.get(currentQuestion - 1).getExplanationImg());

        if(mItems.get(currentQuestion-1).getAnswer5Txt().equals("") || mItems.get(currentQuestion-1).getAnswer5Txt()==null || mItems.get(currentQuestion-1).getAnswer5Txt().equals("<font color='#1d6fb8'></font>")){
            choicefivelayout.setVisibility(View.GONE);
            answerfivedivider.setVisibility(View.GONE);
        }else {
            choicefivelayout.setVisibility(View.VISIBLE);
            answerfivedivider.setVisibility(View.VISIBLE);
        }

        // The scale is set after reloadWebViewContent has already started the loads, so it applies
        // only to a later load.
        questionText.setInitialScale(MainActivity.zoomPosition - MainActivity.zoomTabletOffset);
        choiceOneTxt.setInitialScale(MainActivity.zoomPosition - MainActivity.zoomTabletOffset);
        choiceTwoTxt.setInitialScale(MainActivity.zoomPosition - MainActivity.zoomTabletOffset);
        choiceThreeTxt.setInitialScale(MainActivity.zoomPosition - MainActivity.zoomTabletOffset);
        choiceFourTxt.setInitialScale(MainActivity.zoomPosition - MainActivity.zoomTabletOffset);
        choiceFiveTxt.setInitialScale(MainActivity.zoomPosition - MainActivity.zoomTabletOffset);
        explanationtxt.setInitialScale(MainActivity.zoomPosition - MainActivity.zoomTabletOffset);

        // On a tablet all seven views are loaded once more so the scale set above takes effect.
        // The clients installed by reloadWebViewContent stay, so the new content is inserted again
        // after this load.
        boolean isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {

            initializeWebView(questionText);
            initializeWebView(choiceOneTxt);
            initializeWebView(choiceTwoTxt);
            initializeWebView(choiceThreeTxt);
            initializeWebView(choiceFourTxt);
            initializeWebView(choiceFiveTxt);
            initializeWebView(explanationtxt);

        }

    }

    /**
     * Keeps only the last 14 characters of the given path and loads that file name from Global's
     * file directory. A path shorter than 14 characters, such as "pic1.png" (8), is kept whole
     * because max(8 - 14, 0) is 0.
     */
    void setImage(ImageView view, String ImgURL) {

        String imgFileName = ImgURL.substring(Math.max(ImgURL.length() - 14, 0));
        File imgFile = new File(Global.getFileDirectory().getAbsolutePath() + "/" + imgFileName);
        // Picasso loads the file asynchronously on MainActivity.context and puts the result into
        // the view when it is ready.
        Picasso.with(MainActivity.context).load(imgFile.getAbsoluteFile()).into(view);
        System.out.println("imageurl is -> " + ImgURL);
        System.out.println("imageFILENAME IS is -> " + imgFileName);
    }


    /**
     * Forwards the uri only when a listener is set; with none set, the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Confirmation for ending a test. Cancel only closes the dialog, and Yes opens the result
     * screen with the time read from the timer text.
     */
    void showDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText("Are you done?");
        Button cancelButton = (Button) dialog.findViewById(R.id.button1);
        cancelButton.setText("Cancel");
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button yesButton = (Button) dialog.findViewById(R.id.button2);
        yesButton.setText("Yes");
        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The time is taken from the displayed text, not from elapsedMin and elapsedSec.
                // "2:05" splits into "2" and "05", so the seconds keep their leading zero, while
                // the other paths pass String.valueOf(5), which is "5".
                String[] separated = timerText.getText().toString().split(":");
                String min = separated[0];
                String sec = separated[1];

                MainActivity mainActivity = (MainActivity) getActivity();
                TestNavigatorResultFragment tnrf = new TestNavigatorResultFragment();
                android.app.FragmentManager fm = mainActivity.getFragmentManager();
                android.app.FragmentTransaction ft = fm.beginTransaction();
                ft.setTransition(android.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.replace(R.id.fragmentContainer, tnrf, "TestNavigatorResultFragment");
                ft.commit();

                tnrf.minutesElapsed = min;
                tnrf.secondsElapsed = sec;
            }
        });

        dialog.show();
    }

    /**
     * The timer tick, which recomputes the elapsed time from uptime on every run instead of
     * counting ticks, so delays in running it do not make it drift.
     */
    private Runnable updateTimerThread = new Runnable() {
        @Override
        public void run() {
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            updatedTime = timeSwapBuff + timeInMilliseconds;
            // With updatedTime 125400, secs is 125, mins is 2 and the remainder 5, so the text
            // reads "2:05". %02d pads the seconds to two digits, while minutes are not padded.
            int secs = (int) (updatedTime / 1000);
            int mins = secs / 60;
            secs = secs % 60;

            timerText.setText("" + mins + ":" + String.format("%02d", secs));
            elapsedMin = mins;
            elapsedSec = secs;
            // The runnable posts itself again with no delay, so it keeps running on the main
            // thread until onDestroyView removes it.
            customHandler.postDelayed(this, 0);
        }
    };

    /**
     * Stops the timer and releases WebView state when the view goes away.
     */
    @Override
    public void onDestroyView() {

        super.onDestroyView();
        System.out.println("CALLING onDestroy!");
        // Removing the callbacks stops the timer from writing to timerText after the view is gone.
        customHandler.removeCallbacks(updateTimerThread);
        questionText.clearHistory();
        questionText.clearCache(true);
        questionText.freeMemory();
        choiceOneTxt.clearHistory();
        choiceOneTxt.clearCache(true);
        choiceOneTxt.freeMemory();
        choiceTwoTxt.clearHistory();
        choiceTwoTxt.clearCache(true);
        choiceTwoTxt.freeMemory();
        choiceThreeTxt.clearHistory();
        choiceThreeTxt.clearCache(true);
        choiceThreeTxt.freeMemory();
        choiceFourTxt.clearHistory();
        choiceFourTxt.clearCache(true);
        choiceFourTxt.freeMemory();
        choiceFiveTxt.clearHistory();
        choiceFiveTxt.clearCache(true);
        choiceFiveTxt.freeMemory();
        explanationtxt.clearHistory();
        explanationtxt.clearCache(true);
        explanationtxt.freeMemory();


    }


    /**
     * Prepares markup for a single-quoted JavaScript string. A backslash is put before each
     * apostrophe, each backslash is followed by another, and newlines are dropped. For example,
     * "it's \a" plus a newline becomes "it\'s \\a".
     */
    private String doubleEscapeTeX(String s){
        System.out.println("The content is -> " + s);
        String t="";
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i)=='\'')
                t+="\\";
            if (s.charAt(i)!='\n')
                t+=s.charAt(i);
            if (s.charAt(i)=='\\')
                t+="\\";
        }
        return t;
    }

    /**
     * Installs a client that, once the shell page finishes, puts content into the span with id
     * 'math' and asks MathJax to typeset it. It does not start a load; initializeWebView must have
     * started one.
     */
    private void setWebViewContent(final WebView webView, final String content) {


        System.out.println("reloaded string is --> " + content);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Only the shell page loaded under the base URL that initializeWebView uses leads
                // to the content being inserted.
                if (url.startsWith("http://bar/")) {
                    // evaluateJavascript exists only from API 19. Older versions run the same
                    // script through a javascript: URL passed to loadUrl with null headers.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // KitKat or above
                        System.out.println(" this is kitkat or above! ");
                        // The content is placed inside single quotes in the script, which is why
                        // doubleEscapeTeX escapes apostrophes and backslashes and removes newlines
                        // that would break the string literal.
                        webView.evaluateJavascript("javascript:document.getElementById('math').innerHTML='" + doubleEscapeTeX(content) + "'", null);
                    } else {
                        // this is BELOW 19
                        System.out.println(" this is BELOW KITKAT! ");
                        webView.loadUrl("javascript:document.getElementById('math').innerHTML='" + doubleEscapeTeX(content) + "'", null);
                    }
                    // Typeset is queued after the insertion so MathJax renders the markup that was
                    // just placed in the span.
                    webView.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
                }


            }
        });


    }

    /**
     * The same as setWebViewContent, but it restarts the shell load first. The client is set right
     * after the load starts, and the page finishes on a later pass of the main thread, so the new
     * client receives onPageFinished.
     */
    private void reloadWebViewContent(final WebView webView, final String content) {


        System.out.println("reloaded string is --> " + content);
        initializeWebView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (url.startsWith("http://bar/")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // KitKat or above
                        System.out.println(" this is kitkat or above! ");
                        webView.evaluateJavascript("javascript:document.getElementById('math').innerHTML='" + doubleEscapeTeX(content) + "'", null);
                    } else {
                        // this is BELOW 19
                        System.out.println(" this is BELOW KITKAT! ");
                        webView.loadUrl("javascript:document.getElementById('math').innerHTML='" + doubleEscapeTeX(content) + "'", null);
                    }
                    webView.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");

                }

            }
        });
    }


    /**
     * JavaScript is enabled before the load so the MathJax scripts can run. The shell configures
     * MathML input through mml2jax with HTML-CSS output, loads MathJax from the app's assets, and
     * leaves an empty span with id 'math' for the clients to fill.
     */
    public void initializeWebView(WebView webView) {

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL("http://bar/",
                "<script type='text/x-mathjax-config'>MathJax.Hub.Config({ " +
                        "messageStyle: 'none', " +
                        "showMathMenu: false, " +
                        "jax: ['input/MathML','output/HTML-CSS'], " +
                        "extensions: ['mml2jax.js'], " +
                        "TeX: { extensions: ['noErrors.js','noUndefined.js'] }, " +
                        "'SVG' : { blacker: 30, styles: { path: { 'shape-rendering': 'crispEdges' } }" +
                        " } " +
                        "});</script><script type='text/javascript' " +
                        "src='file:///android_asset/MathJaxbackup/" +
                        "MathJax.js?config=default'" +
                        "></script>" +
                        "<span id='math'></span>",
                "text/html", "utf-8", "");


    }


    /**
     * A callback a host can provide to receive a Uri from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
