/*
 * Drives TestActivity under Robolectric and checks what its two formula WebViews receive: the HTML
 * page loaded at setup, the script that writes the typed MathML into the page's math span, and the
 * MathJax typeset call that follows it. The recording WebView shadow set in the config keeps every
 * URL passed to loadUrl, in order, so the exact sequence of calls can be compared, while the last
 * evaluated script is read from the shadow separately. Each test builds a fresh activity, and the
 * pages helper returns both WebViews so every check runs on each of them.
 */
package com.project.tiseno.oasisdomain;

import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** TestActivity: typed MathML shown through MathJax in two WebViews. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.RecordingWebView.class)
public class FormulaScreenTest {

    private static final String MATHJAX = "file:///android_asset/MathJaxbackup/MathJax.js";
    /**
     * Expected URL after each content change; loading it as a javascript: URL queues a fresh
     * MathJax typeset of the page.
     */
    private static final String TYPESET = "javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);";

    @Test
    public void bothPagesLoadMathJaxFromTheAppAssets() throws Exception {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();

        for (WebView page : pages(screen)) {
            assertTrue(page.getSettings().getJavaScriptEnabled());
            // The HTML given to loadDataWithBaseURL at setup; passing it as the assertion message
            // prints the whole page when a check fails.
            String html = Shadow.<ShadowWebView>extract(page).getLastLoadDataWithBaseURL().data;
            assertTrue(html, html.contains("src='" + MATHJAX + "'"));
            assertTrue(html, html.contains("<span id='math'></span>"));
        }
        try (InputStream in = screen.getAssets().open(MATHJAX.substring("file:///android_asset/".length()))) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("MathJax.Hub"));
        }
    }

    @Test
    public void enterTypesetsTheFormulaInBothPagesAndClearEmptiesThem() {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        EditText input = (EditText) screen.findViewById(R.id.textinput);
        String mathml = "<math><mi>a</mi><mo>+</mo><mn>2</mn></math>";

        input.setText(mathml);
        screen.findViewById(R.id.enterbutton).performClick();
        for (WebView page : pages(screen)) {
            AppTestSupport.RecordingWebView shadow = Shadow.extract(page);
            // Enter evaluates the insert script instead of loading it, so it shows up as the last
            // evaluated script while loadedUrls holds only the typeset call.
            assertEquals("javascript:document.getElementById('math').innerHTML='" + mathml + "'",
                    shadow.getLastEvaluatedJavascript());
            assertEquals(Arrays.asList(TYPESET), shadow.loadedUrls);
        }

        screen.findViewById(R.id.clearbutton).performClick();
        assertEquals("", input.getText().toString());
        for (WebView page : pages(screen)) {
            // Clear blanks the span through loadUrl, with a trailing semicolon, and then typesets
            // again; the list still holds the typeset from Enter, so three entries are expected in
            // this order.
            assertEquals(Arrays.asList(TYPESET, "javascript:document.getElementById('math').innerHTML='';", TYPESET),
                    Shadow.<AppTestSupport.RecordingWebView>extract(page).loadedUrls);
        }
    }

    private static List<WebView> pages(TestActivity screen) {
        return Arrays.asList((WebView) screen.findViewById(R.id.formula_one), (WebView) screen.findViewById(R.id.formula_two));
    }

    @Test
    public void anApostropheInTheFormulaStaysInsideTheScriptString() {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.textinput)).setText("<math><mtext>it's</mtext></math>");
        screen.findViewById(R.id.enterbutton).performClick();
        for (WebView page : pages(screen)) {
            // The Java literal \\' becomes a backslash and an apostrophe in the script, so the
            // apostrophe does not end the single-quoted JavaScript string early.
            assertEquals("javascript:document.getElementById('math').innerHTML='<math><mtext>it\\'s</mtext></math>'",
                    Shadow.<ShadowWebView>extract(page).getLastEvaluatedJavascript());
        }
    }
}
