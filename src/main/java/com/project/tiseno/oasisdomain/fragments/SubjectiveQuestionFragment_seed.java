/*
 * Shows one subjective question at a time, with its answer and explanation, from a list copied out
 * of MainActivity, and lets the user page through the list, bookmark a question, zoom the text and
 * enlarge its images. onCreateView binds the views, fills them for currentQuestion, and wires
 * listeners both to this fragment's own buttons and to toolbar buttons held as static fields of
 * MainActivity. Each text block is a WebView: initializeWebView loads a MathJax shell page, and
 * the WebViewClient installed by setWebViewContent or reloadWebViewContent writes the escaped text
 * into the page's 'math' span and typesets it once the page finishes loading. The navigation
 * buttons change currentQuestion before calling reloadContent, and reloadContent and the zoom bar
 * then read currentQuestion and MainActivity.zoomPosition to pick the item and its scale. Mode and
 * answer hiding are taken from the shared strings MainActivity.mode and MainActivity.hideAnswer.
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

/**
 * Fragment that keeps its own copy of the question list in mItems and a 1-based cursor into it,
 * and rebuilds every view from the item at that cursor.
 */
public class SubjectiveQuestionFragment_seed  extends Fragment {
    //++++++Declaring global variables ++++++++++++
    public ArrayList<SubjectiveQuestionItem> mItems = new ArrayList<SubjectiveQuestionItem>();
    /**
     * Size of mItems, taken once when the view is created; the next button stops when
     * currentQuestion reaches it.
     */
    public int totalItemCount = 0;
    /**
     * 1-based position of the shown question, so every item lookup reads index currentQuestion -
     * 1; it stays between 1 and totalItemCount because of the checks in the next and previous
     * buttons.
     */
    public int currentQuestion = 1;
    /**
     * Shown as the counter text in bookmark mode instead of "current/total"; it is 0 unless a
     * caller sets this public field before the view is created.
     */
    public int bookmarkQuestionNumber = 0;
    View _rootView;
    TextView remainingQuestionCount;
    ImageButton bookmarkBtn;
    ImageButton zoomBtn;
    ImageButton prevQuestionBtn;
    ImageButton nextQuestionBtn;
    TextView chapterName;
    TextView subChapterName;
    WebView questionTxt;
    ImageView questionImg;
    WebView answerTxt;
    ImageView answerImg;
    WebView explanationTxt;
    ImageView explanantionImg;
    SeekBar seekBar;
    TextView showAnswerBtn;
    TextView answertitle;
    LinearLayout answerLayout;

    /**
     * Zoom toggle state: 0 means the seek bar container is hidden and 1 means it is shown.
     */
    int zoomBtnFlag = 0;
    RelativeLayout seekerBarRL;

    FloatingActionButton FAB;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //++++++giving a hide answer flag if mode is bookmarks
        if (MainActivity.mode.equals("bookmark")) {
            // Bookmark mode always starts with the answer hidden; MainActivity.hideAnswer is a
            // static shared string, and this fragment never sets it back.
            System.out.println("THISSS is bookmark!!");
            MainActivity.hideAnswer = "true";
        }
        //+++++++recognizes if this is a tablet or phone! to adjust the zoom!!+++++++++++
        boolean isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            System.out.println("this is a tablet!");
            // This offset is subtracted from every initial WebView scale, so on a tablet a
            // zoomPosition of 180 gives a scale of 80 percent, while a phone would use 180.
            MainActivity.zoomTabletOffset = 100;
        } else {
            MainActivity.zoomTabletOffset = 0;
        }


        // Resets the toggle so that the first tap on the zoom button opens the seek bar, which is
        // hidden again further down.
        zoomBtnFlag = 0;
        MainActivity.testInProgress = true;
        MainActivity.currentFragment = "SubjectiveQuestionFragment";
        System.out.println("Current Fragment : " + MainActivity.currentFragment);
        //+++++inflating fragment and displaying+++++++++
        _rootView = inflater.inflate(R.layout.fragment_question_answer_study, container, false);
        //+++++copying the item list from main activity!
        mItems.addAll(MainActivity.subjectiveQuestionList);
        totalItemCount = mItems.size();

        //+++++++binding variables to xml++++++++++++++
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

        //+++++++initializing seekbar visibility and positions+++++++
        seekerBarRL.setVisibility(View.GONE);
        // Starts the seek bar at the shared zoom value, so the bar and the WebView scales set
        // below begin in step.
        seekBar.setProgress(MainActivity.zoomPosition);

        //+++++++ initializing fab onclick to launch test navigator ++++++++++
        FAB = (FloatingActionButton) _rootView.findViewById(R.id.fab);
        // Replaces this fragment with the test navigator. The zoom value is assigned after commit;
        // a commit only schedules the transaction, so the field is set before the new fragment
        // builds its view.
        FAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        //+++++++ initializing webviews with zoom positions from main activity ++++++++++++++
        questionTxt.setInitialScale(MainActivity.zoomPosition - MainActivity.zoomTabletOffset);
        answerTxt.setInitialScale(MainActivity.zoomPosition -MainActivity.zoomTabletOffset);
        explanationTxt.setInitialScale(MainActivity.zoomPosition -MainActivity.zoomTabletOffset);

        //++++++Preparing WebViews++++++++
        initializeWebView(questionTxt);
        initializeWebView(answerTxt);
        initializeWebView(explanationTxt);

        //++++++Setting background of webviews++++
        questionTxt.setBackgroundColor(Color.TRANSPARENT);
        answerTxt.setBackgroundColor(Color.parseColor("#e2f0d9"));
        explanationTxt.setBackgroundColor(Color.parseColor("#e2f0d9"));

        //++++++Setting content of webviews and images from item list++++++
        setWebViewContent(questionTxt, mItems.get(currentQuestion - 1).getQuestionTxt());
        setImage(questionImg, mItems.get(currentQuestion - 1).getQuestionImg());
        setWebViewContent(answerTxt, mItems.get(currentQuestion - 1).getAnswerTxt());
        setImage(answerImg, mItems.get(currentQuestion - 1).getAnswerImg());
        setWebViewContent(explanationTxt, mItems.get(currentQuestion - 1).getExplanationTxt());
        setImage(explanantionImg, mItems.get(currentQuestion - 1).getExplanationImg());

        //+++++++++HIDING ANSWERS IF HIDE ANSWER FLAG, OTHERWISE HIDING SHOW ANSWER BUTTON!+++++++++++++++++
        if (MainActivity.hideAnswer.equals("true")) {
            answerTxt.setVisibility(View.INVISIBLE);
            explanationTxt.setVisibility(View.INVISIBLE);
            answerLayout.setVisibility(View.INVISIBLE);
        } else {
            answerTxt.setVisibility(View.VISIBLE);
            explanationTxt.setVisibility(View.VISIBLE);
            showAnswerBtn.setVisibility(View.INVISIBLE);
            answerLayout.setVisibility(View.VISIBLE);
        }

        //++++++Hiding explanation txt if text is empty++++++++
        if (mItems.get(currentQuestion - 1).getExplanationTxt() == null || mItems.get(currentQuestion - 1).getExplanationTxt().equals("") || mItems.get(currentQuestion - 1).getExplanationTxt().equals("<font color='#1d6fb8'></font>")) {
            explanationTxt.setVisibility(View.GONE);
        }

        //++++++Hiding answer text if no text for answer++++++++
        if (mItems.get(currentQuestion - 1).getAnswerTxt() == null || mItems.get(currentQuestion - 1).getAnswerTxt().equals("") || mItems.get(currentQuestion - 1).getAnswerTxt().equals("<font color='#1d6fb8'></font>")) {
            answerTxt.setVisibility(View.GONE);
        } else {
            answerTxt.setVisibility(View.VISIBLE);
            answertitle.setVisibility(View.GONE);
        }

        //++++++Setting chapter texts+++++++
        chapterName.setText(mItems.get(currentQuestion - 1).getChapterName());
        subChapterName.setText(mItems.get(currentQuestion - 1).getSubChapterName());

        //+++++++ Binding varaibles to xml elements for Onclicklisteners ++++++++
        prevQuestionBtn = (ImageButton) _rootView.findViewById(R.id.previousQuestionBtn);
        nextQuestionBtn = (ImageButton) _rootView.findViewById(R.id.nextQuestionBtn);
        remainingQuestionCount = (TextView) _rootView.findViewById(R.id.remainingQuestionCount);

        //+++++++ CHECKING MODE! ++++++++
        if (MainActivity.mode.equals("bookmark")) {
            // Bookmark mode shows a single number, while the other modes show position over total,
            // for example "1/12".
            remainingQuestionCount.setText("" + bookmarkQuestionNumber);
        } else {
            remainingQuestionCount.setText(currentQuestion + "/" + totalItemCount);
        }

        //+++++++++Implementing all button listeners++++++++
        implementZoomButton();
        implementSeekBar();
        setClickListenerForImages();
        setupToolbar();
        //+++++++++++++++++BOOKMARK+++++++++++++++++++++
        implementBookmarkButton();
        implementNextPrevButton();
        checkForBookmark();
        checkMode();
        // Reveals the answer, explanation and answer layout for the current question; the
        // empty-text checks do not run here, so this click shows the explanation even when it is
        // blank.
        showAnswerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerTxt.setVisibility(View.VISIBLE);
                explanationTxt.setVisibility(View.VISIBLE);
                answerLayout.setVisibility(View.VISIBLE);
            }
        });
        return _rootView;
    }

    //++++++Method for implemented zoom button++++++++
    private void implementZoomButton() {
        // The zoom button belongs to MainActivity's toolbar, so this replaces any listener an
        // earlier fragment set on it, and it resets the icon to the inactive state to match
        // zoomBtnFlag = 0.
        zoomBtn = MainActivity.zoomBtn;
        //+++++++ changing icon +++++++
        MainActivity.zoomBtn.setImageResource(R.drawable.icon_zoom);
        //+++++++ OnClick listener to toggle zoom bar!+++++++++
        zoomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between the two states, switching the seek bar container and the
                // button icon together.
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
     * Applies a new zoom only when the user lifts the finger, not on every step of the drag,
     * because each change reloads all three WebViews.
     */
    private void implementSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the last value reported by onProgressChanged. Until one arrives it is the
            // bar's position taken from MainActivity.zoomPosition.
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
                // A progress of 0 is raised to 1, and this branch uses the scale 1 without
                // subtracting the tablet offset, because setInitialScale treats 0 as the default
                // scale rather than the smallest one.
                if (progress < 1) {
                    MainActivity.zoomPosition = 1;
                    questionTxt.setInitialScale(1);
                    setWebViewContent(questionTxt, mItems.get(currentQuestion - 1).getQuestionTxt());
                    answerTxt.setInitialScale(1);
                    setWebViewContent(answerTxt, mItems.get(currentQuestion - 1).getAnswerTxt());
                    explanationTxt.setInitialScale(1);
                    setWebViewContent(explanationTxt, mItems.get(currentQuestion - 1).getExplanationTxt());
                    // The shell page is reloaded, so the new scale applies and setWebViewContent's
                    // client injects the text when it finishes.
                    initializeWebView(questionTxt);
                    initializeWebView(answerTxt);
                    initializeWebView(explanationTxt);
                } else {
                    // The new value is stored in MainActivity.zoomPosition so that reloadContent
                    // and later screens reuse it; the scale subtracts the tablet offset, so a
                    // progress of 150 on a tablet gives 50 percent.
                    MainActivity.zoomPosition = progress;
                    questionTxt.setInitialScale(progress- MainActivity.zoomTabletOffset);
                    setWebViewContent(questionTxt, mItems.get(currentQuestion - 1).getQuestionTxt());
                    answerTxt.setInitialScale(progress-MainActivity.zoomTabletOffset);
                    setWebViewContent(answerTxt, mItems.get(currentQuestion - 1).getAnswerTxt());
                    explanationTxt.setInitialScale(progress-MainActivity.zoomTabletOffset);
                    setWebViewContent(explanationTxt, mItems.get(currentQuestion - 1).getExplanationTxt());
                    // As in the other branch, the client is installed before the shell is
                    // reloaded, so each finished page receives the current item's text at the new
                    // scale.
                    initializeWebView(questionTxt);
                    initializeWebView(answerTxt);
                    initializeWebView(explanationTxt);
                }
            }
        });
    }

    /**
     * Each of the three images gets its own handler that opens a title-less dialog showing that
     * image's drawable with pinch zoom; the three handlers differ only in which ImageView they
     * read.
     */
    private void setClickListenerForImages() {
        questionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("questionImg IMG CLICKED");
                final Dialog settingsDialog = new Dialog(getActivity());
                // The title feature has to be requested before setContentView, because the
                // Dialog's window rejects feature requests once content is set.
                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                settingsDialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.image_dialog, null));
                settingsDialog.show();
                // The views in the dialog are looked up after show(), which creates the dialog's
                // content, so both lookups find views from the image_dialog layout.
                final ImageView iv = (ImageView) settingsDialog.findViewById(R.id.expandedimg);

                ImageButton closeBtn = (ImageButton) settingsDialog.findViewById(R.id.closebtn);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingsDialog.dismiss();
                    }
                });

                //+++++++++++++++++++++++RESIZING IMAGE PROPERLY +++++++++++++++++++++++++++++++
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics ();
                display.getMetrics(outMetrics);
                System.out.println("Width : "+questionImg.getWidth());
                System.out.println("Height : "+questionImg.getHeight());
                // The ratio uses the thumbnail's on-screen size; for example, 400 by 200 pixels
                // gives 2.0. A square view (exactly 1.0) or a zero-sized one (NaN) takes the
                // second branch.
                float ratioOriginal = (float)questionImg.getWidth()/(float)questionImg.getHeight();
                System.out.println("ratioOriginal : "+ratioOriginal);
                int newWidth = 0;
                int newHeight = 0;
                // Both branches give the dialog image the same size, the screen width less 100 and
                // the height less 300 pixels; a 1080 by 1920 screen, for example, gives 980 by
                // 1620.
                if(ratioOriginal>1){
                    //width of img is bigger than height
                    System.out.println("width is bigger!");
                    newWidth = outMetrics.widthPixels;
                    newHeight = Math.round(newWidth/ratioOriginal);
                    System.out.println("newWidth : "+newWidth);
                    System.out.println("newHeight : "+newHeight);
                    iv.getLayoutParams().width = outMetrics.widthPixels-100;
                    iv.getLayoutParams().height = outMetrics.heightPixels-300;
                    // The drawable already loaded into the thumbnail is reused, so the image file
                    // is not read a second time.
                    iv.setImageDrawable(questionImg.getDrawable());
                    // PhotoViewAttacher adds pinch and double-tap zoom to the dialog's ImageView;
                    // tapping the image closes the dialog, just as the close button does.
                    PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);
                    System.out.println("newWidth of iv: "+iv.getWidth());
                    System.out.println("newHeight of iv : "+iv.getHeight());
                    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            System.out.println("imggg tapped");
                            settingsDialog.dismiss();
                        }
                    });
                }
                else {
                    //height is bigger than width
                    System.out.println("height is bigger!");
                    newHeight = outMetrics.heightPixels;
                    newWidth = Math.round(newHeight*ratioOriginal);
                    System.out.println("newWidth : "+newWidth);
                    System.out.println("newHeight : "+newHeight);
                    iv.getLayoutParams().height = outMetrics.heightPixels-300;
                    iv.getLayoutParams().width = outMetrics.widthPixels-100;
                    iv.setImageDrawable(questionImg.getDrawable());
                    PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);
                    System.out.println("Widht of img after final resize : "+iv.getLayoutParams().width);
                    System.out.println("Height of img after final resize : "+iv.getLayoutParams().height);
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
        // Same dialog flow as the question image, but it measures and shows answerImg.
        answerImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("answerImg IMG CLICKED");
                final Dialog settingsDialog = new Dialog(getActivity());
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

                //+++++++++++++++++++++++RESIZING IMAGE PROPERLY +++++++++++++++++++++++++++++++
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics ();
                display.getMetrics(outMetrics);
                System.out.println("Width : "+answerImg.getWidth());
                System.out.println("Height : "+answerImg.getHeight());
                float ratioOriginal = (float)answerImg.getWidth()/(float)answerImg.getHeight();
                System.out.println("ratioOriginal : "+ratioOriginal);
                int newWidth = 0;
                int newHeight = 0;
                if(ratioOriginal>1){
                    //width of img is bigger than height
                    System.out.println("width is bigger!");
                    newWidth = outMetrics.widthPixels;
                    newHeight = Math.round(newWidth/ratioOriginal);
                    System.out.println("newWidth : "+newWidth);
                    System.out.println("newHeight : "+newHeight);
                    iv.getLayoutParams().width = outMetrics.widthPixels-100;
                    iv.getLayoutParams().height = outMetrics.heightPixels-300;
                    iv.setImageDrawable(answerImg.getDrawable());
                    PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);
                    System.out.println("newWidth of iv: "+iv.getWidth());
                    System.out.println("newHeight of iv : "+iv.getHeight());
                    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            System.out.println("imggg tapped");
                            settingsDialog.dismiss();
                        }
                    });
                }
                else {
                    //height is bigger than width
                    System.out.println("height is bigger!");
                    newHeight = outMetrics.heightPixels;
                    newWidth = Math.round(newHeight*ratioOriginal);
                    System.out.println("newWidth : "+newWidth);
                    System.out.println("newHeight : "+newHeight);
                    iv.getLayoutParams().height = outMetrics.heightPixels-300;
                    iv.getLayoutParams().width = outMetrics.widthPixels-100;
                    iv.setImageDrawable(answerImg.getDrawable());
                    PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);
                    System.out.println("Widht of img after final resize : "+iv.getLayoutParams().width);
                    System.out.println("Height of img after final resize : "+iv.getLayoutParams().height);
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

        // Same dialog flow again, with explanantionImg as the source.
        explanantionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("explanantionImg IMG CLICKED");
                final Dialog settingsDialog = new Dialog(getActivity());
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

                //+++++++++++++++++++++++RESIZING IMAGE PROPERLY +++++++++++++++++++++++++++++++
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics ();
                display.getMetrics(outMetrics);
                System.out.println("Width : "+explanantionImg.getWidth());
                System.out.println("Height : "+explanantionImg.getHeight());
                float ratioOriginal = (float)explanantionImg.getWidth()/(float)explanantionImg.getHeight();
                System.out.println("ratioOriginal : "+ratioOriginal);
                int newWidth = 0;
                int newHeight = 0;
                if(ratioOriginal>1){
                    //width of img is bigger than height
                    System.out.println("width is bigger!");
                    newWidth = outMetrics.widthPixels;
                    newHeight = Math.round(newWidth/ratioOriginal);
                    System.out.println("newWidth : "+newWidth);
                    System.out.println("newHeight : "+newHeight);
                    iv.getLayoutParams().width = outMetrics.widthPixels-100;
                    iv.getLayoutParams().height = outMetrics.heightPixels-300;
                    iv.setImageDrawable(explanantionImg.getDrawable());
                    PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);
                    System.out.println("newWidth of iv: "+iv.getWidth());
                    System.out.println("newHeight of iv : "+iv.getHeight());
                    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            System.out.println("imggg tapped");
                            settingsDialog.dismiss();
                        }
                    });
                }
                else {
                    //height is bigger than width
                    System.out.println("height is bigger!");
                    newHeight = outMetrics.heightPixels;
                    newWidth = Math.round(newHeight*ratioOriginal);
                    System.out.println("newWidth : "+newWidth);
                    System.out.println("newHeight : "+newHeight);
                    iv.getLayoutParams().height = outMetrics.heightPixels-300;
                    iv.getLayoutParams().width = outMetrics.widthPixels-100;
                    iv.setImageDrawable(explanantionImg.getDrawable());
                    PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);
                    System.out.println("Widht of img after final resize : "+iv.getLayoutParams().width);
                    System.out.println("Height of img after final resize : "+iv.getLayoutParams().height);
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
     * Sets up the shared toolbar for this screen: it shows the back button, turns off the drawer
     * icon and sets the title by mode; bookmark mode matches none of the title branches, so the
     * title keeps its earlier text.
     */
    private void setupToolbar() {
        MainActivity.backBtn.setVisibility(View.VISIBLE);
        MainActivity mainActivity = (MainActivity) getActivity();
        // syncState redraws the toggle, so the drawer indicator turned off here takes effect on
        // screen right away.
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
        MainActivity.helpBtn.setVisibility(View.GONE);
        // This check runs after the general setup, so in bookmark mode it hides the bookmark
        // button that was shown above.
        if (MainActivity.mode.equals("bookmark")) {
            MainActivity.backBtn.setVisibility(View.VISIBLE);
            MainActivity.bookmarkBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Adjusts controls by mode after onCreateView has set them up. Bookmark mode shows a single
     * saved question, so the test navigator and paging are removed and the show-answer button
     * stays visible.
     */
    private void checkMode() {
        if (MainActivity.hideAnswer.equals("false")) {
            showAnswerBtn.setVisibility(View.INVISIBLE);
        }
        if (MainActivity.mode.equals("bookmark")) {
            FAB.setVisibility(View.GONE);
            showAnswerBtn.setVisibility(View.VISIBLE);
            nextQuestionBtn.setVisibility(View.INVISIBLE);
            prevQuestionBtn.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Loads an image from the app's file directory, where it is looked up by the last 14
     * characters of the given URL. A shorter string is used whole because Math.max clamps the
     * start to 0, and a null URL throws at length().
     */
    void setImage(ImageView view, String ImgURL) {
        System.out.println("imageurl is -> " + ImgURL);
        String imgFileName = ImgURL.substring(Math.max(ImgURL.length() - 14, 0));
        File imgFile = new File(Global.getFileDirectory().getAbsolutePath() + "/" + imgFileName);
        // Picasso loads the file in the background and sets it into the view when it is ready, so
        // this method returns before the image appears.
        Picasso.with(MainActivity.context)
                .load(imgFile.getAbsoluteFile())
                .into(view);
    }

    /**
     * Saves the current question as a bookmark once; clicking the button again for an item already
     * flagged only logs, so no duplicate row is written from this screen.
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
                    //putting bookmarkitem in to database!
                    BookmarkItem bookmark = new BookmarkItem();
                    // The bookmark date is formatted as the day number, the full month name and a
                    // four-digit year, with a trailing space.
                    CharSequence s = DateFormat.format("d MMMM yyyy ", new Date().getTime());
                    bookmark.setDate(s.toString());
                    bookmark.setQuestion_type("subjective");
                    bookmark.setQuestion_id(mItems.get(currentQuestion-1).getId());
                    // The record goes to the database through the DatabaseHelper instance before
                    // the in-memory flags are set.
                    DatabaseHelper dbh = DatabaseHelper.getInstance(getActivity());
                    dbh.addBookMark(bookmark);
                    //marking as bookmarked in the main activity list and mItems arraylist
                    MainActivity.subjectiveQuestionList.get(currentQuestion - 1).setBookMarked(true);
                    mItems.get(currentQuestion - 1).setBookMarked(true);
                }
            }
        });
    }

    private void implementNextPrevButton() {
        // Previous does nothing at the first question. The counter text is built from the new
        // number before currentQuestion changes, so going back from 3 of 10 shows "2/10" and then
        // loads item 2.
        prevQuestionBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("PREV BUTTON PRESSED");
                        if (currentQuestion != 1) {
                            String cr2 = String.valueOf(currentQuestion - 1);
                            remainingQuestionCount.setText(cr2 + "/" + totalItemCount);
                            currentQuestion = currentQuestion - 1;
                            reloadContent();
                            checkForBookmark();
                        }
                    }
                }
        );
        // Next does nothing when currentQuestion equals totalItemCount; otherwise, for example, 4
        // of 10 becomes "5/10", reloadContent draws item 5 and checkForBookmark updates the icon
        // for it.
        nextQuestionBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("NEXT BUTTON PRESSED");
                        if (currentQuestion != totalItemCount) {
                            String cr2 = String.valueOf(currentQuestion + 1);
                            remainingQuestionCount.setText(cr2 + "/" + totalItemCount);
                            currentQuestion = currentQuestion + 1;
                            reloadContent();
                            checkForBookmark();
                        }

                    }
                }
        );
    }

    /**
     * Redraws every content view for the current item after the cursor has moved. It repeats the
     * setup steps of onCreateView, but reloads the shell pages because the WebViews already hold
     * the previous question's text.
     */
    private void reloadContent() {
        reloadWebViewContent(questionTxt, mItems.get(currentQuestion - 1).getQuestionTxt());
        setImage(questionImg, mItems.get(currentQuestion - 1).getQuestionImg());
        reloadWebViewContent(answerTxt, mItems.get(currentQuestion - 1).getAnswerTxt());
        setImage(answerImg, mItems.get(currentQuestion - 1).getAnswerImg());
        reloadWebViewContent(explanationTxt, mItems.get(currentQuestion - 1).getExplanationTxt());
        setImage(explanantionImg, mItems.get(currentQuestion - 1).getExplanationImg());
        chapterName.setText(mItems.get(currentQuestion - 1).getChapterName());
        subChapterName.setText(mItems.get(currentQuestion - 1).getSubChapterName());
        //+-----+reloading zoom positions+++++::
        questionTxt.setInitialScale(MainActivity.zoomPosition- MainActivity.zoomTabletOffset);
        answerTxt.setInitialScale(MainActivity.zoomPosition-MainActivity.zoomTabletOffset);
        explanationTxt.setInitialScale(MainActivity.zoomPosition-MainActivity.zoomTabletOffset);
        boolean isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            initializeWebView(questionTxt);
            initializeWebView(answerTxt);
            initializeWebView(explanationTxt);
        }


        // The hide flag is applied again for each question, so in hide mode every new question
        // starts with its answer covered.
        if (MainActivity.hideAnswer.equals("true")) {
            answerTxt.setVisibility(View.INVISIBLE);
            explanationTxt.setVisibility(View.INVISIBLE);
            answerLayout.setVisibility(View.INVISIBLE);
        } else {
            answerTxt.setVisibility(View.VISIBLE);
            explanationTxt.setVisibility(View.VISIBLE);
            showAnswerBtn.setVisibility(View.INVISIBLE);
            answerLayout.setVisibility(View.VISIBLE);
        }

        //++++++Checking for null asnwers!+++++++++++
        if (mItems.get(currentQuestion - 1).getAnswerTxt() == null || mItems.get(currentQuestion - 1).getAnswerTxt().equals("") || mItems.get(currentQuestion - 1).getAnswerTxt().equals("<font color='#1d6fb8'></font>")) {
            answerTxt.setVisibility(View.GONE);
            answertitle.setVisibility(View.VISIBLE);
        } else {
            answerTxt.setVisibility(View.VISIBLE);
            answertitle.setVisibility(View.GONE);
        }
        if (mItems.get(currentQuestion - 1).getExplanationTxt() == null || mItems.get(currentQuestion - 1).getExplanationTxt().equals("") || mItems.get(currentQuestion - 1).getExplanationTxt().equals("<font color='#1d6fb8'></font>")) {
            explanationTxt.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the shared toolbar icon in step with the flag of the item now on screen; it runs at
     * start-up and after each page turn.
     */
    private void checkForBookmark() {
        if (mItems.get(currentQuestion - 1).getBookMarked()) {
            MainActivity.bookmarkBtn.setImageResource(R.drawable.icon_bookmark_active);
        } else {
            MainActivity.bookmarkBtn.setImageResource(R.drawable.icon_bookmark);
        }
    }


    //++++++Method to double escape loaded texts++++
    private String doubleEscapeTeX(String s) {
        String t = "";
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\'') t += "\\";
            if (s.charAt(i) != '\n') t += s.charAt(i);
            if (s.charAt(i) == '\\') t += "\\";
        }
        return t;
    }


    //+++++Method to set string into webView++++
    private void setWebViewContent(final WebView webView, final String content) {
        // Installs a one-shot content writer for this WebView; it does not load anything itself,
        // so the text appears only on the next finished load of the shell page, started by
        // initializeWebView.
        System.out.println("reloaded string is --> " + content);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (url.startsWith("http://bar/")) {
                    // evaluateJavascript exists only from KitKat on; older versions run the same
                    // script through a javascript: URL.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        System.out.println("this is kitkat or above! ");

                        webView.evaluateJavascript("javascript:document.getElementById('math').innerHTML='" + doubleEscapeTeX(content) + "'", null);
                    } else {
                        System.out.println(" this is BELOW KITKAT! ");
                        webView.loadUrl("javascript:document.getElementById('math').innerHTML='" + doubleEscapeTeX(content) + "'", null);
                    }
                    // MathJax typesets only what is in the page when it runs, so the Typeset call
                    // is queued after the new innerHTML is set.
                    webView.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
                }
            }
        });
    }

    /**
     * Same injection as setWebViewContent, but it starts the shell reload first. The client set
     * right after still catches the page finish, because that callback comes later on the UI
     * thread.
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


    //++++++ Method to initialize WebView++++++++
    public void initializeWebView(WebView webView) {
        // JavaScript must be on both for MathJax and for the injected innerHTML scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL("http://bar/", "<script type='text/x-mathjax-config'>MathJax.Hub.Config({ " +
                "messageStyle: 'none', showMathMenu: false, jax: ['input/MathML','output/HTML-CSS'], " +
                "extensions: ['mml2jax.js'], TeX: { extensions: ['noErrors.js','noUndefined.js'] }, });</script><script type='text/javascript' " +
                "src='file:///android_asset/MathJaxbackup/MathJax.js'></script><span id='math'></span>", "text/html", "utf-8", "");
    }
}
