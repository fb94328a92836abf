/*
 * Backs a list in which each row shows a question, its answer and an explanation, each as
 * MathJax-rendered text in a WebView with an image from the app's file directory beside it. For
 * every text part, getView first calls initializeWebView to load a MathJax page with an empty
 * 'math' span, then setWebViewContent attaches a client that waits for that page to finish,
 * injects the item's text through doubleEscapeTeX and queues a MathJax typeset. The answer and
 * explanation parts are hidden when their text is empty, or together when MainActivity.hideAnswer
 * is "true". Tapping any of the three images opens a full-window, pinch-zoomable dialog with the
 * same drawable. Static MainActivity fields supply the dialog context, the zoom values and the
 * hide flag.
 */
package com.project.tiseno.oasisdomain.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.R;
import com.project.tiseno.oasisdomain.functions.Global;
import com.project.tiseno.oasisdomain.items.StructuredSubjectiveQuestionListItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class QuestionAnswerStudyStructuredListAdapter extends BaseAdapter {

    Context context;
    TextView showAnswerBtn;
    private LayoutInflater inflater;
    /**
     * Stored as the very list passed in, so getCount, getItem and getView always read the caller's
     * current contents.
     */
    private ArrayList<StructuredSubjectiveQuestionListItem> mItems;

    public QuestionAnswerStudyStructuredListAdapter(Context context, ArrayList<StructuredSubjectiveQuestionListItem> items){
        this.context=context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    /**
     * The position doubles as the id, so ids move with their rows when items are inserted or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final StructuredSubjectiveQuestionListItem item = mItems.get(position);
        // convertView is ignored, so a new row is inflated and all three WebViews reload their
        // MathJax page every time a row is drawn.
        View itemView = inflater.inflate(R.layout.question_answer_structured_list,parent,false);
        final TextView questionTitle = (TextView) itemView.findViewById(R.id.questiontitle);
        final WebView questionTxt = (WebView) itemView.findViewById(R.id.questiontxt);
        final ImageView questionImg = (ImageView) itemView.findViewById(R.id.questionimg);

        final TextView answerTitle = (TextView) itemView.findViewById(R.id.answertitle);
        final WebView answerTxt = (WebView) itemView.findViewById(R.id.answertxt);
        final ImageView answerImg = (ImageView) itemView.findViewById(R.id.answerimg);

        final TextView explanationTitle = (TextView) itemView.findViewById(R.id.explanantiontitle);
        final WebView explanationTxt = (WebView) itemView.findViewById(R.id.explanationtxt);
        final ImageView explanationImg = (ImageView) itemView.findViewById(R.id.explanationimg);

        final LinearLayout answerLayout = (LinearLayout) itemView.findViewById(R.id.answerlayout);

        //initialize webviews
        initializeWebView(questionTxt);
        initializeWebView(answerTxt);
        initializeWebView(explanationTxt);

        setWebViewContent(questionTxt, item.getQuestionText());
        questionTitle.setText(item.getQuestionTitle());
        setImage(questionImg, item.getQuestionImg());

        setWebViewContent(answerTxt, item.getAnswerTxt());
        setImage(answerImg, item.getAnswerImg());

        setWebViewContent(explanationTxt, item.getExplanationTxt());
        setImage(explanationImg, item.getExplanationImg());

        // setInitialScale takes a percentage, so the difference of the two MainActivity values is
        // the zoom; for example 120 minus 20 gives 100 percent. The same scale is applied to all
        // three text views.
        questionTxt.setInitialScale(MainActivity.zoomPosition - MainActivity.zoomTabletOffset);
        answerTxt.setInitialScale(MainActivity.zoomPosition - MainActivity.zoomTabletOffset);
        explanationTxt.setInitialScale(MainActivity.zoomPosition - MainActivity.zoomTabletOffset);

        // Answer and explanation get a tinted background, while the question stays transparent so
        // the row's own background shows through.
        answerTxt.setBackgroundColor(Color.parseColor("#e2f0d9"));
        explanationTxt.setBackgroundColor(Color.parseColor("#e2f0d9"));
        questionTxt.setBackgroundColor(Color.TRANSPARENT);
        // Text counts as empty when it is null, "" or the bare font wrapper with nothing inside
        // it; only the explanation WebView is hidden then, and its title keeps its visibility.
        if(item.getExplanationTxt()==null||item.getExplanationTxt().equals("")||item.getExplanationTxt().equals("<font color='#1d6fb8'></font>")){explanationTxt.setVisibility(View.GONE);}
        // When answer text exists, the WebView is shown and the answer title is hidden; when it is
        // empty, only the WebView is hidden and the title keeps its layout visibility.
        if(item.getAnswerTxt()==null||item.getAnswerTxt().equals("")||item.getAnswerTxt().equals("<font color='#1d6fb8'></font>")){answerTxt.setVisibility(View.GONE);}
        else{answerTxt.setVisibility(View.VISIBLE);answerTitle.setVisibility(View.GONE);}

        // hide the whole answer section when answers are switched off
        System.out.println("hid or shownnn? -> " + MainActivity.hideAnswer);
        // hideAnswer is compared as a String, so it must be non-null here; "true" hides every
        // answer and explanation view plus answerLayout, and the question part stays visible.
        if(MainActivity.hideAnswer.equals("true")){
            System.out.println("here Morwen");
            answerTitle.setVisibility(View.GONE);
            answerTxt.setVisibility(View.GONE);
            answerImg.setVisibility(View.GONE);
            explanationTxt.setVisibility(View.GONE);
            explanationImg.setVisibility(View.GONE);
            answerLayout.setVisibility(View.GONE);
        }

        //question image onclick
        questionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built on MainActivity.context rather than on the adapter's
                // context, so that static must hold the running MainActivity or the cast fails.
                final MainActivity mainActivity = (MainActivity) MainActivity.context;
                final Dialog settingsDialog = new Dialog(mainActivity,R.style.BottomOptionsDialogTheme);
                // Android only accepts requestFeature before content is added, so this has to come
                // before setContentView.
                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                View yourAppsView = mainActivity.getLayoutInflater().inflate(R.layout.image_dialog, null);
                settingsDialog.setContentView(yourAppsView);
                settingsDialog.show();


                // The expanded view and close button are looked up after show(), from the dialog's
                // own content.
                final ImageView iv = (ImageView) settingsDialog.findViewById(R.id.expandedimg);
                ImageButton closeBtn = (ImageButton) settingsDialog.findViewById(R.id.closebtn);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        settingsDialog.dismiss();
                    }
                });


                Display display = mainActivity.getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);

                int newWidth;
                int newHeight;
                float ratioOriginal;

                System.out.println("Width : " + questionImg.getWidth());
                System.out.println("Height : " + questionImg.getHeight());

                // The ratio comes from the thumbnail's on-screen size, not the bitmap's. A zero
                // height yields Infinity, which takes the wide branch, or NaN when both sides are
                // zero, which fails the test and takes the tall branch.
                ratioOriginal = (float)questionImg.getWidth()/questionImg.getHeight();
                System.out.println("ratioOriginal : " + ratioOriginal);

                // Example: a 400x200 thumbnail gives ratio 2.0, and on a 1080x1920 display
                // newWidth is 1080 and newHeight 540. In both branches the view is then sized to
                // screen width by screen height minus 300 (1080x1620 here), and the computed
                // height or width feeds only the log output.
                if(ratioOriginal > 1)
                {
                    System.out.println("width is bigger!");

                    newWidth = outMetrics.widthPixels;
                    newHeight = Math.round(newWidth/ratioOriginal);

                    System.out.println("newWidth : " + newWidth);
                    System.out.println("newHeight : " + newHeight);

                    iv.getLayoutParams().width = newWidth;
                    iv.getLayoutParams().height = outMetrics.heightPixels - 300;
                    iv.setImageDrawable(questionImg.getDrawable());

                    // PhotoViewAttacher adds pinch and double-tap zoom to the expanded image, and
                    // its tap listener lets a single tap on the image close the dialog as well as
                    // the close button.
                    final PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);

                    System.out.println("newWidth of iv: " + iv.getWidth());
                    System.out.println("newHeight of iv : " + iv.getHeight());

                    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            System.out.println("imggg tapped");
                            settingsDialog.dismiss();
                        }
                    });
                } else
                {
                    System.out.println("height is bigger!");

                    // Example: a 200x400 thumbnail gives ratio 0.5, so newHeight is 1920 and
                    // newWidth 960 on a 1080x1920 display, yet the view again gets 1080 by 1620.
                    newHeight = outMetrics.heightPixels;
                    newWidth = Math.round(newHeight * ratioOriginal);

                    System.out.println("newWidth : " + newWidth);
                    System.out.println("newHeight : " + newHeight);

                    iv.getLayoutParams().height = outMetrics.heightPixels - 300;
                    iv.getLayoutParams().width = outMetrics.widthPixels;
                    iv.setImageDrawable(questionImg.getDrawable());

                    final PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);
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

        //answer image onclick
        answerImg.setOnClickListener(new View.OnClickListener() {
            // Same flow as the question image, with the ratio and drawable taken from answerImg.
            @Override
            public void onClick(View view) {
                final MainActivity mainActivity = (MainActivity) MainActivity.context;
                final Dialog settingsDialog = new Dialog(mainActivity,R.style.BottomOptionsDialogTheme);
                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                View yourAppsView = mainActivity.getLayoutInflater().inflate(R.layout.image_dialog, null);
                settingsDialog.setContentView(yourAppsView);
                settingsDialog.show();


                final ImageView iv = (ImageView) settingsDialog.findViewById(R.id.expandedimg);
                ImageButton closeBtn = (ImageButton) settingsDialog.findViewById(R.id.closebtn);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        settingsDialog.dismiss();
                    }
                });


                Display display = mainActivity.getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);

                int newWidth;
                int newHeight;
                float ratioOriginal;

                System.out.println("Width : " + answerImg.getWidth());
                System.out.println("Height : " + answerImg.getHeight());

                // A hidden answer image has zero size, but it cannot be tapped while GONE, so this
                // runs only for a laid-out view.
                ratioOriginal = (float)answerImg.getWidth()/answerImg.getHeight();
                System.out.println("ratioOriginal : " + ratioOriginal);

                if(ratioOriginal > 1)
                {
                    System.out.println("width is bigger!");

                    newWidth = outMetrics.widthPixels;
                    newHeight = Math.round(newWidth/ratioOriginal);

                    System.out.println("newWidth : " + newWidth);
                    System.out.println("newHeight : " + newHeight);

                    iv.getLayoutParams().width = newWidth;
                    iv.getLayoutParams().height = outMetrics.heightPixels - 300;
                    iv.setImageDrawable(answerImg.getDrawable());

                    final PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);

                    System.out.println("newWidth of iv: " + iv.getWidth());
                    System.out.println("newHeight of iv : " + iv.getHeight());

                    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            System.out.println("imggg tapped");
                            settingsDialog.dismiss();
                        }
                    });
                } else
                {
                    System.out.println("height is bigger!");

                    newHeight = outMetrics.heightPixels;
                    newWidth = Math.round(newHeight * ratioOriginal);

                    System.out.println("newWidth : " + newWidth);
                    System.out.println("newHeight : " + newHeight);

                    iv.getLayoutParams().height = outMetrics.heightPixels - 300;
                    iv.getLayoutParams().width = outMetrics.widthPixels;
                    iv.setImageDrawable(answerImg.getDrawable());

                    final PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);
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

        // Same flow again for the explanation image; each of the three listeners captures its own
        // ImageView, so every dialog shows the drawable of the image that was tapped.
        explanationImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final MainActivity mainActivity = (MainActivity) MainActivity.context;
                final Dialog settingsDialog = new Dialog(mainActivity,R.style.BottomOptionsDialogTheme);
                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                View yourAppsView = mainActivity.getLayoutInflater().inflate(R.layout.image_dialog, null);
                settingsDialog.setContentView(yourAppsView);
                settingsDialog.show();


                final ImageView iv = (ImageView) settingsDialog.findViewById(R.id.expandedimg);
                ImageButton closeBtn = (ImageButton) settingsDialog.findViewById(R.id.closebtn);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        settingsDialog.dismiss();
                    }
                });


                Display display = mainActivity.getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);

                int newWidth;
                int newHeight;
                float ratioOriginal;

                System.out.println("Width : " + explanationImg.getWidth());
                System.out.println("Height : " + explanationImg.getHeight());

                ratioOriginal = (float)explanationImg.getWidth()/explanationImg.getHeight();
                System.out.println("ratioOriginal : " + ratioOriginal);

                if(ratioOriginal > 1)
                {
                    System.out.println("width is bigger!");

                    newWidth = outMetrics.widthPixels;
                    newHeight = Math.round(newWidth/ratioOriginal);

                    System.out.println("newWidth : " + newWidth);
                    System.out.println("newHeight : " + newHeight);

                    iv.getLayoutParams().width = newWidth;
                    iv.getLayoutParams().height = outMetrics.heightPixels - 300;
                    iv.setImageDrawable(explanationImg.getDrawable());

                    final PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);

                    System.out.println("newWidth of iv: " + iv.getWidth());
                    System.out.println("newHeight of iv : " + iv.getHeight());

                    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            System.out.println("imggg tapped");
                            settingsDialog.dismiss();
                        }
                    });
                } else
                {
                    System.out.println("height is bigger!");

                    newHeight = outMetrics.heightPixels;
                    newWidth = Math.round(newHeight * ratioOriginal);

                    System.out.println("newWidth : " + newWidth);
                    System.out.println("newHeight : " + newHeight);

                    iv.getLayoutParams().height = outMetrics.heightPixels - 300;
                    iv.getLayoutParams().width = outMetrics.widthPixels;
                    iv.setImageDrawable(explanationImg.getDrawable());

                    final PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);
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

        return itemView;
    }

    /**
     * Only the last 14 characters of imgUrl are kept as the file name, looked up in
     * Global.getFileDirectory(). Math.max keeps shorter strings whole: a 40-character URL gives
     * characters 26 to 39, while a 10-character one is used as is. A null imgUrl throws in
     * substring before anything is loaded.
     */
    void setImage(ImageView view, String imgUrl){
        System.out.println("imageurl is -> " + imgUrl);
        String imgFileName = imgUrl.substring(Math.max(imgUrl.length() - 14, 0));
        final File imgFile = new File(Global.getFileDirectory().getAbsolutePath()+"/"+imgFileName);
        // Picasso loads the local file asynchronously into the view, using the activity context
        // held by MainActivity.
        Picasso.with(MainActivity.context)
                .load(imgFile.getAbsoluteFile())
                .into(view);
    }

    /**
     * Prepares text for a single-quoted JavaScript string literal: a backslash goes before each
     * single quote, each backslash is doubled, and CR and LF are dropped because a raw line break
     * would end the literal. For example, x'y\z followed by a newline becomes x\'y\\z, which
     * JavaScript reads back as x'y\z.
     */
    private String doubleEscapeTeX(String tex) {
        String result = "";
        for(int i = 0; i < tex.length(); i++) {
            if(tex.charAt(i) == '\'') {
                result += "\\";
            }
            if(tex.charAt(i) == '\n' || tex.charAt(i) == '\r') {
            } else {
                result += tex.charAt(i);
            }

            // This check runs after the character itself has been appended, so a backslash comes
            // out as two backslashes, whereas the quote's escape is added before the quote.
            if(tex.charAt(i) == '\\') {
                result += "\\";
            }
        }
        return result;
    }

    /**
     * Replaces any earlier WebViewClient on this view, so only the latest content is injected. The
     * injection waits for onPageFinished because the 'math' span exists only once the page from
     * initializeWebView has loaded, and loads of other URLs are ignored.
     */
    private void setWebViewContent(final WebView webView, final String content) {
        System.out.println("reloaded string is --> " + content);
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (url.startsWith("http://bar/")) {
                    // evaluateJavascript exists only from KitKat (API 19) on, so older devices run
                    // the same script as a javascript: URL through loadUrl.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        // in here you know that page is loaded, now you can do what you want
                        System.out.println(" this is kitkat or above! ");
                        webView.evaluateJavascript("javascript:document.getElementById('math').innerHTML='" + doubleEscapeTeX(content) + "'", null);
                    }else{
                        System.out.println(" this is BELOW KITKAT! ");
                        webView.loadUrl("javascript:document.getElementById('math').innerHTML='" + doubleEscapeTeX(content) + "'", null);
                    }


                    // Typesetting is queued on MathJax.Hub after the span's innerHTML is replaced,
                    // so MathJax renders the newly inserted markup rather than the empty span.
                    webView.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
                }
            }
        });
    }

    /**
     * Restarts the MathJax page, then at once issues the injection and typeset calls through
     * loadUrl, without the onPageFinished wait that setWebViewContent relies on.
     */
    private void reloadWebViewContent(WebView webView, String content) {
        System.out.println("reloaded string is --> " + content);
        initializeWebView(webView);
        webView.loadUrl("javascript:document.getElementById('math').innerHTML='" + doubleEscapeTeX(content) + "';");
        webView.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
    }

    public void initializeWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        // The page sets MathJax to read MathML and output HTML-CSS, hides its status messages and
        // menu, loads MathJax from the app's assets, and holds the empty span with id 'math' that
        // receives the content.
        webView.loadDataWithBaseURL("http://bar/", "<script type='text/x-mathjax-config'>MathJax.Hub.Config({ " +
                "messageStyle: " +
                "'none', " +
                "showMathMenu: false, " +
                "jax: ['input/MathML','output/HTML-CSS'], " +
                "extensions: ['mml2jax.js'], " +
                "TeX: { " +

                "extensions: ['noErrors.js','noUndefined.js']" +
                " }, " +
                "});</script><script type='text/javascript' src='file:///android_asset/MathJaxbackup/MathJax.js?config=default'></script>" +
                "<span id='math'></span>", "text/html", "utf-8", "");
    }
}
