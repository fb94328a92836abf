/*
 * Drives the app end to end under Robolectric to check the test history screens. Each case first
 * takes and saves tests through the real UI with takeTest, then opens the history from the drawer
 * or from a book's learning type screen. It then checks the rows, their workbook lists, deletion
 * and review. takeTest advances the simulated clock so each saved test carries a known time spent.
 * historyRows waits until the list's web call has finished and the expected row count is laid out
 * before any row is read, and deletions are cross-checked against the database tables through
 * rows.
 */
package com.project.tiseno.oasisdomain;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.tiseno.oasisdomain.fragments.ObjectiveQuestionFragment;
import com.project.tiseno.oasisdomain.fragments.TestHistoryFragment;
import com.project.tiseno.oasisdomain.fragments.TestHistoryStudyModeFragment;
import com.project.tiseno.oasisdomain.fragments.TestNavigatorResultFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.project.tiseno.oasisdomain.AppTestSupport.answer;
import static com.project.tiseno.oasisdomain.AppTestSupport.chooseLearningType;
import static com.project.tiseno.oasisdomain.AppTestSupport.dialogMessage;
import static com.project.tiseno.oasisdomain.AppTestSupport.downloadWorkbooks;
import static com.project.tiseno.oasisdomain.AppTestSupport.showPage;
import static com.project.tiseno.oasisdomain.AppTestSupport.shown;
import static com.project.tiseno.oasisdomain.AppTestSupport.startQuestions;
import static com.project.tiseno.oasisdomain.AppTestSupport.waitWhileTimerRuns;
import static com.project.tiseno.oasisdomain.AppTestSupport.webCallShowing;
import static com.project.tiseno.oasisdomain.QuizAndTestTest.A;
import static com.project.tiseno.oasisdomain.QuizAndTestTest.B;
import static com.project.tiseno.oasisdomain.QuizAndTestTest.CHEMISTRY;
import static com.project.tiseno.oasisdomain.QuizAndTestTest.PHYSICS;
import static com.project.tiseno.oasisdomain.QuizAndTestTest.RATES;
import static com.project.tiseno.oasisdomain.QuizAndTestTest.VECTORS;
import static com.project.tiseno.oasisdomain.QuizAndTestTest.marksAfter;
import static com.project.tiseno.oasisdomain.QuizAndTestTest.rows;
import static com.project.tiseno.oasisdomain.QuizAndTestTest.tap;
import static com.project.tiseno.oasisdomain.QuizAndTestTest.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test history (APP.md J13, J14): the saved tests of all books (drawer item 3) and of one book
 * (the learning type screen's history button), their workbook lists, deleting and reviewing them.
 * The tests are taken and saved through the app first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp", shadows = AppTestSupport.RecordingWebView.class)
public class TestHistoryTest extends AppTestSupport {

    /**
     * The one workbook line that See more is expected to show for a test taken on the physics
     * book's vectors subchapter.
     */
    private static final String PHYSICS_VECTORS = "Physics Form 4 : Forces and Motion : Scalars and Vectors";

    @Test
    public void historyListsTheSavedTestsWithTheirBooksAndReviewsTheAnswersGiven() {
        MainActivity main = downloadWorkbooks("1001", PHYSICS);
        // 65 seconds makes the timer read 1:05, and this test scores 1 of 3, the 33% row checked
        // below.
        takeTest(main, PHYSICS, 65, B, B, 0);      // 3101 right, 3102 wrong, 3103 left
        takeTest(main, PHYSICS, 5, B, A, B);       // all right

        tapDrawer(main, 3);
        assertTrue(shown(main) instanceof TestHistoryFragment);
        RecyclerView list = historyRows(main, 2);
        // Rows keep the order the tests were taken in; the double space before each date comes
        // from the time-spent text ending in a space, which rowTexts joins with " | ".
        assertEquals(Arrays.asList(
                "33% | 1 answered correctly out of 3 | Time spent : 1 minutes 05 seconds  | " + today(),
                "100% | 3 answered correctly out of 3 | Time spent : 0 minutes 05 seconds  | " + today()), rowTexts(list));

        View first = list.getChildAt(0);
        // See more must make the workbook list visible before its lines can be read.
        first.findViewById(R.id.seemoretxt).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.workbooklist).getVisibility());
        assertEquals(Arrays.asList(PHYSICS_VECTORS), workbookLines(first));

        // Tapping the row body reopens the saved test for review in the question screen, from its
        // first question.
        first.findViewById(R.id.linearlayout).performClick();
        assertTrue(shown(main) instanceof ObjectiveQuestionFragment);
        assertEquals("Test History", MainActivity.title.getText().toString());
        assertEquals("1/3", text(main, R.id.remainingQuestionCount));
        // The marks replay the saved answers: question 1 shows only B selected, and question 2
        // shows the correct A against the wrong B that was chosen.
        assertEquals("{B=icon_selected}", marksAfter(main, () -> showPage(main)));
        tap(main, R.id.nextQuestionBtn);
        assertEquals("{A=icon_correct_answer, B=icon_incorrect_answer}", marksAfter(main, () -> showPage(main)));

        // RESULT shows the saved result; its DONE goes back to the list without saving again.
        tap(main, R.id.finishbtn);
        assertTrue(shown(main) instanceof TestNavigatorResultFragment);
        assertEquals("Result : 33%", text(main, R.id.resulttxt));
        assertEquals("DONE", text(main, R.id.donebtn));
        tap(main, R.id.donebtn);
        assertTrue(shown(main) instanceof TestHistoryFragment);
        historyRows(main, 2);
        assertEquals(2, rows("SELECT id FROM test_history_2").size());
    }

    @Test
    public void offlineTheHistoryLoadsAtOnceAndDeleteRemovesATestWithItsAnswers() {
        MainActivity main = downloadWorkbooks("1001", PHYSICS);
        takeTest(main, PHYSICS, 65, B, B, 0);
        takeTest(main, PHYSICS, 5, B, A, B);
        // Deleting the first row removes the 33% test, so the one that survives is the later test,
        // whose id is the larger.
        String kept = rows("SELECT max(id) FROM test_history_2").get(0);

        // Offline the list is read without asking the server about this device.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapDrawer(main, 3);
        // No web-call indicator appears while the list is read from the database.
        assertFalse(webCallShowing());
        RecyclerView list = historyRows(main, 2);

        // The same list reference is used for both deletes; after the first, the remaining row is
        // child 0.
        delete(list.getChildAt(0));
        assertEquals(Arrays.asList("100%"), column(historyRows(main, 1), R.id.percentage));
        assertEquals(Arrays.asList(kept), rows("SELECT id FROM test_history_2"));
        // The kept test still has its three answers in test_history_question, while the deleted
        // test's answers are gone with it.
        assertEquals(Arrays.asList(kept, kept, kept), rows("SELECT fk_test_history_id FROM test_history_question"));

        delete(list.getChildAt(0));
        historyRows(main, 0);
        // With the last test deleted no question rows remain, and the empty list shows the
        // no-history background image.
        assertEquals(0, rows("SELECT id FROM test_history_question").size());
        assertEquals(R.drawable.image_background_no_test_history, shadowOf(list.getBackground()).getCreatedFromResId());
    }

    @Test
    public void aBooksTestHistoryListsOnlyTheTestsOnThatBookAndReviewsThem() {
        MainActivity main = downloadWorkbooks("1001", PHYSICS, CHEMISTRY);
        takeTest(main, CHEMISTRY, 5, B, 0, 0);
        takeTest(main, PHYSICS, 65, B, A, B);
        // Six answers cover both books' questions; only the first is answered, with B.
        takeTest(main, new String[]{PHYSICS, CHEMISTRY}, 5, B, 0, 0, 0, 0, 0);

        tapDrawer(main, 1);
        chooseLearningType(main, PHYSICS);
        // The history button on the physics book's learning type screen opens the one-book
        // history.
        tap(main, R.id.testhistorybtn);
        assertTrue(shown(main) instanceof TestHistoryStudyModeFragment);
        assertEquals("Test History", MainActivity.title.getText().toString());
        RecyclerView list = historyRows(main, 2);
        // The chemistry-only test is not listed, and the mixed test counts just its three physics
        // questions, giving 1 of 3 and 33%.
        assertEquals(Arrays.asList("100% | 3 answered correctly out of 3 | Time spent : 1 minutes 05 seconds  | " + today(),
                "33% | 1 answered correctly out of 3 | Time spent : 0 minutes 05 seconds  | " + today()), rowTexts(list));
        // The several-books icon marks the test with questions from both books alone.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.multipleBookImg).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.multipleBookImg).getVisibility());
        View row = list.getChildAt(0);
        row.findViewById(R.id.seemoretxt).performClick();
        assertEquals(Arrays.asList(PHYSICS_VECTORS), workbookLines(row));

        // Reviewing the physics-only test starts at its first question with the saved B selected.
        row.findViewById(R.id.linearlayout).performClick();
        assertTrue(shown(main) instanceof ObjectiveQuestionFragment);
        assertEquals("1/3", text(main, R.id.remainingQuestionCount));
        assertEquals("{B=icon_selected}", marksAfter(main, () -> showPage(main)));
    }

    // ---- taking tests ----

    /**
     * From any screen: opens the Workbooks grid, takes a test on the book's objective subchapter
     * in normal order, choosing the given answers (0 leaves a question unanswered), lets the
     * given seconds pass on its timer, finishes it and saves it with DONE.
     */
    private static void takeTest(MainActivity main, String workbookName, int seconds, int... answers) {
        // Wraps the single name in an array for the several-book overload.
        takeTest(main, new String[]{workbookName}, seconds, answers);
    }

    /** The same on several books, each with its objective subchapter. */
    private static void takeTest(MainActivity main, String[] workbookNames, int seconds, int... answers) {
        // Drawer item 1 is the Workbooks grid, where chooseLearningType picks the books.
        tapDrawer(main, 1);
        chooseLearningType(main, workbookNames);
        String[] subchapters = new String[workbookNames.length];
        for (int i = 0; i < workbookNames.length; i++) {
            // Only the physics book maps to the vectors subchapter; any other name gets rates,
            // which suits the chemistry book these tests pass.
            subchapters[i] = workbookNames[i].equals(PHYSICS) ? VECTORS : RATES;
        }
        startQuestions(main, R.id.testmodebutton, R.id.button1, subchapters);
        for (int choice : answers) {
            // Each question page is shown before it is answered; a 0 only moves on, leaving that
            // question unanswered.
            showPage(main);
            if (choice != 0) {
                answer(main, choice);
            }
            tap(main, R.id.nextQuestionBtn);
        }
        // Advancing the simulated clock lets the timer reach the given seconds without waiting in
        // real time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        // Formats minutes and two-digit seconds, e.g. 65 gives 1:05 and 5 gives 0:05, as the timer
        // text shows them.
        String time = String.format("%d:%02d", seconds / 60, seconds % 60);
        // Waiting for that text makes sure the timer has counted the advanced time before the test
        // is finished.
        waitWhileTimerRuns("the timer to show " + time, () -> text(main, R.id.timertext).equals(time));
        // FINISH asks for confirmation, answered with the dialog's button2; the pending
        // transaction then runs so the result screen is showing before DONE is tapped.
        tap(main, R.id.finishbtn);
        tapInDialog(R.id.button2);
        main.getFragmentManager().executePendingTransactions();
        tap(main, R.id.donebtn);
        // DONE saves the test and reports it in a dialog, whose positive button closes it.
        assertEquals("Saved Successfully!", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps a drawer item without idling the main looper, which a test's timer keeps busy. */
    private static void tapDrawer(MainActivity main, int position) {
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.drawerList);
        // The drawer row must already be laid out, as findViewHolderForAdapterPosition returns
        // null for a position with no view.
        drawer.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs the fragment switch at once instead of waiting for the looper.
        main.getFragmentManager().executePendingTransactions();
    }

    // ---- the history list ----

    /** The history list once its web call is answered and it shows this many rows. */
    private static RecyclerView historyRows(MainActivity main, int count) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        // Rows are counted only once the web-call indicator is gone; a count of 0 waits for the
        // list to empty, as after the last delete.
        waitWhileTimerRuns(count + " history rows", () -> !webCallShowing() && list.getChildCount() == count);
        return list;
    }

    /** Each row's percentage, correct count, time spent and date. */
    private static List<String> rowTexts(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Joins the four texts with " | ", the shape of the expected strings in the tests.
            rows.add(rowText(row, R.id.percentage) + " | " + rowText(row, R.id.answeredcorrectlytxt) + " | "
                    + rowText(row, R.id.timespenttxt) + " | " + rowText(row, R.id.testdatetxt));
        }
        return rows;
    }

    /**
     * Collects one view's text from every row, e.g. the percentages left after a delete.
     */
    private static List<String> column(RecyclerView list, int id) {
        List<String> column = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            column.add(rowText(list.getChildAt(i), id));
        }
        return column;
    }

    /** The lines "See more" shows under a row. */
    private static List<String> workbookLines(View row) {
        // Each child of the workbook list is one line holding a testHistoryWorkbookTxt view.
        ViewGroup lines = (ViewGroup) row.findViewById(R.id.workbooklist);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < lines.getChildCount(); i++) {
            texts.add(rowText(lines.getChildAt(i), R.id.testHistoryWorkbookTxt));
        }
        return texts;
    }

    /**
     * The view under the id must be a TextView, or the cast fails.
     */
    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a row's delete icon and confirms. */
    private static void delete(View row) {
        // The delete icon asks for confirmation first, and the positive button carries out the
        // delete.
        row.findViewById(R.id.deleteimg).performClick();
        assertEquals("Confirm delete test history?", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A test's date as the result screen saves it. */
    private static String today() {
        // Day without a leading zero, full month name, year and a trailing space, in the default
        // locale, to match the row's date text exactly.
        return new SimpleDateFormat("d MMMM yyyy ").format(new Date());
    }
}
