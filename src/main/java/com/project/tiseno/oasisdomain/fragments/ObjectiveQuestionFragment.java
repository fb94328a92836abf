/*
 * Shows one multiple-choice question at a time inside a WebView and lets the user pick option A to
 * E. Depending on MainActivity.mode it also reveals answers, runs a test timer, or hands off to
 * the test navigator and result screens. mItems is filled from MainActivity.objectiveQuestionList,
 * and the 1-based currentQuestion indexes both lists. Each display first calls initializeWebView,
 * which loads a MathJax shell page, and then setWebViewContent, whose onPageFinished injects the
 * question HTML and runs the scripts that colour, tick or hide options. Page clicks return through
 * the WebAppInterface bridge named Android, and choices and bookmarks are written to both lists.
 */
package com.project.tiseno.oasisdomain.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.R;
import com.project.tiseno.oasisdomain.db.DatabaseHelper;
import com.project.tiseno.oasisdomain.functions.Global;
import com.project.tiseno.oasisdomain.items.BookmarkItem;
import com.project.tiseno.oasisdomain.items.ObjectiveQuestionItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Takes its mode, zoom level, answer visibility and question list from static fields on
 * MainActivity, so those must be set before the fragment is shown. It also rewires the activity's
 * shared toolbar, zoom and bookmark buttons for as long as it is displayed.
 */
public class ObjectiveQuestionFragment extends Fragment {

    View _rootView;
    ImageButton nextQuestionBtn;
    ImageButton prevQuestionBtn;
    TextView finishBtn;
    TextView questionTitle;

    /**
     * Set from mItems.size() in onCreateView; the next button does nothing once currentQuestion
     * reaches it.
     */
    public int totalItemCount = 0;
    /**
     * Every lookup uses currentQuestion - 1, so the value must stay between 1 and totalItemCount.
     * It is public and onCreateView reads it without resetting it, so a value set before the view
     * is created decides the first question shown.
     */
    public int currentQuestion = 1;
    /**
     * In bookmark mode the counter shows only this number instead of the n/total form; nothing in
     * this class changes it.
     */
    public int bookmarkQuestionNumber = 1;	//if mode == bookmark

    /**
     * Working copy of the question list, cleared and refilled from
     * MainActivity.objectiveQuestionList each time the view is created.
     */
    ArrayList<ObjectiveQuestionItem> mItems = new ArrayList<ObjectiveQuestionItem>();

    /**
     * Uptime base for the test timer. onCreateView moves it back by the time already elapsed, so
     * the count resumes instead of starting at zero.
     */
    private long startTime = 0L;
    private Handler customHandler = new Handler();
    long timeInMilliseconds = 0L;
    /**
     * Added to each tick's measured time; nothing in this class changes it from zero, so
     * updatedTime equals timeInMilliseconds.
     */
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    /**
     * Written on every timer tick, read in onCreateView to resume the timer, and passed on to the
     * navigator and result fragments.
     */
    public int elapsedMin = 0;
    public int elapsedSec = 0;

    TextView timerText;
    TextView remainingQuestionCount;

    WebView webViewSingle;
    FloatingActionButton FAB;

    /**
     * Read but never set in this class. When true, the finish button and the FAB open the result
     * screen, the timer stays hidden, and options are drawn graded after each load.
     */
    public boolean isTestOver;

    //text zoom
    RelativeLayout seekerBarRL;
    /**
     * Its progress is four times the WebView default font size, so progress 64 stands for font
     * size 16; see implementSeekBar.
     */
    SeekBar seekBar;
    ImageButton zoomBtn;

    ImageButton bookmarkBtn;
    private DatabaseHelper dbh;

    /**
     * The WebView's own default font size, captured before any zoom level is applied; used as the
     * starting level when none has been chosen.
     */
    int defFontSize;
    /**
     * Two density-independent pixels converted to screen pixels in onCreate and used as the left
     * padding of the question and each option. On a screen with density 3.0 it is 6, and the int
     * cast drops any fraction.
     */
    int activityPaddingPx;
    /**
     * 0 while the seek bar row is hidden and 1 while it is shown; toggled by the toolbar zoom
     * button.
     */
    int zoomBtnFlag = 0;
    int artmisProgress;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // CONVERT 2DP TO PX
        activityPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getActivity().getResources().getDisplayMetrics());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            System.out.println("this is a tablet!");
        }
        // The seek bar row starts hidden below, so the toggle state is reset to match whenever the
        // view is rebuilt.
        zoomBtnFlag = 0;
        MainActivity.currentFragment = "ObjectiveQuestionFragment";
        System.out.println("Current Fragment : " + MainActivity.currentFragment);

        // Cleared first because the view can be recreated on the same fragment instance; without
        // the clear, each rebuild would append another full copy of the list.
        mItems.clear();
        mItems.addAll(MainActivity.objectiveQuestionList);

        _rootView = inflater.inflate(R.layout.fragment_question_answer, container, false);

        // Runs before any view lookup because it only touches MainActivity's toolbar, not this
        // layout.
        setupToolbar();

        dbh = DatabaseHelper.getInstance(getActivity());

        timerText = (TextView) _rootView.findViewById(R.id.timertext);
        questionTitle = (TextView) _rootView.findViewById(R.id.questiontitle);
        remainingQuestionCount = (TextView) _rootView.findViewById(R.id.remainingQuestionCount);
        webViewSingle = (WebView) _rootView.findViewById(R.id.webview_single);
        nextQuestionBtn = (ImageButton) _rootView.findViewById(R.id.nextQuestionBtn);
        prevQuestionBtn = (ImageButton) _rootView.findViewById(R.id.previousQuestionBtn);
        finishBtn = (TextView) _rootView.findViewById(R.id.finishbtn);

        seekBar = (SeekBar) _rootView.findViewById(R.id.seekBar1);
        seekerBarRL = (RelativeLayout) _rootView.findViewById(R.id.seekBarRL);
        seekerBarRL.setVisibility(View.GONE);

        System.out.println("CURRENT ZOOM POSITION : " + MainActivity.textZoomPosition);
        // Both listeners need seekBar and seekerBarRL, which are looked up just above. The zoom
        // button itself belongs to MainActivity.
        implementZoomButton();
        implementSeekBar();

        defFontSize = webViewSingle.getSettings().getDefaultFontSize();
        Log.e("theone def font size", defFontSize + "");
        // -1 means no zoom level has been chosen yet, so the WebView's default font size becomes
        // the level. It has to be set before initializeWebView applies it to the settings and the
        // seek bar.
        if (MainActivity.textZoomPosition == -1) {
            MainActivity.textZoomPosition = defFontSize;
        }

        // Starts loading the MathJax shell page. setWebViewContent below must follow, because its
        // onPageFinished handler is what injects the question once that page is ready.
        initializeWebView(webViewSingle);

        FAB = (FloatingActionButton) _rootView.findViewById(R.id.fab);

        totalItemCount = mItems.size();

        // Bookmark mode shows a single number; every other mode shows position over total, e.g.
        // 3/20.
        if (MainActivity.mode.equals("bookmark")) {
            remainingQuestionCount.setText(bookmarkQuestionNumber + "");
        } else {
            remainingQuestionCount.setText(currentQuestion + "/" + totalItemCount);
        }

        // The chapter comes from the current question, but the subchapter always comes from the
        // first item. The list must hold at least currentQuestion items here, or get throws.
        questionTitle.setText(mItems.get(currentQuestion - 1).getChapterName() + "\n" + mItems.get(0).getSubchapterName());

        setWebViewContent(webViewSingle, mItems.get(currentQuestion - 1));

        implementNextPrevButton();
        checkForBookmark();

        // The finish button's action depends on mode. Study, quiz and bookmark grade the current
        // question in place. Test asks for confirmation until the test is over, then opens the
        // result screen. Test history opens the results straight away.
        finishBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (MainActivity.mode.equals("study") || MainActivity.mode.equals("quiz") || MainActivity.mode.equals("bookmark")) {
                    checkForCorrectAnswer();
                } else if (MainActivity.mode.equals("test")) {
                    System.out.println("FINISH BUTTON PRESSED!!");
                    MainActivity thisActivity = (MainActivity) getActivity();

                    if (!isTestOver) {
                        showDialog();
                    } else {
                        TestNavigatorResultFragment testNavigatorResultFragment = new TestNavigatorResultFragment();
                        FragmentManager fragmentManager = thisActivity.getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        fragmentTransaction.replace(R.id.fragmentContainer, testNavigatorResultFragment, "TestNavigatorResultFragment");
                        fragmentTransaction.commit();
                        // commit() only schedules the transaction, so fields filled in right after
                        // it are set before the new fragment's lifecycle runs on the main thread.
                        testNavigatorResultFragment.minutesElapsed = String.valueOf(elapsedMin);
                        testNavigatorResultFragment.secondsElapsed = String.valueOf(elapsedSec);
                        testNavigatorResultFragment.zoomPosition = MainActivity.textZoomPosition;
                    }
                } else if (MainActivity.mode.equals("testhistory") || MainActivity.mode.equals("testhistoryStudyMode")) {
                    MainActivity thisActivity = (MainActivity) getActivity();
                    TestNavigatorResultFragment testNavigatorResultFragment = new TestNavigatorResultFragment();
                    FragmentManager fragmentManager = thisActivity.getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.replace(R.id.fragmentContainer, testNavigatorResultFragment, "TestNavigatorResultFragment");
                    fragmentTransaction.commit();
                    testNavigatorResultFragment.minutesElapsed = String.valueOf(elapsedMin);
                    testNavigatorResultFragment.secondsElapsed = String.valueOf(elapsedSec);
                    testNavigatorResultFragment.zoomPosition = MainActivity.textZoomPosition;
                }

            }
        });

        // In test history or after the test is over, the FAB opens the result screen. Otherwise it
        // replaces this fragment with the test navigator and passes on the elapsed time and zoom
        // level.
        FAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.mode.equals("testhistory") || MainActivity.mode.equals("testhistoryStudyMode")) {
                    //SHOW TEST RESULT
                    MainActivity thisActivity = (MainActivity) getActivity();
                    TestNavigatorResultFragment testNavigatorResultFragment = new TestNavigatorResultFragment();
                    FragmentManager fragmentManager = thisActivity.getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.replace(R.id.fragmentContainer, testNavigatorResultFragment, "TestNavigatorResultFragment");
                    fragmentTransaction.commit();
                    testNavigatorResultFragment.minutesElapsed = String.valueOf(elapsedMin);
                    testNavigatorResultFragment.secondsElapsed = String.valueOf(elapsedSec);
                    testNavigatorResultFragment.zoomPosition = MainActivity.textZoomPosition;
                } else if (isTestOver) {
                    //SHOW TEST RESULT
                    MainActivity thisActivity = (MainActivity) getActivity();
                    TestNavigatorResultFragment testNavigatorResultFragment = new TestNavigatorResultFragment();
                    FragmentManager fragmentManager = thisActivity.getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.replace(R.id.fragmentContainer, testNavigatorResultFragment, "TestNavigatorResultFragment");
                    fragmentTransaction.commit();
                    testNavigatorResultFragment.minutesElapsed = String.valueOf(elapsedMin);
                    testNavigatorResultFragment.secondsElapsed = String.valueOf(elapsedSec);
                } else {
                    System.out.println("TEST NAVIGATOR PRESSED!!");
                    MainActivity thisActivity = (MainActivity) getActivity();

                    //remove TestNavigatorQuestionFragment if it exists
                    if (thisActivity.getFragmentManager().findFragmentByTag("TestNavigatorQuestionFragment") != null) {
                        System.out.println("EVENT 3 : REMOVING TestNavigatorQuestionFragment");
                        Fragment tnqf = thisActivity.getFragmentManager().findFragmentByTag("TestNavigatorQuestionFragment");
                        thisActivity.getFragmentManager().beginTransaction().remove(tnqf).commit();
                    }

                    //remove ObjectiveQuestionFragment if it exists
                    if (thisActivity.getFragmentManager().findFragmentByTag("ObjectiveQuestionFragment") != null) {
                        System.out.println("EVENT 4 : REMOVING ObjectiveQuestionFragment");
                        Fragment tnqf = thisActivity.getFragmentManager().findFragmentByTag("ObjectiveQuestionFragment");
                        thisActivity.getFragmentManager().beginTransaction().remove(tnqf).commit();
                    }

                    TestNavigatorQuestionFragment testNavigatorQuestionFragment = new TestNavigatorQuestionFragment();
                    FragmentManager fragmentManager = thisActivity.getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.replace(R.id.fragmentContainer, testNavigatorQuestionFragment, "TestNavigatorQuestionFragment");
                    fragmentTransaction.commit();
                    testNavigatorQuestionFragment.elapsedMin = elapsedMin;
                    testNavigatorQuestionFragment.elapsedSec = elapsedSec;
                    testNavigatorQuestionFragment.zoomPosition = MainActivity.textZoomPosition;
                }
            }
        });

        // Attached after the content is set up because the handler reads mItems at the current
        // position on every click.
        implementBookmarkButton();
        // Resumes the clock by moving startTime back by the elapsed time. With 2 min 5 s elapsed,
        // startTime becomes now minus 125000 ms, so the first tick shows 2:05.
        if (MainActivity.mode.equals("test") && !isTestOver) {

            //resume the timer from the elapsed time
            long elapsedmin = Long.parseLong(String.valueOf((elapsedMin) * 60000));
            long elapsedsec = Long.parseLong(String.valueOf((elapsedSec) * 1000));
            startTime = SystemClock.uptimeMillis() - elapsedmin - elapsedsec;
            timerText.setVisibility(View.VISIBLE);
            customHandler.postDelayed(updateTimerThread, 0);


        }

        // A finished test keeps the timer hidden and never starts the runnable.
        if (MainActivity.mode.equals("test") && isTestOver) {
            timerText.setVisibility(View.GONE);
        }


        return _rootView;
    }

    /**
     * Resets the WebView, applies the stored zoom level as its default font size, and loads an
     * empty MathJax page whose span with id math later receives the question HTML. JavaScript must
     * be enabled because the question is injected by script and every option mark is drawn by
     * script. Each call reloads the page, so setWebViewContent has to run afterwards to fill it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initializeWebView(WebView mWebView) {

        // Cleared before every load; LOAD_NO_CACHE below also keeps cached copies of the shell
        // page and its assets from being reused.
        mWebView.clearHistory();
        mWebView.clearCache(true);
        mWebView.freeMemory();

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(false);


        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Applies the zoom level and mirrors it on the seek bar at four steps per font point, so
        // level 16 sets progress 64.
        webSettings.setDefaultFontSize(MainActivity.textZoomPosition);
        seekBar.setProgress(MainActivity.textZoomPosition * 4);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

        // Scrolls the surrounding ScrollView, when the layout has one, back to the top for the
        // next question.
        ScrollView MyscrolViwe = (ScrollView) _rootView.findViewById(R.id.myScrollView);
        if (MyscrolViwe != null) {
            System.out.println(" here**********MyscrolViweMyscrolViweMyscrolViwe ");
            MyscrolViwe.fullScroll(ScrollView.FOCUS_UP);
        }
        // WEBCHROME CLIENT TO LOG JAVASCRIPT CONSOLE MESSAGES
        // BASE URL OF THE LOADED PAGE IS http://bar/
        // AVOID USING "" INSIDE JAVASCRIPT FUNCTION, USE \'

        mWebView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Forwards JavaScript console output to logcat, which is where script errors in
                // the injected snippets show up.
                Log.e("theone wv consolMessage", "" + cm.message());
                return super.onConsoleMessage(cm);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.e("theone onPgChanged", "" + newProgress);
            }

            @Override
            public void onReceivedTouchIconUrl(WebView view, String url,
                                               boolean precomposed) {
                super.onReceivedTouchIconUrl(view, url, precomposed);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }
        });

        mWebView.loadDataWithBaseURL("http://bar/", "<script type='text/x-mathjax-config'>MathJax.Hub.Config({ messageStyle: 'none', showMathMenu: false, jax: ['input/MathML','output/HTML-CSS'], extensions: ['mml2jax.js'], TeX: { extensions: ['noErrors.js','noUndefined.js'] }, 'SVG' : { blacker: 30, styles: { path: { 'shape-rendering': 'crispEdges' } } } });</script><script type='text/javascript' src='file:///android_asset/MathJaxbackup/MathJax.js?config=default'></script><span id='math'></span>", "text/html", "utf-8", "");

    }

    /**
     * Installs a WebViewClient that waits for the shell page from initializeWebView to finish. It
     * then injects this item's HTML into the math span, asks MathJax to typeset it, wires image
     * and radio clicks, and redraws the answer state for the mode. Each call replaces the client,
     * so only the item from the latest call is injected.
     */
    private void setWebViewContent(WebView mWebView, final ObjectiveQuestionItem singleQuestionItem) {


        System.out.println("theone setWebViewContent" + singleQuestionItem.getQuestionTxt());


        mWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);


                if (url.startsWith("http://bar/")) {
                    // evaluateJavascript is available from KitKat on; older versions run the same
                    // innerHTML assignment as a javascript: URL.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        System.out.println("this is kitkat or above! ");
                        mWebView.evaluateJavascript("javascript:document.getElementById('math').innerHTML='" + getFullWebViewContent(singleQuestionItem) + "'", null);

                    } else {
                        System.out.println(" this is BELOW KITKAT! ");
                        mWebView.loadUrl("javascript:document.getElementById('math').innerHTML='" + getFullWebViewContent(singleQuestionItem) + "'", null);
                    }


                    // Typesetting is queued after the assignment so MathJax finds the injected
                    // MathML in the page.
                    mWebView.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");

                    // The click handlers target elements inside the injected HTML, so they can
                    // only be attached after it is in place.
                    setImageClickListener(mWebView);
                    setRadioClickListener(mWebView);

                    // Order matters here. hideAllAnswers clears colours and ticks, and
                    // checkIfShowAnswer may then reveal the answer. checkForUserAnswer restores
                    // the stored choice, and a finished test gets the graded view. checkMode runs
                    // last so it can hide radio cells in study and bookmark modes.
                    hideAllAnswers();
                    checkIfShowAnswer();

                    checkForUserAnswer();

                    if (isTestOver) {
                        checkForCorrectAnswer();
                    }

                    checkMode();
                }
            }
        });


    }

    /**
     * Builds the whole question page as one string that is later placed inside a single-quoted
     * JavaScript literal. That is why every quote in the markup is written with a backslash before
     * it and all text passes through doubleEscapeTeX. The layout is the question text and image
     * img_0, options A to D separated by rules, option E when present, then the explanation or a
     * line break.
     */
    private String getFullWebViewContent(ObjectiveQuestionItem singleQuestionItem) {
        if (artmisProgress > 1) {
        }

        String html = "<html>" +
                "<body style=\\\" padding:0px; margin:0px; width:100%; height:100%;\\\">" +
                "<div style=\\\"padding-left:" + activityPaddingPx + "px;\\\">" +
                doubleEscapeTeX(singleQuestionItem.getQuestionTxt()) +
                "</div>" +
                showAnswerImageIfExists(0, singleQuestionItem.getQuestionImg()) +
                "<br><hr style=\\\"padding:0; margin:0; width:100%;\\\">" +
                getOptionsAnswerView("A.", singleQuestionItem.getAnswer1Txt(), 1, singleQuestionItem.getAnswer1Img()) +
                "<hr style=\\\"padding:0; margin:0; width:100%;\\\">" +
                getOptionsAnswerView("B.", singleQuestionItem.getAnswer2Txt(), 2, singleQuestionItem.getAnswer2Img()) +
                "<hr style=\\\"padding:0; margin:0; width:100%;\\\">" +
                getOptionsAnswerView("C.", singleQuestionItem.getAnswer3Txt(), 3, singleQuestionItem.getAnswer3Img()) +
                "<hr style=\\\"padding:0; margin:0; width:100%;\\\">" +
                getOptionsAnswerView("D.", singleQuestionItem.getAnswer4Txt(), 4, singleQuestionItem.getAnswer4Img()) +
                "<hr style=\\\"padding:0; margin:0; width:100%;\\\">";

        Log.e("theone Ans. E.", singleQuestionItem.getAnswer5Txt() + " --");
        // Option E counts as absent when its text is blank, the literal string null, or an empty
        // blue font tag. In that case only a line break is added and no div_E or imgradio_E is
        // built, which the scripts check for before touching option E.
        if (singleQuestionItem.getAnswer5Txt().trim().equals("") || singleQuestionItem.getAnswer5Txt() == null || singleQuestionItem.getAnswer5Txt().equals("null") || singleQuestionItem.getAnswer5Txt().equals("<font color='#1d6fb8'></font>")) {
            html += "<br>";
        } else {
            html += getOptionsAnswerView("E.", singleQuestionItem.getAnswer5Txt(), 5, singleQuestionItem.getAnswer5Img()) +
                    "<hr style=\\\"padding:0; margin:0; width:100%;\\\">";
        }

        // The explanation uses the same emptiness tests; when it is empty, no div_explanation
        // exists and the show and hide scripts log that through Android.log.
        if (singleQuestionItem.getExplanationTxt().trim().equals("") || singleQuestionItem.getExplanationTxt() == null || singleQuestionItem.getExplanationTxt().equals("null") || singleQuestionItem.getExplanationTxt().equals("<font color='#1d6fb8'></font>")) {
            html += "<br>";
        } else {
            html += getExplanationView(singleQuestionItem.getExplanationTxt(), singleQuestionItem.getExplanationImg());
        }

        html += "</body></html>";

        Log.e("theone html", html);

        return html;
    }

    /**
     * Builds one option row as a three-cell table: the radio image imgradio_X, the grey bold
     * label, and the answer text with an optional image img_N. X is the first character of number,
     * so "A." gives div_A and imgradio_A, the ids the colouring scripts address. imageOf sets the
     * N in img_N, which clickImage maps back to answer N.
     */
    public String getOptionsAnswerView(String number, String answer, int imageOf, String image) {


        String optionView = "<div id=\\'div_" + number.substring(0, 1) + "\\' style=\\\"padding:15px 0; padding-left:" + activityPaddingPx + "px; display:table; width:100%; max-width:100%;\\\">";
        optionView += "<div class=\\'div_radio\\' style=\\\"width:30px; display:table-cell; vertical-align:middle; padding-right:8px;\\\">";
        optionView += "<img id=\\'imgradio_" + number.substring(0, 1) + "\\' src=\\\"file:///android_res/drawable/icon_unselect.png\\\" width=\\\"30px\\\" height=\\\"30px\\\"/>";
        optionView += "</div>";
        optionView += "<div style=\\\"width:30px;  display:table-cell; vertical-align:middle; line-height:30px; font-size=\\'30px\\';\\\">";
        optionView += "<font color=\\'#808080\\'><b>" + number + "</b>&nbsp;&nbsp;&nbsp;&nbsp;</font>";
        optionView += "</div>";
        optionView += "<div style=\\\"display:table-cell; vertical-align:top;\\\">";
        optionView += "<div>" + doubleEscapeTeX(answer) + "</div>";

        if (!TextUtils.isEmpty(image) && !image.equals("null")) {
            // Only the last 14 characters of the stored image value are used as the file name
            // inside Global.getFileDirectory(). A 30-character value keeps characters 16 to 29,
            // and Math.max keeps a shorter value whole instead of passing a negative index.
            String imgFileName = image.substring(Math.max(image.length() - 14, 0));
            String base = Global.getFileDirectory().getAbsolutePath();
            String imagePath = "file://" + base + "/" + imgFileName;
            optionView += "<div class= \\'imageclass\\' id=\\'img_" + imageOf + "\\'><img width=\\\"100%\\\" src=\\\"" + imagePath + "\\\"/></div>";

        }


        optionView += "</div>";
        optionView += "</div>";

        return optionView;
    }

    /**
     * Both branches build the same div_explanation and differ only in its starting display. It is
     * visible when MainActivity.hideAnswer is the string false and hidden otherwise, so
     * showExplanationLayout can reveal it later. Its image gets id img_6.
     */
    public String getExplanationView(String explanation, String explanationImg) {
        String optionView;
        if (MainActivity.hideAnswer.equals("false")) {
            optionView = "<div id=\\'div_explanation\\'   style=\\\"display:block;\\\">";
            optionView += "<font color=\\'#808080\\'>Explanation</font><br>";
            optionView += doubleEscapeTeX(explanation);
            optionView += "<br>" + showAnswerImageIfExists(6, explanationImg);
            optionView += "<br><hr>";
            optionView += "</div>";
        } else {
            optionView = "<div id=\\'div_explanation\\'   style=\\\"display:none;\\\">";
            optionView += "<font color=\\'#808080\\'>Explanation</font><br>";
            optionView += doubleEscapeTeX(explanation);
            optionView += "<br>" + showAnswerImageIfExists(6, explanationImg);
            optionView += "<br><hr>";
            optionView += "</div>";
        }
        return optionView;
    }

    /**
     * Returns an empty string when image is empty, null or the text null, so the caller's
     * concatenation adds nothing. imageOf becomes the img_N id read back by clickImage: 0 for the
     * question and 6 for the explanation.
     */
    private String showAnswerImageIfExists(int imageOf, String image) {
        Log.e("theone image", imageOf + "-->" + image);
        String s = "";
        if (!TextUtils.isEmpty(image) && !image.equals("null")) {
            String imgFileName = image.substring(Math.max(image.length() - 14, 0));
            String base = Global.getFileDirectory().getAbsolutePath();
            String imagePath = "file://" + base + "/" + imgFileName;
            s = "<div class= \\'imageclass\\' id=\\'img_" + imageOf + "\\'><img width=\\\"100%\\\" src=\\\"" + imagePath + "\\\"/></div>";
        }
        return s;
    }

    /**
     * Attaches a click handler to each of img_0 to img_6 that exists in the page, each passing its
     * own id to Android.clickImage. Missing images are skipped by the null check in each snippet.
     */
    private void setImageClickListener(WebView mWebView) {
        mWebView.loadUrl("javascript:(function(){var imgQues = document.getElementById('img_0');if(imgQues != null){" +
                "   imgQues.onclick = function(){Android.clickImage('img_0');}" +
                "}})()");
        mWebView.loadUrl("javascript:(function(){var imgAns1 = document.getElementById('img_1');if(imgAns1 != null){" +
                "   imgAns1.onclick = function(){Android.clickImage('img_1');}" +
                "}})()");
        mWebView.loadUrl("javascript:(function(){var imgAns1 = document.getElementById('img_2');if(imgAns1 != null){" +
                "   imgAns1.onclick = function(){Android.clickImage('img_2');}" +
                "}})()");
        mWebView.loadUrl("javascript:(function(){var imgAns1 = document.getElementById('img_3');if(imgAns1 != null){" +
                "   imgAns1.onclick = function(){Android.clickImage('img_3');}" +
                "}})()");
        mWebView.loadUrl("javascript:(function(){var imgAns1 = document.getElementById('img_4');if(imgAns1 != null){" +
                "   imgAns1.onclick = function(){Android.clickImage('img_4');}" +
                "}})()");
        mWebView.loadUrl("javascript:(function(){var imgAns1 = document.getElementById('img_5');if(imgAns1 != null){" +
                "   imgAns1.onclick = function(){Android.clickImage('img_5');}" +
                "}})()");
        mWebView.loadUrl("javascript:(function(){var imgAns1 = document.getElementById('img_6');if(imgAns1 != null){" +
                "   imgAns1.onclick = function(){Android.clickImage('img_6');}" +
                "}})()");
    }

    private class WebAppInterface {
        WebAppInterface(Context c) {

        }

        @JavascriptInterface
        public void log(String s) {
            Log.e("theone wv js log", "Error:" + s);
        }

        @JavascriptInterface
        public void clickImage(String img) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Log.e("theone img click id", "ID :" + img);
                    // Maps the element id back to an image field of the current item: img_0 is the
                    // question, img_1 to img_5 are the options, and img_6 is the explanation. Any
                    // other id does nothing.
                    switch (img) {
                        case "img_0":
                            imageClickListener(mItems.get(currentQuestion - 1).getQuestionImg());
                            break;
                        case "img_1":
                            imageClickListener(mItems.get(currentQuestion - 1).getAnswer1Img());
                            break;
                        case "img_2":
                            imageClickListener(mItems.get(currentQuestion - 1).getAnswer2Img());
                            break;
                        case "img_3":
                            imageClickListener(mItems.get(currentQuestion - 1).getAnswer3Img());
                            break;
                        case "img_4":
                            imageClickListener(mItems.get(currentQuestion - 1).getAnswer4Img());
                            break;
                        case "img_5":
                            imageClickListener(mItems.get(currentQuestion - 1).getAnswer5Img());
                            break;
                        case "img_6":
                            imageClickListener(mItems.get(currentQuestion - 1).getExplanationImg());
                            break;
                    }
                }
            });
        }

        @JavascriptInterface
        public void updateRadioClick(int id) {
            // Stores the choice as answer_N, where N runs from 1 for A to 5 for E, the same form
            // getCorrectAnswer is compared against. It is written to both lists so the choice
            // survives when onCreateView refills mItems from MainActivity.objectiveQuestionList.
            mItems.get(currentQuestion - 1).setUserAnswer("answer_" + id);
            MainActivity.objectiveQuestionList.get(currentQuestion - 1).setUserAnswer("answer_" + id);
        }

    }

    /**
     * Gives each option's radio image a click handler that marks it selected, resets the others
     * (option E only when it exists), and reports the option number to Android.updateRadioClick.
     * Only the in-page icons change here; grading colours come from checkForCorrectAnswer.
     */
    private void setRadioClickListener(WebView mWebView) {
        mWebView.loadUrl("javascript:(function(){var imgQues = document.getElementById('imgradio_A');if(imgQues != null){" +
                "   imgQues.onclick = function(){this.src='file:///android_res/drawable/icon_select_answer.png';document.getElementById('imgradio_B').src='file:///android_res/drawable/icon_unselect.png';document.getElementById('imgradio_C').src='file:///android_res/drawable/icon_unselect.png';document.getElementById('imgradio_D').src='file:///android_res/drawable/icon_unselect.png';var answer5 = document.getElementById('imgradio_E');if(answer5 != null){answer5.src='file:///android_res/drawable/icon_unselect.png';}Android.updateRadioClick(1);}" +
                "}})()");
        mWebView.loadUrl("javascript:(function(){var imgAns1 = document.getElementById('imgradio_B');if(imgAns1 != null){" +
                "  imgAns1.onclick = function(){imgAns1.src='file:///android_res/drawable/icon_select_answer.png';document.getElementById('imgradio_A').src='file:///android_res/drawable/icon_unselect.png';document.getElementById('imgradio_C').src='file:///android_res/drawable/icon_unselect.png';document.getElementById('imgradio_D').src='file:///android_res/drawable/icon_unselect.png';var answer5 = document.getElementById('imgradio_E');if(answer5 != null){answer5.src='file:///android_res/drawable/icon_unselect.png';}Android.updateRadioClick(2);}" +
                "}})()");
        mWebView.loadUrl("javascript:(function(){var imgAns1 = document.getElementById('imgradio_C');if(imgAns1 != null){" +
                "   imgAns1.onclick = function(){imgAns1.src='file:///android_res/drawable/icon_select_answer.png';document.getElementById('imgradio_B').src='file:///android_res/drawable/icon_unselect.png';document.getElementById('imgradio_A').src='file:///android_res/drawable/icon_unselect.png';document.getElementById('imgradio_D').src='file:///android_res/drawable/icon_unselect.png';var answer5 = document.getElementById('imgradio_E');if(answer5 != null){answer5.src='file:///android_res/drawable/icon_unselect.png';}Android.updateRadioClick(3);}" +
                "}})()");
        mWebView.loadUrl("javascript:(function(){var imgAns1 = document.getElementById('imgradio_D');if(imgAns1 != null){" +
                "   imgAns1.onclick = function(){imgAns1.src='file:///android_res/drawable/icon_select_answer.png';document.getElementById('imgradio_B').src='file:///android_res/drawable/icon_unselect.png';document.getElementById('imgradio_C').src='file:///android_res/drawable/icon_unselect.png';document.getElementById('imgradio_A').src='file:///android_res/drawable/icon_unselect.png';var answer5 = document.getElementById('imgradio_E');if(answer5 != null){answer5.src='file:///android_res/drawable/icon_unselect.png';}Android.updateRadioClick(4);}" +
                "}})()");
        mWebView.loadUrl("javascript:(function(){var imgAns1 = document.getElementById('imgradio_E');if(imgAns1 != null){" +
                "   imgAns1.onclick = function(){imgAns1.src='file:///android_res/drawable/icon_select_answer.png';document.getElementById('imgradio_B').src='file:///android_res/drawable/icon_unselect.png';document.getElementById('imgradio_C').src='file:///android_res/drawable/icon_unselect.png';document.getElementById('imgradio_D').src='file:///android_res/drawable/icon_unselect.png';document.getElementById('imgradio_A').src='file:///android_res/drawable/icon_unselect.png';Android.updateRadioClick(5);}" +
                "}})()");
    }

    /**
     * Refreshes the counter and title for currentQuestion and redraws the WebView.
     * initializeWebView must come first because setWebViewContent reacts to the page load it
     * starts.
     */
    private void reloadContent() {
        System.out.println("currentQuestion - > " + currentQuestion);
        System.out.println("mItems - >" + mItems.size());
        remainingQuestionCount.setText(currentQuestion + "/" + totalItemCount);
        questionTitle.setText(mItems.get(currentQuestion - 1).getChapterName() + "\n" + mItems.get(0).getSubchapterName());
        initializeWebView(webViewSingle);
        setWebViewContent(webViewSingle, mItems.get(currentQuestion - 1));

    }

    /**
     * Opens a dialog showing the image file named by the last 14 characters of image, decoded from
     * Global.getFileDirectory(), with pinch zoom added by PhotoViewAttacher. The close button or a
     * tap on the image dismisses it.
     */
    public void imageClickListener(String image) {
        System.out.println("choiceOneImg IMG CLICKED");

        final Dialog settingsDialog = new Dialog(getActivity(), R.style.BottomOptionsDialogTheme);
        settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.image_dialog, null));
        settingsDialog.show();

        ImageView iv = (ImageView) settingsDialog.findViewById(R.id.expandedimg);
        ImageButton closeBtn = (ImageButton) settingsDialog.findViewById(R.id.closebtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                settingsDialog.dismiss();
            }
        });

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);


        String imgFileName = image.substring(Math.max(image.length() - 14, 0));
        File imgFile = new File(Global.getFileDirectory().getAbsolutePath() + "/" + imgFileName);
        Log.e("theone photo preview", "Image Path: " + imgFile.getPath());
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
        // which leaves the dialog's ImageView empty.
        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        iv.setImageBitmap(myBitmap);

        PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);
        mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                System.out.println("imggg tapped");
                settingsDialog.dismiss();
            }
        });


    }

    // Escapes quotes and backslashes and drops newlines so the text fits inside a JS string literal
    private String doubleEscapeTeX(String s) {
        // For the text it's \frac the result is it\'s \\frac. The quote gets a backslash in front
        // and each backslash is doubled, so after JavaScript unescapes the literal, the page
        // receives the original characters.
        System.out.println("The content is -> " + s);
        String t = "";
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\'')
                t += "\\";
            if (s.charAt(i) == '\n')
                continue;
            t += s.charAt(i);
            if (s.charAt(i) == '\\')
                t += "\\";
        }
        return t;
    }


    /**
     * Maps seek bar progress to the WebView default font size at four steps per point, capped at
     * 72; progress 65 gives 16. Progress 0 keeps the current font size. On tablets the WebView is
     * reinitialised so the new size takes effect, which also writes the rounded value back to the
     * seek bar (64 for 65).
     */
    private void implementSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Starting value only; it is overwritten with the reported progress on the first
            // change.
            int progress = 100;

            public void onProgressChanged(SeekBar seekBar,
                                          int progresValue, boolean fromUser) {

                progress = progresValue;

                System.out.println("THE PROGRESS IS -- >> " + progress);
                artmisProgress = progress;
                // Zero progress does not set a zero font size; it keeps whatever size the WebView
                // already uses.
                if (progress < 1) {
                    MainActivity.textZoomPosition = webViewSingle.getSettings().getDefaultFontSize();
                    boolean isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
                    if (isTablet) {
                        initializeWebView(webViewSingle);
                    }

                } else {


                    // Integer division drops the remainder, so progress 64 to 67 all give font
                    // size 16.
                    MainActivity.textZoomPosition = progress / 4;


                    if (MainActivity.textZoomPosition > 72) {
                        MainActivity.textZoomPosition = 72;
                    }


                    webViewSingle.getSettings().setDefaultFontSize(MainActivity.textZoomPosition);

                    boolean isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
                    if (isTablet) {
                        initializeWebView(webViewSingle);
                    }

                }

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }


    /**
     * Sets the toolbar bookmark icon from the current item's flag; called on first display and
     * after each move to another question.
     */
    private void checkForBookmark() {
        if (mItems.get(currentQuestion - 1).getBookMarked()) {
            MainActivity.bookmarkBtn.setImageResource(R.drawable.icon_bookmark_active);
        } else {
            MainActivity.bookmarkBtn.setImageResource(R.drawable.icon_bookmark);
        }
    }

    /**
     * Clears all marks, then colours options by comparing the stored userAnswer with
     * getCorrectAnswer, both in answer_N form. Unanswered: the correct option gets
     * icon_correct_answer on green #e2f0d9. Correct: that option gets icon_selected on green.
     * Wrong: with user answer_2 and correct answer_4, D gets the correct icon on green and B gets
     * icon_incorrect_answer on #e2f5fd. The explanation is then shown unless it is empty.
     */
    private void checkForCorrectAnswer() {
        hideAllAnswers();

        String BACKGROUND_COLOR_GREEN = "#e2f0d9";
        String BACKGROUND_COLOR_RED = "#e2f5fd";
        String ANSWER_1_ID = "A";
        String ANSWER_2_ID = "B";
        String ANSWER_3_ID = "C";
        String ANSWER_4_ID = "D";
        String ANSWER_5_ID = "E";

        System.out.println("event 1 : entered checkForCorrectAnswer");
        String userAnswer = mItems.get(currentQuestion - 1).getUserAnswer();
        String correctAnswer = mItems.get(currentQuestion - 1).getCorrectAnswer();

        System.out.println("event 1 : userAnswer - " + userAnswer);
        System.out.println("event 1 : correctAnswer - " + correctAnswer);


        if (userAnswer == null || userAnswer.equals("")) {
            Log.e("theone not answered", "USER has answered correct:" + userAnswer);
            if (correctAnswer.equals("answer_1")) {
                selectCorrectAnswer("imgradio_A", "icon_correct_answer.png");
                removeAnswerSelection("div_A", BACKGROUND_COLOR_GREEN);
            }
            if (correctAnswer.equals("answer_2")) {
                selectCorrectAnswer("imgradio_B", "icon_correct_answer.png");
                removeAnswerSelection("div_B", BACKGROUND_COLOR_GREEN);
            }
            if (correctAnswer.equals("answer_3")) {
                selectCorrectAnswer("imgradio_C", "icon_correct_answer.png");
                removeAnswerSelection("div_C", BACKGROUND_COLOR_GREEN);
            }
            if (correctAnswer.equals("answer_4")) {
                selectCorrectAnswer("imgradio_D", "icon_correct_answer.png");
                removeAnswerSelection("div_D", BACKGROUND_COLOR_GREEN);
            }
            if (correctAnswer.equals("answer_5")) {
                selectCorrectAnswer("imgradio_E", "icon_correct_answer.png");
                removeAnswerSelection("div_E", BACKGROUND_COLOR_GREEN);
            }

        } else {
            if (correctAnswer.equals(userAnswer)) {
                Log.e("theone answered", "USER has answered correct:" + userAnswer);
                if (correctAnswer.equals("answer_1")) {
                    selectCorrectAnswer("imgradio_" + ANSWER_1_ID, "icon_selected.png");
                    removeAnswerSelection("div_" + ANSWER_1_ID, BACKGROUND_COLOR_GREEN);
                }
                if (correctAnswer.equals("answer_2")) {
                    selectCorrectAnswer("imgradio_" + ANSWER_2_ID, "icon_selected.png");
                    removeAnswerSelection("div_" + ANSWER_2_ID, BACKGROUND_COLOR_GREEN);
                }
                if (correctAnswer.equals("answer_3")) {
                    selectCorrectAnswer("imgradio_" + ANSWER_3_ID, "icon_selected.png");
                    removeAnswerSelection("div_" + ANSWER_3_ID, BACKGROUND_COLOR_GREEN);
                }
                if (correctAnswer.equals("answer_4")) {
                    selectCorrectAnswer("imgradio_" + ANSWER_4_ID, "icon_selected.png");
                    removeAnswerSelection("div_" + ANSWER_4_ID, BACKGROUND_COLOR_GREEN);
                }
                if (correctAnswer.equals("answer_5")) {
                    selectCorrectAnswer("imgradio_" + ANSWER_5_ID, "icon_selected.png");
                    removeAnswerSelection("div_" + ANSWER_5_ID, BACKGROUND_COLOR_GREEN);
                }
            } else {
                Log.e("theone answered", "USER has answered incorrect:" + userAnswer);
                if (correctAnswer.equals("answer_1")) {
                    selectCorrectAnswer("imgradio_" + ANSWER_1_ID, "icon_correct_answer.png");
                    removeAnswerSelection("div_" + ANSWER_1_ID, BACKGROUND_COLOR_GREEN);
                }
                if (correctAnswer.equals("answer_2")) {
                    selectCorrectAnswer("imgradio_" + ANSWER_2_ID, "icon_correct_answer.png");
                    removeAnswerSelection("div_" + ANSWER_2_ID, BACKGROUND_COLOR_GREEN);
                }
                if (correctAnswer.equals("answer_3")) {
                    selectCorrectAnswer("imgradio_" + ANSWER_3_ID, "icon_correct_answer.png");
                    removeAnswerSelection("div_" + ANSWER_3_ID, BACKGROUND_COLOR_GREEN);
                }
                if (correctAnswer.equals("answer_4")) {
                    selectCorrectAnswer("imgradio_" + ANSWER_4_ID, "icon_correct_answer.png");
                    removeAnswerSelection("div_" + ANSWER_4_ID, BACKGROUND_COLOR_GREEN);
                }
                if (correctAnswer.equals("answer_5")) {
                    selectCorrectAnswer("imgradio_" + ANSWER_5_ID, "icon_correct_answer.png");
                    removeAnswerSelection("div_" + ANSWER_5_ID, BACKGROUND_COLOR_GREEN);
                }
                if (userAnswer.equals("answer_1")) {
                    selectCorrectAnswer("imgradio_" + ANSWER_1_ID, "icon_incorrect_answer.png");
                    removeAnswerSelection("div_" + ANSWER_1_ID, BACKGROUND_COLOR_RED);
                }
                if (userAnswer.equals("answer_2")) {
                    selectCorrectAnswer("imgradio_" + ANSWER_2_ID, "icon_incorrect_answer.png");
                    removeAnswerSelection("div_" + ANSWER_2_ID, BACKGROUND_COLOR_RED);
                }
                if (userAnswer.equals("answer_3")) {
                    selectCorrectAnswer("imgradio_" + ANSWER_3_ID, "icon_incorrect_answer.png");
                    removeAnswerSelection("div_" + ANSWER_3_ID, BACKGROUND_COLOR_RED);
                }
                if (userAnswer.equals("answer_4")) {
                    selectCorrectAnswer("imgradio_" + ANSWER_4_ID, "icon_incorrect_answer.png");
                    removeAnswerSelection("div_" + ANSWER_4_ID, BACKGROUND_COLOR_RED);
                }
                if (userAnswer.equals("answer_5")) {
                    selectCorrectAnswer("imgradio_" + ANSWER_5_ID, "icon_incorrect_answer.png");
                    removeAnswerSelection("div_" + ANSWER_5_ID, BACKGROUND_COLOR_RED);
                }
            }
        }

        // The explanation is revealed only when it has real content; an empty string or an empty
        // blue font tag keeps it hidden.
        if (mItems.get(currentQuestion - 1).getExplanationTxt().equals("") || mItems.get(currentQuestion - 1).getExplanationTxt().equals(null) || mItems.get(currentQuestion - 1).getExplanationTxt().equals("<font color='#1d6fb8'></font>")) {
            System.out.println("TOVEKNEW EMPTY!! ");
            hideExplanationLayout();

        } else {
            System.out.println("TOVEKNEW notempty ");
            showExplanationLayout();
        }

    }

    /**
     * Re-ticks the stored choice with icon_select_answer after the page is reset. In a finished
     * test or test history, radio cells are hidden when nothing was answered and shown otherwise.
     */
    private void checkForUserAnswer() {
        String userAnswer = mItems.get(currentQuestion - 1).getUserAnswer();

        if (userAnswer.equals("answer_1")) {
            selectCorrectAnswer("imgradio_A", "icon_select_answer.png");
        }
        if (userAnswer.equals("answer_2")) {
            selectCorrectAnswer("imgradio_B", "icon_select_answer.png");
        }
        if (userAnswer.equals("answer_3")) {
            selectCorrectAnswer("imgradio_C", "icon_select_answer.png");
        }
        if (userAnswer.equals("answer_4")) {
            selectCorrectAnswer("imgradio_D", "icon_select_answer.png");
        }
        if (userAnswer.equals("answer_5")) {
            selectCorrectAnswer("imgradio_E", "icon_select_answer.png");
        }
        if (isTestOver || MainActivity.mode.equals("testhistory") || MainActivity.mode.equals("testhistoryStudyMode")) {
            if (mItems.get(currentQuestion - 1).getUserAnswer().equals("") || mItems.get(currentQuestion - 1).getUserAnswer().equals(null)) {
                makeRadioInvisible("imgradio_A");
            } else {
                makeRadioVisible("imgradio_A");
            }

        }

    }

    /**
     * Hides every element of class div_radio; radioId only reaches the log.
     */
    public void makeRadioInvisible(String radioId) {
        Log.e("theone makeInvisible", "RadioID :" + radioId);
        webViewSingle.loadUrl("javascript:(function(){var imgQues = document.getElementsByClassName('div_radio');for(var i = 0; i<imgQues.length; i++){imgQues[i].style.display='none';}})()");
    }

    /**
     * Restores every div_radio cell to table-cell, the display the option row layout was built
     * with.
     */
    public void makeRadioVisible(String radioId) {
        webViewSingle.loadUrl("javascript:(function(){var imgQues = document.getElementsByClassName('div_radio');for(var i = 0; i<imgQues.length;i++){imgQues[i].style.display='table-cell';}})()");
    }

    /**
     * Takes over MainActivity's shared zoom button and toggles the seek bar row with zoomBtnFlag,
     * swapping the icon between its plain and active images.
     */
    private void implementZoomButton() {
        zoomBtn = MainActivity.zoomBtn;
        MainActivity.zoomBtn.setImageResource(R.drawable.icon_zoom);
        zoomBtn.setOnClickListener(new View.OnClickListener() {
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
     * Adds a bookmark only when the current question is not yet bookmarked; tapping again does
     * nothing, so bookmarks are never removed here. The stored row holds the date as day, full
     * month name and year, the type objective, and the question id. The flag is set on both lists
     * so the filled icon stays after reloads.
     */
    private void implementBookmarkButton() {
        bookmarkBtn = MainActivity.bookmarkBtn;
        bookmarkBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                System.out.println(" BOOKMARK CLICKED! :: " + mItems.get(currentQuestion - 1).getBookMarked());
                if (mItems.get(currentQuestion - 1).getBookMarked()) {
                    System.out.println(" ALREADY BOOKNMARKED!!!");

                } else {
                    System.out.println(" SETTING BOOKNMARK!!!");
                    MainActivity.bookmarkBtn.setImageResource(R.drawable.icon_bookmark_active);
                    BookmarkItem bookmark = new BookmarkItem();
                    CharSequence s = DateFormat.format("d MMMM yyyy ", new Date().getTime());
                    bookmark.setDate(s.toString());
                    bookmark.setQuestion_type("objective");
                    bookmark.setQuestion_id(mItems.get(currentQuestion - 1).getId());
                    dbh.addBookMark(bookmark);

                    //UPDATE BOOKMARKED
                    MainActivity.objectiveQuestionList.get(currentQuestion - 1).setBookMarked(true);

                    mItems.get(currentQuestion - 1).setBookMarked(true);
                }
            }
        });
    }

    /**
     * Switches MainActivity's shared toolbar into question mode: back button on, drawer indicator
     * off, search, sort, help and feedback hidden, bookmark and zoom shown, and a title chosen by
     * mode. Bookmark mode hides the bookmark button, and test history shows it with its own title.
     */
    private void setupToolbar() {
        MainActivity.helpBtn.setVisibility(View.GONE);
        MainActivity.backBtn.setVisibility(View.VISIBLE);
        MainActivity thisActivity = (MainActivity) getActivity();
        thisActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        thisActivity.mDrawerToggle.syncState();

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

        if (MainActivity.mode.equals("testhistory") || MainActivity.mode.equals("testhistoryStudyMode")) {
            MainActivity.backBtn.setVisibility(View.VISIBLE);
            MainActivity.bookmarkBtn.setVisibility(View.VISIBLE);
            MainActivity.title.setText("Test History");
        }
    }

    /**
     * Puts the page back to its unanswered look: white backgrounds, all radios unselected, and the
     * explanation hidden. div_E is only recoloured when option E text is present, because
     * removeAnswerSelection has no null check and would throw in the page when div_E was never
     * built.
     */
    public void hideAllAnswers() {
        removeAnswerSelection("div_A", "white");
        removeAnswerSelection("div_B", "white");
        removeAnswerSelection("div_C", "white");
        removeAnswerSelection("div_D", "white");
        if (!mItems.get(currentQuestion - 1).getAnswer5Txt().equals("") && mItems.get(currentQuestion - 1).getExplanationTxt() != null && !mItems.get(currentQuestion - 1).getAnswer5Txt().equals("null") && !mItems.get(currentQuestion - 1).getAnswer5Txt().equals("<font color='#1d6fb8'></font>")) {
            removeAnswerSelection("div_E", "white");
        }
        unCheckAllAnswers();

        hideExplanationLayout();
    }

    /**
     * Hides div_explanation when it exists and otherwise reports its absence through Android.log.
     */
    private void hideExplanationLayout() {
        webViewSingle.loadUrl("javascript:(function(){var imgQues = document.getElementById('div_explanation');if(imgQues != null){" +
                "imgQues.style.display='none';" +
                "}else{Android.log('div_explanation is null');}})()");
    }

    /**
     * Counterpart of hideExplanationLayout that sets display back to block.
     */
    private void showExplanationLayout() {
        webViewSingle.loadUrl("javascript:(function(){var imgQues = document.getElementById('div_explanation');if(imgQues != null){" +
                "imgQues.style.display='block';" +
                "}else{Android.log('div_explanation is null');}})()");
    }

    /**
     * Sets the background colour of the element with id divId. The script assumes the element
     * exists.
     */
    private void removeAnswerSelection(String divId, String color) {
        webViewSingle.loadUrl("javascript:(function(){document.getElementById('" + divId + "').style.backgroundColor='" + color + "';})()");
    }

    /**
     * Acts only when MainActivity.hideAnswer is the string false. It grades the page, then
     * replaces the correct option's icon with icon_selected, and shows the explanation unless it
     * is empty. After a wrong choice, the incorrect icon on the chosen option stays.
     */
    public void checkIfShowAnswer() {
        System.out.println("MainActivity.hideAnswer : " + MainActivity.hideAnswer);
        if (MainActivity.hideAnswer.equals("false")) {
            checkForCorrectAnswer();
            System.out.println("SHOWING ANSWERS!!");

            String correctAnswer = mItems.get(currentQuestion - 1).getCorrectAnswer();

            if (correctAnswer.equals("answer_1")) {
                selectCorrectAnswer("imgradio_A", "icon_selected.png");
            }
            if (correctAnswer.equals("answer_2")) {
                selectCorrectAnswer("imgradio_B", "icon_selected.png");
            }
            if (correctAnswer.equals("answer_3")) {
                selectCorrectAnswer("imgradio_C", "icon_selected.png");
            }
            if (correctAnswer.equals("answer_4")) {
                selectCorrectAnswer("imgradio_D", "icon_selected.png");
            }
            if (correctAnswer.equals("answer_5")) {
                selectCorrectAnswer("imgradio_E", "icon_selected.png");
            }
            if (mItems.get(currentQuestion - 1).getExplanationTxt().equals("") || mItems.get(currentQuestion - 1).getExplanationTxt().equals(null) || mItems.get(currentQuestion - 1).getExplanationTxt().equals("<font color='#1d6fb8'></font>")) {
                System.out.println("TOVEKNEW EMPTY!! ");
                hideExplanationLayout();

            } else {
                System.out.println("TOVEKNEW notempty ");
                showExplanationLayout();
            }
        } else {
            System.out.println("HIDING ANSWERS!!");
        }
    }

    /**
     * Sets the src of the element with id option to the named drawable, whatever that icon means;
     * a missing element is reported through Android.log instead of raising a script error.
     */
    public void selectCorrectAnswer(String option, String iconName) {
        Log.e("theone select answer", "Option Id: " + option);

        webViewSingle.loadUrl("javascript:(function(){var imgQues = document.getElementById('" + option + "');if(imgQues != null){" +
                "imgQues.src='file:///android_res/drawable/" + iconName + "';" +
                "}else{Android.log('" + option + " is null');}})()");
    }

    /**
     * Resets radios A to D unconditionally and E only when it exists, matching how
     * getFullWebViewContent omits option E.
     */
    public void unCheckAllAnswers() {
        webViewSingle.loadUrl("javascript:(function(){var imgQues = document.getElementById('imgradio_A');" +
                "imgQues.src='file:///android_res/drawable/icon_unselect.png';" +
                "document.getElementById('imgradio_B').src='file:///android_res/drawable/icon_unselect.png';" +
                "document.getElementById('imgradio_C').src='file:///android_res/drawable/icon_unselect.png';" +
                "document.getElementById('imgradio_D').src='file:///android_res/drawable/icon_unselect.png';" +
                "var answer5 = document.getElementById('imgradio_E');if(answer5 != null){answer5.src='file:///android_res/drawable/icon_unselect.png';}" +
                "})()");
        Log.e("theone unCheckAll", "uncheck all the radio images called");
    }

    /**
     * Applies per-mode controls after each page load. Study and bookmark hide the radio cells,
     * study and quiz hide the show-answer button when answers are already visible, bookmark also
     * hides navigation, and test history shows the graded view. Test mode has no branch of its
     * own, so its radios stay clickable.
     */
    private void checkMode() {

        if (MainActivity.mode.equals("study")) {
            FAB.setVisibility(View.VISIBLE);
            timerText.setVisibility(View.GONE);
            finishBtn.setText("SHOW ANSWER");
            makeRadioInvisible("imgradio_A");
            System.out.println("hideAnwer IZZZ -->> " + MainActivity.hideAnswer);
            if (MainActivity.hideAnswer.equals("false")) {
                finishBtn.setVisibility(View.INVISIBLE);
            }
        }
        if (MainActivity.mode.equals("quiz")) {
            FAB.setVisibility(View.VISIBLE);
            timerText.setVisibility(View.GONE);
            finishBtn.setText("SHOW ANSWER");
            System.out.println("hideAnwer IZZZ -->> " + MainActivity.hideAnswer);
            if (MainActivity.hideAnswer.equals("false")) {
                finishBtn.setVisibility(View.INVISIBLE);
            }
        }
        if (MainActivity.mode.equals("bookmark")) {
            FAB.setVisibility(View.GONE);
            timerText.setVisibility(View.GONE);
            finishBtn.setText("SHOW ANSWER");
            nextQuestionBtn.setVisibility(View.INVISIBLE);
            prevQuestionBtn.setVisibility(View.INVISIBLE);
            makeRadioInvisible("imgradio_A");
        }
        if (MainActivity.mode.equals("testhistory") || MainActivity.mode.equals("testhistoryStudyMode")) {
            finishBtn.setText("RESULT");
            timerText.setVisibility(View.GONE);
            checkForCorrectAnswer();
        }
        if (isTestOver) {
            finishBtn.setText("RESULT");
        }
    }

    /**
     * Prev and next move currentQuestion within 1 to totalItemCount; at either end the click does
     * nothing. The counter is updated before the move, and onPageFinished repeats the same marking
     * steps once the new question is injected.
     */
    private void implementNextPrevButton() {
        prevQuestionBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                System.out.println("PREV BUTTON PRESSED");

                if (currentQuestion != 1) {
                    String cr2 = String.valueOf(currentQuestion - 1);
                    remainingQuestionCount.setText(cr2 + "/" + totalItemCount);
                    currentQuestion -= 1;
                    hideAllAnswers();
                    reloadContent();
                    checkIfShowAnswer();

                    if (MainActivity.mode.equals("test")) {
                        checkForUserAnswer();
                    }
                    if (isTestOver) {
                        checkForCorrectAnswer();
                    }


                    checkForBookmark();
                }
            }
        });
        nextQuestionBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                System.out.println("NEXT BUTTON PRESSED");

                if (currentQuestion != totalItemCount) {
                    String cr2 = String.valueOf(currentQuestion + 1);
                    remainingQuestionCount.setText(cr2 + "/" + totalItemCount);
                    currentQuestion += 1;
                    hideAllAnswers();
                    reloadContent();
                    checkIfShowAnswer();

                    if (MainActivity.mode.equals("test")) {
                        checkForUserAnswer();
                    }
                    if (isTestOver) {
                        checkForCorrectAnswer();
                    }

                    checkForBookmark();
                }
            }
        });
    }

    /**
     * Each run measures the time since startTime and shows it as minutes:seconds, so 125400 ms
     * gives 2:05. It stores the parts in elapsedMin and elapsedSec, then posts itself again with
     * no delay, so it keeps running until onDestroyView removes it.
     */
    private Runnable updateTimerThread = new Runnable() {
        public void run() {

            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;

            updatedTime = timeSwapBuff + timeInMilliseconds;

            int secs = (int) (updatedTime / 1000);
            int mins = secs / 60;
            secs = secs % 60;

            timerText.setText("" + mins + ":" + String.format("%02d", secs));

            elapsedMin = mins;
            elapsedSec = secs;

            customHandler.postDelayed(this, 0);
        }

    };

    /**
     * Confirms the end of a test; Yes opens the result screen with the time read back from the
     * timer text.
     */
    void showDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);

        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText("Are you finished?");

        Button Button1 = (Button) dialog.findViewById(R.id.button1);
        Button1.setText("No");
        Button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button Button2 = (Button) dialog.findViewById(R.id.button2);
        Button2.setText("Yes");
        Button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // The time is split from the displayed text, so 2:05 gives minutes 2 and seconds
                // 05; the paths that use elapsedSec pass it through String.valueOf and give 5.
                String[] separated = timerText.getText().toString().split(":");
                String min = separated[0];
                String sec = separated[1];

                MainActivity thisActivity = (MainActivity) getActivity();
                TestNavigatorResultFragment testNavigatorResultFragment = new TestNavigatorResultFragment();
                FragmentManager fragmentManager = thisActivity.getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.replace(R.id.fragmentContainer, testNavigatorResultFragment, "TestNavigatorResultFragment");
                fragmentTransaction.commit();

                testNavigatorResultFragment.minutesElapsed = min;
                testNavigatorResultFragment.secondsElapsed = sec;
            }
        });
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        System.out.println("CALLING onDestroy!");

        // Removes the self-reposting timer; otherwise it would keep running and writing to
        // timerText after the view is gone.
        customHandler.removeCallbacks(updateTimerThread);

        webViewSingle.clearHistory();
        webViewSingle.clearCache(true);
        webViewSingle.freeMemory();
    }
}
