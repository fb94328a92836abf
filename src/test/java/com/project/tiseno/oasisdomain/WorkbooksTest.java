/*
 * Checks the Workbooks grid end to end under Robolectric: the books are downloaded first, then the
 * grid is read cell by cell. The cases cover order, expiry marks, selection and the floating
 * button, the sort spinner and search bar, the first-run tutorial and help, offline loading and a
 * stopped server. cell scrolls to a position and idles the main looper so its view exists, and
 * gridTitles builds on it to read every book name in adapter order. Sorting goes through sortBy,
 * and search is driven by setting the search bar's text, which filters the grid.
 */
package com.project.tiseno.oasisdomain;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.project.tiseno.oasisdomain.fragments.WorkBookFragment;
import com.project.tiseno.oasisdomain.fragments.selectStudyModeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.project.tiseno.oasisdomain.AppTestSupport.dialogMessage;
import static com.project.tiseno.oasisdomain.AppTestSupport.downloadWorkbooks;
import static com.project.tiseno.oasisdomain.AppTestSupport.openDrawerItem;
import static com.project.tiseno.oasisdomain.AppTestSupport.shown;
import static com.project.tiseno.oasisdomain.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Workbooks (drawer item 1, MainActivity's first screen): the grid of downloaded books (APP.md J1). */
@RunWith(RobolectricTestRunner.class)
public class WorkbooksTest extends AppTestSupport {

    /**
     * Book names as the downloaded books carry them; each cell's title text is compared against
     * these.
     */
    private static final String PHYSICS = "Physics Form 4", CHEMISTRY = "Chemistry Form 5", BIOLOGY = "Biology Form 4";

    @Test
    public void gridShowsTheDownloadedBooksAndOnlyUnexpiredOnesCanBeSelected() {
        MainActivity main = downloadWorkbooks("1001", BIOLOGY, PHYSICS);
        openWorkbooks(main);

        assertEquals(3, ((GridLayoutManager) grid(main).getLayoutManager()).getSpanCount());
        // Here and in the sort test the grid lists the books in the reverse of their download
        // order.
        assertEquals(Arrays.asList(PHYSICS, BIOLOGY), gridTitles(main));
        View physics = cell(main, 0), biology = cell(main, 1);
        assertEquals("31 Dec 2099", text(physics, R.id.textview3));
        assertEquals("30 Jun 2020", text(biology, R.id.textview3));
        // The expiry marks are checked only after both cells' loading images are gone.
        waitFor("the covers", () -> cell(main, 0).findViewById(R.id.loadingImageProductList).getVisibility() == View.GONE
                && cell(main, 1).findViewById(R.id.loadingImageProductList).getVisibility() == View.GONE);
        assertEquals(View.GONE, physics.findViewById(R.id.expired_book_image).getVisibility());
        // Only the book whose expiry date has passed gets the expired mark.
        assertEquals(View.VISIBLE, biology.findViewById(R.id.expired_book_image).getVisibility());

        View fab = main.findViewById(R.id.fab);
        // Tapping the expired book selects nothing and keeps the button hidden.
        biology.findViewById(R.id.top_layout).performClick();
        assertEquals(View.INVISIBLE, biology.findViewById(R.id.selectedbookimg).getVisibility());
        assertEquals(View.GONE, fab.getVisibility());
        physics.findViewById(R.id.top_layout).performClick();
        assertEquals(View.VISIBLE, physics.findViewById(R.id.selectedbookimg).getVisibility());
        assertEquals(View.VISIBLE, fab.getVisibility());
        // A second tap deselects the book and hides the button again; the fourth tap reselects it
        // before the button is used.
        physics.findViewById(R.id.top_layout).performClick();
        assertEquals(View.GONE, fab.getVisibility());
        physics.findViewById(R.id.top_layout).performClick();

        fab.performClick();
        assertTrue(shown(main) instanceof selectStudyModeFragment);
        // The button opens the study mode screen with one entry in MainActivity.workbooklist for
        // the one selected book.
        assertEquals(Arrays.asList("101"), MainActivity.workbooklist);
    }

    @Test
    public void searchFindsBooksByNameAndTheSortButtonOrdersThem() {
        MainActivity main = downloadWorkbooks("1001", BIOLOGY, PHYSICS, CHEMISTRY);
        openWorkbooks(main);
        assertEquals(Arrays.asList(CHEMISTRY, PHYSICS, BIOLOGY), gridTitles(main));
        // Opening the drawer clears the search text, which hands the grid a filtered copy.
        MainActivity.Drawer.openDrawer(GravityCompat.START, false);
        MainActivity.Drawer.closeDrawer(GravityCompat.START, false);

        // Subject orders by name: Biology, Chemistry, Physics; Level then puts both Form 4 books
        // before the Form 5 one.
        sortBy("Subject");
        assertEquals(Arrays.asList(BIOLOGY, CHEMISTRY, PHYSICS), gridTitles(main));
        sortBy("Level");
        assertEquals(Arrays.asList(BIOLOGY, PHYSICS, CHEMISTRY), gridTitles(main));

        MainActivity.searchBtn.performClick();
        assertEquals(View.VISIBLE, MainActivity.toolbar2.getVisibility());
        // Search matches any part of the name regardless of case, as "chem" finds the chemistry
        // book.
        MainActivity.searchBar.setText("Form 4");
        assertEquals(Arrays.asList(BIOLOGY, PHYSICS), gridTitles(main));
        MainActivity.searchBar.setText("chem");
        assertEquals(Arrays.asList(CHEMISTRY), gridTitles(main));
        // Back closes the search and brings back every book in the last chosen order, and sorting
        // still works afterwards.
        main.onBackPressed();
        assertEquals(Arrays.asList(BIOLOGY, PHYSICS, CHEMISTRY), gridTitles(main));
        sortBy("Subject");
        assertEquals(Arrays.asList(BIOLOGY, CHEMISTRY, PHYSICS), gridTitles(main));
    }

    @Test
    public void helpShowsTheTutorialThatTheFirstRunShows() {
        AppTestSupport.signIn("1001");
        Context app = RuntimeEnvironment.getApplication();
        // Setting firstrun before the activity starts makes setup show the tutorial.
        app.getSharedPreferences("com.project.tiseno.oasisdomain", Context.MODE_PRIVATE).edit().putBoolean("firstrun", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Dialog firstRun = tutorial();
        assertTrue(firstRun.isShowing());
        // Showing the tutorial clears the flag.
        assertFalse(app.getSharedPreferences("com.project.tiseno.oasisdomain", Context.MODE_PRIVATE).getBoolean("firstrun", true));
        firstRun.findViewById(R.id.closebtn).performClick();
        assertFalse(firstRun.isShowing());
        AppTestSupport.waitForWebCalls("the Workbooks screen");

        MainActivity.helpBtn.performClick();
        // Help builds a new tutorial dialog rather than reshowing the closed one.
        assertTrue(tutorial() != firstRun && tutorial().isShowing());
    }

    @Test
    public void offlineTheGridLoadsFromTheDatabaseWithoutTheExpiryCheck() {
        MainActivity main = downloadWorkbooks("1001", BIOLOGY);
        // With no active network the device counts as offline.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        openDrawerItem(main, 1);
        // Idling the looper lets the database load fill the grid.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(BIOLOGY), gridTitles(main));
        // Offline the expired mark stays hidden, and the book can still be selected.
        assertEquals(View.GONE, cell(main, 0).findViewById(R.id.expired_book_image).getVisibility());
        cell(main, 0).findViewById(R.id.top_layout).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void unreachableServerIsReportedAfterRetriesAndNothingLoads() {
        MainActivity main = downloadWorkbooks("1001", PHYSICS);
        // With the server stopped no web call is answered, so the connection message appears and
        // the grid stays empty.
        server.stop();
        try {
            openDrawerItem(main, 1);
            waitFor("the message", () -> dialogMessage() != null);

            assertEquals("Please check your internet connection and try again.", dialogMessage());
            assertEquals(0, grid(main).getAdapter().getItemCount());
        } finally {
            // A new server is started even when an assertion fails, so the shared server field is
            // usable again.
            server = startStandIn();
        }
    }

    // ---- the screen ----

    private static void openWorkbooks(MainActivity main) {
        openDrawerItem(main, 1);
        assertTrue(shown(main) instanceof WorkBookFragment);
        // Waits for the screen's web calls before anything is read.
        AppTestSupport.waitForWebCalls("the Workbooks screen");
    }

    private static RecyclerView grid(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.recycler_view);
    }

    private static View cell(MainActivity main, int position) {
        RecyclerView grid = grid(main);
        // Scrolling and idling lay the cell out; findViewHolderForAdapterPosition returns null for
        // a position with no view.
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The book names the grid shows, in order. */
    private static List<String> gridTitles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        // Goes by the adapter's count, not the visible children, so cells off the screen are read
        // too.
        for (int i = 0; i < grid(main).getAdapter().getItemCount(); i++) {
            titles.add(text(cell(main, i), R.id.textview1));
        }
        return titles;
    }

    /** Picks an entry of the toolbar's sort spinner. */
    private static void sortBy(String entry) {
        for (int i = 0; i < MainActivity.sortBtn.getCount(); i++) {
            if (MainActivity.sortBtn.getItemAtPosition(i).equals(entry)) {
                // Idling delivers the spinner's selection to its listener, which reorders the
                // grid.
                MainActivity.sortBtn.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // An unknown entry fails the test instead of leaving the order unchanged.
        throw new AssertionError("no sort entry " + entry);
    }

    /** The tutorial dialog shown last. */
    private static Dialog tutorial() {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Any shown dialog with a close button counts as the tutorial; the loop keeps the last
            // one shown.
            if (dialog.findViewById(R.id.closebtn) != null) {
                found = dialog;
            }
        }
        assertNotNull("the tutorial", found);
        return found;
    }

    // ---- selection and search ----

    @Test
    public void aCellReboundToAnotherBookShowsThatBooksSelection() {
        MainActivity main = downloadWorkbooks("1001", PHYSICS, CHEMISTRY);
        openWorkbooks(main);
        String first = text(cell(main, 0), R.id.textview1), second = text(cell(main, 1), R.id.textview1);
        // Selects the first book by position before the grid is filtered.
        cell(main, 0).findViewById(R.id.top_layout).performClick();

        // The search rebinds the first cell to the other book, which is not selected.
        MainActivity.searchBar.setText(second);
        // Filtering binds the other book to the first cell, which must not carry over the first
        // book's selection.
        assertEquals(Arrays.asList(second), gridTitles(main));
        assertEquals(View.INVISIBLE, cell(main, 0).findViewById(R.id.selectedbookimg).getVisibility());
        cell(main, 0).findViewById(R.id.top_layout).performClick();
        MainActivity.searchBar.setText("");
        assertEquals(Arrays.asList(first, second), gridTitles(main));
        // Selection follows the books, not the cells, so with the search cleared both cells show
        // as selected.
        assertEquals(View.VISIBLE, cell(main, 0).findViewById(R.id.selectedbookimg).getVisibility());
        assertEquals(View.VISIBLE, cell(main, 1).findViewById(R.id.selectedbookimg).getVisibility());
    }

    @Test
    public void reopeningWorkbooksLeavesOneSearchWatcher() {
        MainActivity main = downloadWorkbooks("1001", PHYSICS);
        openWorkbooks(main);
        // The watcher count after the first opening is the baseline.
        int watchers = shadowOf(MainActivity.searchBar).getWatchers().size();

        openWorkbooks(main);
        openWorkbooks(main);
        // Two more openings must add no watchers to the search bar.
        assertEquals(watchers, shadowOf(MainActivity.searchBar).getWatchers().size());
    }
}
