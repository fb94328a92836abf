package com.project.tiseno.oasisdomain;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

import com.project.tiseno.oasisdomain.db.DatabaseHelper;
import com.project.tiseno.oasisdomain.fragments.WorkBookFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.WebServiceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app: the web service's stand-in for each test class, on the port
 * that surefire's oasis.domain names; the app's singletons reset before each test and its web calls
 * ended after it; and helpers for waiting on the main looper and for the user's common steps.
 */
public abstract class AppTestSupport {

    protected static WebServiceStandIn server;

    @BeforeClass
    public static void startServer() {
        server = startStandIn();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetApp() throws Exception {
        resetSingletons();
    }

    /**
     * Web calls run one at a time on AsyncTask's serial executor, which outlives a test: one still
     * running would answer into the next test's app. Waits until those queued so far have run.
     */
    @After
    public void finishWebCalls() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(30, TimeUnit.SECONDS);
    }

    public static WebServiceStandIn startStandIn() {
        return WebServiceStandIn.start(URI.create(System.getProperty("oasis.domain")).getPort());
    }

    /** Runs the main looper, where web answers and Picasso arrive, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the app's launcher intent names, as the device's launcher does. */
    public static Activity launchApp() throws ClassNotFoundException {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        return Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
    }

    /** Follows the activity's start of MainActivity and waits for its first screen, Workbooks. */
    public static MainActivity openWorkbooksFrom(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitForWebCalls("the workbooks' date and device check");
        assertTrue(shown(main) instanceof WorkBookFragment);
        assertEquals("Workbooks", MainActivity.title.getText().toString());
        return main;
    }

    public static SharedPreferences myPref() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    /** Stores a signed-in customer as LoginActivity does, with this device's id, past the first run. */
    public static void signIn(String userId) {
        Context context = RuntimeEnvironment.getApplication();
        myPref().edit().putString("userID", userId).putString("userName", "Demo Student")
                .putString("udid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).commit();
        context.getSharedPreferences("com.project.tiseno.oasisdomain", Context.MODE_PRIVATE).edit().putBoolean("firstrun", false).commit();
    }

    /** The screen that fills MainActivity's fragment container. */
    public static Fragment shown(Activity activity) {
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /**
     * Each test gets a new application with empty storage; the database helper is a singleton
     * that would keep the last test's file path. The device gets an ANDROID_ID, as a real one has.
     */
    public static void resetSingletons() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        Field instance = DatabaseHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Waits until no web call's progress dialog is showing: the calls of a screen are answered.
     * Pending fragment transactions run first, so that a screen just asked for has started its own.
     */
    public static void waitForWebCalls(String what) {
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(what, () -> !webCallShowing());
    }

    /** The message of the dialog shown last, if it is still showing and not a progress dialog, else null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog) {
            return null;
        }
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * Downloads workbooks the way a user does, through the app's own Download Center, so that they
     * are in oasis.db, their images in Global.getFileDirectory() and the books in the Workbooks
     * grid: signs the customer in (signIn), opens MainActivity, waits for the Workbooks screen's web
     * calls, taps the drawer's Download Center and downloads each named book in turn
     * (downloadWorkbook). About 3 s per book: the app looks at its downloads every 2 s. Call it
     * after resetSingletons(), with the stand-in running, e.g.
     * <pre>
     * MainActivity main = AppTestSupport.downloadWorkbooks("1001", "Physics Form 4", "Chemistry Form 5");
     * AppTestSupport.openDrawerItem(main, 1);   // the Workbooks grid, now with both books
     * </pre>
     * Returns the activity, still showing the Download Center.
     */
    public static MainActivity downloadWorkbooks(String userId, String... workbookNames) {
        signIn(userId);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForWebCalls("the Workbooks screen");
        openDrawerItem(main, 2);
        for (String name : workbookNames) {
            downloadWorkbook(main, name);
        }
        return main;
    }

    /**
     * On the Download Center that main shows: taps the named book's DOWNLOAD (or UPDATE) button,
     * confirms the mobile-data question, plays DownloadManager's part (serveDownloads) and waits
     * until the row shows REMOVE. A row that already shows REMOVE is left alone. Fails with the
     * app's message if the download chain gives up.
     */
    public static void downloadWorkbook(MainActivity main, String workbookName) {
        waitFor("the Download Center row of " + workbookName, () -> downloadCenterRow(main, workbookName) != null);
        TextView button = rowButton(downloadCenterRow(main, workbookName));
        if (button.getText().toString().equals("REMOVE")) {
            return;
        }
        Dialog before = ShadowDialog.getLatestDialog();
        button.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        if (confirm != before && confirm.isShowing() && confirm.findViewById(R.id.button2) != null) {
            confirm.findViewById(R.id.button2).performClick();
        }
        waitFor(workbookName + " to show REMOVE", () -> {
            serveDownloads(main);
            String message = ShadowDialog.getLatestDialog() != before ? dialogMessage() : null;
            if (message != null) {
                fail("Downloading " + workbookName + ": " + message);
            }
            View row = downloadCenterRow(main, workbookName);
            return row != null && rowButton(row).getText().toString().equals("REMOVE");
        });
    }

    /** Taps MainActivity's drawer item: 1 Workbooks, 2 Download Center, 3 Test History, 4 Bookmarks, ... */
    public static void openDrawerItem(Activity main, int position) {
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.drawerList);
        drawer.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        drawer.findViewHolderForAdapterPosition(position).itemView.performClick();
        main.getFragmentManager().executePendingTransactions();
    }

    /** The Download Center's row that shows this workbook name, scrolled into view, or null. */
    public static View downloadCenterRow(Activity main, String workbookName) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view_downloadcenter);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && ((TextView) row.itemView.findViewById(R.id.download_text1)).getText().toString().equals(workbookName)) {
                return row.itemView;
            }
        }
        return null;
    }

    /** A Download Center row's DOWNLOAD / UPDATE / REMOVE button. */
    public static TextView rowButton(View downloadCenterRow) {
        return (TextView) downloadCenterRow.findViewById(R.id.download_downloadbtn);
    }

    /**
     * Does the device's download service's part, which Robolectric's DownloadManager leaves out:
     * fetches each request not served yet from its URI to its destination file (a failed fetch
     * leaves no file, as a failed download does) and broadcasts ACTION_DOWNLOAD_COMPLETE with its id.
     */
    public static void serveDownloads(Context context) {
        ShadowDownloadManager manager = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        for (long id = 0; id < manager.getRequestCount(); id++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(id));
            if (request.getStatus() == 0) {
                boolean fetched = fetch(request.getUri().toString(), new File(request.getDestination().getPath()));
                request.setStatus(fetched ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
                context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            }
        }
    }

    private static boolean fetch(String url, File destination) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != 200) {
                return false;
            }
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * waitFor for screens where a test runs: a test's timer (ObjectiveQuestionFragment) posts
     * itself again at once until the screen goes, so the main looper never goes idle and idle()
     * (also in waitFor, waitForWebCalls and openDrawerItem) would not return. Runs the main looper
     * a few due tasks at a time instead (the drawing frames move the clock on) until the
     * condition holds.
     */
    public static void waitWhileTimerRuns(String what, BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            if (looper.isIdle()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            }
            for (int i = 0; i < 20 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A web call's progress dialog is showing (see waitForWebCalls). */
    public static boolean webCallShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * On the Workbooks grid that main shows: waits for its web calls, taps the named books and the
     * FAB, which opens the learning type screen (selectStudyModeFragment). Safe while a test's
     * timer runs.
     */
    public static void chooseLearningType(MainActivity main, String... workbookNames) {
        waitWhileTimerRuns("the Workbooks screen", () -> !webCallShowing());
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycler_view);
        for (String name : workbookNames) {
            waitWhileTimerRuns("the Workbooks grid cell of " + name, () -> gridCell(grid, name) != null);
            gridCell(grid, name).findViewById(R.id.top_layout).performClick();
        }
        main.findViewById(R.id.fab).performClick();
        main.getFragmentManager().executePendingTransactions();
    }

    private static View gridCell(RecyclerView grid, String workbookName) {
        return rowShowing(grid, R.id.textview1, workbookName);
    }

    /**
     * On the learning type screen: taps the Quiz or Test card (R.id.quizmodebutton,
     * R.id.testmodebutton), Normal or Random in the order dialog (R.id.button1, R.id.button2),
     * the named subchapters in SelectChapterFragment (all rows must be laid out: use a tall screen)
     * and its Next button. Safe while a test's timer runs.
     */
    public static void startQuestions(MainActivity main, int modeCard, int orderButton, String... subchapterNames) {
        main.findViewById(modeCard).performClick();
        ShadowDialog.getLatestDialog().findViewById(orderButton).performClick();
        main.getFragmentManager().executePendingTransactions();
        RecyclerView chapters = (RecyclerView) main.findViewById(R.id.recycler_view);
        for (String name : subchapterNames) {
            waitWhileTimerRuns("the subchapter row " + name, () -> subchapterRow(chapters, name) != null);
            subchapterRow(chapters, name).performClick();
            waitWhileTimerRuns("the tick of " + name, () -> subchapterRow(chapters, name) != null
                    && ((CompoundButton) subchapterRow(chapters, name).findViewById(R.id.radioSubChapter)).isChecked());
        }
        main.findViewById(R.id.nextBtn).performClick();
        main.getFragmentManager().executePendingTransactions();
    }

    private static View subchapterRow(RecyclerView chapters, String subchapterName) {
        return rowShowing(chapters, R.id.subChapter, subchapterName);
    }

    /** The laid-out row of the list whose view with this id shows this text, or null. */
    private static View rowShowing(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(textId)).getText().toString().equals(text)) {
                return row;
            }
        }
        return null;
    }

    /** The text of the TextView with this id on the activity's screen. */
    public static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id inside a row or other view. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Types the text into the EditText with this id, as the keyboard would leave it. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Plays the WebView's part on a question screen (ObjectiveQuestionFragment), where no page
     * loads under Robolectric: reports the page finished, as the WebView does after the
     * fragment's loadDataWithBaseURL, and returns the content the fragment then puts into it.
     */
    public static String showPage(Activity main) {
        WebView page = (WebView) main.findViewById(R.id.webview_single);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    /** Plays the page's part when the user taps choice 1-5 (A-E): Android.updateRadioClick(choice). */
    public static void answer(Activity main, int choice) {
        Object android = shadowOf((WebView) main.findViewById(R.id.webview_single)).getJavascriptInterface("Android");
        try {
            Method updateRadioClick = android.getClass().getMethod("updateRadioClick", int.class);
            updateRadioClick.setAccessible(true);
            updateRadioClick.invoke(android, choice);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Robolectric's WebView keeps only the last loadUrl, and the app's pages run many javascript:
     * URLs: this shadow (@Config(shadows = AppTestSupport.RecordingWebView.class)) keeps them all.
     */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        public final List<String> loadedUrls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            loadedUrls.add(url);
        }
    }
}
