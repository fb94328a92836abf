/*
 * Shows typed math markup in two WebViews that each host a MathJax page. onCreate turns on
 * JavaScript and zoom in both views and loads the same HTML into each: a MathJax setup for MathML
 * input, the MathJax loader from the app's assets, and an empty span with id 'math'. The enter
 * button escapes the EditText text with doubleEscapeTeX, writes it into that span in both views
 * and then queues a MathJax typeset. The clear button empties the input and both spans and
 * typesets again, so both views always show the same content.
 */
package com.project.tiseno.oasisdomain;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

public class TestActivity extends AppCompatActivity {

    WebView mw, mw2;
    EditText textInput;
    Button enterButton, clearButton;

    /**
     * Sample markup that mixes HTML tags with a block MathML sum and a parenthesised fenced list;
     * s3 holds nearly the same markup on one line, ending in a newline.
     */
    String s = "Hello student, <b>answer it</b>...\n\n<i>Refer to instruction</i> " +
            "<math display=\"block\"><mrow><mo>&Sum;</mo><mn>1</mn><mn>8</mn><mo>&gt;</mo><mn>2</mn>" +
            "<mfenced open=\"(\" close=\")\" separators=\",\"><mrow><mn>2</mn><mi>n</mi><mi>n</mi>" +
            "<mn>5</mn><mn>5</mn><mn>5</mn></mrow><mrow><mn>6</mn><mn>6</mn></mrow>" +
            "<mrow><mn>6</mn><mn>7</mn></mrow></mfenced></mrow></math>";

    /**
     * MathML sample for the quadratic formula, with the condition and the equation inline and the
     * solution as a block element, each math element carrying the MathML namespace.
     */
    String s2 = "<math xmlns=\"http://www.w3.org/1998/Math/MathML\">\n" +
            "  <mi>a</mi><mo>&#x2260;</mo><mn>0</mn>\n" +
            "</math>,\n" +
            "there are two solutions to\n" +
            "<math xmlns=\"http://www.w3.org/1998/Math/MathML\">\n" +
            "  <mi>a</mi><msup><mi>x</mi><mn>2</mn></msup>\n" +
            "  <mo>+</mo> <mi>b</mi><mi>x</mi>\n" +
            "  <mo>+</mo> <mi>c</mi> <mo>=</mo> <mn>0</mn>\n" +
            "</math>\n" +
            "and they are\n" +
            "<math xmlns=\"http://www.w3.org/1998/Math/MathML\" display=\"block\">\n" +
            "  <mi>x</mi> <mo>=</mo>\n" +
            "  <mrow>\n" +
            "    <mfrac>\n" +
            "      <mrow>\n" +
            "        <mo>&#x2212;</mo>\n" +
            "        <mi>b</mi>\n" +
            "        <mo>&#x00B1;</mo>\n" +
            "        <msqrt>\n" +
            "          <msup><mi>b</mi><mn>2</mn></msup>\n" +
            "          <mo>&#x2212;</mo>\n" +
            "          <mn>4</mn><mi>a</mi><mi>c</mi>\n" +
            "        </msqrt>\n" +
            "      </mrow>\n" +
            "      <mrow> <mn>2</mn><mi>a</mi> </mrow>\n" +
            "    </mfrac>\n" +
            "  </mrow>\n" +
            "  <mtext>.</mtext>\n" +
            "</math>";

    String s3 = "Hello student, <b>answer it</b>...\n\n<i>Refer to instruction</i><math display=\"block\"><mrow><mo>&Sum;</mo><mn>1</mn><mn>8</mn><mo>&gt;</mo><mn>2</mn><mfenced open=\"(\" close=\")\" separators=\",\"><mrow><mn>2</mn><mi>n</mi><mi>n</mi><mn>5</mn><mn>5</mn><mn>5</mn></mrow><mrow><mn>6</mn><mn>6</mn></mrow><mrow><mn>6</mn><mn>7</mn></mrow></mfenced></mrow></math>\n";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        mw = (WebView) findViewById(R.id.formula_one);
        mw2 = (WebView) findViewById(R.id.formula_two);
        textInput = (EditText) findViewById(R.id.textinput);
        enterButton = (Button) findViewById(R.id.enterbutton);
        clearButton = (Button) findViewById(R.id.clearbutton);

        // JavaScript has to be on for MathJax to run in the page and for the javascript: calls
        // that the buttons send later.
        mw.getSettings().setJavaScriptEnabled(true);
        mw.getSettings().setBuiltInZoomControls(true);

        // The page has no math of its own; MathJax is set up for MathML input with HTML-CSS or
        // native MathML output, and the span with id 'math' is the slot the buttons fill.
        String buffer = "<script type='text/x-mathjax-config'>" +
                "MathJax.Hub.Config({ " +
                "config: ['MMLorHTML.js'],jax: ['input/MathML','output/HTML-CSS','output/NativeMML']," +
                " extensions: ['mml2jax.js','MathMenu.js','MathZoom.js'] });" +
                "</script><script type='text/javascript' src='file:///android_asset/MathJaxbackup/MathJax.js'></script><span id='math'></span>";

        mw.loadDataWithBaseURL("http://bar/", buffer, "text/html", "utf-8", "");

        mw2.getSettings().setJavaScriptEnabled(true);
        mw2.getSettings().setBuiltInZoomControls(true);

        // The second view gets an identical page, so both have the same 'math' span and the same
        // MathJax setup.
        buffer = "<script type='text/x-mathjax-config'>" +
                "MathJax.Hub.Config({ " +
                "config: ['MMLorHTML.js'],jax: ['input/MathML','output/HTML-CSS','output/NativeMML']," +
                " extensions: ['mml2jax.js','MathMenu.js','MathZoom.js'] });" +
                "</script><script type='text/javascript' src='file:///android_asset/MathJaxbackup/MathJax.js'></script><span id='math'></span>";

        mw2.loadDataWithBaseURL("http://bar/", buffer, "text/html", "utf-8", "");

        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebView mw = (WebView) findViewById(R.id.formula_one);
                WebView mv = (WebView) findViewById(R.id.formula_two);

                EditText et = (EditText) findViewById(R.id.textinput);

                // evaluateJavascript exists from KitKat (API 19) on; older versions load a
                // javascript: URL instead, which also wraps the text in a yellow font tag and
                // backticks.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
                {
                    // The escaped text sits inside single quotes in the script, and
                    // doubleEscapeTeX keeps a quote in the input from ending that string early.
                    mw.evaluateJavascript("javascript:document.getElementById('math').innerHTML='"+doubleEscapeTeX(textInput.getText().toString())+"'",null);
                    mw2.evaluateJavascript("javascript:document.getElementById('math').innerHTML='"+doubleEscapeTeX(textInput.getText().toString())+"'",null);
                }
                else
                {
                    mw.loadUrl("javascript:document.getElementById('math').innerHTML='<font color=\"yellow\">`"+doubleEscapeTeX(textInput.getText().toString())+"`</font>';");
                    mw2.loadUrl("javascript:document.getElementById('math').innerHTML='<font color=\"yellow\">`"+doubleEscapeTeX(textInput.getText().toString())+"`</font>';");
                }

                // Setting innerHTML only inserts raw MathML; queuing a Typeset on MathJax.Hub
                // makes MathJax render the new content after any work it still has pending.
                mw.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
                mw2.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");

            }
        });


        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebView mw = (WebView) findViewById(R.id.formula_one);
                WebView mv = (WebView) findViewById(R.id.formula_two);
                EditText et = (EditText)findViewById(R.id.textinput);
                // Clearing mirrors the enter path: the input is emptied, the span in each view is
                // emptied and a typeset is queued for each view.
                et.setText("");
                mw.loadUrl("javascript:document.getElementById('math').innerHTML='';");
                mw.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
                mv.loadUrl("javascript:document.getElementById('math').innerHTML='';");
                mv.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
            }
        });


    }

    // Escapes quotes and backslashes and drops newlines so the text fits in a JS string literal
    private String doubleEscapeTeX(String s) {
        // Builds the result one char at a time: a quote gets a backslash put before it, a
        // backslash gets a second one added after it, and a newline is skipped. So it's becomes
        // it\'s, \frac becomes \\frac, and "x" plus a line break plus "y" becomes xy; a carriage
        // return is kept, and empty input returns an empty string.
        String t="";
        for (int i=0; i<s.length(); i++) {
            if (s.charAt(i)=='\'')
                t=t+"\\";
            if (s.charAt(i)!='\n')
                t=t+s.charAt(i);
            if (s.charAt(i)=='\\')
                t=t+"\\";
        }
        return t;
    }

}
