/*
 * Shows one structured subjective question at a time in a WebView, taking its items from
 * MainActivity.structuredQuestionList and stepping through them with a 1-based currentQuestion
 * index. On each question change, initializeWebView loads a shell page holding MathJax and an
 * empty 'math' span. The client installed by setWebViewContent waits for that page to finish, then
 * injects HTML from getFullWebViewContent, queues MathJax typesetting and wires image clicks back
 * to Java through the 'Android' interface. Answer blocks are shown or hidden according to the
 * shared MainActivity.hideAnswer string, and script can reveal them later. The fragment also
 * drives MainActivity's shared zoom and bookmark toolbar buttons.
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
import com.project.tiseno.oasisdomain.items.StructuredSubjectiveQuestionItem;
import com.project.tiseno.oasisdomain.items.StructuredSubjectiveQuestionListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Reads and writes many static fields of MainActivity (mode, hideAnswer, hideAnswerBACKUP,
 * textZoomPosition and the toolbar widgets), so how it behaves depends on what the activity set
 * before this fragment was shown.
 */
public class StructuredSubjectiveQuestionFragment extends Fragment {

    View _rootView;
    /**
     * Filled in onCreateView from MainActivity.structuredQuestionList; every lookup uses index
     * currentQuestion - 1, so the list must hold at least one item before the view is built.
     */
    public ArrayList<StructuredSubjectiveQuestionItem> mItems = new ArrayList<>();
    WebView webViewSingle;
    /**
     * Set from mItems.size() in onCreateView; it is the upper bound the next button checks and the
     * denominator of the "n/total" counter.
     */
    int totalItemCount = 0;
    TextView remainingQuestionCount;
    public TextView showAnswerBtn;
    ImageButton bookmarkBtn, prevQuestionButton, nextQuestionButton;
    TextView chapterName, subChapterName;
    FloatingActionButton FAB;
    ImageButton zoomBtn;
    SeekBar seekBar;
    int activityPaddingPx;
    RelativeLayout seekerBarRL;
    int zoomBtnFlag = 0;
    /**
     * 1-based position in mItems. For example, the value 3 selects mItems.get(2), and the counter
     * shows "3/total".
     */
    public int currentQuestion = 1;
    /**
     * Holds the last value reported by the seek bar; nothing in this class reads it back.
     */
    int artmisProgress;
    /**
     * Shown alone as the counter text in bookmark mode, instead of "current/total".
     */
    public int bookmarkQuestionNumber = 0;
    boolean hasImage;
    /**
     * The WebView's own default font size, read before initializeWebView overrides it, so the seek
     * bar can reset zoom to it at position 0.
     */
    int defFontSize;

    public static StructuredSubjectiveQuestionFragment newInstance(String param1, String param2) {
        StructuredSubjectiveQuestionFragment fragment =
                new StructuredSubjectiveQuestionFragment();

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts 2 dp to whole pixels for this screen's density; for example, a density of 3.0
        // gives 6 px.
        activityPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getActivity().getResources().getDisplayMetrics());
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // In bookmark mode the shared hideAnswer flag is set to the string "true" before the page
        // is built.
        if(MainActivity.mode.equals("bookmark")){
            MainActivity.hideAnswer="true";
        }

        //check if this is tablet or not
        boolean isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);

        //after you have zoomed in/out, when you go back to main interface, the zoom interface will still remain there. So, we gotta make it disappear again
        zoomBtnFlag=0;

        MainActivity.testInProgress = true;
        MainActivity.currentFragment = "StructuredSubjectiveQuestionFragment";

        _rootView = inflater.inflate(R.layout.fragment_question_answer_study_structured, container, false);

        // addAll appends to the existing list rather than replacing it, and it copies item
        // references, so mItems and the activity's list point at the same item objects.
        mItems.addAll(MainActivity.structuredQuestionList);

        setupToolbar();

        FAB = (FloatingActionButton) _rootView.findViewById(R.id.fab);
        FAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Restores the answer visibility chosen for the mode before leaving, undoing any
                // temporary change made while viewing this question.
                MainActivity.hideAnswer = MainActivity.hideAnswerBACKUP;

                MainActivity mainActivity = (MainActivity) getActivity();

                TestNavigatorQuestionFragment fragment = new TestNavigatorQuestionFragment();

                FragmentManager fragmentManager = mainActivity.getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.replace(R.id.fragmentContainer, fragment, "TestNavigatorQuestionFragment");
                fragmentTransaction.commit();
                // commit only schedules the transaction on the main thread, so this assignment
                // still happens before the navigator fragment is created from it.
                fragment.zoomPosition = MainActivity.textZoomPosition;

            }
        });

        chapterName = (TextView) _rootView.findViewById(R.id.chaptername);
        subChapterName = (TextView) _rootView.findViewById(R.id.subchaptername);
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

        webViewSingle = (WebView) _rootView.findViewById(R.id.webview_single);

        implementNextPrevButton();
        implementBookmarkButton();
        // Set after the button listeners are attached; this still works because the listeners read
        // the field only when clicked.
        totalItemCount = mItems.size();

        if(MainActivity.mode.equals("bookmark")){
            remainingQuestionCount.setText(bookmarkQuestionNumber + "");
        } else {
            remainingQuestionCount.setText(currentQuestion + "/" + totalItemCount);
        }

        // Throws if mItems is empty, because currentQuestion starts at 1 and so this reads index
        // 0.
        chapterName.setText(mItems.get(currentQuestion - 1).getChapterName());
        subChapterName.setText(mItems.get(currentQuestion - 1).getSubChapterName());

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        seekBar = (SeekBar) _rootView.findViewById(R.id.seekBar1);
        seekerBarRL = (RelativeLayout) _rootView.findViewById(R.id.seekBarRL);
        seekerBarRL.setVisibility(View.GONE);

        // Must be read before initializeWebView, which replaces the default font size with
        // MainActivity.textZoomPosition.
        defFontSize = webViewSingle.getSettings().getDefaultFontSize();

        // A textZoomPosition of -1 means no zoom has been chosen yet, so it takes the WebView's
        // default before initializeWebView applies it.
        if (MainActivity.textZoomPosition == -1) {
            MainActivity.textZoomPosition = defFontSize;
        }

        // initializeWebView must run before setWebViewContent: the first starts loading the shell
        // page, and the second installs the client whose onPageFinished fills that page once
        // loading completes.
        initializeWebView(webViewSingle);
        setWebViewContent(webViewSingle, mItems.get(currentQuestion - 1), false);
        implementZoomButton();
        implementSeekBar();

        checkMode();
        checkForBookmark();

        return _rootView;
    }


    /*
    INITIALIZE WEB VIEW
     */
    public void initializeWebView(WebView webView) {

        webView.clearHistory();

// NOTE: clears RAM cache, if you pass true, it will also clear the disk cache.
        webView.clearCache(true);

        webView.freeMemory();

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // The scroll view may be absent from a given layout, so it is null-checked before
        // scrolling back to the top.
        ScrollView MyscrolViwe = (ScrollView) _rootView.findViewById(R.id.myScrollView);

        if (MyscrolViwe != null) {
            MyscrolViwe.fullScroll(ScrollView.FOCUS_UP);
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Applies the shared zoom value as the base font size of the page that is about to load.
        webSettings.setDefaultFontSize(MainActivity.textZoomPosition);
        // Registers the object that the injected onclick handlers call as Android.clickImage(id);
        // calling it again on reload adds the same name again.
        webView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.e("consolMessage",consoleMessage.message()+"");
                return super.onConsoleMessage(consoleMessage);
            }

            public void onProgressChanged(WebView view, int progress) {

                Log.e("onPgChanged",progress+"");


            }


            public void onReceivedTouchIconUrl(WebView view, String url,
                                               boolean precomposed) {
                super.onReceivedTouchIconUrl(view, url, precomposed);
            }

            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }


        });


        // onPageFinished checks for this same base URL string, so only this shell page's load
        // triggers content injection, and javascript: URLs loaded later do not. The shell contains
        // the MathJax configuration, the MathJax script from the app's assets and the empty 'math'
        // target span.
        webView.loadDataWithBaseURL("http://bar/", "<script type='text/x-mathjax-config'>MathJax.Hub.Config({ messageStyle: 'none', showMathMenu: false, jax: ['input/MathML','output/HTML-CSS'], extensions: ['mml2jax.js'], TeX: { extensions: ['noErrors.js','noUndefined.js'] }, 'SVG' : { blacker: 30, styles: { path: { 'shape-rendering': 'crispEdges' } } } });</script>" +
                "<script type='text/javascript' src='file:///android_asset/MathJaxbackup/MathJax.js?config=default'></script>" +
                "<span id='math'></span>", "text/html", "utf-8", "");

    }


    /*
    LOAD CONTENTS INTO WEB VIEW
     */
    private void setWebViewContent(final WebView webView, final StructuredSubjectiveQuestionItem singleQuestionItem, final boolean keepHideAnswer) {
        if (keepHideAnswer == false) {
            MainActivity.hideAnswer = MainActivity.hideAnswerBACKUP;
        }

        // Replacing the client here, after initializeWebView started loading, still works because
        // loading is asynchronous, so the new client receives the finish event.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                //WV is completely loaded right here!
                if (url.startsWith("http://bar/")) {
                    // evaluateJavascript exists from API 19 (KitKat). Older versions run the same
                    // assignment by loading a javascript: URL with null extra headers.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        System.out.println("this is kitkat or above! ");
                        // The HTML is placed inside a single-quoted JavaScript string, which is
                        // why getFullWebViewContent writes escaped quotes and doubleEscapeTeX
                        // escapes the item text.
                        webView.evaluateJavascript("javascript:document.getElementById('math').innerHTML='" + getFullWebViewContent(singleQuestionItem.getQuestionlist()) + "'", null);
                    } else {
                        System.out.println(" this is BELOW KITKAT! ");
                        webView.loadUrl("javascript:document.getElementById('math').innerHTML='" + getFullWebViewContent(singleQuestionItem.getQuestionlist()) + "'", null);
                    }

                    // Queued after the innerHTML assignment so that MathJax typesets the math that
                    // was just injected.
                    webView.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");



                        // Runs after the content is injected, because the handlers look up the
                        // image elements by id and skip any that are not there yet.
                        setImageClickListener();

                }

            }
        });
    }

    /**
     * Builds the page body as one string meant to sit inside a single-quoted JavaScript literal.
     * The clarification text and image come from the current mItems entry, not from the parameter.
     * After a rule, each sub-question in allQuestionList adds its title, text and image, then an
     * ans_view block holding the answer, answer image, explanation and explanation image, so
     * hiding that block hides the explanation too.
     */
    private String getFullWebViewContent(ArrayList<StructuredSubjectiveQuestionListItem> allQuestionList){
        String html = "";

        // The Java literal "\\\"" produces backslash plus double quote, which the JavaScript
        // string reads back as a plain double quote inside the HTML attribute.
        html += "<html><body style=\\\" padding:0px; margin:0px; width:100%; height:100%;\\\">";

            String clarificationText = mItems.get(currentQuestion - 1).getClarificationTxt();
            // A field is treated as empty when it is null, "", the word "null" in any case, or an
            // empty font tag, and in that case it adds no div.
            if(clarificationText != null && !(clarificationText.equals("")) && !(clarificationText.equalsIgnoreCase("null")) && !clarificationText.equals("<font color='#1d6fb8'></font>")){
                html += "<div>" + doubleEscapeTeX(mItems.get(currentQuestion - 1).getClarificationTxt()) + "</div>";
            }

            // Gives the clarification image the fixed id clarify_img, which setImageClickListener
            // and clickImage both match.
            html += showAnswerImageIfExists("clarify_img", mItems.get(currentQuestion - 1).getClarificationImg());

        html += "<br>";
        html += "<hr style=\\\"padding:0px; margin:0px; width:100%;\\\">";
        html += "<br>";


        for(int i = 0; i<allQuestionList.size(); i++){
            StructuredSubjectiveQuestionListItem singleQuestionItem = allQuestionList.get(i);
            String quesTitle = singleQuestionItem.getQuestionTitle();
            String quesText = singleQuestionItem.getQuestionText();

            // Titles and texts pass through doubleEscapeTeX so that their quotes, backslashes and
            // line breaks cannot end the enclosing JavaScript string.
            if(quesTitle!=null && !quesTitle.equals("") && !quesTitle.equalsIgnoreCase("null") && !quesTitle.equals("<font color='#1d6fb8'></font>")){
                html += "<div>" + doubleEscapeTeX(quesTitle) + "</div>";
            }

            if(quesText != null && !singleQuestionItem.getQuestionText().equals("") && !singleQuestionItem.getQuestionText().equalsIgnoreCase("null") && !singleQuestionItem.getQuestionText().equals("<font color='#1d6fb8'></font>")){
                html += "<div>" + doubleEscapeTeX(singleQuestionItem.getQuestionText()) + "</div>";
            }

            // Image ids carry the loop index, so with i = 2 the id queImg_2 leads clickImage back
            // to getQuestionlist().get(2).
            html += showAnswerImageIfExists("queImg_" + i, singleQuestionItem.getQuestionImg());

            html += "<br>";


            // Each answer block gets the class ans_view, which showAnswerJS uses to reveal every
            // answer at once. Its id ends with the sub-question index.
            html += "<div id=\\'ansView_" + i + "\\' class=\\'ans_view\\'";
            // Answer blocks with answer text get a tinted background and those without get a white
            // one; either way the block is display:block unless hideAnswer is the string "true".
            if(!(singleQuestionItem.getAnswerTxt().equals("")) && !(singleQuestionItem.getAnswerTxt().equalsIgnoreCase("null")) && !singleQuestionItem.getAnswerTxt().equals("<font color='#1d6fb8'></font>")){
                if(!MainActivity.hideAnswer.equals("true")){
                    html+= " style=\\\"display:block; background-color:#e2f0d9; padding:10px 2px 10px 2px;\\\"";
                } else {
                    html +=" style=\\\"display:none; background-color:#e2f0d9; padding:10px 2px 10px 2px;\\\"";
                }
            } else {
                if(!MainActivity.hideAnswer.equals("true")){
                    html+= " style=\\\"display:block; background-color:#ffffff; padding:10px 2px 10px 2px;\\\"";
                } else {
                    html +=" style=\\\"display:none; background-color:#ffffff; padding:10px 2px 10px 2px;\\\"";
                }
            }
            html += ">";

            // The answer text uses the same emptiness test as the style choice above, so a tinted
            // block always holds answer text.
            if(!(singleQuestionItem.getAnswerTxt().equals("")) && !(singleQuestionItem.getAnswerTxt().equalsIgnoreCase("null")) && !singleQuestionItem.getAnswerTxt().equals("<font color='#1d6fb8'></font>")){
                html += doubleEscapeTeX (singleQuestionItem.getAnswerTxt());
            }

            // Both image slots get a padded wrapper div even when showAnswerImageIfExists returns
            // an empty string.
            html += "<div style=\\\"padding:1.5px;\\\">" + showAnswerImageIfExists("ansImg_" + i, singleQuestionItem.getAnswerImg()) + "</div>";

            if(!(singleQuestionItem.getExplanationTxt().equals("")) && !(singleQuestionItem.getExplanationTxt().equalsIgnoreCase("null"))&& !singleQuestionItem.getExplanationTxt().equals("<font color='#1d6fb8'></font>") ){
                html += "<br>" + doubleEscapeTeX (singleQuestionItem.getExplanationTxt());
            }

            html += "<div style=\\\"padding:1.5px;\\\">" + showAnswerImageIfExists("expImg_" + i, singleQuestionItem.getExplanationImg()) + "</div>";

            html += "</div>";


            html += "<hr style=\\\"padding:0px; margin:0px; width:100%;\\\">";
            html += "<br>";
            System.out.println("hid or show? -> " + MainActivity.hideAnswer);
        }

        html += "</body></html>";

        return html;
    }

    /**
     * Returns a div with the given id that wraps a full-width img, or an empty string when image
     * is empty or the word "null". The file name is the last 14 characters of the stored path,
     * resolved against Global.getFileDirectory(). For example, "/data/pics/ab12345678.png" becomes
     * "ab12345678.png", and a shorter value is used whole because of Math.max.
     */
    private String showAnswerImageIfExists(String imgId, String image){

        Log.e("theone image","imageId-->"+imgId+"\nPath:getClarificationImg"+image);
        String ht = "";
        if(!TextUtils.isEmpty(image) && !image.equalsIgnoreCase("null")){
            String imgFileName = image.substring(Math.max(image.length() - 14, 0));
            String base = Global.getFileDirectory().getAbsolutePath();
            String imagePath = "file://" + base + "/" + imgFileName;
            // Set to true whenever any image is emitted and never set back to false here.
            hasImage =true;
            // The id sits on the wrapping div rather than on the img, so a click handler attached
            // by id responds to taps anywhere in that div.
            ht += "<div class= \\'imageclass\\' id=\\'" + imgId + "\\'><img width=\\\"100%\\\" src=\\\"" + imagePath + "\\\"/></div>";
        }
        return ht;
    }

    /*
        RELOAD CONTENT INTO INTERFACE
         */
    private void reloadContent() {
        System.out.println("currentQuestion - > " + currentQuestion);
        System.out.println("mItems - >" + mItems.size());
        chapterName.setText(mItems.get(currentQuestion-1).getChapterName());
        subChapterName.setText(mItems.get(currentQuestion-1).getSubChapterName());

        initializeWebView(webViewSingle);
        setWebViewContent(webViewSingle, mItems.get(currentQuestion - 1), false);
    }




    /*
    CLICK LISTENER
     */
    public void imageClickListener(String image) {
        System.out.println("choiceOneImg IMG CLICKED");


        final Dialog settingsDialog = new Dialog(getActivity(), R.style.BottomOptionsDialogTheme);
        // requestFeature has to run before setContentView, because window features cannot be
        // changed once content has been added.
        settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.image_dialog, null));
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
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);


        String imgFileName = image.substring(Math.max(image.length() - 14, 0));
        File imgFile = new File(Global.getFileDirectory().getAbsolutePath() + "/" + imgFileName);
        Log.e("theone photo preview","Image Path: "+imgFile.getPath());
        iv.setImageBitmap(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
        int imageHeight;
        int imageWidth;
        //image preview

        //check original dimension of image
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight, so the size is read without loading the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(imgFile.getPath()).getAbsolutePath(), options);
        imageHeight = options.outHeight;
        imageWidth = options.outWidth;
        System.out.println("Width : " + imageWidth);
        System.out.println("Height : " + imageHeight);

        // The width-to-height ratio picks the layout. For a 2000×1000 image on a screen 1080
        // pixels wide, the ratio is 2, so newWidth is 1080 and newHeight 540. A ratio of 1 or
        // less, as for a square image, takes the second branch.
        float ratioOriginal = (float) imageWidth / imageHeight;
        System.out.println("ratioOriginal : " + ratioOriginal);
        int newWidth, newHeight;
        if (ratioOriginal > 1) {
            System.out.println("width is bigger!");
            //set width
            newWidth = outMetrics.widthPixels;
            newHeight = Math.round(newWidth / ratioOriginal);
            System.out.println("newWidth : " + newWidth);
            System.out.println("newHeight : " + newHeight);

            // Whichever branch runs, the view ends up with the screen width or the computed width
            // and a height of 300 px less than the screen, and the image is set again before
            // PhotoViewAttacher wraps the view.
            iv.getLayoutParams().width = newWidth;
            iv.getLayoutParams().height = outMetrics.heightPixels-300;
            iv.setImageBitmap(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));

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
            //set height
            newHeight = outMetrics.heightPixels;
            newWidth = Math.round(newHeight * ratioOriginal);
            System.out.println("newWidth : " + newWidth);
            System.out.println("newHeight : " + newHeight);

            iv.getLayoutParams().height = outMetrics.heightPixels-300;
            iv.getLayoutParams().width = outMetrics.widthPixels;
            iv.setImageBitmap(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));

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


    /**
     * Bridge object exposed to page script under the name "Android". Its methods are called from
     * script handlers injected by setImageClickListener.
     */
    private class WebAppInterface {

        WebAppInterface(Context c) {
        }

        @JavascriptInterface
        public void log(String logData) {
            Log.e("theone wv js log","Error:"+logData);
        }

        @JavascriptInterface
        public void clickImage(String id){
            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    Log.e("theone img click id","ID :"+id);

                    // The clarification image has no index, so it is matched by its whole id and
                    // read from the current item directly.
                    if(id.equalsIgnoreCase("clarify_img")){
                        imageClickListener(mItems.get(currentQuestion-1).getClarificationImg());
                    }else if(id.startsWith("queImg_")){
                        String qId=id.substring(7);

                        Log.e("qId",""+qId);
                        // Only all-digit suffixes are parsed, so an id with any other characters
                        // after the prefix is ignored.
                        if(TextUtils.isDigitsOnly(qId)) {
                            String imgName = mItems.get(currentQuestion - 1).getQuestionlist().get(Integer.parseInt(qId)).getQuestionImg();
                            Log.e("qImg name", imgName);
                            imageClickListener(imgName);
                        }
                    } else if(id.startsWith("ansImg_")){
                        String aId=id.substring(7);
                        Log.e("aId",""+aId);
                        if (TextUtils.isDigitsOnly(aId)) {
                            Log.e("aImg name", "here the fuck r u");

                            String imgName = mItems.get(currentQuestion - 1).getQuestionlist().get(Integer.parseInt(aId)).getAnswerImg();
                            Log.e("aImg name", imgName);
                            imageClickListener(imgName);
                        }
                    }else if(id.startsWith("expImg_")){
                        String aId=id.substring(7);
                        Log.e("aId",""+aId);
                        if (TextUtils.isDigitsOnly(aId)) {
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

    /**
     * Attaches onclick handlers that call Android.clickImage with the element's own id. Each
     * snippet looks the element up and does nothing when it is missing, so questions without some
     * images are handled without errors. It must run after the content is injected into the 'math'
     * span.
     */
    private void setImageClickListener(){
        //for test Clarification
        webViewSingle.loadUrl("javascript:(function(){"+
                "var imgQues = document.getElementById('clarify_img');"+
                "if(imgQues != null){   imgQues.onclick = function(){Android.clickImage('clarify_img');}}"+
                "" +
                "})()");

        ArrayList<StructuredSubjectiveQuestionListItem> allList=mItems.get(currentQuestion - 1).getQuestionlist();
        // One set of handlers is attached per sub-question index, matching the ids that
        // getFullWebViewContent gives each sub-question's images.
        for(int i=0;i<allList.size();i++) {
            System.out.println("imggg tapped"+"ansImg_"+i);
            System.out.println("imggg tapped"+"queImage_"+i);
            webViewSingle.loadUrl("javascript:(function(){" +
                    "var imgQues = document.getElementById('ansImg_"+i+"');" +
                    "if(imgQues != null){   imgQues.onclick = function(){Android.clickImage('ansImg_"+i+"');}}" +
                    "" +
                    "})()");
            webViewSingle.loadUrl("javascript:(function(){" +
                    "var imgQues = document.getElementById('queImage_"+i+"');" +
                    "if(imgQues != null){   imgQues.onclick = function(){Android.clickImage('queImage_"+i+"');}}" +
                    "" +
                    "})()");
            webViewSingle.loadUrl("javascript:(function(){" +
                    "var imgQues = document.getElementById('queImg_"+i+"');" +
                    "if(imgQues != null){   imgQues.onclick = function(){Android.clickImage('queImg_"+i+"');}}" +
                    "" +
                    "})()");
            webViewSingle.loadUrl("javascript:(function(){" +
                    "var imgQues = document.getElementById('expImg_"+i+"');" +
                    "if(imgQues != null){   imgQues.onclick = function(){Android.clickImage('expImg_"+i+"');}}" +
                    "" +
                    "})()");
        }

    }

    /*
    SEEKER BAR
     */
    private void implementSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 100;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {

                progress = progresValue;
                System.out.println("THE PROGRESS IS -- >> " + progress);
                artmisProgress = progress;

                // Position 0 resets the shared zoom to the WebView's original default font size
                // and sets the initial scale to 1.
                if (progress < 1) {
                    MainActivity.textZoomPosition = defFontSize;
                    webViewSingle.setInitialScale(1);

                    boolean isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);

                    // On tablets the shell page is reloaded, and because the client set by
                    // setWebViewContent stays installed, it refills the page with the same
                    // question at the new size.
                    if (isTablet) {
                        initializeWebView(webViewSingle);
                    }
                } else {
                    // Each font point takes four seek steps, capped at 72. For example, position
                    // 200 gives 50, and position 400 gives 100, which is cut to 72.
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

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    /**
     * Takes over the activity's shared zoom button and replaces any listener set earlier.
     * zoomBtnFlag tracks whether the seek bar panel is open, and each tap flips the flag, the
     * panel visibility and the icon together.
     */
    private void implementZoomButton() {
        zoomBtn = MainActivity.zoomBtn;
        MainActivity.zoomBtn.setImageResource(R.drawable.icon_zoom); //set zoom icon

        zoomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (zoomBtnFlag == 0) {
                    zoomBtnFlag = 1;
                    seekerBarRL.setVisibility(View.VISIBLE);
                    MainActivity.zoomBtn.setImageResource(R.drawable.icon_zoom_active); //set zoom icon
                } else {
                    zoomBtnFlag = 0;
                    seekerBarRL.setVisibility(View.GONE);
                    MainActivity.zoomBtn.setImageResource(R.drawable.icon_zoom); //set zoom icon
                }
            }
        });
    }


    /**
     * Saves a bookmark for the current question through DatabaseHelper on the first tap; later
     * taps on an already bookmarked question only log, so this never removes a bookmark.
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
                    // Stores the day, full month name and year as text, with a trailing space,
                    // rather than as a timestamp.
                    CharSequence s = DateFormat.format("d MMMM yyyy ", new Date().getTime());
                    bookmark.setDate(s.toString());
                    bookmark.setQuestion_type("subjective-structured");
                    // Bookmarks are keyed by the item id together with the type string
                    // "subjective-structured".
                    bookmark.setQuestion_id(mItems.get(currentQuestion - 1).getId());

                    DatabaseHelper dbh = DatabaseHelper.getInstance(getActivity());
                    dbh.addBookMark(bookmark);

                    // The flag is set in the activity's list and in mItems so that
                    // checkForBookmark and other screens see the question as bookmarked without
                    // reloading from the database.
                    MainActivity.structuredQuestionList.get(currentQuestion - 1).setBookMarked(true);
                    mItems.get(currentQuestion - 1).setBookMarked(true);
                }
            }
        });
    }

    /**
     * Configures the activity's shared toolbar for this screen: it shows back, bookmark and zoom,
     * hides sort, search, feedback and help, and sets the title from the mode. No title is set for
     * a mode other than study, test or quiz.
     */
    private void setupToolbar() {
        MainActivity.backBtn.setVisibility(View.VISIBLE);
        // SETTING CONFIGURATIONS FOR HAMBURGER, SEARCH ETC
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
        MainActivity.helpBtn.setVisibility(View.GONE);

        // Bookmark mode hides the bookmark button, because the question being viewed is already
        // bookmarked.
        if(MainActivity.mode.equals("bookmark")){
            MainActivity.backBtn.setVisibility(View.VISIBLE);
            MainActivity.bookmarkBtn.setVisibility(View.GONE);
        }
    }

    /**
     * A hideAnswerBACKUP of "false" means answers are shown from the start, so the show-answer
     * button is made invisible. Bookmark mode then overrides this: the button is always shown, and
     * navigation and the FAB are removed, because only one question is viewed.
     */
    private void checkMode() {
        if (MainActivity.hideAnswerBACKUP.equals("false")) {
            showAnswerBtn.setVisibility(View.INVISIBLE);
        } else {
            showAnswerBtn.setVisibility(View.VISIBLE);
        }

        if(MainActivity.mode.equals("bookmark")){
            FAB.setVisibility(View.GONE);
            showAnswerBtn.setVisibility(View.VISIBLE);
            nextQuestionButton.setVisibility(View.INVISIBLE);
            prevQuestionButton.setVisibility(View.INVISIBLE);
        }
    }

    private void showAnswer() {
        MainActivity.hideAnswer = "false";
        // The hideAnswer assignment that follows overwrites this one, so after the call hideAnswer
        // equals hideAnswerBACKUP.
        MainActivity.hideAnswer = MainActivity.hideAnswerBACKUP;
        showAnswerJS();

    }

    /**
     * Reveals the answers in the page already loaded by setting display:block on every ans_view
     * element, without rebuilding the HTML. The next reload builds the page again from the
     * hideAnswer flag.
     */
    private void showAnswerJS() {
        webViewSingle.loadUrl("javascript:(function(){" +
                "var imgQues = document.getElementsByClassName('ans_view');" +
                "for(var i = 0; i<imgQues.length;i++){" +
                "imgQues[i].style.display='block';" +
                "}" +
                "" +
                "})()");

    }


    private void implementNextPrevButton() {

        prevQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println("PREV BUTTON PRESSED");

                // Navigation stays within 1 to totalItemCount, and taps at either end do nothing.
                if (currentQuestion == 1) {
                    //There are no previous question
                } else {

                    //Let's jump to prev question
                    String cr = String.valueOf(currentQuestion - 1);
                    // The counter shows the new number before currentQuestion changes; for
                    // example, going back from 3 of 10 shows "2/10".
                    remainingQuestionCount.setText(cr + "/" + totalItemCount);
                    currentQuestion = currentQuestion - 1;
                    // reloadContent must run after currentQuestion is updated, because it reads
                    // the item at the new index. checkForBookmark then syncs the bookmark icon to
                    // that item.
                    reloadContent();
                    checkForBookmark();
                }

            }
        });


        nextQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println("NEXT BUTTON PRESSED");

                if (currentQuestion == totalItemCount) {
                    //There are no next question
                } else {
                    //Let's jump to next question
                    String cr = String.valueOf(currentQuestion + 1);
                    // For example, from 3 of 10 this shows "4/10" before currentQuestion becomes
                    // 4.
                    remainingQuestionCount.setText(cr + "/" + totalItemCount);
                    currentQuestion = currentQuestion + 1;
                    reloadContent();
                    checkForBookmark();
                }

            }
        });

    }


    /**
     * Keeps the shared bookmark icon in line with the current item's flag; it is called whenever
     * the view is built or the question changes.
     */
    private void checkForBookmark() {
            if (mItems.get(currentQuestion - 1).getBookMarked()) {
                MainActivity.bookmarkBtn.setImageResource(R.drawable.icon_bookmark_active);
            } else {
                MainActivity.bookmarkBtn.setImageResource(R.drawable.icon_bookmark);
            }
    }



    /**
     * Makes text fit inside the single-quoted JavaScript string that onPageFinished assigns to
     * innerHTML. A quote gets a backslash in front, a backslash is doubled, and newlines and
     * carriage returns are dropped because a raw line break would end the string literal. For example a'b\c becomes
     * a\'b\\c, which JavaScript reads back as a'b\c.
     */
    private String doubleEscapeTeX(String s)
    {
        String t = "";
        // s must not be null. The loop adds a backslash before each quote and after each
        // backslash, and any line break is skipped before it is appended.
        for(int i = 0; i < s.length(); i++)
        {
            if(s.charAt(i) == '\'')
                t += "\\";
            if(s.charAt(i) == '\n' || s.charAt(i) == '\r')
                continue;
            t += s.charAt(i);
            if(s.charAt(i) == '\\')
                t += "\\";
        }
        return t;
    }


}
