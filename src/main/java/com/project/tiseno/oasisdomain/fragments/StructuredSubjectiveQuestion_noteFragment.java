/*
 * Shows one note item at a time from the shared note list, rendering its clarification and its
 * sub-questions as HTML inside a WebView where MathJax typesets the math. onCreateView copies
 * MainActivity.noteList into mItems, wires the toolbar and buttons, then initializeWebView loads a
 * small MathJax shell page. setWebViewContent installs a client that, once that shell finishes
 * loading, injects the markup from getFullWebViewContent into the shell's 'math' span, queues
 * typesetting and binds image click handlers. Previous and next change the 1-based
 * currentQuestion, and reloadContent repeats the same load-then-inject cycle. Mode, answer
 * visibility, text zoom and the toolbar buttons live in MainActivity statics shared with other
 * screens, and image taps come back through the "Android" JavaScript interface to open a zoomable
 * dialog.
 */
package com.project.tiseno.oasisdomain.fragments;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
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
import com.project.tiseno.oasisdomain.items.StructuredSubjectiveQuestionItem_note;
import com.project.tiseno.oasisdomain.items.StructuredSubjectiveQuestionListItem_note;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import uk.co.senab.photoview.PhotoViewAttacher;

public class StructuredSubjectiveQuestion_noteFragment extends Fragment {

    View _rootView;
    /**
     * Appended to from MainActivity.noteList in onCreateView. addAll copies references, so each
     * element is the same object held in noteList. Every access uses currentQuestion-1 as the
     * index.
     */
    public ArrayList<StructuredSubjectiveQuestionItem_note> mItems = new ArrayList<>();
    WebView webViewSingle;
    ImageButton nextQuestionButton, prevQuestionButton, zoomBtn, bookmarkBtn;
    public TextView showAnswerBtn;
    /**
     * 0 means the zoom seek bar is hidden and 1 means it is shown. It is toggled by the shared
     * zoom button and reset to 0 on each onCreateView.
     */
    int zoomBtnFlag = 0;
    TextView chapterName, subChapterName,remainingQuestionCount;
    FloatingActionButton FAB;
    RelativeLayout seekerBarRL;
    /**
     * Set from mItems.size() only after the list is filled. The next button uses it as its upper
     * bound, and the counter shows it as the denominator.
     */
    int totalItemCount=0;
    /**
     * The WebView's own default font size, read once in onCreateView. It becomes the starting text
     * zoom when no zoom has been chosen yet.
     */
    int defFontSize;
    /**
     * 1-based position in mItems. It must stay within 1..mItems.size(), because every lookup
     * subtracts one before indexing.
     */
    public int currentQuestion=1;
    /**
     * Shown alone as the counter text in bookmark mode, in place of the "current/total" form used
     * in the other modes.
     */
    public int bookmarkQuestionNumber=0;
    /**
     * Holds 2 dp converted to whole pixels. For example, at density 3.0 it is 6, and at density
     * 1.5 it is 3.
     */
    int activityPaddingPx;
    SeekBar seekBar;
    /**
     * The last raw value reported by the seek bar listener, before the division by 4.
     */
    int artmisProgress;



    /**
     * Returns a fresh fragment whose state starts at the field defaults: currentQuestion 1 and an
     * empty mItems.
     */
    public static StructuredSubjectiveQuestion_noteFragment newInstance(String param1, String param2) {
        StructuredSubjectiveQuestion_noteFragment fragment = new StructuredSubjectiveQuestion_noteFragment();
        return fragment;
    }

    public StructuredSubjectiveQuestion_noteFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // applyDimension multiplies by the display density, and the int cast truncates. At density
        // 0.75, 2 dp gives 1.5 and is stored as 1.
        activityPaddingPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getActivity().getResources().getDisplayMetrics());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(MainActivity.mode.equals("bookmark")) {
            // setWebViewContent later copies hideAnswerBACKUP into hideAnswer before any HTML is
            // built. The rendered page therefore follows hideAnswerBACKUP, not this assignment.
            MainActivity.hideAnswer="true";
        }
        zoomBtnFlag = 0;
        // Published through MainActivity statics so that other code can tell a question screen is
        // active and which one it is.
        MainActivity.testInProgress = true;
        MainActivity.currentFragment = "StructuredSubjectiveQuestionFragment";
        _rootView = inflater.inflate(R.layout.fragment_question_answer_study_structured, container, false);
        // The list must be non-empty. The chapter lookup a few lines below indexes element 0, and
        // an empty note list throws IndexOutOfBoundsException there.
        mItems.addAll(MainActivity.noteList);
        // setupToolbar touches only MainActivity's shared views, so it can run before this
        // fragment's own views are looked up.
        setupToolbar();
        FAB=(FloatingActionButton)_rootView.findViewById(R.id.fab);
        FAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the mode's answer-visibility value before this screen is replaced by
                // the navigator fragment.
                MainActivity.hideAnswer= MainActivity.hideAnswerBACKUP;
                MainActivity mainActivity = (MainActivity) getActivity();
                TestNavigatorQuestionFragment fragment = new TestNavigatorQuestionFragment();
                FragmentManager fragmentManager1 = mainActivity.getFragmentManager();
                FragmentTransaction fragTransaction1 = fragmentManager1.beginTransaction();
                fragTransaction1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragTransaction1.replace(R.id.fragmentContainer, fragment, "TestNavigatorQuestionFragment");
                fragTransaction1.commit();
                // FragmentTransaction.commit is asynchronous, so the zoom position set after it
                // still reaches the new fragment before its view is created.
                fragment.zoomPosition=MainActivity.textZoomPosition;
            }
        });
        chapterName=(TextView)_rootView.findViewById(R.id.chaptername);
        subChapterName=(TextView)_rootView.findViewById(R.id.subchaptername);
        remainingQuestionCount=(TextView)_rootView.findViewById(R.id.remainingQuestionCount);
        prevQuestionButton=(ImageButton)_rootView.findViewById(R.id.previousQuestionBtn);
        nextQuestionButton=(ImageButton)_rootView.findViewById(R.id.nextQuestionBtn);
        showAnswerBtn=(TextView)_rootView.findViewById(R.id.showanswerbtn);
        showAnswerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAnswer();
            }
        });
        webViewSingle = (WebView) _rootView.findViewById(R.id.webview_single);
        // The listeners read currentQuestion and totalItemCount at click time, so installing them
        // before totalItemCount is computed is harmless.
        implementNextPrevButton();
        implementBookmarkButton();
        totalItemCount= mItems.size();
        if(MainActivity.mode.equals("bookmark"))
        {
            // In bookmark mode the counter shows a single number instead of "n/total". For
            // example, bookmarkQuestionNumber 4 shows "4".
            remainingQuestionCount.setText(""+bookmarkQuestionNumber);
        }
        else
        {
            remainingQuestionCount.setText(currentQuestion+"/"+ totalItemCount);
        }
        chapterName.setText(mItems.get(currentQuestion-1).getChapterName());
        subChapterName.setText(mItems.get(currentQuestion-1).getSubChapterName());
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        seekBar=(SeekBar)_rootView.findViewById(R.id.seekBar1);
        seekerBarRL = (RelativeLayout) _rootView.findViewById(R.id.seekBarRL);
        // The font-size seek bar stays hidden until the zoom button toggles it.
        seekerBarRL.setVisibility(View.GONE);
        defFontSize = webViewSingle.getSettings().getDefaultFontSize();
        // -1 means no zoom has been chosen yet, so the WebView default is adopted. This must
        // happen before initializeWebView, which applies textZoomPosition and derives the seek bar
        // position from it.
        if(MainActivity.textZoomPosition==-1){
            MainActivity.textZoomPosition=defFontSize;
        }

        // The order matters. initializeWebView starts loading the shell page asynchronously, and
        // setWebViewContent then installs the client whose onPageFinished injects this question
        // into that page.
        initializeWebView(webViewSingle);
        setWebViewContent(webViewSingle, mItems.get(currentQuestion-1),false);
        implementZoomButton();
        implementSeekBar();
        // The button is hidden first and then checkMode decides its final visibility from the mode
        // values.
        showAnswerBtn.setVisibility(View.INVISIBLE);
        checkMode();
        checkForBookmark();
        return _rootView;

    }
    public void initializeWebView(WebView webView)
    {
        System.out.println(" here********** ");
        // Clears history and cache and frees memory, so each question starts from a fresh shell
        // page.
        webView.clearHistory();
        webView.clearCache(true);
        webView.freeMemory();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        ScrollView MyscrolViwe=(ScrollView)_rootView.findViewById(R.id.myScrollView);
        // The scroll view is optional in the layout. When it exists, a newly loaded question
        // starts scrolled to the top.
        if(MyscrolViwe!=null)
        {
            System.out.println(" here**********MyscrolViweMyscrolViweMyscrolViwe ");
            MyscrolViwe.fullScroll(ScrollView.FOCUS_UP);

        }
        WebSettings webSettings = webView.getSettings();
        // JavaScript is required both for MathJax and for the innerHTML injection and
        // click-binding scripts run later.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultFontSize(MainActivity.textZoomPosition);
        // The seek bar runs at four times the font size. For example, font 16 puts the bar at 64,
        // and the listener divides by 4 to get back to 16.
        seekBar.setProgress(MainActivity.textZoomPosition*4);
        // Exposes WebAppInterface to page scripts as window.Android. The injected click handlers
        // call Android.clickImage through it.
        webView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");

        // This client only logs console messages and load progress, and passes icon callbacks to
        // the default behaviour.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.e("theone wv consolMessage", "" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.e("theone onPgChanged", "" + newProgress);
            }

            @Override
            public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
                super.onReceivedTouchIconUrl(view, url, precomposed);
            }
            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }
        });
        // The shell page configures MathJax for MathML input with HTML-CSS output and loads it
        // from the app's bundled assets. Its empty span with id 'math' is where each question's
        // markup is injected.
        String mathjax = "<script type='text/x-mathjax-config'>" +
                "MathJax.Hub.Config({ " +
                "messageStyle: 'none', " +
                "showMathMenu: false, " +
                "jax: ['input/MathML','output/HTML-CSS'], " +
                "extensions: ['mml2jax.js'], " +
                "TeX: { extensions: ['noErrors.js','noUndefined.js'] }, " +
                "'SVG' : { blacker: 30, styles: { path: { 'shape-rendering': 'crispEdges' } } } " +
                "});" +
                "</script>" +
                "<script type='text/javascript' src='file:///android_asset/MathJaxbackup/MathJax.js?config=default'></script>" +
                "<span id='math'></span>";
        // onPageFinished recognises the shell by this base URL through startsWith, so the two
        // strings must be changed together.
        webView.loadDataWithBaseURL("http://bar/", mathjax, "text/html", "utf-8", "");

    }
    private void setWebViewContent(final WebView webView, final StructuredSubjectiveQuestionItem_note singleQuestionItem, final boolean keepHideAnswer)
    {
        if(keepHideAnswer==false)
        {
            // With keepHideAnswer false, the per-question answer visibility is reset to the saved mode
            // value before the HTML is built.
            MainActivity.hideAnswer=MainActivity.hideAnswerBACKUP;
        }
        System.out.println("theone setWebViewContent" +singleQuestionItem.getChapterName());
        // Replaces the client on every call. The new client captures this question item, so a
        // later shell reload (for example, from the tablet zoom path) re-injects the same
        // question.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Only the shell page load triggers injection. Loads with any other URL prefix are
                // ignored here.
                if (url.startsWith("http://bar/")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // In KitKat or newer version
                        System.out.println("this is kitkat or above!");
                        // The markup is placed inside a single-quoted JavaScript literal.
                        // getFullWebViewContent writes its own quotes pre-escaped, and
                        // doubleEscapeTeX escapes quotes and backslashes in the text, so the
                        // literal is not cut short.
                        webView.evaluateJavascript("javascript:document.getElementById('math').innerHTML=" + "'"+getFullWebViewContent(singleQuestionItem.getQuestionlist())+"'",null);
                    }
                    else{
                        // In older versions
                        System.out.println(" this is BELOW KITKAT! ");
                        // This is loadUrl with a header map, passed null here, running the same
                        // assignment script as the evaluateJavascript branch.
                        webView.loadUrl("javascript:document.getElementById('math').innerHTML=" + "'"+getFullWebViewContent(singleQuestionItem.getQuestionlist())+"'",null);
                    }
                    // Queues a MathJax typeset pass after the injection, so the newly inserted
                    // MathML is rendered.
                    webView.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
                    // Binds the image handlers after the injection calls are issued, because the
                    // scripts look the images up by element id.
                    setImageClickListener();
                }
            }
        });
    }
    private String getFullWebViewContent(ArrayList<StructuredSubjectiveQuestionListItem_note> allQuestionList)
    {

        // Java's \\\" turns into \" in the script source, which survives inside the single-quoted
        // literal as a plain double quote.
        String html="<html><body style=\\\" padding:0px; margin:0px; width:100%; height:100%;\\\">";
        // The clarification always comes from mItems at currentQuestion. The parameter supplies
        // only the sub-question list.
        String clarificationText=mItems.get(currentQuestion-1).getClarificationTxt();

        // Four forms count as empty and are skipped: null, "", "null" in any case, and an empty
        // blue font tag.
        if(clarificationText != null && !clarificationText.equals("") && !clarificationText.equalsIgnoreCase("null") && !clarificationText.equals("<font color='#1d6fb8'></font>") )
        {
            html+="<div>"+doubleEscapeTeX(mItems.get(currentQuestion-1).getClarificationTxt())+"</div>";
        }

        // The id 'clarify_img' is the one setImageClickListener binds and the one
        // WebAppInterface.clickImage matches exactly.
        html += showAnswerImageIfExists("clarify_img", mItems.get(currentQuestion - 1).getClarificationImg());

        html+="<br>";
        html+="<hr style=\\\"padding:0px; margin:0px; width:100%;\\\">";
        html+="<br>";

        // The loop index i is built into the queImg_, ansImg_ and expImg_ ids. clickImage parses
        // it back to find the list element that owns a tapped image.
        for(int i=0; i<allQuestionList.size(); i++) {
            StructuredSubjectiveQuestionListItem_note singleQuestionItem = allQuestionList.get(i);
            String quesTitle = singleQuestionItem.getQuestionTitle();
            String quesText = singleQuestionItem.getQuestionText();
            if (quesTitle != null && !quesTitle.equals("") && !quesTitle.equalsIgnoreCase("null") && !quesTitle.equals("<font color='#1d6fb8'></font>")) {
                html += "<div>" + doubleEscapeTeX(quesTitle) + "</div>";
            }
            if (quesText != null && !singleQuestionItem.getQuestionText().equals("") && !singleQuestionItem.getQuestionText().equalsIgnoreCase("null") && !singleQuestionItem.getQuestionText().equals("<font color='#1d6fb8'></font>")) {
                html += "<div>" + doubleEscapeTeX(singleQuestionItem.getQuestionText()) + "</div>";
            }
            // The id suffix is the sub-question's position in the list, not a stored id.
            html += showAnswerImageIfExists("queImg_"+i, singleQuestionItem.getQuestionImg());
            html += "<br>";

            // Every answer block carries class ans_view, which showAnswerJS uses to reveal all
            // blocks at once.
            html+="<div id=\\'ansView_"+i+"\\' class=\\'ans_view\\'";
            // Answer and explanation text are dereferenced without a null check, unlike title and
            // text. Any non-empty answer gives a green background. For example, answer "x" with
            // hideAnswer "false" gives display:block on #e2f0d9.
            if(!singleQuestionItem.getAnswerTxt().equals("") && !singleQuestionItem.getAnswerTxt().equalsIgnoreCase("null") && !singleQuestionItem.getAnswerTxt().equals("<font color='#1d6fb8'></font>"))
            {
                // Only the exact string "true" hides the block. Any other value, including
                // null-free values like "false", shows it.
                if(!MainActivity.hideAnswer.equals("true")) {
                        html += " style=\\\"display:block; background-color:#e2f0d9; padding:10px 2px 10px 2px;\\\"";
                }
                else
                {
                    html += " style=\\\"display:none; background-color:#e2f0d9; padding:10px 2px 10px 2px;\\\"";
                }
            }
            else {
                if(!MainActivity.hideAnswer.equals("true")) {
                        html += " style=\\\"display:block; background-color:#ffffff; padding:10px 2px 10px 2px;\\\"";
                }
                else
                {
                    html += " style=\\\"display:none; background-color:#ffffff; padding:10px 2px 10px 2px;\\\"";
                }
            }
            html+=">";
            if(!singleQuestionItem.getAnswerTxt().equals("") && !singleQuestionItem.getAnswerTxt().equalsIgnoreCase("null") && !singleQuestionItem.getAnswerTxt().equals("<font color='#1d6fb8'></font>"))
            {
                html += doubleEscapeTeX(singleQuestionItem.getAnswerTxt());
            }
            // The image wrapper div is written even when there is no image, leaving an empty
            // padded div.
            html += "<div style=\\\"padding:1.5px;\\\">" + showAnswerImageIfExists("ansImg_" + i, singleQuestionItem.getAnswerImg()) + "</div>";
            if(!singleQuestionItem.getExplanationTxt().equals("") && !singleQuestionItem.getExplanationTxt().equalsIgnoreCase("null") && !singleQuestionItem.getExplanationTxt().equals("<font color='#1d6fb8'></font>"))
            {
                html+="<br>" + doubleEscapeTeX(singleQuestionItem.getExplanationTxt());
            }
            html+="<div style=\\\"padding:1.5px;\\\">"+ showAnswerImageIfExists("expImg_"+i, singleQuestionItem.getExplanationImg())+"</div>";
            html+="</div>";
            html+="<hr style=\\\"padding:0px; margin:0px; width:100%;\\\">";
            html+="<br>";
            System.out.println("hid or show? -> "+MainActivity.hideAnswer);
        }
        html+="</body></html>";

        Log.e("theone html", html);
        return html;
    }
    private String showAnswerImageIfExists(String imgId, String image){
        String img="";
        Log.e("theone image", "imageId-->" + imgId + "\nPath:" + image);
        // Empty, null or "null" (any case) image values produce an empty string, so no element is
        // added.
        if(!TextUtils.isEmpty(image) && !image.equalsIgnoreCase("null")) {
            // Keeps only the last 14 characters as the file name, or the whole string when it is
            // shorter. For example, "images/abcdefghij.png" becomes "abcdefghij.png", and "x.png"
            // stays as it is.
            String imgFileName = image.substring(Math.max(image.length() - 14, 0));
            String base = Global.getFileDirectory().getAbsolutePath();
            String imagePath = "file://" + base + "/" + imgFileName;
            // The id on the wrapper div is what the click-binding scripts look up. The image fills
            // the page width.
            img = "<div class= \\'imageclass\\' id=\\'"+imgId+"\\'><img width=\\\"100%\\\" src=\\\"" + imagePath+ "\\\"/></div>";
        }
        return img;
    }
    private void reloadContent()
    {
        System.out.println("currentQuestion - > "+currentQuestion);
        System.out.println("mItems - >"+mItems.size());
        chapterName.setText(mItems.get(currentQuestion-1).getChapterName());
        subChapterName.setText(mItems.get(currentQuestion-1).getSubChapterName());
        // Callers change currentQuestion first. Passing keepHideAnswer false resets hidden answers
        // to the mode's setting whenever the user moves to another question.
        initializeWebView(webViewSingle);
        setWebViewContent(webViewSingle, mItems.get(currentQuestion-1),false);
    }
    public void imageClickListener(String image){
        System.out.println("choiceOneImg IMG CLICKED");
        final Dialog settingsDialog = new Dialog(getActivity(), R.style.BottomOptionsDialogTheme);
        // requestFeature must be called before setContentView, so the title bar is removed ahead
        // of inflating the layout.
        settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.image_dialog, null));
        settingsDialog.show();
        ImageView iv = (ImageView) settingsDialog.findViewById(R.id.expandedimg);
        ImageButton closeBtn=(ImageButton) settingsDialog.findViewById(R.id.closebtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsDialog.dismiss();
            }
        });
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Uses the same last-14-characters rule as showAnswerImageIfExists, so the dialog opens
        // the same file the page displayed.
        String imgFileName = image.substring(Math.max(image.length() - 14, 0));
        File imgFile = new  File(Global.getFileDirectory().getAbsolutePath()+"/"+imgFileName);
        Log.e("theone photo preview", "Image Path: " + imgFile.getPath());
        iv.setImageBitmap(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the width and height without allocating pixels. If the file
        // cannot be decoded, both are -1, the ratio is 1.0, and the else branch runs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(imgFile.getPath()).getAbsolutePath(), options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        System.out.println("Width : " + imageWidth);
        System.out.println("Height : " + imageHeight);
        float ratioOriginal=0f;
        // For example, a 1600×900 image gives about 1.78 and takes the wider-than-tall branch. A
        // 900×1600 image gives about 0.56 and takes the other branch.
        ratioOriginal = (float)imageWidth / imageHeight;
        System.out.println("ratioOriginal : "+ratioOriginal);
        // In both branches the view gets the full screen width and the screen height minus 300 px;
        // newWidth and newHeight are only logged. A square image (ratio exactly 1) takes the second
        // branch.
        if(ratioOriginal>1) {
            System.out.println("width is bigger!");
            final int newWidth = outMetrics.widthPixels;
            final int newHeight = Math.round(newWidth / ratioOriginal);
            System.out.println("newWidth : " + newWidth);
            System.out.println("newHeight : " + newHeight);

            iv.getLayoutParams().width = newWidth;
            // On a 1080×1920 screen the view becomes 1080 wide by 1620 tall.
            iv.getLayoutParams().height = outMetrics.heightPixels - 300;
            iv.setImageBitmap(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));

            PhotoViewAttacher mAttacher;
            // PhotoViewAttacher adds pinch zoom and panning to the ImageView. A single tap on it
            // dismisses the dialog.
            mAttacher = new PhotoViewAttacher(iv);

            System.out.println("newWidth of iv: " + iv.getWidth());
            System.out.println("newHeight of iv : " + iv.getHeight());

            mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                @Override
                public void onViewTap(View view, float x, float y) {
                    System.out.println("imggg tapped");
                    settingsDialog.dismiss();
                }
            });

        }else
        {
            System.out.println("height is bigger!");
            final int newHeight = outMetrics.heightPixels;
            final int newWidth = Math.round( newHeight*ratioOriginal );
            System.out.println("newWidth : " + newWidth);
            System.out.println("newHeight : " + newHeight);
            iv.getLayoutParams().height = outMetrics.heightPixels-300;
            iv.getLayoutParams().width = outMetrics.widthPixels;
            iv.setImageBitmap(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));

            PhotoViewAttacher mAttacher;
            mAttacher = new PhotoViewAttacher(iv);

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
    private void setImageClickListener(){
        // Each script binds an onclick only when its element exists. The null check makes ids that
        // are absent from the page a no-op.
        webViewSingle.loadUrl("javascript:(function(){" +
                "var imgQues = document.getElementById('clarify_img');" +
                "if(imgQues != null){" +
                "   imgQues.onclick = function(){Android.clickImage('clarify_img');}" +
                "}" +
                "})()");
        ArrayList<StructuredSubjectiveQuestionListItem_note> allList = mItems.get(currentQuestion-1).getQuestionlist();
        // Runs once per sub-question index, binding every image id variant built with that index.
        for (int i=0; i<allList.size(); i++){
            System.out.println("imggg tappedansImg_"+i);
            System.out.println("imggg tappedqueImage_"+i);
            webViewSingle.loadUrl("javascript:(function(){" +
                    "var imgQues = document.getElementById('ansImg_"+i+"');" +
                    "if(imgQues != null){" +
                    "   imgQues.onclick = function(){Android.clickImage('ansImg_"+i+"');}" +
                    "}" +
                    "})()");
            webViewSingle.loadUrl("javascript:(function(){" +
                    "var imgQues = document.getElementById('queImage_"+i+"');" +
                    "if(imgQues != null){" +
                    "   imgQues.onclick = function(){Android.clickImage('queImage_"+i+"');}" +
                    "}" +
                    "})()");
            webViewSingle.loadUrl("javascript:(function(){" +
                    "var imgQues = document.getElementById('queImg_"+i+"');" +
                    "if(imgQues != null){" +
                    "   imgQues.onclick = function(){Android.clickImage('queImg_"+i+"');}" +
                    "}" +
                    "})()");
            webViewSingle.loadUrl("javascript:(function(){" +
                    "var imgQues = document.getElementById('expImg_"+i+"');" +
                    "if(imgQues != null){" +
                    "   imgQues.onclick = function(){Android.clickImage('expImg_"+i+"');}" +
                    "}" +
                    "})()");
        }
    }
    private void implementSeekBar()
    {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The initial 100 is overwritten by the first reported change and is never read before
            // that.
            int progress=100;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {

                progress=progresValue;
                System.out.println("THE PROGRESS IS -- >> "+progress);
                artmisProgress=progress;
                // Progress 0 does not set a zero font. It takes the WebView's current default font
                // size instead.
                if(progress<1)
                {
                    MainActivity.textZoomPosition = webViewSingle.getSettings().getDefaultFontSize();
                    boolean isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
                    if (isTablet == true) {
                        initializeWebView(webViewSingle);
                    }
                }
                else
                {
                    // Progress maps to a font size by integer division by 4, capped at 72. For
                    // example, 100 gives 25, and 300 gives 75, capped to 72.
                    MainActivity.textZoomPosition=progress/4;
                    if(MainActivity.textZoomPosition >72)
                    {
                        MainActivity.textZoomPosition=72;
                    }
                    webViewSingle.getSettings().setDefaultFontSize(MainActivity.textZoomPosition);
                    boolean isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
                    // Tablets reload the shell page, and the client from the last
                    // setWebViewContent re-injects the question. Because the reload sets progress
                    // back to textZoomPosition*4, the bar snaps to a multiple of 4; for example,
                    // 101 becomes 100.
                    if (isTablet == true) {
                        initializeWebView(webViewSingle);
                    }

                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar){
            }});
    }
    private void implementZoomButton(){
        // The zoom button is shared from MainActivity, so each new view replaces its click
        // listener. zoomBtnFlag is reset in onCreateView to match the plain icon set here.
        zoomBtn=MainActivity.zoomBtn;
        MainActivity.zoomBtn.setImageResource(R.drawable.icon_zoom);
        zoomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(zoomBtnFlag==0)
                {
                    zoomBtnFlag=1;
                    seekerBarRL.setVisibility(View.VISIBLE);
                    MainActivity.zoomBtn.setImageResource(R.drawable.icon_zoom_active);
                }
                else{
                    zoomBtnFlag=0;
                    seekerBarRL.setVisibility(View.GONE);
                    MainActivity.zoomBtn.setImageResource(R.drawable.icon_zoom);
                }
            }
        });
    }
    private void implementBookmarkButton(){
        bookmarkBtn=MainActivity.bookmarkBtn;
        bookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println(" BOOKMARK CLICKED! :: "+ mItems.get(currentQuestion-1).getBookMarked());
                // An item that is already bookmarked is left as it is. A tap neither writes to the
                // database nor removes the bookmark.
                if(mItems.get(currentQuestion-1).getBookMarked()==true){
                    System.out.println(" ALREADY BOOKNMARKED!!!");
                }
                else
                {
                    System.out.println(" SETTING BOOKNMARK!!!");
                    MainActivity.bookmarkBtn.setImageResource(R.drawable.icon_bookmark_active);
                    BookmarkItem bookmark = new BookmarkItem();
                    // DateFormat gives the day number, the full month name and the year, followed
                    // by a trailing space.
                    CharSequence s  = DateFormat.format("d MMMM yyyy ", new Date().getTime());
                    bookmark.setDate(s.toString());
                    bookmark.setQuestion_type("note");
                    bookmark.setQuestion_id(mItems.get(currentQuestion - 1).getId());
                    // Stores a note-type bookmark for the current item's id through the shared
                    // DatabaseHelper instance.
                    DatabaseHelper dbh = DatabaseHelper.getInstance(getActivity());
                    dbh.addBookMark(bookmark);
                    // The flag is written to noteList at the same index as in mItems. This relies
                    // on mItems having been filled from noteList in the same order.
                    MainActivity.noteList.get(currentQuestion-1).setBookMarked(true);
                    mItems.get(currentQuestion-1).setBookMarked(true);
                }
            }
        });
    }

    private void setupToolbar() {
        MainActivity.backBtn.setVisibility(View.VISIBLE);
        MainActivity mainActivity = (MainActivity) getActivity();
        // Turns off the drawer hamburger so that only the back button shows, and syncState applies
        // the change.
        mainActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        mainActivity.mDrawerToggle.syncState();
        // Only study, test and quiz set a title. Any other mode, including bookmark, keeps
        // whatever title was already shown.
        if(MainActivity.mode.equals("study")){
            MainActivity.title.setText("Study Mode");
        }
        else if(MainActivity.mode.equals("test"))
        {
            MainActivity.title.setText("Test Mode");
        }
        else if(MainActivity.mode.equals("quiz"))
        {
            MainActivity.title.setText("Quiz Mode");
        }
        MainActivity.toolbar.setVisibility(View.VISIBLE);
        MainActivity.toolbar2.setVisibility(View.GONE);
        MainActivity.searchMode=false;
        MainActivity.sortBtn.setVisibility(View.GONE);
        MainActivity.searchBtn.setVisibility(View.GONE);
        MainActivity.feedbackBtn.setVisibility(View.GONE);
        MainActivity.bookmarkBtn.setVisibility(View.VISIBLE);
        MainActivity.zoomBtn.setVisibility(View.VISIBLE);
        MainActivity.helpBtn.setVisibility(View.GONE);
        if(MainActivity.mode.equals("bookmark"))
        {
            MainActivity.backBtn.setVisibility(View.VISIBLE);
            // In bookmark mode the current item is already bookmarked, so the bookmark button is
            // hidden.
            MainActivity.bookmarkBtn.setVisibility(View.GONE);

        }

    }

    private class WebAppInterface{
        WebAppInterface(Context c) {
        }
        @JavascriptInterface
        public void log(String logData) {
            Log.e("theone wv js log", "Error:"+logData);
        }
        @JavascriptInterface
        public void clickImage(String id) {
            // Opening a dialog and reading views must happen on the UI thread, so the click is
            // re-posted there.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Log.e("theone img click id", "ID :"+id);
                    if(id.equalsIgnoreCase("clarify_img")){
                        imageClickListener( mItems.get(currentQuestion - 1).getClarificationImg());
                    }else if(id.startsWith("queImg_")){
                        // "queImg_" is 7 characters, so substring(7) leaves the index. For
                        // example, "queImg_2" gives 2, which selects getQuestionlist().get(2).
                        String qId = id.substring(7);
                        Log.e("qId", ""+qId);
                        if(TextUtils.isDigitsOnly(qId)) {
                            String imgName = mItems.get(currentQuestion - 1).getQuestionlist().get(Integer.parseInt(qId)).getQuestionImg();
                            Log.e("qImg name", imgName);
                            imageClickListener(imgName);
                        }
                    }else if(id.startsWith("ansImg_")){
                        // "ansImg_" has the same 7-character length, so the same cut yields the
                        // answer's sub-question index.
                        String aId = id.substring(7);
                        Log.e("aId", ""+aId);
                        if(TextUtils.isDigitsOnly(aId)){
                            Log.e("aImg name", "here the fuck r u");
                            String imgName = mItems.get(currentQuestion - 1).getQuestionlist().get(Integer.parseInt(aId)).getAnswerImg();
                            Log.e("aImg name", imgName);
                            imageClickListener(imgName);
                        }
                    }
                    else if(id.startsWith("expImg_")){
                        // "expImg_" is also 7 characters long. Ids matching none of the handled
                        // forms are ignored.
                        String aId = id.substring(7);
                        Log.e("aId", ""+aId);
                        if(TextUtils.isDigitsOnly(aId)){
                            Log.e("aImg name", "here the fuck r u");
                            String imgName = mItems.get(currentQuestion - 1).getQuestionlist().get(Integer.parseInt(aId)).getExplanationImg();
                            Log.e("aImg name", imgName);
                            imageClickListener(imgName);
                        }
                    }
                }
            });
        }
    }
    private void checkMode()
    {
        // Only the exact value "false" hides the button, because answers are already shown. Any
        // other value shows it, so the user can reveal answers.
        if(MainActivity.hideAnswerBACKUP.equals("false")) {
            showAnswerBtn.setVisibility(View.INVISIBLE);
        }
        else
        {
            showAnswerBtn.setVisibility(View.VISIBLE);
        }
        // Bookmark mode shows a single item: navigation and the FAB are hidden, and the
        // show-answer button is always available.
        if(MainActivity.mode.equals("bookmark")) {
            FAB.setVisibility(View.GONE);
            showAnswerBtn.setVisibility(View.VISIBLE);
            nextQuestionButton.setVisibility(View.INVISIBLE);
            prevQuestionButton.setVisibility(View.INVISIBLE);
        }
    }
    private void showAnswer() {
        // hideAnswer ends equal to hideAnswerBACKUP. The reveal happens only in the loaded page,
        // so the next rebuild hides answers again according to the mode.
        MainActivity.hideAnswer="false";
        MainActivity.hideAnswer= MainActivity.hideAnswerBACKUP;
        showAnswerJS();
    }
    private void showAnswerJS()
    {
        System.out.println( "here Artmis333");
        // Sets display to block on every element with class ans_view, revealing all sub-question
        // answers of the current item at once.
        webViewSingle.loadUrl("javascript:(function(){" +
                "var imgQues = document.getElementsByClassName('ans_view');" +
                "for(var i = 0; i<imgQues.length;i++){" +
                "imgQues[i].style.display='block';" +
                "}" +
                "})()");
    }
    private void implementNextPrevButton()
    {
        prevQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("PREV BUTTON PRESSED");
                // On the first question the tap does nothing. Otherwise the label is set before
                // the decrement, so moving from 3/10 shows "2/10".
                if(currentQuestion!=1) {
                    String cr2=String.valueOf(currentQuestion-1);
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
                // Stops at the last item. For example, from 9/10 the tap shows "10/10", and a
                // further tap at 10/10 does nothing.
                if(currentQuestion!= totalItemCount) {
                    String cr2=String.valueOf(currentQuestion+1);
                    remainingQuestionCount.setText(cr2 + "/" + totalItemCount);
                    currentQuestion = currentQuestion + 1;
                    reloadContent();
                    checkForBookmark();
                }
            }
        });
    }
    private void checkForBookmark()
    {
        // Keeps the shared bookmark icon in step with the current item, and is called after every
        // navigation and on first display.
        if(mItems.get(currentQuestion-1).getBookMarked()==true)
        {
            MainActivity.bookmarkBtn.setImageResource(R.drawable.icon_bookmark_active);
        }
        else
        {
            MainActivity.bookmarkBtn.setImageResource(R.drawable.icon_bookmark);
        }
    }
    /**
     * Prepares text for the single-quoted JavaScript literal used in onPageFinished: a backslash
     * is put before each ', each \ is doubled, and newlines and carriage returns are dropped because
     * a raw line break would end the literal. Example: a'b\c becomes a\'b\\c.
     */
    private String doubleEscapeTeX(String s){
        String t = "";
        // An apostrophe gets its backslash before the character, and a backslash gets its extra
        // backslash after it, giving \' and \\ in the output.
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\'') {
                t = t+ "\\";
            }
            // Both characters of a CRLF are dropped with no space added. For example, "a\r\nb"
            // becomes "ab".
            if (s.charAt(i) != '\n' && s.charAt(i) != '\r') {
                t= t+ s.charAt(i);
            }
            if (s.charAt(i) == '\\') {
                t= t+ "\\";
            }
        }
        return t;
    }

}
