/*
 * Robolectric tests drive MainActivity through the Download Center screen and check what it does
 * to the screen, its dialogs, the app's SQLite database and its folder of downloaded files. Each
 * test signs a customer in or downloads books with the shared helpers from AppTestSupport, then
 * finds rows by title and presses their single button. Network type is set on the shadow
 * ConnectivityManager, and queued file downloads are seen through ShadowDownloadManager and
 * finished with completion broadcasts. Tests that stop the server restart it in a finally block,
 * so later tests find it running.
 */
package com.project.tiseno.oasisdomain;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eralp.circleprogressview.CircleProgressView;
import com.project.tiseno.oasisdomain.db.DatabaseHelper;
import com.project.tiseno.oasisdomain.fragments.DownloadCenterFragment;
import com.project.tiseno.oasisdomain.functions.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.project.tiseno.oasisdomain.AppTestSupport.dialogMessage;
import static com.project.tiseno.oasisdomain.AppTestSupport.downloadCenterRow;
import static com.project.tiseno.oasisdomain.AppTestSupport.downloadWorkbook;
import static com.project.tiseno.oasisdomain.AppTestSupport.downloadWorkbooks;
import static com.project.tiseno.oasisdomain.AppTestSupport.openDrawerItem;
import static com.project.tiseno.oasisdomain.AppTestSupport.rowButton;
import static com.project.tiseno.oasisdomain.AppTestSupport.serveDownloads;
import static com.project.tiseno.oasisdomain.AppTestSupport.shown;
import static com.project.tiseno.oasisdomain.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Download Center (drawer item 2): the list, download, update and remove (APP.md J17, SERVER.md §3.5-4.5). */
@RunWith(RobolectricTestRunner.class)
public class DownloadCenterTest extends AppTestSupport {

    /**
     * Titles exactly as the list shows them; downloadCenterRow finds rows by these strings, so
     * they must match the server's data.
     */
    private static final String PHYSICS = "Physics Form 4", CHEMISTRY = "Chemistry Form 5", BIOLOGY = "Biology Form 4";

    @Test
    public void listShowsTheCustomersWorkbooksAndTheSearchFieldFiltersThem() {
        MainActivity main = openDownloadCenter("1001");

        assertEquals("Download Center", MainActivity.title.getText().toString());
        // Customer 1001 owns exactly these three books, in this order.
        assertEquals(3, list(main).getAdapter().getItemCount());
        String[][] rows = {{PHYSICS, "Physics"}, {CHEMISTRY, "Chemistry"}, {BIOLOGY, "Biology"}};
        for (String[] expected : rows) {
            View row = downloadCenterRow(main, expected[0]);
            assertEquals(expected[1], text(row, R.id.download_text2));
            // Every book in the served data has the same size, so one value covers all three rows.
            assertEquals("0.1 MB", text(row, R.id.download_text4));
            assertEquals("DOWNLOAD", rowButton(row).getText().toString());
            // Covers load after the list, so each poll looks the row up again rather than reusing
            // the view found above.
            waitFor("the cover of " + expected[0], () -> ((ImageView) downloadCenterRow(main, expected[0]).findViewById(R.id.downloaditem_img)).getDrawable() != null);
        }

        MainActivity.searchBtn.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar2).getVisibility());
        // Upper-case "CHEM" still matches "Chemistry Form 5", so the filter ignores case.
        MainActivity.searchBar.setText("CHEM");
        assertEquals(Arrays.asList(CHEMISTRY), shownTitles(main));
        // Back closes the search and shows the whole list again.
        main.onBackPressed();
        // The second toolbar, opened by the search button, is hidden again by Back.
        assertEquals(View.GONE, main.findViewById(R.id.toolbar2).getVisibility());
        assertEquals(Arrays.asList(PHYSICS, CHEMISTRY, BIOLOGY), shownTitles(main));
    }

    @Test
    public void customerWithoutWorkbooksIsToldSo() {
        // Customer 1002 owns no books, so the screen reports this with a toast and not with a
        // dialog.
        MainActivity main = openDownloadCenter("1002");

        // The toast only comes once the list's web call has answered, hence the poll.
        waitFor("the message", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("There are no WorkBooks Available", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(main).getAdapter().getItemCount());
    }

    @Test
    public void downloadStoresTheBookAndItsImagesThenShowsRemoveAndTheBookInWorkbooks() throws Exception {
        MainActivity main = downloadWorkbooks("1001", PHYSICS);

        // On mobile data the download was asked for first; the ring dialog showed the file phase.
        assertNotNull(shownDialogWithText("You are not in WiFi mode. Do you want to download?"));
        // ShadowDialog keeps dismissed dialogs in its shown list, so the ring dialog is still
        // found here and is then checked to be closed.
        Dialog progress = shownDialogWith(R.id.circle_progress_view);
        assertTrue(progress.findViewById(R.id.circle_progress_view) instanceof CircleProgressView);
        // After the file phase the ring's label ends on "Complete".
        assertEquals("Complete", text(progress.getWindow().getDecorView(), R.id.percantageTXt));
        assertFalse(progress.isShowing());

        // All nine steps stored their rows and the book is marked downloaded.
        assertEquals("1", workbookRow("101").get(0));
        // stored returns ids sorted, so each expected list is in ascending order.
        assertEquals(Arrays.asList("1101", "1102"), stored("chapter", "1101", "1102"));
        assertEquals(Arrays.asList("2101", "2102", "2103", "2104"), stored("subchapter", "2101", "2102", "2103", "2104"));
        assertEquals(Arrays.asList("3101", "3102", "3103", "3104"), stored("question_objective", "3101", "3102", "3103", "3104"));
        assertEquals(Arrays.asList("3121", "3122"), stored("question_structured_subjective", "3121", "3122"));
        assertEquals(Arrays.asList("4101", "4102", "4103", "4104"), stored("question_structured_subjective_questionlist", "4101", "4102", "4103", "4104"));
        assertEquals(Arrays.asList("3131"), stored("question_structured_subjective_note", "3131"));
        assertEquals(Arrays.asList("4105", "4106"), stored("question_structured_subjective_questionlist_note", "4105", "4106"));
        assertEquals(Arrays.asList("3111", "3112"), stored("question_subjective", "3111", "3112"));

        // The cover and every question image were fetched into the app's folder.
        for (String file : new String[]{"wbcover101.png", "q000003101.png", "a200003102.png", "c000003121.png", "q000004103.png", "a000003111.png"}) {
            // Each stored file must equal, byte for byte, its copy under stubs/webservice/files.
            assertArrayEquals(file, Files.readAllBytes(Path.of("stubs/webservice/files", file)),
                    Files.readAllBytes(new File(Global.getFileDirectory(), file).toPath()));
        }

        // A book that was not downloaded keeps its DOWNLOAD button.
        assertEquals("DOWNLOAD", rowButton(downloadCenterRow(main, CHEMISTRY)).getText().toString());
        openDrawerItem(main, 1);
        AppTestSupport.waitForWebCalls("the Workbooks screen");
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycler_view);
        // The Workbooks grid lists only downloaded books, here just Physics.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(PHYSICS, text(grid.findViewHolderForAdapterPosition(0).itemView, R.id.textview1));
    }

    @Test
    public void downloadAsksOnlyOnMobileDataAndCancelStartsNothing() {
        MainActivity main = openDownloadCenter("1001");

        // Robolectric's default active network is not WiFi, so this first press asks before
        // downloading.
        rowButton(downloadCenterRow(main, PHYSICS)).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("You are not in WiFi mode. Do you want to download?", text(question.getWindow().getDecorView(), R.id.text));
        // button1 declines: the question closes and no ring dialog is ever shown.
        question.findViewById(R.id.button1).performClick();
        assertFalse(question.isShowing());
        assertNull(shownDialogWith(R.id.circle_progress_view));

        // On WiFi the same press skips the question and opens the ring dialog straight away.
        setNetwork(main, ConnectivityManager.TYPE_WIFI);
        rowButton(downloadCenterRow(main, PHYSICS)).performClick();
        assertTrue(shownDialogWith(R.id.circle_progress_view).isShowing());
        // Finish the download: the file phase holds the app's AsyncTask executor until it ends.
        waitFor("REMOVE", () -> {
            // Each poll calls serveDownloads and then fetches the row again; the row can be null
            // while the list reloads.
            serveDownloads(main);
            View row = downloadCenterRow(main, PHYSICS);
            return row != null && rowButton(row).getText().toString().equals("REMOVE");
        });
    }

    @Test
    public void changedWorkbookShowsUpdateAndDownloadingAgainReplacesItsRows() {
        MainActivity main = downloadWorkbooks("1001", CHEMISTRY);
        // Index 1 is download_date, kept to compare with the date written by the second download.
        String firstDownload = workbookRow("102").get(1);

        // After the server's copy of workbook 102 is touched, reopening the list must show UPDATE
        // instead of REMOVE.
        server.touchWorkbook("102");
        openDrawerItem(main, 2);
        waitFor("the list", () -> downloadCenterRow(main, CHEMISTRY) != null);
        assertEquals("UPDATE", rowButton(downloadCenterRow(main, CHEMISTRY)).getText().toString());

        downloadWorkbook(main, CHEMISTRY);

        List<String> row = workbookRow("102");
        assertEquals("1", row.get(0));
        // A string comparison, so this assumes download_date sorts as text in time order.
        assertTrue(row.get(1) + " after " + firstDownload, row.get(1).compareTo(firstDownload) > 0);
        // Still one workbook row and two chapters: the second download replaced the rows and did
        // not add to them.
        assertEquals(1, count("SELECT COUNT(*) FROM workbook WHERE workbook_id = ?", "102"));
        assertEquals(2, count("SELECT COUNT(*) FROM chapter WHERE fk_workbook_id = ?", "102"));
    }

    @Test
    public void removeAsksThenMarksTheBookNotDownloadedAndItLeavesWorkbooks() {
        MainActivity main = downloadWorkbooks("1001", PHYSICS);

        // Once the book is downloaded the row's button reads REMOVE, and pressing it asks first.
        rowButton(downloadCenterRow(main, PHYSICS)).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to remove this book?", text(question.getWindow().getDecorView(), R.id.text));
        // button1 declines and changes nothing; the second press is confirmed with button2.
        question.findViewById(R.id.button1).performClick();
        rowButton(downloadCenterRow(main, PHYSICS)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();

        waitFor("the row to show DOWNLOAD", () -> {
            View row = downloadCenterRow(main, PHYSICS);
            return row != null && rowButton(row).getText().toString().equals("DOWNLOAD");
        });
        // The workbook row stays, with dl set back to "0"; workbookRow fails if the row is gone.
        assertEquals("0", workbookRow("101").get(0));
        openDrawerItem(main, 1);
        AppTestSupport.waitForWebCalls("the Workbooks screen");
        // With nothing downloaded the Workbooks grid is empty.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void removeWhileSearchingRemovesTheTappedBookAndTheListKeepsTheSearch() {
        MainActivity main = downloadWorkbooks("1001", PHYSICS, CHEMISTRY);

        // Setting the text alone filters, without pressing the search button first.
        MainActivity.searchBar.setText("chem");
        assertEquals(Arrays.asList(CHEMISTRY), shownTitles(main));
        rowButton(downloadCenterRow(main, CHEMISTRY)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();

        // The removal is checked in the database, since the list reloads later.
        waitFor("the removal", () -> workbookRow("102").get(0).equals("0"));
        // The other downloaded book is untouched.
        assertEquals("1", workbookRow("101").get(0));
        // The list reloaded after the removal still follows the search, and shows the book again.
        waitFor("the reloaded list", () -> {
            View row = downloadCenterRow(main, CHEMISTRY);
            return row != null && rowButton(row).getText().toString().equals("DOWNLOAD");
        });
        assertEquals(Arrays.asList(CHEMISTRY), shownTitles(main));
        // Clearing the search shows all three books again.
        MainActivity.searchBar.setText("");
        assertEquals(Arrays.asList(PHYSICS, CHEMISTRY, BIOLOGY), shownTitles(main));
    }

    @Test
    public void lostConnectionStopsTheDownloadAndTheListWithAMessage() {
        MainActivity main = openDownloadCenter("1001");
        // The server stops after the list has loaded, so the rows are there to press.
        server.stop();
        try {
            // WiFi, so the download starts without the mobile-data question.
            setNetwork(main, ConnectivityManager.TYPE_WIFI);
            rowButton(downloadCenterRow(main, PHYSICS)).performClick();
            waitFor("the download's message", () -> dialogMessage() != null);
            // Only the start of the message is fixed.
            assertTrue(dialogMessage(), dialogMessage().startsWith("Some data have failed to download"));
            assertFalse(shownDialogWith(R.id.circle_progress_view).isShowing());
            assertEquals("DOWNLOAD", rowButton(downloadCenterRow(main, PHYSICS)).getText().toString());
            // A failed download leaves no book marked downloaded.
            assertEquals(0, count("SELECT COUNT(*) FROM workbook WHERE dl = '1'"));

            openDrawerItem(main, 2);
            waitFor("the list's message", () -> "Please check your internet connection and try again.".equals(dialogMessage()));
            // The list's own web call fails too and shows no rows.
            assertEquals(0, list(main).getAdapter().getItemCount());
        } finally {
            // The server must run again for the later tests.
            server = startStandIn();
        }
    }

    // ---- the screen ----

    private static MainActivity openDownloadCenter(String userId) {
        AppTestSupport.signIn(userId);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity first opens on Workbooks, whose web calls must finish before the drawer
        // switches screens.
        AppTestSupport.waitForWebCalls("the Workbooks screen");
        openDrawerItem(main, 2);
        assertTrue(shown(main) instanceof DownloadCenterFragment);
        AppTestSupport.waitForWebCalls("the Download Center");
        return main;
    }

    private static RecyclerView list(MainActivity main) {
        // A different RecyclerView id from the Workbooks grid's recycler_view.
        return (RecyclerView) main.findViewById(R.id.recycler_view_downloadcenter);
    }

    /** The titles the list shows, top to bottom. */
    private static List<String> shownTitles(MainActivity main) {
        RecyclerView list = list(main);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling and idling the main looper make the RecyclerView bind a holder for row i;
            // without that, findViewHolderForAdapterPosition returns null for rows off screen.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            titles.add(text(list.findViewHolderForAdapterPosition(i).itemView, R.id.download_text1));
        }
        return titles;
    }

    private static Dialog shownDialogWith(int viewId) {
        // Dialogs come in the order they were shown, dismissed ones included, so this returns the
        // first dialog ever shown that holds the view.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static Dialog shownDialogWithText(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // R.id.text is the message view of the app's question dialogs; the first dialog whose
            // message equals the text wins.
            View view = dialog.findViewById(R.id.text);
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                return dialog;
            }
        }
        return null;
    }

    private static void setNetwork(Context context, int type) {
        // A connected, available network of the given type with subtype 0; tests pass TYPE_WIFI to
        // skip the mobile-data question.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    // ---- oasis.db ----

    /** dl and download_date of the signed-in customer's row for the workbook. */
    private static List<String> workbookRow(String workbookId) {
        // Rows are per customer: downloadedby must equal the signed-in userID from preferences,
        // and with none saved the empty default finds no row and the assertion fails.
        try (Cursor cursor = db().rawQuery("SELECT dl, download_date FROM workbook WHERE workbook_id = ? AND downloadedby = ?",
                new String[]{workbookId, AppTestSupport.myPref().getString("userID", "")})) {
            assertTrue("a row for workbook " + workbookId, cursor.moveToFirst());
            return Arrays.asList(cursor.getString(0), cursor.getString(1));
        }
    }

    /** Which of these ids the table holds. */
    private static List<String> stored(String table, String... ids) {
        List<String> found = new ArrayList<>();
        // One placeholder per id, for example two ids give "?,?".
        String marks = String.join(",", Collections.nCopies(ids.length, "?"));
        // The table name is joined into the SQL, so callers pass only fixed table names; ids go in
        // as bound arguments.
        try (Cursor cursor = db().rawQuery("SELECT id FROM " + table + " WHERE id IN (" + marks + ") ORDER BY id", ids)) {
            while (cursor.moveToNext()) {
                found.add(cursor.getString(0));
            }
        }
        return found;
    }

    private static int count(String sql, String... args) {
        try (Cursor cursor = db().rawQuery(sql, args)) {
            // A COUNT query always returns exactly one row, so moveToFirst succeeds.
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private static SQLiteDatabase db() {
        // Opened through the same DatabaseHelper singleton the app uses, so reads see the app's
        // writes.
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
    }

    // ---- counting the files ----

    @Test
    public void onlyTheBooksOwnFilesCountAndAFailedFileFailsTheDownload() {
        MainActivity main = openDownloadCenter("1001");
        setNetwork(main, ConnectivityManager.TYPE_WIFI);
        rowButton(downloadCenterRow(main, PHYSICS)).performClick();
        // The decor view is kept so the poll can read the ring's label as it changes.
        View progress = shownDialogWith(R.id.circle_progress_view).getWindow().getDecorView();
        // This label shows once the book's files have been queued with DownloadManager.
        waitFor("the files to be queued", () -> text(progress, R.id.percantageTXt).equals("Downloading.. Please wait"));

        // As many downloads of other apps finish; the app looks at its count again 2 s later.
        int files = downloads(main).getRequestCount();
        // ShadowDownloadManager numbers requests from 0, so ids files to 2*files-1 belong to
        // nobody in this app; with 5 queued files, ids 5 to 9 are broadcast.
        for (long id = files; id < 2 * files; id++) {
            main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        // 2.5 s is past the 2 s recheck, so the app has counted again by the time of the
        // assertion.
        long later = System.currentTimeMillis() + 2500;
        waitFor("the next count", () -> System.currentTimeMillis() > later);
        // The foreign completions were not counted, so the book is not marked downloaded.
        assertEquals(0, count("SELECT COUNT(*) FROM workbook WHERE dl = '1'"));

        // The book's first file fails, the others arrive.
        shadowOf(downloads(main).getRequest(0)).setStatus(DownloadManager.STATUS_FAILED);
        // Request 0 is the book's first file; its completion carries the failed status set just
        // before.
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        waitFor("the message", () -> {
            // serveDownloads on each poll finishes the other files, after which the failure
            // message appears.
            serveDownloads(main);
            return dialogMessage() != null;
        });
        assertTrue(dialogMessage(), dialogMessage().startsWith("Some files have failed to download"));
        assertFalse(shownDialogWith(R.id.circle_progress_view).isShowing());
        assertEquals(0, count("SELECT COUNT(*) FROM workbook WHERE dl = '1'"));
    }

    @Test
    public void theSecondDownloadFetchesOnlyItsOwnFiles() {
        // Both books are downloaded one after the other in the same run, so the requests of both
        // are in the shadow.
        MainActivity main = downloadWorkbooks("1001", PHYSICS, CHEMISTRY);

        List<String> files = new ArrayList<>();
        // Ids run from 0 to the request count, which covers every request made in the run.
        for (long id = 0; id < downloads(main).getRequestCount(); id++) {
            files.add(shadowOf(downloads(main).getRequest(id)).getUri().getLastPathSegment());
        }
        // Each cover is requested once, so the second download did not queue the first book's
        // files again.
        assertEquals(files.toString(), 1, Collections.frequency(files, "wbcover101.png"));
        assertEquals(files.toString(), 1, Collections.frequency(files, "wbcover102.png"));
    }

    @Test
    @Config(qualifiers = "sw600dp-xhdpi")
    public void onATabletTheFixedHeightsAreInDp() {
        MainActivity main = downloadWorkbooks("1001", PHYSICS);

        // xhdpi: 2 px to the dp.
        View row = downloadCenterRow(main, PHYSICS);
        // At 2 px per dp, 300 px is a 150 dp row and 260 px a 130 dp image.
        assertEquals(300, row.getLayoutParams().height);
        assertEquals(260, row.findViewById(R.id.downloaditem_img).getLayoutParams().height);
        openDrawerItem(main, 1);
        AppTestSupport.waitForWebCalls("the Workbooks screen");
        View cell = ((RecyclerView) main.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView;
        // 700 px is a 350 dp image area in the Workbooks grid cell.
        assertEquals(700, cell.findViewById(R.id.image_layout).getLayoutParams().height);
    }

    private static ShadowDownloadManager downloads(Context context) {
        // The shadow of the system DownloadManager, which holds every request the app has queued.
        return shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
    }
}
