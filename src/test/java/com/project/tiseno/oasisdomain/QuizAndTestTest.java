/*
 * Runs quiz mode and test mode on a downloaded workbook's objective questions and checks what each
 * screen shows and what test mode saves. Each test downloads the books for customer 1001, opens
 * the Workbooks grid, starts a mode from its buttons, and then reads the question page through the
 * recording WebView shadow. marksAfter rebuilds each choice's icon from the scripts the fragment
 * loads into the page. Timer checks advance the shadow clock and pump the main looper until the
 * timer text changes; result checks read the grid cells and the rows written to the app's SQLite
 * database through rows. MainActivity's static title, randomQuestionCount and context fields are
 * read directly.
 */
package com.project.tiseno.oasisdomain;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.project.tiseno.oasisdomain.db.DatabaseHelper;
import com.project.tiseno.oasisdomain.fragments.ObjectiveQuestionFragment;
import com.project.tiseno.oasisdomain.fragments.RandomQuestionChoiceFragment;
import com.project.tiseno.oasisdomain.fragments.TestNavigatorQuestionFragment;
import com.project.tiseno.oasisdomain.fragments.TestNavigatorResultFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.project.tiseno.oasisdomain.AppTestSupport.answer;
import static com.project.tiseno.oasisdomain.AppTestSupport.chooseLearningType;
import static com.project.tiseno.oasisdomain.AppTestSupport.dialogMessage;
import static com.project.tiseno.oasisdomain.AppTestSupport.downloadWorkbooks;
import static com.project.tiseno.oasisdomain.AppTestSupport.openDrawerItem;
import static com.project.tiseno.oasisdomain.AppTestSupport.showPage;
import static com.project.tiseno.oasisdomain.AppTestSupport.shown;
import static com.project.tiseno.oasisdomain.AppTestSupport.startQuestions;
import static com.project.tiseno.oasisdomain.AppTestSupport.waitWhileTimerRuns;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Quiz and test on a workbook's objective questions (APP.md J6, J7, J11, J12): answering on the
 * question page, the navigator, random order, the test's timer, its result and saving it.
 * Physics' "Scalars and Vectors" has three live questions (3101 B, 3102 A, 3103 B; 3104 is deleted).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp", shadows = AppTestSupport.RecordingWebView.class)
public class QuizAndTestTest extends AppTestSupport {

    /**
     * Workbook and chapter names as the app lists them; the Q constants are parts of question
     * texts, matched with contains against the shown page.
     */
    static final String PHYSICS = "Physics Form 4", CHEMISTRY = "Chemistry Form 5";
    static final String VECTORS = "Scalars and Vectors", RATES = "Factors Affecting Rate";
    static final String Q3101 = "Which of the following is a vector quantity?", Q3102 = "A car travels 100 m north",
            Q3103 = "moves with speed", RETIRED = "(Retired)";
    /**
     * Choice numbers passed to answer; choosing B is saved as answer_2, as the history rows show.
     */
    static final int A = 1, B = 2;

    @Test
    public void quizChecksTheChosenAnswerAndTheNavigatorMarksTheAnsweredQuestions() {
        MainActivity main = openLearningType(PHYSICS);
        startQuestions(main, R.id.quizmodebutton, R.id.button1, VECTORS);
        assertTrue(shown(main) instanceof ObjectiveQuestionFragment);
        assertEquals("Quiz Mode", MainActivity.title.getText().toString());
        // Three questions, not four: the deleted 3104 is not counted.
        assertEquals("1/3", text(main, R.id.remainingQuestionCount));
        assertTrue(showPage(main).contains(Q3101));

        answer(main, A);
        // Finish in quiz mode reveals the check: the wrong choice A gets the incorrect icon and
        // the right choice B gets the correct one.
        assertEquals("{A=icon_incorrect_answer, B=icon_correct_answer}", marksAfter(main, () -> tap(main, R.id.finishbtn)));

        tap(main, R.id.nextQuestionBtn);
        assertEquals("2/3", text(main, R.id.remainingQuestionCount));
        assertTrue(showPage(main).contains(Q3102));
        answer(main, A);
        // A is right for 3102, so after Finish only the selected icon is set, with no correct or
        // incorrect mark.
        assertEquals("{A=icon_selected}", marksAfter(main, () -> tap(main, R.id.finishbtn)));

        tap(main, R.id.previousQuestionBtn);
        assertEquals("1/3", text(main, R.id.remainingQuestionCount));
        assertTrue(showPage(main).contains(Q3101));

        tap(main, R.id.fab);
        assertTrue(shown(main) instanceof TestNavigatorQuestionFragment);
        assertEquals("Quiz Navigator", MainActivity.title.getText().toString());
        // The quiz navigator hides the finish bar; the test navigator keeps it.
        assertEquals(View.GONE, main.findViewById(R.id.finishbtn).getVisibility());
        RecyclerView grid = cells(main, 3);
        // Questions 1 and 2 were answered and question 3 was not.
        assertEquals(Arrays.asList(true, true, false), Arrays.asList(attempted(grid, 0), attempted(grid, 1), attempted(grid, 2)));

        // Tapping the third cell goes straight to question 3.
        grid.getChildAt(2).findViewById(R.id.top_most_layout).performClick();
        assertTrue(shown(main) instanceof ObjectiveQuestionFragment);
        assertEquals("3/3", text(main, R.id.remainingQuestionCount));
        assertTrue(showPage(main).contains(Q3103));
    }

    @Test
    public void randomOffersTwentyToSixtyAndStartsWithAllQuestionsWhenFewerExist() {
        MainActivity main = openLearningType(PHYSICS);
        startQuestions(main, R.id.quizmodebutton, R.id.button2, VECTORS);
        assertTrue(shown(main) instanceof RandomQuestionChoiceFragment);
        // The count covers only the three live questions.
        assertEquals("Total number of questions : 3", text(main, R.id.selectedquestiontext));

        // Start does nothing until a count is chosen.
        tap(main, R.id.startnowBtn);
        assertTrue(shown(main) instanceof RandomQuestionChoiceFragment);

        // Each pair is a tile and the active drawable it must switch to when tapped; the tiles are
        // tapped from 60 down to 20.
        int[][] tiles = {{R.id.sixtyquestionimg, R.drawable.btn_select_question_60_active},
                {R.id.fiftyquestionimg, R.drawable.btn_select_question_50_active},
                {R.id.fortyquestionimg, R.drawable.btn_select_question_40_active},
                {R.id.thirtyquestionimg, R.drawable.btn_select_question_30_active},
                {R.id.twentyquestionimg, R.drawable.btn_select_question_20_active}};
        for (int[] tile : tiles) {
            tap(main, tile[0]);
            assertEquals(tile[1], shadowOf(main.findViewById(tile[0]).getBackground()).getCreatedFromResId());
        }
        // Only the tile tapped last shows as chosen.
        assertEquals(R.drawable.btn_select_question_30, shadowOf(main.findViewById(R.id.thirtyquestionimg).getBackground()).getCreatedFromResId());
        tap(main, R.id.startnowBtn);
        assertTrue(shown(main) instanceof ObjectiveQuestionFragment);
        // The 20 tile was tapped last, so 20 is the count chosen; with only three questions
        // available, the page shows 1/3.
        assertEquals("20", MainActivity.randomQuestionCount);
        assertEquals("1/3", text(main, R.id.remainingQuestionCount));

        // The three live questions, each once, in a random order; not the deleted one.
        List<String> shown = new ArrayList<>();
        // On each of the three pages, every known question text found there is collected before
        // moving on.
        for (int i = 0; i < 3; i++) {
            String page = showPage(main);
            assertFalse(page.contains(RETIRED));
            for (String q : new String[]{Q3101, Q3102, Q3103}) {
                if (page.contains(q)) {
                    shown.add(q);
                }
            }
            tap(main, R.id.nextQuestionBtn);
        }
        assertEquals(new HashSet<>(Arrays.asList(Q3101, Q3102, Q3103)), new HashSet<>(shown));
        // With the set check, a size of three means each question showed exactly once; a repeat
        // would leave a smaller set, and a page containing two texts would make the list longer.
        assertEquals(3, shown.size());
    }

    @Test
    public void testTimesTheAnswersThenTheResultGradesThemAndDoneSavesItOnce() {
        MainActivity main = openLearningType(PHYSICS);
        startQuestions(main, R.id.testmodebutton, R.id.button1, VECTORS);
        assertEquals("Test Mode", MainActivity.title.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.timertext).getVisibility());
        showPage(main);
        answer(main, B);                                    // right
        tap(main, R.id.nextQuestionBtn);
        showPage(main);
        answer(main, B);                                    // wrong: A is right
        tap(main, R.id.nextQuestionBtn);
        showPage(main);                                     // left unanswered

        // Moves the shadow clock on 65 seconds; the timer text reads 1:05 only once the looper has
        // run the timer's updates.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(65));
        waitWhileTimerRuns("the timer", () -> text(main, R.id.timertext).equals("1:05"));

        // Finish asks first; No stays on the question.
        tap(main, R.id.finishbtn);
        assertEquals("Are you finished?", askText());
        // In the app's dialog, button1 is No and keeps the question on screen; button2 is Yes and
        // opens the result.
        tapInDialog(R.id.button1);
        assertTrue(shown(main) instanceof ObjectiveQuestionFragment);
        tap(main, R.id.finishbtn);
        tapInDialog(R.id.button2);

        assertTrue(shown(main) instanceof TestNavigatorResultFragment);
        // One right answer out of three gives 33%.
        assertEquals("Result : 33%", text(main, R.id.resulttxt));
        assertEquals("1 answered correctly out of 3", text(main, R.id.correctanswercounttxt));
        assertEquals("1:05", text(main, R.id.timertxt));
        RecyclerView grid = cells(main, 3);
        // The third cell shows no icon because 3103 was not answered, so resultIcon returns 0.
        assertEquals(Arrays.asList(R.drawable.icon_correct_answer, R.drawable.icon_incorrect_answer, 0),
                Arrays.asList(resultIcon(grid, 0), resultIcon(grid, 1), resultIcon(grid, 2)));

        // DONE saves the test and its answers once; the button is spent.
        tap(main, R.id.donebtn);
        assertEquals("Saved Successfully!", dialogMessage());
        // The second tap checks that the button is spent: the query below must still find a single
        // history row.
        tap(main, R.id.donebtn);
        // The saved time text ends with a space, and the match is exact.
        assertEquals(Arrays.asList("33%|1 answered correctly out of 3|Time spent : 1 minutes 05 seconds "),
                rows("SELECT percentage, correct_answer_number, spend_time FROM test_history_2"));
        // rows turns NULL into an empty string, so the unanswered 3103 reads as "3103|" whether
        // its answer is NULL or empty.
        assertEquals(Arrays.asList("3101|answer_2", "3102|answer_2", "3103|"),
                rows("SELECT fk_question_id, user_answer FROM test_history_question ORDER BY id"));

        // A cell reviews its question: the answer given against the right one.
        grid.getChildAt(1).findViewById(R.id.top_most_layout).performClick();
        assertTrue(shown(main) instanceof ObjectiveQuestionFragment);
        assertEquals("2/3", text(main, R.id.remainingQuestionCount));
        // Reviewing question 2: the given answer B is marked wrong and the right answer A is
        // marked correct.
        assertEquals("{A=icon_correct_answer, B=icon_incorrect_answer}", marksAfter(main, () -> showPage(main)));
        // In review, the finish button reads RESULT instead.
        assertEquals("RESULT", text(main, R.id.finishbtn));
    }

    @Test
    public void theTestNavigatorShowsTheFinishBarWhichAlsoAsksBeforeTheResult() {
        MainActivity main = openLearningType(PHYSICS);
        startQuestions(main, R.id.testmodebutton, R.id.button1, VECTORS);
        showPage(main);
        answer(main, B);

        tap(main, R.id.fab);
        assertTrue(shown(main) instanceof TestNavigatorQuestionFragment);
        assertEquals("Test Navigator", MainActivity.title.getText().toString());
        RecyclerView grid = cells(main, 3);
        // Only question 1 has an answer so far.
        assertEquals(Arrays.asList(true, false, false), Arrays.asList(attempted(grid, 0), attempted(grid, 1), attempted(grid, 2)));

        tap(main, R.id.finishbtn);
        assertEquals("Are you sure to finish the test?", askText());
        tapInDialog(R.id.button1);
        assertTrue(shown(main) instanceof TestNavigatorQuestionFragment);
        tap(main, R.id.finishbtn);
        tapInDialog(R.id.button2);

        assertTrue(shown(main) instanceof TestNavigatorResultFragment);
        assertEquals("1 answered correctly out of 3", text(main, R.id.correctanswercounttxt));
    }

    // ---- getting there ----

    /** Downloads the books for customer 1001, opens the Workbooks grid, selects them and taps the FAB. */
    static MainActivity openLearningType(String... workbookNames) {
        // Drawer item 1 opens the Workbooks grid, where chooseLearningType selects the downloaded
        // books.
        MainActivity main = downloadWorkbooks("1001", workbookNames);
        openDrawerItem(main, 1);
        chooseLearningType(main, workbookNames);
        return main;
    }

    // ---- what the screens show ----

    static void tap(Activity main, int id) {
        main.findViewById(id).performClick();
    }

    /** Taps a button of the dialog shown last. */
    static void tapInDialog(int id) {
        // Throws NullPointerException if no dialog has been shown yet.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** The text of the app's own question dialog (custom_alert_dialog) shown last. */
    static String askText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog from an earlier step fails here instead of supplying old text.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.text)).getText().toString();
    }

    /** The grid of the navigator or result screen once it shows this many cells. */
    static RecyclerView cells(Activity main, int count) {
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycler_view);
        // Cells are added as the grid lays out, so this waits until the child count reaches the
        // expected number.
        waitWhileTimerRuns(count + " cells", () -> grid.getChildCount() == count);
        return grid;
    }

    /** A navigator cell shows the answered background. */
    static boolean attempted(RecyclerView grid, int position) {
        View cell = grid.getChildAt(position).findViewById(R.id.top_most_layout);
        // Compares the resource the cell's background was created from with the answered
        // background.
        return shadowOf(cell.getBackground()).getCreatedFromResId() == R.drawable.roundbackground_attemptedquestion;
    }

    /** The right/wrong icon of a result cell, or 0 when it shows none. */
    static int resultIcon(RecyclerView grid, int position) {
        View icon = grid.getChildAt(position).findViewById(R.id.rightorwrongimg);
        // A hidden or gone icon gives 0, and its background is not read.
        return icon.getVisibility() != View.VISIBLE ? 0 : shadowOf(icon.getBackground()).getCreatedFromResId();
    }

    /** The rows of a query on the app's database, columns joined by "|". */
    static List<String> rows(String sql, String... args) {
        List<String> rows = new ArrayList<>();
        // The arguments bind to the ? placeholders; try-with-resources closes the cursor even when
        // an assertion fails.
        try (Cursor cursor = DatabaseHelper.getInstance(MainActivity.context).getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // The separator goes only between columns, so two columns with values x and
                    // NULL give "x|".
                    row.append(i == 0 ? "" : "|").append(cursor.isNull(i) ? "" : cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    // ---- the question page ----

    private static final Pattern RADIO_ICON = Pattern.compile(
            "getElementById\\('imgradio_([A-E])'\\);if\\(imgQues != null\\)\\{imgQues\\.src='file:///android_res/drawable/(\\w+)\\.png'");

    /**
     * Runs the action on the question screen and returns the icons the page's choices end up
     * with, from the scripts the fragment runs in the page, e.g. {A=icon_incorrect_answer,
     * B=icon_correct_answer}; choices left blank are not listed.
     */
    static String marksAfter(Activity main, Runnable action) {
        // The recording shadow of the single-question WebView; its loadedUrls list holds every
        // script the fragment loads.
        RecordingWebView page = Shadow.extract(main.findViewById(R.id.webview_single));
        // Clearing the list first means only the scripts the action causes are read.
        page.loadedUrls.clear();
        action.run();
        Map<String, String> marks = new TreeMap<>();
        for (String script : page.loadedUrls) {
            // A script that resets choice A to the unselected icon marks a fresh render of the
            // page, so earlier marks are dropped; for example, a reset followed by a script
            // setting B to icon_correct_answer leaves only {B=icon_correct_answer}.
            if (script.contains("getElementById('imgradio_A');imgQues.src='file:///android_res/drawable/icon_unselect.png'")) {
                marks.clear();
            }
            Matcher icon = RADIO_ICON.matcher(script);
            // find takes the first match only, so each script adds at most one choice's icon, and
            // a later script for the same choice overwrites it.
            if (icon.find()) {
                marks.put(icon.group(1), icon.group(2));
            }
        }
        // The TreeMap orders keys A to E, so the string is stable, for example
        // {A=icon_incorrect_answer, B=icon_correct_answer}.
        return marks.toString();
    }

    @Test
    public void leavingTheTestStopsItsTimer() {
        MainActivity main = openLearningType(PHYSICS);
        startQuestions(main, R.id.testmodebutton, R.id.button1, VECTORS);
        TextView timer = (TextView) main.findViewById(R.id.timertext);
        tap(main, R.id.finishbtn);
        tapInDialog(R.id.button2);
        assertTrue(shown(main) instanceof TestNavigatorResultFragment);

        // Timer text captured once the result screen is shown; it must not change after the clock
        // moves on.
        String whenLeft = timer.getText().toString();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(65));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs at most 50 pending tasks, so a timer that keeps posting itself cannot loop forever;
        // any text update it made would show in the check below.
        for (int i = 0; i < 50 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertEquals(whenLeft, timer.getText().toString());
    }

    @Test
    public void aRebuiltResultCountsAndListsEachQuestionOnceAndAReusedCellShowsItsMark() {
        MainActivity main = openLearningType(PHYSICS);
        startQuestions(main, R.id.testmodebutton, R.id.button1, VECTORS);
        showPage(main);
        answer(main, B);                                    // right; 3102 and 3103 left
        tap(main, R.id.finishbtn);
        tapInDialog(R.id.button2);

        // The same result screen builds its view again, as on its return from the back stack.
        android.app.Fragment result = shown(main);
        // Detaching and attaching the same fragment rebuilds its view; executePendingTransactions
        // makes each step happen before the next one starts.
        main.getFragmentManager().beginTransaction().detach(result).commit();
        main.getFragmentManager().executePendingTransactions();
        main.getFragmentManager().beginTransaction().attach(result).commit();
        main.getFragmentManager().executePendingTransactions();
        assertEquals("Result : 33%", text(main, R.id.resulttxt));
        assertEquals("1 answered correctly out of 3", text(main, R.id.correctanswercounttxt));
        RecyclerView grid = cells(main, 3);

        // The cell of a question left, reused for the answered question 1, shows its mark.
        grid.getAdapter().bindViewHolder(grid.getChildViewHolder(grid.getChildAt(2)), 0);
        assertEquals(R.drawable.icon_correct_answer, resultIcon(grid, 2));
        assertTrue(attempted(grid, 2));
    }

    @Test
    public void buildingTheQuestionsLeavesNoBookmarkLookupOpen() {
        MainActivity main = openLearningType(PHYSICS);
        List<String> leaked = new CopyOnWriteArrayList<>();
        // Leaked SQLite objects are reported when an unclosed cursor is finalized; Runnable::run
        // makes the listener run on the thread that reports, which is why the list is a
        // CopyOnWriteArrayList.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .penaltyListener(Runnable::run, violation -> leaked.add(violation.getMessage())).build());
        try {
            startQuestions(main, R.id.quizmodebutton, R.id.button1, VECTORS);
            assertEquals("1/3", text(main, R.id.remainingQuestionCount));
            // A cursor still open when it is collected is reported as leaked.
            System.gc();
            System.runFinalization();
            // Only leaks from bookmark queries count; other reported leaks are ignored.
            assertEquals(Arrays.asList(), leaked.stream().filter(message -> message.contains("FROM bookmark")).toList());
        } finally {
            // Restores the lax policy so the leak listener does not carry over to later tests.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }
    }
}
