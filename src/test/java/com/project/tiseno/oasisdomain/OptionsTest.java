/*
 * Opens MainActivity under Robolectric, with or without a stored customer, and walks drawer item 5
 * (Options) with its info pages, feedback form and log out, plus drawer item 6 (the store page).
 * The feedback tests fill the form, send it to the server held in the inherited server field, and
 * read back the JSON entries it stored. The answer arrives after the click returns, so they poll
 * until the matching alert appears. Checks read MainActivity's static title, back and feedback
 * button fields directly, so each one reflects the fragment swap just performed.
 */
package com.project.tiseno.oasisdomain;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.project.tiseno.oasisdomain.fragments.FeedbackFragment;
import com.project.tiseno.oasisdomain.fragments.OptionsFragment;
import com.project.tiseno.oasisdomain.fragments.WebviewFragment;
import com.project.tiseno.oasisdomain.fragments.store_fragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static com.project.tiseno.oasisdomain.AppTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Options (drawer 5), its info pages and feedback form, and the store page (drawer 6). */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest extends AppTestSupport {

    @Test
    public void optionRowsOpenTheirPagesAndBackReturnsToOptions() {
        // The customer is stored before the activity is built, so the screen starts with a
        // signed-in user.
        MainActivity main = openMain("1001");
        openDrawerItem(main, 5);
        assertTrue(shown(main) instanceof OptionsFragment);
        assertEquals("Options", MainActivity.title.getText().toString());
        // The log out row is visible here only because a user is stored; the test with no user
        // expects GONE.
        assertEquals(View.VISIBLE, main.findViewById(R.id.logoutlayout).getVisibility());

        // These three arrays are parallel: index i pairs a row with the title and URL its page
        // must show, and the FAQ row is expected to leave an empty URL as the last one loaded.
        int[] rows = {R.id.aboutuslayout, R.id.termslayout, R.id.privacypolicylayout, R.id.howToUselayout, R.id.faqlayout};
        String[] titles = {"About Company and App", "Terms and Conditions", "Privacy Policy", "How to use MyStudy Pro", "FAQ"};
        String[] urls = {"file:///android_asset/aboutus2.html", "file:///android_asset/terms.html",
                "file:///android_asset/privacypolicy.html", "file:///android_asset/howtouse.html", ""};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertTrue(titles[i], shown(main) instanceof WebviewFragment);
            assertEquals(titles[i], MainActivity.title.getText().toString());
            assertEquals(urls[i], shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
            // Going back before the next row is clicked makes the Options rows exist again, so
            // findViewById can find the next one.
            MainActivity.backBtn.performClick();
            assertTrue(titles[i], shown(main) instanceof OptionsFragment);
        }

        main.findViewById(R.id.feedbacklayout).performClick();
        assertTrue(shown(main) instanceof FeedbackFragment);
        assertEquals("Help & Support", MainActivity.title.getText().toString());
        assertEquals(View.VISIBLE, MainActivity.feedbackBtn.getVisibility());
        // This uses the system back, unlike the title-bar back button used for the info pages.
        main.onBackPressed();
        assertTrue(shown(main) instanceof OptionsFragment);

        // Log out blanks the stored user and hands over to the sign-in screen.
        main.findViewById(R.id.logoutlayout).performClick();
        // The user ID is expected to be stored as an empty string; null, the default, would mean
        // the key had been removed instead.
        assertEquals("", AppTestSupport.myPref().getString("userID", null));
        assertTrue(main.isFinishing());
        // The shadow records the intent from startActivity, so the next screen can be checked
        // without launching it.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOutRowIsHiddenWithoutSignedInUser() {
        // A null ID skips signIn, so no customer is stored.
        MainActivity main = openMain(null);
        openDrawerItem(main, 5);
        assertTrue(shown(main) instanceof OptionsFragment);
        assertEquals(View.GONE, main.findViewById(R.id.logoutlayout).getVisibility());
    }

    @Test
    public void storePageLoadsTheStoreAddress() {
        MainActivity main = openMain("1001");
        openDrawerItem(main, 6);
        assertTrue(shown(main) instanceof store_fragment);
        assertEquals("Store", MainActivity.title.getText().toString());
        WebView store = (WebView) main.findViewById(R.id.webView_store);
        assertEquals("https://www.store.example/index.php", shadowOf(store).getLastLoadedUrl());
        // JavaScript must be on for the store page, as it is for the formula pages.
        assertTrue(store.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void feedbackIsSentToTheServerAndConfirmed() {
        MainActivity main = openFeedback();
        pickSubject(main, "Report a problem");
        type(main, R.id.feedbackET, "The timer stops at 59:59.");
        type(main, R.id.emailET, "demo@oasis.test");

        MainActivity.feedbackBtn.performClick();
        // The send completes later, so this polls until the alert shows the success text; any
        // other alert keeps the wait going.
        AppTestSupport.waitFor("the server's answer", () -> "Feedback Sent!".equals(latestAlertMessage()));

        List<JSONObject> stored = server.feedback();
        // The newest stored entry is checked, so entries stored before this send do not affect the
        // result.
        JSONObject last = stored.get(stored.size() - 1);
        assertEquals("demo@oasis.test", last.optString("email"));
        assertEquals("Report a problem", last.optString("subject"));
        assertEquals("The timer stops at 59:59.", last.optString("body"));
    }

    @Test
    public void feedbackRefusesAMissingFieldAndAnInvalidEmail() {
        MainActivity main = openFeedback();
        type(main, R.id.feedbackET, "Nice app");

        // No email yet.
        MainActivity.feedbackBtn.performClick();
        assertEquals("Please fill all the fields", latestAlertMessage());

        pickSubject(main, "Report a problem");
        // An address without an at sign gets past the fill check and is refused by the email check
        // instead.
        type(main, R.id.emailET, "demo-at-oasis");
        MainActivity.feedbackBtn.performClick();
        assertEquals("Please enter a valid email", latestAlertMessage());
    }

    @Test
    public void feedbackWithoutAnAnswerAsksForAConnection() {
        MainActivity main = openFeedback();
        pickSubject(main, "Report a problem");
        type(main, R.id.feedbackET, "Nice app");
        type(main, R.id.emailET, "demo@oasis.test");

        // With the server stopped the request cannot get an answer; the finally block restarts it,
        // so later tests in the class find it running even if the wait fails.
        server.stop();
        try {
            MainActivity.feedbackBtn.performClick();
            AppTestSupport.waitFor("the no-connection message", () -> "Please connect to the Internet".equals(AppTestSupport.dialogMessage()));
        } finally {
            server = startStandIn();
        }
    }

    /** MainActivity with the given customer stored (null: nobody signed in). */
    private static MainActivity openMain(String userId) {
        if (userId != null) {
            AppTestSupport.signIn(userId);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the web calls started at setup, so none is still running when the test makes
        // its own checks.
        AppTestSupport.waitForWebCalls("the workbooks' date and device check");
        return main;
    }

    private static MainActivity openFeedback() {
        MainActivity main = openMain("1001");
        openDrawerItem(main, 5);
        main.findViewById(R.id.feedbacklayout).performClick();
        assertTrue(shown(main) instanceof FeedbackFragment);
        return main;
    }

    /** Taps the subject spinner and the row with this text in its drop-down. */
    private static void pickSubject(MainActivity main, String subject) {
        MaterialSpinner spinner = (MaterialSpinner) main.findViewById(R.id.subjectSpinner);
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point and time make a tap, which opens the spinner's
        // drop-down.
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling the main looper lets the drop-down list show before its rows are searched for the
        // subject text.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(spinner.getListView()).clickFirstItemContainingText(subject);
        // Confirms the spinner now shows the chosen subject, so the form will send it.
        assertEquals(subject, spinner.getText().toString());
    }

    private static String latestAlertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when there is no dialog or the last one was dismissed, so an old dialog
        // cannot satisfy a wait; String.valueOf turns the CharSequence message into a String.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void feedbackGoesWithTheSubjectShownWhenNoneIsPicked() {
        MainActivity main = openFeedback();
        type(main, R.id.feedbackET, "Nice app");
        type(main, R.id.emailET, "demo@oasis.test");

        MainActivity.feedbackBtn.performClick();
        AppTestSupport.waitFor("the server's answer", () -> "Feedback Sent!".equals(latestAlertMessage()));
        List<JSONObject> stored = server.feedback();
        // With no row picked, the subject sent is the one the spinner shows from the start.
        assertEquals("General Feedback", stored.get(stored.size() - 1).optString("subject"));
    }
}
