package com.project.tiseno.oasisdomain;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.project.tiseno.oasisdomain.db.DatabaseHelper;
import com.project.tiseno.oasisdomain.fragments.BookmarkFragment;
import com.project.tiseno.oasisdomain.fragments.BookmarkStudyModeFragment;
import com.project.tiseno.oasisdomain.fragments.ObjectiveQuestionFragment;
import com.project.tiseno.oasisdomain.fragments.StructuredSubjectiveQuestionFragment;
import com.project.tiseno.oasisdomain.fragments.StructuredSubjectiveQuestion_noteFragment;
import com.project.tiseno.oasisdomain.fragments.SubjectiveQuestionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.project.tiseno.oasisdomain.AppTestSupport.dialogMessage;
import static com.project.tiseno.oasisdomain.AppTestSupport.downloadWorkbooks;
import static com.project.tiseno.oasisdomain.AppTestSupport.openDrawerItem;
import static com.project.tiseno.oasisdomain.AppTestSupport.shown;
import static com.project.tiseno.oasisdomain.AppTestSupport.waitFor;
import static com.project.tiseno.oasisdomain.AppTestSupport.waitForWebCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bookmarks (APP.md J15, J16): questions bookmarked on the study screens, listed for all books
 * (drawer item 4) or per subchapter of one book (the learning-type screen's bookmark button),
 * opened in the screen of their type, and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class BookmarksTest extends AppTestSupport {

    private static final String PHYSICS = "Physics Form 4";
    /** Rows of Physics' chapter list: 0 the book, 1 "Forces and Motion", 2-3 its subchapters, 4 "Heat", 5-6 its subchapters. */
    private static final int OBJECTIVE = 2, SUBJECTIVE = 3, STRUCTURED = 5, NOTE = 6;

    @Test
    public void bookmarksListEachQuestionOpenItInTheScreenOfItsTypeAndDeleteIt() throws Exception {
        MainActivity main = downloadWorkbooks("1001", PHYSICS);
        studySubchapters(main, OBJECTIVE, SUBJECTIVE, STRUCTURED, NOTE);
        // Later, in a new run of the app: no study session has run in it.
        main = restartApp(main);
        openDrawerItem(main, 4);
        waitForWebCalls("the device check");

        String physics = physicsToday();
        assertEquals(Arrays.asList(
                "(1) Physics Form 4 / Forces and Motion / " + physics,
                "(2) Physics Form 4 / Forces and Motion / " + physics,
                "(3) Physics Form 4 / Heat / " + physics,
                "(4) Physics Form 4 / Heat / " + physics), rows(main));

        assertOpens(main, 4, StructuredSubjectiveQuestion_noteFragment.class, R.id.webview_single, "The gas laws relate");
        assertOpens(main, 3, StructuredSubjectiveQuestionFragment.class, R.id.webview_single, "A 2 kg aluminium block");
        assertOpens(main, 2, SubjectiveQuestionFragment.class, R.id.questiontxt, "Define work done.");
        assertOpens(main, 1, ObjectiveQuestionFragment.class, R.id.webview_single, "Which of the following is a vector quantity?");

        delete(main, 2, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(4, rows(main).size());
        delete(main, 2, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(
                "(1) Physics Form 4 / Forces and Motion / " + physics,
                "(2) Physics Form 4 / Heat / " + physics,
                "(3) Physics Form 4 / Heat / " + physics), rows(main));
        for (int left = 3; left > 0; left--) {
            delete(main, 1, DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals(0, rows(main).size());
        assertEquals(R.drawable.image_background_no_bookmarked, shadowOf(list(main).getBackground()).getCreatedFromResId());
    }

    @Test
    public void oneBooksBookmarksAreCountedPerSubchapterAndListedForTheTappedOne() {
        MainActivity main = downloadWorkbooks("1001", PHYSICS);
        studySubchapters(main, NOTE);
        row(main, OBJECTIVE).performClick();
        study(main);
        MainActivity.bookmarkBtn.performClick();
        assertEquals(R.drawable.icon_bookmark_active, shadowOf(MainActivity.bookmarkBtn.getDrawable()).getCreatedFromResId());
        MainActivity.bookmarkBtn.performClick();   // already bookmarked: nothing more
        main.findViewById(R.id.nextQuestionBtn).performClick();
        MainActivity.bookmarkBtn.performClick();
        back(main);
        back(main);
        back(main);

        main.findViewById(R.id.bookmarkbtn).performClick();
        assertTrue(shown(main) instanceof BookmarkStudyModeFragment);
        assertEquals(Arrays.asList(PHYSICS, "Forces and Motion", "Scalars and Vectors: 2 Questions Bookmarked",
                "Work, Energy and Power: ", "Heat", "Specific Heat Capacity: ", "Gas Laws: 1 Questions Bookmarked"), chapterRows(main));

        row(main, SUBJECTIVE).performClick();   // no bookmarks there
        assertTrue(shown(main) instanceof BookmarkStudyModeFragment);
        row(main, OBJECTIVE).performClick();
        assertTrue(shown(main) instanceof BookmarkFragment);
        waitForWebCalls("the device check");
        assertEquals("Bookmarked Questions", MainActivity.title.getText().toString());
        List<String> scalarsAndVectors = Arrays.asList(
                "(1) Physics Form 4 / Forces and Motion / " + physicsToday(),
                "(2) Physics Form 4 / Forces and Motion / " + physicsToday());
        assertEquals(scalarsAndVectors, rows(main));

        // A bookmark's question and Back lead to the same list, and Back again to the subchapters.
        row(main, 1).findViewById(R.id.top_most_layout).performClick();
        assertTrue(shown(main) instanceof ObjectiveQuestionFragment);
        back(main);
        waitForWebCalls("the device check");
        assertEquals(scalarsAndVectors, rows(main));
        back(main);
        assertTrue(shown(main) instanceof BookmarkStudyModeFragment);

        row(main, NOTE).performClick();
        shown(main);
        waitForWebCalls("the device check");
        assertEquals(Arrays.asList("(1) Physics Form 4 / Heat / " + physicsToday()), rows(main));
    }

    @Test
    public void withoutTheServersAnswerNothingIsListedAndOfflineTheListNeedsNoCheck() {
        MainActivity main = downloadWorkbooks("1001", PHYSICS);
        studySubchapters(main, OBJECTIVE);
        back(main);
        back(main);

        server.stop();
        try {
            openDrawerItem(main, 4);
            waitFor("the message", () -> dialogMessage() != null);
            assertEquals("Please check your internet connection and try again.", dialogMessage());
            assertEquals(0, rows(main).size());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            openDrawerItem(main, 4);
            idle();
            assertEquals(1, rows(main).size());
        } finally {
            server = startStandIn();
        }
    }

    // ---- bookmarking on the study screens ----

    /**
     * From the Workbooks grid: selects the first book, chooses Study and, for each of the given
     * rows of its chapter list, opens the subchapter's first question (answers hidden), presses
     * the toolbar's bookmark button and goes back to the chapter list.
     */
    private static void studySubchapters(MainActivity main, int... subchapterRows) {
        openDrawerItem(main, 1);
        waitForWebCalls("the Workbooks screen");
        row(main, 0).findViewById(R.id.top_layout).performClick();
        main.findViewById(R.id.fab).performClick();
        shown(main);
        main.findViewById(R.id.studymodebutton).performClick();
        for (int position : subchapterRows) {
            row(main, position).performClick();
            study(main);
            MainActivity.bookmarkBtn.performClick();
            back(main);
            back(main);
        }
    }

    /** On the chapter list with a subchapter tapped: Next, then "hide answers". */
    private static void study(MainActivity main) {
        idle();
        main.findViewById(R.id.nextBtn).performClick();
        shown(main);
        main.findViewById(R.id.studymode_hideanswerbutton).performClick();
        shown(main);
    }

    /**
     * The app starts again in a new process, with the same storage: MainActivity's statics are
     * back at their declared values (read from a fresh copy of the class), the database helper is
     * reopened and a new MainActivity opens on the Workbooks screen.
     */
    private static MainActivity restartApp(MainActivity main) throws Exception {
        main.finish();
        Class<?> fresh = new ClassLoader(MainActivity.class.getClassLoader()) {
            Class<?> define() throws IOException {
                try (InputStream in = getParent().getResourceAsStream(MainActivity.class.getName().replace('.', '/') + ".class")) {
                    byte[] bytes = in.readAllBytes();
                    return defineClass(MainActivity.class.getName(), bytes, 0, bytes.length);
                }
            }
        }.define();
        for (Field field : MainActivity.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                Field declared = fresh.getDeclaredField(field.getName());
                declared.setAccessible(true);
                field.set(null, declared.get(null));
            }
        }
        AppTestSupport.resetSingletons();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForWebCalls("the Workbooks screen");
        return again;
    }

    // ---- the bookmark screens ----

    /** Taps bookmark n (1-based) and checks the screen it opens, then goes back to the list. */
    private static void assertOpens(MainActivity main, int n, Class<?> screen, int pageId, String question) {
        row(main, n - 1).findViewById(R.id.top_most_layout).performClick();
        assertTrue(screen.getSimpleName(), screen.isInstance(shown(main)));
        assertEquals("bookmark", MainActivity.mode);
        assertEquals(String.valueOf(n), ((TextView) main.findViewById(R.id.remainingQuestionCount)).getText().toString());
        assertEquals(View.GONE, MainActivity.bookmarkBtn.getVisibility());
        String page = pageText((WebView) main.findViewById(pageId));
        assertTrue(page, page.contains(question));
        back(main);
        waitForWebCalls("the device check");
        assertTrue(shown(main) instanceof BookmarkFragment);
    }

    /** Taps bookmark n's delete button and answers the confirmation. */
    private static void delete(MainActivity main, int n, int answer) {
        row(main, n - 1).findViewById(R.id.deleteBtn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Confirm delete bookmark?", dialogMessage());
        confirm.getButton(answer).performClick();
        idle();
    }

    /** The bookmark rows the list shows, each as "title / chapter / subject | level : date". */
    private static List<String> rows(MainActivity main) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = list(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.text1) + " / " + text(row, R.id.text2) + " / " + text(row, R.id.text3));
        }
        return rows;
    }

    /** BookmarkStudyModeFragment's rows: book, chapters and subchapters ("name: count text"). */
    private static List<String> chapterRows(MainActivity main) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list(main).getAdapter().getItemCount(); i++) {
            View row = row(main, i);
            if (row.findViewById(R.id.workbooktitlelayout).getVisibility() == View.VISIBLE) {
                rows.add(text(row, R.id.workbook));
            } else if (row.findViewById(R.id.chapterlayout).getVisibility() == View.VISIBLE) {
                rows.add(text(row, R.id.chapter));
            } else {
                String count = text(row, R.id.questionType);
                assertEquals(count.isEmpty() ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.bookmarkimg).getVisibility());
                rows.add(text(row, R.id.subChapter) + ": " + count);
            }
        }
        return rows;
    }

    /** A Physics bookmark's third line when made today. */
    private static String physicsToday() {
        return "Physics | Form 4 : " + android.text.format.DateFormat.format("d MMMM yyyy ", new Date());
    }

    // ---- plumbing ----

    /** What the page shows once loaded: the content the screen puts into it. */
    private static String pageText(WebView page) {
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://bar/");
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    private static RecyclerView list(MainActivity main) {
        shown(main);
        return (RecyclerView) main.findViewById(R.id.recycler_view);
    }

    /** The row at this position of the list the screen shows (the grid, chapters or bookmarks). */
    private static View row(MainActivity main, int position) {
        list(main).scrollToPosition(position);
        idle();
        return list(main).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void back(MainActivity main) {
        MainActivity.backBtn.performClick();
        shown(main);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void aDeviceCheckAnsweredAfterTheScreenIsGoneIsIgnored() {
        AppTestSupport.signIn("1001");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitForWebCalls("the Workbooks screen");
        openDrawerItem(controller.get(), 4);
        // The device turns before the server answers: the activity and its screens are built anew.
        MainActivity main = controller.recreate().get();
        waitForWebCalls("the device checks");
        assertEquals("Workbooks", MainActivity.title.getText().toString());
    }

    @Test
    public void subchapterCountsLeaveOutAnotherCustomersBookmarksOnTheDevice() {
        MainActivity main = downloadWorkbooks("1001", PHYSICS);
        // Another customer who uses this device bookmarked a question of Scalars and Vectors.
        DatabaseHelper.getInstance(main).getWritableDatabase().execSQL(
                "INSERT INTO bookmark (question_type, fk_question_id, userid) VALUES ('objective', ?, ?)", new Object[]{"3102", "1002"});
        studySubchapters(main, OBJECTIVE);
        back(main);

        main.findViewById(R.id.bookmarkbtn).performClick();
        assertEquals(Arrays.asList(PHYSICS, "Forces and Motion", "Scalars and Vectors: 1 Questions Bookmarked",
                "Work, Energy and Power: ", "Heat", "Specific Heat Capacity: ", "Gas Laws: "), chapterRows(main));
    }
}
