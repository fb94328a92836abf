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
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.R;
import com.project.tiseno.oasisdomain.adapters.QuestionAnswerStudyStructuredListAdapter;
import com.project.tiseno.oasisdomain.db.DatabaseHelper;
import com.project.tiseno.oasisdomain.functions.Global;
import com.project.tiseno.oasisdomain.items.BookmarkItem;
import com.project.tiseno.oasisdomain.items.StructuredSubjectiveQuestionItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Every question lookup uses index currentQuestion - 1, so the shared question list must hold at
 * least one item when the view is created, or mItems.get(0) throws IndexOutOfBoundsException.
 */
public class StructuredSubjectiveQuestionFragment_seed extends Fragment {
    public TextView showAnswerBtn;
    /**
     * Shown alone, with no total, in the position counter when MainActivity.mode is "bookmark".
     * Nothing in this class changes it from 0.
     */
    public int bookmarkQuestionNumber = 0;
    ImageButton zoomBtn;
    LinearLayout questionAnswerList;
    TextView chapterName, subChapterName, remainingQuestionCount, clarificationTitle;
    WebView clarificationText;
    ImageView clarificationImg;
    QuestionAnswerStudyStructuredListAdapter subquestionListAdapter;
    FloatingActionButton FAB;
    SeekBar seekBar;
    RelativeLayout seekerBarRL;
    ImageButton bookmarkBtn;
    /**
     * 0 while the zoom seek bar panel is hidden and 1 while it is shown; implementZoomButton flips
     * it on each press of the shared zoom button.
     */
    int zoomBtnFlag = 0;
    /**
     * Fixed when the view is created from mItems.size(); the next button stops at this value.
     */
    int totalItemCount = 0;
    /**
     * 1-based position in mItems. The previous and next buttons keep it within 1..totalItemCount.
     */
    public int currentQuestion = 1;
    View _rootView;
    /**
     * Filled by onCreateView from MainActivity.structuredQuestionList in the same order, so index
     * currentQuestion - 1 names the same question in both lists. The bookmark handler relies on
     * this when it updates both.
     */
    public ArrayList<StructuredSubjectiveQuestionItem> mItems = new ArrayList<StructuredSubjectiveQuestionItem>();
    ImageButton prevQuestionButton, nextQuestionButton;


    public static StructuredSubjectiveQuestionFragment_seed newInstance(String param1, String param2) {
        StructuredSubjectiveQuestionFragment_seed fragment = new StructuredSubjectiveQuestionFragment_seed();

        return fragment;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public StructuredSubjectiveQuestionFragment_seed() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // In bookmark mode answers start hidden; checkMode later shows the show-answer button so
        // they can be revealed.
        if (MainActivity.mode.equals("bookmark")) {
            System.out.println("THISSS is bookmark!!");
            MainActivity.hideAnswer = "true";
        }

        // The tablet offset is subtracted from zoomPosition wherever an initial scale is set. For
        // example, zoomPosition 150 gives a scale of 150 on a phone and 50 on a tablet.
        boolean isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);

        if (isTablet) {
            System.out.println("this is a tablet!");
            MainActivity.zoomTabletOffset = 100;
        } else {
            MainActivity.zoomTabletOffset = 0;
        }

        zoomBtnFlag = 0;
        MainActivity.testInProgress = true;
        MainActivity.currentFragment = "StructuredSubjectiveQuestionFragment";
        System.out.println("Current Fragment : " + MainActivity.currentFragment);
        // Inflate the layout for this fragment
        _rootView = inflater.inflate(R.layout.fragment_question_answer_study_structured_seed, container, false);
        // setupToolbar and every later lookup read mItems, so it must be filled before them.
        mItems.addAll(MainActivity.structuredQuestionList);
        System.out.println("TOTAL SIZE " + mItems.size());
        setupToolbar();

        FAB = (android.support.design.widget.FloatingActionButton) _rootView.findViewById(R.id.fab);
        FAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("FABBBB");

                // Restores the answer-hiding flag that bookmark mode or the show-answer button may
                // have overridden, before leaving for the navigator.
                MainActivity.hideAnswer = MainActivity.hideAnswerBACKUP;

                MainActivity activity = (MainActivity) getActivity();
                TestNavigatorQuestionFragment fragment = new TestNavigatorQuestionFragment();
                FragmentManager fragmentManager = activity.getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.replace(R.id.fragmentContainer, fragment, "TestNavigatorQuestionFragment");
                fragmentTransaction.commit();
                // commit() only schedules the transaction, so setting zoomPosition right after
                // still reaches the new fragment before its transaction runs.
                fragment.zoomPosition = MainActivity.zoomPosition;
            }
        });

        /** TOP ROW DECLARATIONS**/
        chapterName = (TextView) _rootView.findViewById(R.id.chaptername);
        subChapterName = (TextView) _rootView.findViewById(R.id.subchaptername);

        /**CLARIFICATION DECLARATIONS**/
        clarificationImg = (ImageView) _rootView.findViewById(R.id.clarificationimg);
        clarificationText = (WebView) _rootView.findViewById(R.id.clarificationtext);
        clarificationTitle = (TextView) _rootView.findViewById(R.id.clarificationtitle);

        /** QUESTION LIST DECLARATIONS **/
        questionAnswerList = (LinearLayout) _rootView.findViewById(R.id.questionanswerlist);
        remainingQuestionCount = (TextView) _rootView.findViewById(R.id.remainingQuestionCount);
        prevQuestionButton = (ImageButton) _rootView.findViewById(R.id.previousQuestionBtn);
        nextQuestionButton = (ImageButton) _rootView.findViewById(R.id.nextQuestionBtn);
        showAnswerBtn = (TextView) _rootView.findViewById(R.id.showanswerbtn);
        showAnswerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAnswer();
            }
        });
        // The control handlers are wired before content is shown. totalItemCount is set just
        // after; the next-button check reads it only on a click.
        setClickListenerForImages();
        implementNextPrevButton();
        implementBookmarkButton();
        totalItemCount = mItems.size();


        if (MainActivity.mode.equals("bookmark")) {
            // Bookmark mode shows bookmarkQuestionNumber alone. Other modes show position over
            // total, for example "1/12" for the first of twelve.
            remainingQuestionCount.setText("" + bookmarkQuestionNumber);
        } else {
            remainingQuestionCount.setText(currentQuestion + "/" + totalItemCount);
        }

        chapterName.setText(mItems.get(currentQuestion - 1).getChapterName());
        subChapterName.setText(mItems.get(currentQuestion - 1).getSubChapterName());

        // Installs the injecting WebViewClient first. The shell page is loaded later by
        // initializeWebView, so the client is in place when onPageFinished fires.
        setWebViewContent(clarificationText, mItems.get(currentQuestion - 1).getClarificationTxt());
        setImage(clarificationImg, mItems.get(currentQuestion - 1).getClarificationImg());
        clarificationText.setInitialScale(MainActivity.zoomPosition - MainActivity.zoomTabletOffset);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        seekBar = (SeekBar) _rootView.findViewById(R.id.seekBar1);
        seekerBarRL = (RelativeLayout) _rootView.findViewById(R.id.seekBarRL);
        seekerBarRL.setVisibility(View.GONE);
        clarificationText.setBackgroundColor(Color.TRANSPARENT);

        initializeWebView(clarificationText);

        // Each sub-question row is built by calling getView directly and added to a plain
        // LinearLayout, so every row exists at once inside the outer scroll view and the zoom code
        // can walk all of them.
        subquestionListAdapter = new QuestionAnswerStudyStructuredListAdapter(getActivity().getApplicationContext(), mItems.get(currentQuestion - 1).getQuestionlist());

        for (int i = 0; i < mItems.get(currentQuestion - 1).getQuestionlist().size(); i++) {
            View item = subquestionListAdapter.getView(i, null, null);
            questionAnswerList.addView(item);


        }

        implementZoomButton();
        implementSeekBar();
        // Runs after implementSeekBar has registered its listener, so if the value changes,
        // onProgressChanged copies zoomPosition into the listener's progress.
        seekBar.setProgress(MainActivity.zoomPosition);
        checkMode();
        checkForBookmark();

        return _rootView;
    }

    /**
     * Applies zoom only when the user lifts their finger, not on every change. It rescales the
     * clarification WebView and the question, answer and explanation WebViews in every
     * sub-question row. Each row must contain all three ids, or findViewById returns null and the
     * call fails.
     */
    private void implementSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the last value reported by onProgressChanged; 100 until the first change
            // arrives.
            int progress = 100;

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

                // Progress 0 is clamped to 1 and applied with no tablet offset, since
                // setInitialScale(0) means the WebView default scale rather than the smallest one.
                if (progress < 1) {
                    MainActivity.zoomPosition = 1;
                    clarificationText.setInitialScale(1);

                    // On tablets each WebView is also reloaded through initializeWebView so that
                    // the new initial scale takes effect. Reloading replaces the page with the
                    // empty MathJax shell, so the text comes back only if that view's
                    // WebViewClient injects it again on page finish.
                    boolean isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
                    if (isTablet) {
                        initializeWebView(clarificationText);
                    }

                    int count = questionAnswerList.getChildCount();

                    for (int i = 0; i < count; i++) {

                        View v = questionAnswerList.getChildAt(i);

                        WebView questionText, answerText, explanation;
                        questionText = (WebView) v.findViewById(R.id.questiontxt);
                        questionText.setInitialScale(1);
                        if (isTablet) {
                            initializeWebView(questionText);
                        }

                        answerText = (WebView) v.findViewById(R.id.answertxt);
                        answerText.setInitialScale(1);
                        if (isTablet) {
                            initializeWebView(answerText);
                        }

                        explanation = (WebView) v.findViewById(R.id.explanationtxt);
                        explanation.setInitialScale(1);
                        if (isTablet) {
                            initializeWebView(explanation);
                        }
                    }
                } else {
                    // The raw progress is stored; the offset is subtracted only when applied. For
                    // example, progress 180 on a tablet stores 180 and sets a scale of 80.
                    MainActivity.zoomPosition = progress;
                    clarificationText.setInitialScale(progress - MainActivity.zoomTabletOffset);

                    boolean isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
                    if (isTablet) {
                        initializeWebView(clarificationText);
                    }

                    int count = questionAnswerList.getChildCount();

                    for (int i = 0; i < count; i++) {

                        View v = questionAnswerList.getChildAt(i);

                        WebView questionText, answerText, explanation;
                        questionText = (WebView) v.findViewById(R.id.questiontxt);
                        questionText.setInitialScale(progress - MainActivity.zoomTabletOffset);
                        if (isTablet) {
                            initializeWebView(questionText);
                        }

                        answerText = (WebView) v.findViewById(R.id.answertxt);
                        answerText.setInitialScale(progress - MainActivity.zoomTabletOffset);
                        if (isTablet) {
                            initializeWebView(answerText);
                        }

                        explanation = (WebView) v.findViewById(R.id.explanationtxt);
                        explanation.setInitialScale(progress - MainActivity.zoomTabletOffset);
                        if (isTablet) {
                            initializeWebView(explanation);
                        }
                    }
                }
            }
        });
    }

    /**
     * MainActivity.zoomBtn is shared by the whole activity, so this replaces any click listener an
     * earlier screen put on it, and resets its icon to the inactive state to match zoomBtnFlag 0.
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
     * Opens the clarification image in a full-screen dialog with pinch zoom from
     * PhotoViewAttacher. The dialog closes from its close button or a tap on the image.
     */
    private void setClickListenerForImages() {
        clarificationImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("CLARIFICATION IMG CLICKED");

                final Dialog settingsDialog = new Dialog(getActivity(), R.style.BottomOptionsDialogTheme);
                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                settingsDialog.setContentView(getActivity().getLayoutInflater()
                        .inflate(R.layout.image_dialog, null));
                // The dialog is shown before its views are looked up and sized, so findViewById
                // can find the inflated views.
                settingsDialog.show();

                final ImageView iv = (ImageView) settingsDialog
                        .findViewById(R.id.expandedimg);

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

                System.out.println("Width : " + clarificationImg.getWidth());
                System.out.println("Height : " + clarificationImg.getHeight());

                // A width above height uses the screen width, and a height above width fills the
                // screen width too. In both cases the height is the screen height minus 300 px.
                // The computed newWidth/newHeight are only logged. An exact ratio of 1, or 0/0
                // from an unmeasured view, takes the second branch.
                float ratioOriginal = (float) clarificationImg.getWidth() / (float) clarificationImg.getHeight();

                System.out.println("ratioOriginal : " + ratioOriginal);

                if (ratioOriginal > 1) {
                    System.out.println("width is bigger!");

                    int newWidth = outMetrics.widthPixels;
                    int newHeight = Math.round(newWidth / ratioOriginal);

                    System.out.println("newWidth : " + newWidth);
                    System.out.println("newHeight : " + newHeight);

                    iv.getLayoutParams().width = newWidth;
                    iv.getLayoutParams().height = outMetrics.heightPixels - 300;

                    // The drawable Picasso already put in clarificationImg is reused, so the image
                    // is not loaded from disk again.
                    iv.setImageDrawable(clarificationImg.getDrawable());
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

                    iv.setImageDrawable(clarificationImg.getDrawable());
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
     * Bookmarking only adds. When the current question is already bookmarked, a click does
     * nothing, so this screen cannot remove a bookmark.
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
                    // The pattern gives a day, full month name and four-digit year followed by a
                    // trailing space, formatted for the device locale.
                    CharSequence s = DateFormat.format("d MMMM yyyy ", new Date().getTime());
                    bookmark.setDate(s.toString());
                    bookmark.setQuestion_type("subjective-structured");
                    bookmark.setQuestion_id(mItems.get(currentQuestion - 1).getId());

                    DatabaseHelper dbh = DatabaseHelper.getInstance(getActivity());
                    dbh.addBookMark(bookmark);

                    // The flag is set on the shared list and on the local copy, so it survives
                    // this fragment and checkForBookmark sees it when the user comes back to this
                    // question.
                    MainActivity.structuredQuestionList.get(currentQuestion - 1).setBookMarked(true);
                    mItems.get(currentQuestion - 1).setBookMarked(true);
                }


            }
        });
    }

    /**
     * Sets the shared toolbar for this screen: back arrow instead of the drawer icon, a title by
     * mode, and only the bookmark and zoom actions shown. In bookmark mode the title is left as it
     * was and the bookmark action is hidden.
     */
    private void setupToolbar() {

        MainActivity.backBtn.setVisibility(View.VISIBLE);

        MainActivity mainActivity = ((MainActivity) getActivity());
        mainActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        mainActivity.mDrawerToggle.syncState();

        //change title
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

        //hide and show necessary icons
        MainActivity.sortBtn.setVisibility(View.GONE);
        MainActivity.searchBtn.setVisibility(View.GONE);
        MainActivity.feedbackBtn.setVisibility(View.GONE);
        MainActivity.bookmarkBtn.setVisibility(View.VISIBLE);
        MainActivity.zoomBtn.setVisibility(View.VISIBLE);
        MainActivity.helpBtn.setVisibility(View.GONE);

        if (MainActivity.mode.equals("bookmark")) {
            MainActivity.backBtn.setVisibility(View.VISIBLE);
            MainActivity.bookmarkBtn.setVisibility(View.GONE);
        }


    }

    /**
     * Must run after the views are looked up. The show-answer button follows hideAnswerBACKUP,
     * except in bookmark mode, which always shows it and hides the FAB and navigation. INVISIBLE
     * keeps the arrows' layout space, while GONE on the FAB removes it.
     */
    private void checkMode() {
        if (MainActivity.hideAnswerBACKUP.equals("false"))
            showAnswerBtn.setVisibility(View.INVISIBLE);
        else showAnswerBtn.setVisibility(View.VISIBLE);

        if (MainActivity.mode.equals("bookmark")) {
            FAB.setVisibility(View.GONE);
            showAnswerBtn.setVisibility(View.VISIBLE);
            nextQuestionButton.setVisibility(View.INVISIBLE);
            prevQuestionButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Loads the image from the app's file directory, not from the URL. The file name is the last
     * 14 characters of ImgURL, and Math.max uses the whole string when it is shorter. For example,
     * a 30-character URL gives substring(16). A null ImgURL throws at length().
     */
    void setImage(ImageView view, String ImgURL) {
        System.out.println("imageurl is -> " + ImgURL);
        String imgFileName = ImgURL.substring(Math.max(ImgURL.length() - 14, 0));
        File imgFile = new File(Global.getFileDirectory().getAbsolutePath() + "/" + imgFileName);
        Picasso.with(MainActivity.context)
                .load(imgFile.getAbsoluteFile()).into(view);

        System.out.println("The image URL is : " + ImgURL);
        System.out.println("The file URL is : " + imgFile.getAbsolutePath());

    }

    /**
     * hideAnswer is set to "false" and reloadContentWithoutBackup is used, because reloadContent
     * would first reset the flag from the backup.
     */
    private void showAnswer() {
        MainActivity.hideAnswer = "false";
        reloadContentWithoutBackup();
    }


    private void implementNextPrevButton() {
        prevQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("PREV BUTTON PRESSED");

                // The counter text is written before currentQuestion changes, using the new value.
                // For example, at 4 of 10, previous shows "3/10" and then loads question 3. At 1
                // the click does nothing.
                if (currentQuestion != 1) {
                    String cr2 = String.valueOf(currentQuestion - 1);
                    remainingQuestionCount.setText(cr2 + "/" + totalItemCount);
                    currentQuestion = currentQuestion - 1;
                    reloadContent();
                    checkForBookmark();

                }


            }
        });

        nextQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("NEXT BUTTON PRESSED");

                // Same as previous, mirrored: at 10 of 10 the click does nothing; at 3 of 10 it
                // shows "4/10".
                if (currentQuestion != totalItemCount) {
                    String cr2 = String.valueOf(currentQuestion + 1);
                    remainingQuestionCount.setText(cr2 + "/" + totalItemCount);
                    currentQuestion = currentQuestion + 1;
                    reloadContent();
                    checkForBookmark();

                }


            }
        });

    }

    /**
     * Resets hideAnswer from its backup, so a show-answer on the previous question does not carry
     * over. Then it redraws the headings, clarification text, image and zoom scale, and rebuilds
     * every sub-question row from a new adapter.
     */
    private void reloadContent() {
        MainActivity.hideAnswer = MainActivity.hideAnswerBACKUP;
        System.out.println("currentQuestion - > " + currentQuestion);
        System.out.println("mItems - >" + mItems.size());

        chapterName.setText(mItems.get(currentQuestion - 1).getChapterName());
        subChapterName.setText(mItems.get(currentQuestion - 1).getSubChapterName());
        reloadWebViewContent(clarificationText, mItems.get(currentQuestion - 1).getClarificationTxt());
        setImage(clarificationImg, mItems.get(currentQuestion - 1).getClarificationImg());
        clarificationText.setInitialScale(MainActivity.zoomPosition - MainActivity.zoomTabletOffset);

        questionAnswerList.removeAllViews();

        subquestionListAdapter = new QuestionAnswerStudyStructuredListAdapter(getActivity().getApplicationContext(), mItems.get(currentQuestion - 1).getQuestionlist());
        for (int i = 0; i < mItems.get(currentQuestion - 1).getQuestionlist().size(); i++) {
            View item = subquestionListAdapter.getView(i, null, null);
            questionAnswerList.addView(item);
        }
    }

    /**
     * Like reloadContent, but it keeps the current hideAnswer value and does not re-apply the zoom
     * scale to the clarification view.
     */
    private void reloadContentWithoutBackup() {
        System.out.println("currentQuestion - > " + currentQuestion);
        System.out.println("mItems - >" + mItems.size());

        chapterName.setText(mItems.get(currentQuestion - 1).getChapterName());
        subChapterName.setText(mItems.get(currentQuestion - 1).getSubChapterName());
        reloadWebViewContent(clarificationText, mItems.get(currentQuestion - 1).getClarificationTxt());
        setImage(clarificationImg, mItems.get(currentQuestion - 1).getClarificationImg());

        questionAnswerList.removeAllViews();

        subquestionListAdapter = new QuestionAnswerStudyStructuredListAdapter(getActivity().getApplicationContext(), mItems.get(currentQuestion - 1).getQuestionlist());
        for (int i = 0; i < mItems.get(currentQuestion - 1).getQuestionlist().size(); i++) {
            View item = subquestionListAdapter.getView(i, null, null);
            questionAnswerList.addView(item);
        }
    }

    /**
     * Keeps the shared bookmark icon in step with the current question. Navigation calls it
     * because the icon is shared across questions.
     */
    private void checkForBookmark() {

        if (mItems.get(currentQuestion - 1).getBookMarked())
            MainActivity.bookmarkBtn.setImageResource(R.drawable.icon_bookmark_active);
        else MainActivity.bookmarkBtn.setImageResource(R.drawable.icon_bookmark);
    }

    // Escapes quotes and backslashes and drops newlines and carriage returns so the text fits in a
    // single-quoted JS string
    private String doubleEscapeTeX(String s) {
        // Builds the result one character at a time. A quote gets a backslash before it, a
        // backslash gets one after it, and newlines and carriage returns are dropped. For example,
        // x, newline, 'y becomes x\'y.
        String t = "";
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\'') {
                t = t + "\\";
            }

            if (s.charAt(i) != '\n' && s.charAt(i) != '\r') {
                t = t + s.charAt(i);
            }

            if (s.charAt(i) == '\\') {
                t = t + "\\";
            }
        }

        return t;
    }

    /**
     * Installs the client only; it loads nothing. The content appears once initializeWebView loads
     * the shell page and this client's onPageFinished runs.
     */
    private void setWebViewContent(WebView webView, final String content) {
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

                    // Queued after the text is placed in the span with id math, so MathJax
                    // typesets the new content instead of the empty span.
                    webView.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
                }

            }
        });
    }

    /**
     * Differs from setWebViewContent by loading the shell page first, through initializeWebView.
     * Navigation uses it so the clarification view starts from an empty span before new content is
     * injected.
     */
    private void reloadWebViewContent(WebView webView, final String content) {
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

    /**
     * Loads the MathJax shell page, which holds only configuration, the MathJax script from the
     * app assets and an empty span with id math. Any text shown earlier is gone until a
     * WebViewClient injects it again on page finish. JavaScript is enabled first because both
     * MathJax and the injected script need it.
     */
    public void initializeWebView(WebView webView) {


        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL("http://bar/", "<script type='text/x-mathjax-config'>MathJax.Hub.Config({ messageStyle: 'none', showMathMenu: false, jax: ['input/MathML','output/HTML-CSS'], extensions: ['mml2jax.js'], TeX: { extensions: ['noErrors.js','noUndefined.js'] }, });</script><script type='text/javascript' src='file:///android_asset/MathJaxbackup/MathJax.js?config=default'></script><span id='math'></span>", "text/html", "utf-8", "");

        // The outer scroll view is scrolled to the top on each page load. The null check lets this
        // run before that view is present in _rootView.
        ScrollView MyscrolViwe = (ScrollView) _rootView.findViewById(R.id.myScrollView);
        if (MyscrolViwe != null) {
            System.out.println(" here**********MyscrolViweMyscrolViweMyscrolViwe ");
            MyscrolViwe.fullScroll(ScrollView.FOCUS_UP);
        }

    }

}
