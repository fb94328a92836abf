/*
 * Shows the subjective questions copied from MainActivity.subjectiveQuestionList one at a time,
 * with question, answer and explanation each drawn as a WebView plus an image loaded from local
 * storage. Each WebView first loads a MathJax host page through initializeWebView; the client set
 * by setWebViewContent or reloadWebViewContent then injects the item's markup into that page and
 * asks MathJax to typeset it. currentQuestion is a 1-based index into mItems that the previous and
 * next buttons move, and reloadContent redraws every view for the new index. A lot of state lives
 * in static MainActivity fields (mode, hideAnswer, zoomPosition, zoomTabletOffset and the shared
 * toolbar buttons), which this fragment both reads and rewrites. The zoom seek bar and the
 * bookmark button write back to that shared state, and the bookmark button also writes to the
 * database.
 */
package com.project.tiseno.oasisdomain.fragments;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.R;
import com.project.tiseno.oasisdomain.db.DatabaseHelper;
import com.project.tiseno.oasisdomain.functions.Global;
import com.project.tiseno.oasisdomain.items.BookmarkItem;
import com.project.tiseno.oasisdomain.items.SubjectiveQuestionItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import uk.co.senab.photoview.PhotoViewAttacher;

public class SubjectiveQuestionFragment extends Fragment{
    View _rootView;
    /**
     * Holds references to the same items as MainActivity.subjectiveQuestionList, in the same
     * order, so an index here also picks the matching entry there, as the bookmark handler relies
     * on.
     */
    public ArrayList<SubjectiveQuestionItem> mItems = new ArrayList<>();
    public int totalItemCount= 0;
    /**
     * 1-based position of the shown item, so every lookup reads mItems.get(currentQuestion-1); it
     * stays between 1 and totalItemCount because the navigation handlers stop at both ends.
     */
    public int currentQuestion = 1;
    /**
     * Read only in bookmark mode, as the counter text. Nothing in this class assigns it, so it
     * shows 0 unless the public field is set before onCreateView runs.
     */
    public int bookmarkQuestionNumber = 0;

    WebView questionTxt, answerTxt, explanationTxt;
    ImageView questionImg, answerImg, explanantionImg;
    TextView remainingQuestionCount,answertitle, chapterName, subChapterName;
    ImageButton zoomBtn, bookmarkBtn, prevQuestionBtn, nextQuestionBtn;
    RelativeLayout seekerBarRL;
    SeekBar seekBar;
    LinearLayout answerLayout;

    TextView showAnswerBtn;
    FloatingActionButton FAB;
    /**
     * Builds the view for the item at currentQuestion. It sets the shared mode flags, binds the
     * views, loads the three pages and images, then decides visibility from hideAnswer and from
     * whether the answer and explanation are empty. It wires the handlers last, with checkMode run
     * after the others so the bookmark-mode visibility rules win.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //in bookmark mode the answer starts hidden
        if(MainActivity.mode.equals("bookmark")){
            System.out.println("THISSS is bookmark!!");
            MainActivity.hideAnswer = "true";
        }

        boolean isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);

        // The offset is subtracted from zoomPosition wherever a scale is applied. For example, a
        // stored zoom of 150 gives an initial scale of 150 on a phone but 50 on a tablet.
        if(isTablet)
        {
            System.out.println("this is a tablet!");
            MainActivity.zoomTabletOffset = 100;
        } else {
            MainActivity.zoomTabletOffset = 0;
        }

        // Resetting the flag keeps the first tap on the shared zoom button in step with the seek
        // bar, which starts hidden a few lines below.
        zoomBtnFlag = 0;
        MainActivity.testInProgress = true;

        MainActivity.currentFragment = "SubjectiveQuestionFragment";
        System.out.println("Current Fragment : "+MainActivity.currentFragment);

        _rootView = inflater.inflate(R.layout.fragment_question_answer_study, container, false);
        // The list must hold at least one item, because the code below reads mItems.get(0)
        // unconditionally; an empty list throws IndexOutOfBoundsException here.
        mItems.addAll(MainActivity.subjectiveQuestionList);
        totalItemCount = mItems.size();
        showAnswerBtn = (TextView) _rootView.findViewById(R.id.showanswerbtn);
        chapterName = (TextView) _rootView.findViewById(R.id.chaptername);
        subChapterName = (TextView) _rootView.findViewById(R.id.subchaptername);

        questionTxt = (WebView) _rootView.findViewById(R.id.questiontxt);
        questionImg = (ImageView) _rootView.findViewById(R.id.questionimg);
        answerTxt = (WebView) _rootView.findViewById(R.id.answertxt);
        answerImg = (ImageView) _rootView.findViewById(R.id.answerimg);
        explanationTxt = (WebView) _rootView.findViewById(R.id.explanationtxt);
        explanantionImg = (ImageView) _rootView.findViewById(R.id.explanationimg);
        answertitle = (TextView) _rootView.findViewById(R.id.answertitle);

        answerLayout = (LinearLayout) _rootView.findViewById(R.id.answerlayout);
        seekBar = (SeekBar) _rootView.findViewById(R.id.seekBar1);
        seekerBarRL = (RelativeLayout) _rootView.findViewById(R.id.seekBarRL);
        seekerBarRL.setVisibility(View.GONE);
        // Puts the bar's thumb at the stored zoom, so the bar matches the scale applied to the
        // pages below.
        seekBar.setProgress(MainActivity.zoomPosition);

        FAB = (FloatingActionButton) _rootView.findViewById(R.id.fab);
        // Replaces this fragment with the navigator and hands it the current zoom. The field is
        // set after commit(), which only schedules the transaction, so the value is in place
        // before the new fragment builds its view.
        FAB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity mainActivity = (MainActivity) getActivity();
                TestNavigatorQuestionFragment fragment = new TestNavigatorQuestionFragment();
                FragmentManager fragmentManager = mainActivity.getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.replace(R.id.fragmentContainer, fragment, "TestNavigatorQuestionFragment");
                fragmentTransaction.commit();
                fragment.zoomPosition = MainActivity.zoomPosition;

            }
        });

        // WebView.setInitialScale takes a percentage, so the stored zoom minus the tablet offset
        // becomes the zoom the page opens at.
        questionTxt.setInitialScale(MainActivity.zoomPosition-MainActivity.zoomTabletOffset);
        answerTxt.setInitialScale(MainActivity.zoomPosition-MainActivity.zoomTabletOffset);
        explanationTxt.setInitialScale(MainActivity.zoomPosition-MainActivity.zoomTabletOffset);

        // Loading is asynchronous, so the clients that setWebViewContent installs just below are
        // in place when each host page finishes and the content is injected.
        initializeWebView(questionTxt);
        initializeWebView(answerTxt);
        initializeWebView(explanationTxt);

        questionTxt.setBackgroundColor(Color.TRANSPARENT);
        answerTxt.setBackgroundColor(Color.parseColor("#e2f0d9"));
        explanationTxt.setBackgroundColor(Color.parseColor("#e2f0d9"));
        setWebViewContent(questionTxt, mItems.get(currentQuestion-1).getQuestionTxt());
        setImage(questionImg, mItems.get(currentQuestion-1).getQuestionImg());
        setWebViewContent(answerTxt, mItems.get(currentQuestion-1).getAnswerTxt());
        setImage(answerImg, mItems.get(currentQuestion-1).getAnswerImg());
        setWebViewContent(explanationTxt, mItems.get(currentQuestion-1).getExplanationTxt());
        setImage(explanantionImg, mItems.get(currentQuestion-1).getExplanationImg());

        // The emptiness checks come after this block, so an empty answer or explanation stays
        // GONE even when answers are shown.
        if(MainActivity.hideAnswer.equals("true")){
            answerTxt.setVisibility(View.INVISIBLE);
            explanationTxt.setVisibility(View.INVISIBLE);
            answerLayout.setVisibility(View.INVISIBLE);
        } else {
            answerTxt.setVisibility(View.VISIBLE);
            explanationTxt.setVisibility(View.VISIBLE);
            showAnswerBtn.setVisibility(View.INVISIBLE);
            answerLayout.setVisibility(View.VISIBLE);
        }

        // A text counts as empty when it is null, the empty string, or that exact empty font
        // element, which is how blank entries arrive.
        if(mItems.get(currentQuestion - 1).getExplanationTxt() == null || mItems.get(currentQuestion - 1).getExplanationTxt().equals("") || mItems.get(currentQuestion - 1).getExplanationTxt().equals("<font color='#1d6fb8'></font>")){
            explanationTxt.setVisibility(View.GONE);
        }
        // A non-empty answer hides the answertitle label; the empty branch leaves answertitle as
        // the layout defines it.
        if(mItems.get(currentQuestion - 1).getAnswerTxt() == null || mItems.get(currentQuestion - 1).getAnswerTxt().equals("") || mItems.get(currentQuestion - 1).getAnswerTxt().equals("<font color='#1d6fb8'></font>")){
            answerTxt.setVisibility(View.GONE);
        } else {
            answerTxt.setVisibility(View.VISIBLE);
            answertitle.setVisibility(View.GONE);
        }

        chapterName.setText(mItems.get(currentQuestion-1).getChapterName());
        subChapterName.setText(mItems.get(currentQuestion-1).getSubChapterName());

        prevQuestionBtn = (ImageButton) _rootView.findViewById(R.id.previousQuestionBtn);
        nextQuestionBtn = (ImageButton) _rootView.findViewById(R.id.nextQuestionBtn);
        remainingQuestionCount = (TextView) _rootView.findViewById(R.id.remainingQuestionCount);

        // Bookmark mode shows a single number, while the other modes show position over total, for
        // example 3/12.
        if(MainActivity.mode.equals("bookmark")){
            remainingQuestionCount.setText(""+bookmarkQuestionNumber);
        } else {
            remainingQuestionCount.setText(currentQuestion+"/"+totalItemCount);
        }

        // Each of these wiring calls replaces the listener on a shared MainActivity button, so the
        // most recently created fragment owns the zoom and bookmark buttons.
        implementZoomButton();
        implementSeekBar();
        setClickListenerForImages();
        setupToolbar();

        implementBookmarkButton();
        implementNextPrevButton();
        checkForBookmark();
        checkMode();
        // Reveals the hidden answer area for the current item only. reloadContent applies
        // hideAnswer again when the user moves to another item, so the answer is hidden again
        // there.
        showAnswerBtn.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v){
                answerTxt.setVisibility(View.VISIBLE);
                explanationTxt.setVisibility(View.VISIBLE);
                answerLayout.setVisibility(View.VISIBLE);

            }
        });
        Log.e("theone check","subjective frag ???");
        return _rootView;
    }

    /**
     * 0 means the seek bar is hidden and 1 means it is shown. Each tap on the zoom button flips it
     * and swaps the icon to match.
     */
    int zoomBtnFlag = 0;
    private void implementZoomButton(){

        // The button belongs to the activity toolbar. The icon is reset to the inactive image
        // because a previous screen may have left it active.
        zoomBtn = MainActivity.zoomBtn;
        MainActivity.zoomBtn.setImageResource(R.drawable.icon_zoom);
        zoomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(zoomBtnFlag == 0){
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
     * The zoom is applied only when the touch ends, so the pages are rebuilt once per drag rather
     * than once per step. progress starts at the stored zoom, where the bar stands, in case
     * tracking stops before any change is reported.
     */
    private void implementSeekBar(){
        // Kept on the listener so each release of the thumb applies the last value reported during
        // the drag.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            int progress = MainActivity.zoomPosition;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                progress = progresValue;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                System.out.println("THE PROGRESS IS -- >> "+progress);
                // A progress of 0 is raised to 1 before use. Both the stored zoom and the page
                // scale become 1 on any device, with no tablet offset subtracted, whereas other
                // values go through the offset in the else branch.
                if(progress <1){
                    MainActivity.zoomPosition = 1;
                    questionTxt.setInitialScale(1);
                    // setWebViewContent only swaps the page-finished client. The new content shows
                    // up at the next page load, which initializeWebView starts below.
                    setWebViewContent(questionTxt, mItems.get(currentQuestion-1).getQuestionTxt());
                    answerTxt.setInitialScale(1);
                    setWebViewContent(answerTxt, mItems.get(currentQuestion-1).getAnswerTxt());
                    explanationTxt.setInitialScale(1);
                    setWebViewContent(explanationTxt, mItems.get(currentQuestion-1).getExplanationTxt());

                    initializeWebView(questionTxt);
                    initializeWebView(answerTxt);
                    initializeWebView(explanationTxt);
                } else{
                    MainActivity.zoomPosition = progress;
                    questionTxt.setInitialScale(progress-MainActivity.zoomTabletOffset);
                    setWebViewContent(questionTxt, mItems.get(currentQuestion-1).getQuestionTxt());
                    answerTxt.setInitialScale(progress-MainActivity.zoomTabletOffset);
                    setWebViewContent(answerTxt, mItems.get(currentQuestion-1).getAnswerTxt());
                    explanationTxt.setInitialScale(progress-MainActivity.zoomTabletOffset);
                    setWebViewContent(explanationTxt, mItems.get(currentQuestion-1).getExplanationTxt());

                    initializeWebView(questionTxt);
                    initializeWebView(answerTxt);
                    initializeWebView(explanationTxt);
                }
            }
        });
    }

    /**
     * Each of the three images opens the same full-screen viewer. The viewer copies the
     * thumbnail's drawable into a pinch-zoomable dialog, and a tap on the image or on the close
     * button dismisses it.
     */
    private void setClickListenerForImages(){
        questionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                System.out.println("questionImg IMG CLICKED");
                final Dialog settingsDialog = new Dialog(getActivity());
                // requestFeature must run before setContentView adds content to the window, so the
                // title is dropped here first.
                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                settingsDialog.setContentView(getActivity().getLayoutInflater()
                        .inflate(R.layout.image_dialog, null));
                settingsDialog.show();

                ImageView iv = (ImageView) settingsDialog.findViewById(R.id.expandedimg);
                ImageButton closeBtn = (ImageButton) settingsDialog.findViewById(R.id.closebtn);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingsDialog.dismiss();
                    }
                });
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics ();
                display.getMetrics(outMetrics);
                System.out.println("Width : "+questionImg.getWidth());
                System.out.println("Height : "+questionImg.getHeight());

                // This is the thumbnail's on-screen aspect ratio, using float division. If the
                // height is 0, the ratio is Infinity and the first branch runs. Any other ratio,
                // including exactly 1 and NaN when both sides are 0, takes the second branch.
                float ratioOriginal = (float)questionImg.getWidth()/questionImg.getHeight();
                System.out.println("ratioOriginal : "+ratioOriginal);
                if(ratioOriginal>1){
                    System.out.println("width is bigger!");
                    int newWidth = outMetrics.widthPixels;
                    int newHeight = Math.round(newWidth/ratioOriginal);
                    System.out.println("newWidth : "+newWidth);
                    System.out.println("newHeight : "+newHeight);
                    // Either branch gives the dialog image the same size: screen width minus 100
                    // by screen height minus 300. On a 1080 by 1920 screen that is 980 by 1620.
                    iv.getLayoutParams().width = newWidth-100;
                    iv.getLayoutParams().height = outMetrics.heightPixels - 300;
                    // The thumbnail's current drawable is reused, so the dialog shows whatever
                    // Picasso has already loaded and nothing is fetched again.
                    iv.setImageDrawable(questionImg.getDrawable());
                    // The attacher adds pinch and drag zoom to the dialog image. Its tap listener
                    // below closes the dialog.
                    PhotoViewAttacher mAttacher  = new PhotoViewAttacher(iv);
                    System.out.println("newWidth of iv: "+ iv.getWidth());
                    System.out.println("newHeight of iv : "+ iv.getHeight());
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
                    System.out.println("newWidth : "+newWidth);
                    System.out.println("newHeight : "+newHeight);
                    iv.getLayoutParams().height = outMetrics.heightPixels - 300;
                    iv.getLayoutParams().width = outMetrics.widthPixels - 100;
                    iv.setImageDrawable(questionImg.getDrawable());
                    PhotoViewAttacher mAttacher  = new PhotoViewAttacher(iv);
                    System.out.println("Widht of img after final resize : "+iv.getLayoutParams().width);
                    System.out.println("Height of img after final resize : "+ iv.getLayoutParams().height);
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
        // Same viewer as the question image, but sized from and filled by the answer image.
        answerImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                System.out.println("answerImg IMG CLICKED");
                final Dialog settingsDialog = new Dialog(getActivity());
                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                settingsDialog.setContentView(getActivity().getLayoutInflater()
                        .inflate(R.layout.image_dialog, null));
                settingsDialog.show();

                ImageView iv = (ImageView) settingsDialog.findViewById(R.id.expandedimg);
                ImageButton closeBtn = (ImageButton) settingsDialog.findViewById(R.id.closebtn);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingsDialog.dismiss();
                    }
                });

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics ();
                display.getMetrics(outMetrics);
                System.out.println("Width : "+answerImg.getWidth());
                System.out.println("Height : "+answerImg.getHeight());

                // Same aspect ratio test as for the question thumbnail, but using the answer
                // image's measured size, which is 0 by 0 if that view was never laid out.
                float ratioOriginal = (float)answerImg.getWidth()/answerImg.getHeight();
                System.out.println("ratioOriginal : "+ratioOriginal);
                if(ratioOriginal>1){
                    System.out.println("width is bigger!");
                    int newWidth = outMetrics.widthPixels;
                    int newHeight = Math.round(newWidth/ratioOriginal);
                    System.out.println("newWidth : "+newWidth);
                    System.out.println("newHeight : "+newHeight);
                    iv.getLayoutParams().width = newWidth-100;
                    iv.getLayoutParams().height = outMetrics.heightPixels - 300;
                    iv.setImageDrawable(answerImg.getDrawable());
                    PhotoViewAttacher mAttacher  = new PhotoViewAttacher(iv);
                    System.out.println("newWidth of iv: "+ iv.getWidth());
                    System.out.println("newHeight of iv : "+ iv.getHeight());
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
                    System.out.println("newWidth : "+newWidth);
                    System.out.println("newHeight : "+newHeight);
                    iv.getLayoutParams().height = outMetrics.heightPixels - 300;
                    iv.getLayoutParams().width = outMetrics.widthPixels - 100;
                    iv.setImageDrawable(answerImg.getDrawable());
                    PhotoViewAttacher mAttacher  = new PhotoViewAttacher(iv);
                    System.out.println("Widht of img after final resize : "+iv.getLayoutParams().width);
                    System.out.println("Height of img after final resize : "+ iv.getLayoutParams().height);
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

        // Same viewer again, driven by the explanation image.
        explanantionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                System.out.println("explanantionImg IMG CLICKED");
                final Dialog settingsDialog = new Dialog(getActivity());
                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                settingsDialog.setContentView(getActivity().getLayoutInflater()
                        .inflate(R.layout.image_dialog, null));
                settingsDialog.show();

                ImageView iv = (ImageView) settingsDialog.findViewById(R.id.expandedimg);
                ImageButton closeBtn = (ImageButton) settingsDialog.findViewById(R.id.closebtn);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingsDialog.dismiss();
                    }
                });
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics ();
                display.getMetrics(outMetrics);
                System.out.println("Width : "+explanantionImg.getWidth());
                System.out.println("Height : "+explanantionImg.getHeight());

                // Float division, so a 0 height gives Infinity and takes the first branch, and 0
                // by 0 gives NaN and takes the second.
                float ratioOriginal = (float)explanantionImg.getWidth()/explanantionImg.getHeight();
                System.out.println("ratioOriginal : "+ratioOriginal);
                if(ratioOriginal>1){
                    System.out.println("width is bigger!");
                    int newWidth = outMetrics.widthPixels;
                    int newHeight = Math.round(newWidth/ratioOriginal);
                    System.out.println("newWidth : "+newWidth);
                    System.out.println("newHeight : "+newHeight);
                    iv.getLayoutParams().width = newWidth-100;
                    iv.getLayoutParams().height = outMetrics.heightPixels - 300;
                    iv.setImageDrawable(explanantionImg.getDrawable());
                    PhotoViewAttacher mAttacher  = new PhotoViewAttacher(iv);
                    System.out.println("newWidth of iv: "+ iv.getWidth());
                    System.out.println("newHeight of iv : "+ iv.getHeight());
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
                    System.out.println("newWidth : "+newWidth);
                    System.out.println("newHeight : "+newHeight);
                    iv.getLayoutParams().height = outMetrics.heightPixels - 300;
                    iv.getLayoutParams().width = outMetrics.widthPixels - 100;
                    iv.setImageDrawable(explanantionImg.getDrawable());
                    PhotoViewAttacher mAttacher  = new PhotoViewAttacher(iv);
                    System.out.println("Widht of img after final resize : "+iv.getLayoutParams().width);
                    System.out.println("Height of img after final resize : "+ iv.getLayoutParams().height);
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
     * Sets up the shared toolbar for a question screen. The back arrow replaces the drawer icon,
     * the search toolbar is hidden with search mode cleared, and only the bookmark and zoom
     * actions are left visible.
     */
    private void setupToolbar(){
        MainActivity.backBtn.setVisibility(View.VISIBLE);
        MainActivity mainActivity = ((MainActivity) getActivity());
        mainActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        mainActivity.mDrawerToggle.syncState();

        // Only study, test and quiz set a title; bookmark mode matches no branch, so the title
        // keeps its previous text.
        if(MainActivity.mode.equals("study")) {
            MainActivity.title.setText("Study Mode");
        } else if(MainActivity.mode.equals("test")) {
            MainActivity.title.setText("Test Mode");
        } else if(MainActivity.mode.equals("quiz")) {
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
        MainActivity.helpBtn.setVisibility(View.GONE);

        if(MainActivity.mode.equals("bookmark")){
            MainActivity.backBtn.setVisibility(View.VISIBLE);
            MainActivity.bookmarkBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after the other setup calls, so its settings override theirs. In bookmark mode,
     * hideAnswer was forced to "true" in onCreateView, and here the show-answer button is made
     * visible while navigation and the navigator button are hidden.
     */
    private void checkMode(){
        if(MainActivity.hideAnswer.equals("false")){
            showAnswerBtn.setVisibility(View.INVISIBLE);
        }

        if(MainActivity.mode.equals("bookmark")){
            FAB.setVisibility(View.GONE);
            showAnswerBtn.setVisibility(View.VISIBLE);
            nextQuestionBtn.setVisibility(View.INVISIBLE);
            prevQuestionBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resolves an image reference to a file in Global.getFileDirectory() and lets Picasso load it
     * into the view asynchronously. A null ImgURL throws at the substring call.
     */
    void setImage(ImageView view, String ImgURL){
        System.out.println("imageurl is -> "+ImgURL);
        String imgFileName = ImgURL.substring(Math.max(ImgURL.length() - 14, 0));
        File imgFile = new File(Global.getFileDirectory().getAbsolutePath()+ "/"+imgFileName);
        Picasso.with(MainActivity.context).load(imgFile.getAbsoluteFile()).into(view);
    }


    /**
     * Adds a bookmark for the current item only once. A second tap on an already bookmarked item
     * only logs, so there is no way to remove a bookmark from here.
     */
    private void implementBookmarkButton(){
        bookmarkBtn = MainActivity.bookmarkBtn;
        bookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(" BOOKMARK CLICKED! :: "+mItems.get(currentQuestion - 1).getBookMarked());
                if(mItems.get(currentQuestion - 1).getBookMarked()){
                    System.out.println(" ALREADY BOOKNMARKED!!!");
                } else {
                    System.out.println(" SETTING BOOKNMARK!!!");
                    MainActivity.bookmarkBtn.setImageResource(R.drawable.icon_bookmark_active);
                    BookmarkItem bookmark = new BookmarkItem();
                    // Formats the date as day number, full month name and four-digit year, with a
                    // trailing space kept in the stored text.
                    CharSequence s = DateFormat.format("d MMMM yyyy ", new Date().getTime());
                    bookmark.setDate(s.toString());
                    bookmark.setQuestion_type("subjective");
                    bookmark.setQuestion_id(mItems.get(currentQuestion - 1).getId());
                    DatabaseHelper dbh = DatabaseHelper.getInstance(getActivity());
                    dbh.addBookMark(bookmark);
                    // Marks the item in the shared list as well as in the local copy, so
                    // checkForBookmark and later screens see the new state without reading the
                    // database.
                    MainActivity.subjectiveQuestionList.get(currentQuestion-1).setBookMarked(true);
                    mItems.get(currentQuestion - 1).setBookMarked(true);
                }
            }
        });
    }


    /**
     * Both handlers move one step within 1..totalItemCount, write the new position into the
     * counter before changing the index, and then redraw and refresh the bookmark icon. For
     * example, at 3 of 10, next shows "4/10" and loads item 4.
     */
    private void implementNextPrevButton(){

        prevQuestionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("PREV BUTTON PRESSED");
                // At the first item the tap does nothing; the next button likewise stops at
                // totalItemCount.
                if(currentQuestion != 1){
                    String cr2 = String.valueOf(currentQuestion-1);
                    remainingQuestionCount.setText(cr2+"/"+totalItemCount);
                    currentQuestion = currentQuestion-1;

                    reloadContent();
                    checkForBookmark();
                }
            }
        });

        nextQuestionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("NEXT BUTTON PRESSED");
                if(currentQuestion != totalItemCount){
                    String cr2 = String.valueOf(currentQuestion+1);
                    remainingQuestionCount.setText(cr2+"/"+totalItemCount);
                    currentQuestion = currentQuestion+1;

                    reloadContent();
                    checkForBookmark();
                }
            }
        });


    }

    /**
     * Redraws every view for the new currentQuestion and applies the same visibility rules as
     * onCreateView. Unlike onCreateView, it sets answertitle visible when the answer is empty.
     */
    private void reloadContent(){

        // reloadWebViewContent starts a fresh host page load and installs a client bound to the
        // new text, so each page is refilled once it finishes.
        reloadWebViewContent(questionTxt, mItems.get(currentQuestion-1).getQuestionTxt());
        setImage(questionImg, mItems.get(currentQuestion-1).getQuestionImg());
        reloadWebViewContent(answerTxt, mItems.get(currentQuestion-1).getAnswerTxt());
        setImage(answerImg, mItems.get(currentQuestion-1).getAnswerImg());
        reloadWebViewContent(explanationTxt, mItems.get(currentQuestion-1).getExplanationTxt());
        setImage(explanantionImg, mItems.get(currentQuestion-1).getExplanationImg());
        chapterName.setText(mItems.get(currentQuestion-1).getChapterName());
        subChapterName.setText(mItems.get(currentQuestion-1).getSubChapterName());

        // The scale is set after the reloads above have already started. On tablets the pages are
        // then loaded once more, and the client installed above injects the content again into
        // that second load.
        questionTxt.setInitialScale(MainActivity.zoomPosition-MainActivity.zoomTabletOffset);
        answerTxt.setInitialScale(MainActivity.zoomPosition-MainActivity.zoomTabletOffset);
        explanationTxt.setInitialScale(MainActivity.zoomPosition-MainActivity.zoomTabletOffset);

        boolean isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
        if(isTablet) {
            initializeWebView(questionTxt);
            initializeWebView(answerTxt);
            initializeWebView(explanationTxt);
        }

        // Runs on every move, so an answer shown with the show-answer button is hidden again when
        // hideAnswer is "true".
        if(MainActivity.hideAnswer.equals("true")){
            answerTxt.setVisibility(View.INVISIBLE);
            explanationTxt.setVisibility(View.INVISIBLE);
            answerLayout.setVisibility(View.INVISIBLE);
        } else {
            answerTxt.setVisibility(View.VISIBLE);
            explanationTxt.setVisibility(View.VISIBLE);
            showAnswerBtn.setVisibility(View.INVISIBLE);
            answerLayout.setVisibility(View.VISIBLE);
        }

        // Uses the same emptiness rule as onCreateView. An empty answer hides its WebView and
        // shows the answertitle label instead.
        if(mItems.get(currentQuestion - 1).getAnswerTxt() == null || mItems.get(currentQuestion - 1).getAnswerTxt().equals("") || mItems.get(currentQuestion - 1).getAnswerTxt().equals("<font color='#1d6fb8'></font>")){
            answerTxt.setVisibility(View.GONE);
            answertitle.setVisibility(View.VISIBLE);
        } else {
            answerTxt.setVisibility(View.VISIBLE);
            answertitle.setVisibility(View.GONE);
        }

        if(mItems.get(currentQuestion - 1).getExplanationTxt() == null || mItems.get(currentQuestion - 1).getExplanationTxt().equals("") || mItems.get(currentQuestion - 1).getExplanationTxt().equals("<font color='#1d6fb8'></font>")){
            explanationTxt.setVisibility(View.GONE);
        }
    }

    /**
     * Syncs the shared toolbar bookmark icon with the current item's flag. It runs after setup and
     * after each move, because the icon is shared across items.
     */
    private void checkForBookmark(){

        if(mItems.get(currentQuestion-1).getBookMarked()){
            MainActivity.bookmarkBtn.setImageResource(R.drawable.icon_bookmark_active);
        } else {
            MainActivity.bookmarkBtn.setImageResource(R.drawable.icon_bookmark);
        }
    }

    /**
     * Prepares text to sit inside a single-quoted JavaScript string. Each apostrophe gets a
     * backslash in front, each backslash is doubled, and newlines are dropped because a string
     * literal cannot span lines. For example, the characters a ' b \ c newline become a \ ' b \ \
     * c.
     */
    private String doubleEscapeTeX(String s) {
        String t = "";
        for (int i = 0; i < s.length(); i++) {
            // The backslash goes in before the apostrophe itself, so the apostrophe does not end
            // the literal early.
            if (s.charAt(i) == '\'')
                t = t + "\\";
            if (s.charAt(i) != '\n')
                t = t + s.charAt(i);
            // The extra backslash comes after the original one, so the JavaScript literal yields a
            // single backslash again.
            if (s.charAt(i) == '\\')
                t = t + "\\";
        }
        return t;
    }

    /**
     * Installs a client that fills the host page once it finishes loading. It does not load
     * anything itself, so a page load must follow or already be in progress for the content to
     * appear.
     */
    private void setWebViewContent(final WebView webView, final String content){
        System.out.println("reloaded string is --> "+content);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Inject the content once the MathJax page has loaded
                if (url.startsWith("http://bar/")) {
                    // evaluateJavascript exists from KitKat on. Under it the leading "javascript:"
                    // is read as a statement label, so the same string works for both calls.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        System.out.println("this is kitkat or above! ");
                        webView.evaluateJavascript("javascript:document.getElementById('math').innerHTML='" + doubleEscapeTeX(content) + "'", null);
                    } else {
                        System.out.println(" this is BELOW KITKAT! ");
                        webView.loadUrl("javascript:document.getElementById('math').innerHTML='" + doubleEscapeTeX(content) + "'", null);
                    }
                    // Queues a MathJax typeset pass after the innerHTML change, so the injected
                    // markup is rendered once the library has loaded.
                    webView.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
                }
            }
        });
    }
    /**
     * Same injection as setWebViewContent, but it starts the host page load first. That makes it a
     * single call for replacing a page's content when the user moves to another item.
     */
    private void reloadWebViewContent(final WebView webView, final String content){
        System.out.println("reloaded string is --> "+content);
        initializeWebView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Inject the content once the MathJax page has loaded
                if (url.startsWith("http://bar/")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        System.out.println("this is kitkat or above! ");
                        webView.evaluateJavascript("javascript:document.getElementById('math').innerHTML='" + doubleEscapeTeX(content) + "'", null);
                    } else {
                        System.out.println(" this is BELOW KITKAT! ");
                        webView.loadUrl("javascript:document.getElementById('math').innerHTML='" + doubleEscapeTeX(content) + "'", null);
                    }
                    webView.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
                }
            }
        });
    }

    /**
     * Enables JavaScript and loads the MathJax host page: configuration for MathML input with
     * HTML-CSS output, the MathJax script from the app assets, and an empty element with id 'math'
     * that receives the content. It also scrolls the root ScrollView back to the top.
     */
    public void initializeWebView(WebView webView){
        webView.getSettings().setJavaScriptEnabled(true);
        // The base URL given here is the prefix that the onPageFinished handlers test for, so
        // changing one requires changing the other.
        webView.loadDataWithBaseURL("http://bar/", "<script type='text/x-mathjax-config'>MathJax.Hub.Config({ messageStyle: 'none', showMathMenu: false, jax: ['input/MathML','output/HTML-CSS'], extensions: ['mml2jax.js'], TeX: { extensions: ['noErrors.js','noUndefined.js'] }, });</script><script type='text/javascript' src='file:///android_asset/MathJaxbackup/MathJax.js'></script><span id='math'></span>", "text/html", "utf-8", "");
        // Needs _rootView to be inflated already, so initializeWebView can only be called after
        // onCreateView has set it. Every page load scrolls the screen back to the top, including
        // the loads made when zooming and when moving between items.
        ScrollView MyscrolViwe = (ScrollView) _rootView.findViewById(R.id.myScrollView);
        if (MyscrolViwe != null) {
            System.out.println(" here**********MyscrolViweMyscrolViweMyscrolViwe ");
            MyscrolViwe.fullScroll(ScrollView.FOCUS_UP);
        }
    }
}
