/*
 * Studies downloaded workbooks on a tall Robolectric screen: the Workbooks grid, book details, the
 * learning type, ticking chapters or subchapters, the four question screens in study mode, and
 * where Back leads. Every step goes through the real views with tap, which asserts that a click
 * listener handled the click and then advances the main looper. Results are read back from the
 * views, from MainActivity's static fields, from the WebView shadows and from the bookmark table.
 * pageLoaded and callPage stand in for the WebView's own page events, so the app's script handling
 * runs without a browser.
 */
package com.project.tiseno.oasisdomain;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.project.tiseno.oasisdomain.db.DatabaseHelper;
import com.project.tiseno.oasisdomain.fragments.ObjectiveQuestionFragment;
import com.project.tiseno.oasisdomain.fragments.RandomQuestionChoiceFragment;
import com.project.tiseno.oasisdomain.fragments.SelectChapterFragment;
import com.project.tiseno.oasisdomain.fragments.StructuredSubjectiveQuestionFragment;
import com.project.tiseno.oasisdomain.fragments.StructuredSubjectiveQuestion_noteFragment;
import com.project.tiseno.oasisdomain.fragments.StudyHideShowAnswerFragment;
import com.project.tiseno.oasisdomain.fragments.SubjectiveQuestionFragment;
import com.project.tiseno.oasisdomain.fragments.TestNavigatorQuestionFragment;
import com.project.tiseno.oasisdomain.fragments.WorkBookFragment;
import com.project.tiseno.oasisdomain.fragments.WorkBookInfoFragment;
import com.project.tiseno.oasisdomain.fragments.selectStudyModeFragment;
import com.project.tiseno.oasisdomain.items.BookmarkItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import static com.project.tiseno.oasisdomain.AppTestSupport.dialogMessage;
import static com.project.tiseno.oasisdomain.AppTestSupport.downloadWorkbooks;
import static com.project.tiseno.oasisdomain.AppTestSupport.openDrawerItem;
import static com.project.tiseno.oasisdomain.AppTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Studying a downloaded workbook (APP.md J2-J5, J7-J11, §4.6, §6.1): the book's details, the
 * learning type, the chapter selection, the four question screens in study mode, their question
 * grid, and where Back goes from each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class StudyTest extends AppTestSupport {

    /**
     * These titles are both the names handed to downloadWorkbooks and the titles expected on
     * screen.
     */
    private static final String PHYSICS = "Physics Form 4", CHEMISTRY = "Chemistry Form 5";

    @Test
    public void longPressShowsTheBooksDetailsAndOutline() {
        MainActivity main = downloadWorkbooks("1001", PHYSICS);
        openWorkbooks(main);

        // A long press on a grid cell opens the book's details instead of selecting the book.
        longPress(cell(main, 0).findViewById(R.id.top_layout));
        assertTrue(shown(main) instanceof WorkBookInfoFragment);
        assertEquals(PHYSICS, text(main, R.id.workbookTitle));
        assertEquals("Oasis Demo Authors", text(main, R.id.workbookAuthor));
        assertEquals("Physics", text(main, R.id.workbookSubject));
        assertEquals("31 Dec 2099", text(main, R.id.workbookExpiry));
        assertEquals("Forces, motion and heat for Form 4.", text(main, R.id.workbookDescription));
        assertNotNull(((ImageView) main.findViewById(R.id.workbookImg)).getDrawable());
        // The outline lists chapters and subchapters in book order, and each subchapter row joins
        // the subchapter's name and its type.
        assertEquals(Arrays.asList("Forces and Motion", "Scalars and Vectors objective", "Work, Energy and Power subjective",
                "Heat", "Specific Heat Capacity subjective", "Gas Laws note"), rowTexts((ViewGroup) main.findViewById(R.id.listView)));
    }

    @Test
    public void theFabOpensTheLearningTypeWhereEachModeLeadsToTheChapters() {
        MainActivity main = downloadWorkbooks("1001", PHYSICS);
        openLearningType(main, 0);
        // title, Drawer, mode and normalOrRandom are static on MainActivity, so they can be read
        // directly. The drawer stays locked shut while the learning type is shown.
        assertEquals("Learning Type", MainActivity.title.getText().toString());
        assertEquals(PHYSICS + "\n", text(main, R.id.workbooklist));
        assertEquals(View.VISIBLE, main.findViewById(R.id.testhistorybtn).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, MainActivity.Drawer.getDrawerLockMode(GravityCompat.START));

        tap(main.findViewById(R.id.studymodebutton));
        assertTrue(shown(main) instanceof SelectChapterFragment);
        assertEquals("study", MainActivity.mode);

        // Back returns to the learning type, so each mode starts from the same screen.
        tap(MainActivity.backBtn);
        tap(main.findViewById(R.id.quizmodebutton));
        // Quiz and test modes first ask in a dialog whether the questions come in normal or random
        // order.
        assertEquals("Normal or Random", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
        answerSequence("Random");
        assertTrue(shown(main) instanceof SelectChapterFragment);
        assertEquals("quiz", MainActivity.mode);
        assertEquals("random", MainActivity.normalOrRandom);

        tap(MainActivity.backBtn);
        tap(main.findViewById(R.id.testmodebutton));
        answerSequence("Normal");
        assertTrue(shown(main) instanceof SelectChapterFragment);
        assertEquals("test", MainActivity.mode);
        assertEquals("normal", MainActivity.normalOrRandom);
    }

    @Test
    public void studyPicksOneSubchapterAndOpensTheHideOrShowChoice() {
        MainActivity main = downloadWorkbooks("1001", PHYSICS);
        openLearningType(main, 0);
        tap(main.findViewById(R.id.studymodebutton));
        List<String> rows = Arrays.asList(PHYSICS, "Forces and Motion", "Scalars and Vectors objective : 3 questions",
                "Work, Energy and Power subjective : 2 questions", "Heat", "Specific Heat Capacity subjective : 2 questions",
                "Gas Laws note : 1 page");
        // A subchapter row joins its name, type and count, as in "Scalars and Vectors objective :
        // 3 questions"; chapter and book rows show only their names.
        assertEquals(rows, rowTexts(main));

        // Study mode holds a single subchapter, so tapping a second one replaces the first.
        tap(row(main, "Work, Energy and Power"));
        assertEquals(Arrays.asList("Work, Energy and Power"), checkedRows(main));
        assertEquals(rows, rowTexts(main));     // rebound rows, some on other rows' holders, show the same
        tap(row(main, "Scalars and Vectors"));
        assertEquals(Arrays.asList("Scalars and Vectors"), checkedRows(main));

        tap(main.findViewById(R.id.nextBtn));
        assertTrue(shown(main) instanceof StudyHideShowAnswerFragment);
        // Next opens the hide/show choice for the picked subchapter's type, here the objective one
        // with 3 questions.
        assertEquals("objective", MainActivity.selectedSubChapterQuestionType);
        assertEquals("The number of questions selected : 3", text(main, R.id.questionsinfo));
    }

    @Test
    public void quizPicksObjectiveSubchaptersOfEveryBookAndAChapterPicksAllOfItsOwn() {
        MainActivity main = downloadWorkbooks("1001", PHYSICS, CHEMISTRY);
        openLearningType(main, 0, 1);
        // With two books selected the test history button is gone, while with one book it is
        // visible.
        assertEquals(View.GONE, main.findViewById(R.id.testhistorybtn).getVisibility());
        tap(main.findViewById(R.id.quizmodebutton));
        answerSequence("Normal");
        // Quiz rows list both books but only their objective subchapters.
        assertEquals(Arrays.asList(CHEMISTRY, "Rate of Reaction", "Factors Affecting Rate objective : 3 questions", "Thermochemistry",
                PHYSICS, "Forces and Motion", "Scalars and Vectors objective : 3 questions", "Heat"), rowTexts(main));

        // A chapter tap ticks the chapter with its objective subchapters. Each book here gives 3
        // questions, so the total is 3 + 3 = 6 and the counter starts at "1/6".
        tap(row(main, "Forces and Motion"));
        tap(row(main, "Factors Affecting Rate"));
        assertEquals(Arrays.asList("Rate of Reaction", "Factors Affecting Rate", "Forces and Motion", "Scalars and Vectors"), checkedRows(main));
        assertEquals(6, MainActivity.totalNumberOfQuestionsSelected);

        tap(main.findViewById(R.id.nextBtn));
        assertTrue(shown(main) instanceof ObjectiveQuestionFragment);
        assertEquals("Quiz Mode", MainActivity.title.getText().toString());
        assertEquals("1/6", text(main, R.id.remainingQuestionCount));
    }

    @Test
    public void randomOrderOpensTheQuestionCountChoice() {
        MainActivity main = downloadWorkbooks("1001", PHYSICS);
        openLearningType(main, 0);
        tap(main.findViewById(R.id.testmodebutton));
        answerSequence("Random");

        // Random order leads to a screen for choosing how many of the 3 questions to take, and
        // Back from it returns to the chapters.
        tap(row(main, "Forces and Motion"));
        tap(main.findViewById(R.id.nextBtn));
        assertTrue(shown(main) instanceof RandomQuestionChoiceFragment);
        assertEquals("Total number of questions : 3", text(main, R.id.selectedquestiontext));
        back(main, SelectChapterFragment.class);
    }

    @Test
    public void nextWithoutAPickAsksForASubchapter() {
        MainActivity main = downloadWorkbooks("1001", PHYSICS);
        openLearningType(main, 0);
        tap(main.findViewById(R.id.studymodebutton));
        // In study mode a chapter tap alone does not pick a subchapter, so Next refuses.
        tap(row(main, "Forces and Motion"));
        tap(main.findViewById(R.id.nextBtn));
        assertEquals("Please select a subchapter.", dialogMessage());
        assertTrue(shown(main) instanceof SelectChapterFragment);

        tap(MainActivity.backBtn);
        tap(main.findViewById(R.id.quizmodebutton));
        answerSequence("Normal");
        tap(row(main, "Heat"));                 // no objective subchapters
        tap(row(main, "Forces and Motion"));
        tap(row(main, "Forces and Motion"));    // a second tap drops them again
        assertEquals(Arrays.asList(), checkedRows(main));
        tap(main.findViewById(R.id.nextBtn));
        assertEquals("Please select a subchapter.", dialogMessage());
        assertTrue(shown(main) instanceof SelectChapterFragment);
    }

    // ---- the four question screens ----

    @Test
    public void objectiveQuestionsInStudyMode() throws Exception {
        MainActivity main = study(PHYSICS, "Scalars and Vectors", true);
        assertTrue(shown(main) instanceof ObjectiveQuestionFragment);
        WebView page = (WebView) main.findViewById(R.id.webview_single);
        // The content reaches the page inside script text, so its quotes appear escaped in these
        // checks.
        String html = pageLoaded(page);
        assertTrue(html.contains("Which of the following is a vector quantity?"));
        assertTrue(html.contains("div_explanation\\'   style=\\\"display:none;"));
        assertEquals("1/3", text(main, R.id.remainingQuestionCount));

        // Next and Previous move the counter and load that question's content again.
        tap(main.findViewById(R.id.nextQuestionBtn));
        assertEquals("2/3", text(main, R.id.remainingQuestionCount));
        assertTrue(pageLoaded(page).contains("A car travels 100 m north"));
        tap(main.findViewById(R.id.previousQuestionBtn));
        assertEquals("1/3", text(main, R.id.remainingQuestionCount));
        assertTrue(pageLoaded(page).contains("vector quantity"));

        TextView showAnswer = (TextView) main.findViewById(R.id.finishbtn);
        assertEquals("SHOW ANSWER", showAnswer.getText().toString());
        // Show answer loads a javascript URL that sets the explanation's display to block, rather
        // than reloading the page.
        tap(showAnswer);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("getElementById('div_explanation');if(imgQues != null){imgQues.style.display='block';"));

        zoom(main, page);
        // Exactly the question on screen must be stored as a bookmark, together with its type.
        bookmark(main, "3101", "objective");

        // Simulates the page's image onclick through the Android bridge object, which must open
        // the image dialog.
        callPage(page, "clickImage", "img_0");
        assertZoomDialog(true);

        // The grid holds one cell per question, and picking the last one opens question 3 of 3.
        openLastFromGrid(main, 3);
        assertTrue(shown(main) instanceof ObjectiveQuestionFragment);
        assertEquals("3/3", text(main, R.id.remainingQuestionCount));
        assertTrue(pageLoaded((WebView) main.findViewById(R.id.webview_single)).contains("kinetic energy"));
    }

    @Test
    public void subjectiveQuestionsInStudyMode() throws Exception {
        MainActivity main = study(PHYSICS, "Work, Energy and Power", true);
        assertTrue(shown(main) instanceof SubjectiveQuestionFragment);
        // Question and answer sit in separate WebViews, and the answer layout starts invisible
        // because answers are hidden.
        WebView question = (WebView) main.findViewById(R.id.questiontxt), answer = (WebView) main.findViewById(R.id.answertxt);
        assertTrue(pageLoaded(question).contains("Define work done."));
        assertTrue(pageLoaded(answer).contains("Work done is the product of the force"));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.answerlayout).getVisibility());
        assertEquals("1/2", text(main, R.id.remainingQuestionCount));

        tap(main.findViewById(R.id.showanswerbtn));
        assertEquals(View.VISIBLE, main.findViewById(R.id.answerlayout).getVisibility());

        tap(main.findViewById(R.id.nextQuestionBtn));
        assertEquals("2/2", text(main, R.id.remainingQuestionCount));
        assertTrue(pageLoaded(question).contains("A 600 W motor"));
        tap(main.findViewById(R.id.previousQuestionBtn));
        assertTrue(pageLoaded(question).contains("Define work done."));

        int before = MainActivity.zoomPosition;     // this screen zooms by the pages' scale
        tap(MainActivity.zoomBtn);
        // The zoom button shows the seek bar, and the drag must change MainActivity.zoomPosition.
        drag((SeekBar) main.findViewById(R.id.seekBar1));
        assertTrue(MainActivity.zoomPosition != before);
        bookmark(main, "3111", "subjective");

        ImageView image = (ImageView) main.findViewById(R.id.answerimg);
        // The answer image is set only after it loads, so the test waits for it before tapping.
        AppTestSupport.waitFor("the answer's image", () -> image.getDrawable() != null);
        tap(image);
        assertZoomDialog(true);     // the stand-in's images are square

        openLastFromGrid(main, 2);
        assertTrue(shown(main) instanceof SubjectiveQuestionFragment);
        assertEquals("2/2", text(main, R.id.remainingQuestionCount));
    }

    @Test
    public void structuredQuestionsInStudyModeWithAnswersShown() throws Exception {
        // With answers shown, the answer parts come in the page with display:block and the Show
        // answer button is hidden.
        MainActivity main = study(PHYSICS, "Specific Heat Capacity", false);
        assertTrue(shown(main) instanceof StructuredSubjectiveQuestionFragment);
        WebView page = (WebView) main.findViewById(R.id.webview_single);
        String html = pageLoaded(page);
        assertTrue(html.contains("A 2 kg aluminium block"));
        // The same escaping as elsewhere: an apostrophe in the content becomes \' inside the
        // script.
        assertTrue(html.contains("The block\\'s temperature"));   // escaped inside the script's '...' string
        assertTrue(html.contains("(a) What is meant by specific heat capacity?"));
        assertTrue(html.contains("display:block; background-color:#e2f0d9"));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.showanswerbtn).getVisibility());

        tap(main.findViewById(R.id.nextQuestionBtn));
        assertEquals("2/2", text(main, R.id.remainingQuestionCount));
        assertTrue(pageLoaded(page).contains("Equal masses of water and cooking oil"));
        tap(main.findViewById(R.id.previousQuestionBtn));
        assertTrue(pageLoaded(page).contains("A 2 kg aluminium block"));

        zoom(main, page);
        bookmark(main, "3121", "subjective-structured");

        // The first image call opens the dialog and its close button closes it; the second opens
        // it again and a tap on the image closes it.
        callPage(page, "clickImage", "clarify_img");
        assertZoomDialog(true);
        callPage(page, "clickImage", "clarify_img");
        assertTapOnImageClosesZoomDialog();

        openLastFromGrid(main, 2);
        assertTrue(shown(main) instanceof StructuredSubjectiveQuestionFragment);
        assertTrue(pageLoaded((WebView) main.findViewById(R.id.webview_single)).contains("cooking oil"));
    }

    @Test
    public void notesInStudyMode() throws Exception {
        // Notes open with their answers hidden by display:none.
        MainActivity main = study(CHEMISTRY, "Energy Profile Diagrams", true);
        assertTrue(shown(main) instanceof StructuredSubjectiveQuestion_noteFragment);
        WebView page = (WebView) main.findViewById(R.id.webview_single);
        String html = pageLoaded(page);
        assertTrue(html.contains("An energy profile diagram"));
        assertTrue(html.contains("a reaction\\'s reactants"));
        assertTrue(html.contains("display:none"));
        assertEquals("1/2", text(main, R.id.remainingQuestionCount));

        assertEquals(View.VISIBLE, main.findViewById(R.id.showanswerbtn).getVisibility());
        tap(main.findViewById(R.id.showanswerbtn));
        // Show answer reveals every element of class ans_view by script instead of reloading the
        // page.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("getElementsByClassName('ans_view');for(var i = 0; i<imgQues.length;i++){imgQues[i].style.display='block';"));

        tap(main.findViewById(R.id.nextQuestionBtn));
        assertTrue(pageLoaded(page).contains("Activation energy"));
        tap(main.findViewById(R.id.previousQuestionBtn));
        assertTrue(pageLoaded(page).contains("An energy profile diagram"));

        zoom(main, page);
        bookmark(main, "3231", "note");

        callPage(page, "clickImage", "clarify_img");
        assertZoomDialog(true);
        callPage(page, "clickImage", "clarify_img");
        assertTapOnImageClosesZoomDialog();

        openLastFromGrid(main, 2);
        assertTrue(shown(main) instanceof StructuredSubjectiveQuestion_noteFragment);
        assertEquals("2/2", text(main, R.id.remainingQuestionCount));
    }

    // ---- Back ----

    @Test
    public void backLeadsFromEachScreenToTheOneBefore() {
        MainActivity main = downloadWorkbooks("1001", PHYSICS);
        openWorkbooks(main);
        longPress(cell(main, 0).findViewById(R.id.top_layout));
        // Back from the book details returns to the grid.
        back(main, WorkBookFragment.class);

        openLearningType(main, 0);
        tap(main.findViewById(R.id.studymodebutton));
        tap(row(main, "Specific Heat Capacity"));
        tap(main.findViewById(R.id.nextBtn));
        // Hidden answers on a structured subchapter, then the FAB opens the grid; Back must then
        // retrace every screen in reverse.
        tap(main.findViewById(R.id.studymode_hideanswerbutton));
        tap(main.findViewById(R.id.fab));
        assertTrue(shown(main) instanceof TestNavigatorQuestionFragment);
        back(main, StructuredSubjectiveQuestionFragment.class);
        back(main, StudyHideShowAnswerFragment.class);
        back(main, SelectChapterFragment.class);
        back(main, selectStudyModeFragment.class);

        tap(main.findViewById(R.id.quizmodebutton));
        answerSequence("Normal");
        tap(row(main, "Scalars and Vectors"));
        tap(main.findViewById(R.id.nextBtn));
        // Quiz mode goes from the chapters straight to the questions, so Back skips the hide/show
        // screen.
        assertTrue(shown(main) instanceof ObjectiveQuestionFragment);
        back(main, SelectChapterFragment.class);
        back(main, selectStudyModeFragment.class);
        back(main, WorkBookFragment.class);
        // Leaving the learning type unlocks the drawer again.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, MainActivity.Drawer.getDrawerLockMode(GravityCompat.START));
    }

    // ---- getting there ----

    private static void openWorkbooks(MainActivity main) {
        // Drawer position 1 is the Workbooks screen, whose web calls are awaited before the grid
        // is used.
        openDrawerItem(main, 1);
        AppTestSupport.waitForWebCalls("the Workbooks screen");
    }

    private static View cell(MainActivity main, int position) {
        // findViewHolderForAdapterPosition finds only rows that are laid out, so the grid scrolls
        // and idles first. A row that is not bound would give a null holder.
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycler_view);
        grid.scrollToPosition(position);
        idle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Selects the books at these grid positions and taps the FAB. */
    private static void openLearningType(MainActivity main, int... positions) {
        // The cells and the FAB are clicked with performClick directly, so these clicks are not
        // asserted and the looper is not advanced between them.
        openWorkbooks(main);
        for (int position : positions) {
            cell(main, position).findViewById(R.id.top_layout).performClick();
        }
        main.findViewById(R.id.fab).performClick();
        assertTrue(shown(main) instanceof selectStudyModeFragment);
    }

    /** Answers the learning type's "Normal or Random" question. */
    private static void answerSequence(String choice) {
        // Of the dialog's two buttons, only the one whose text equals choice exactly is tapped.
        // With no match nothing is tapped, and the caller's next check fails.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.button1, R.id.button2}) {
            Button button = (Button) dialog.findViewById(id);
            if (button.getText().toString().equals(choice)) {
                tap(button);
            }
        }
    }

    /** Downloads the book, picks the subchapter in study mode and chooses hidden or shown answers. */
    private static MainActivity study(String book, String subchapter, boolean hideAnswers) {
        // Only the given book is downloaded, so it is always grid cell 0.
        MainActivity main = downloadWorkbooks("1001", book);
        openLearningType(main, 0);
        tap(main.findViewById(R.id.studymodebutton));
        tap(row(main, subchapter));
        tap(main.findViewById(R.id.nextBtn));
        tap(main.findViewById(hideAnswers ? R.id.studymode_hideanswerbutton : R.id.studymode_showanswerbutton));
        return main;
    }

    // ---- the chapter list ----

    private static RecyclerView chapterList(MainActivity main) {
        // The chapter list, the workbook grid and the question grid all use the recycler_view id,
        // so which one is found depends on the fragment shown.
        return (RecyclerView) main.findViewById(R.id.recycler_view);
    }

    /** What each row shows: the workbook, the chapter, or "subchapter type : count". */
    private static List<String> rowTexts(MainActivity main) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = chapterList(main);
        // Loops over the adapter's full count, so every row must be laid out; a row without a
        // holder would throw here.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(String.join(" ", texts((ViewGroup) list.findViewHolderForAdapterPosition(i).itemView)));
        }
        return rows;
    }

    private static View row(MainActivity main, String name) {
        RecyclerView list = chapterList(main);
        // Matches whole texts only: "Forces and Motion" finds its chapter row, while "Forces"
        // matches nothing and ends in the AssertionError.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (texts((ViewGroup) row).contains(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The names of the rows whose radio is ticked. */
    private static List<String> checkedRows(MainActivity main) {
        List<String> names = new ArrayList<>();
        RecyclerView list = chapterList(main);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            RadioButton chapter = (RadioButton) row.findViewById(R.id.radioChapter);
            RadioButton sub = (RadioButton) row.findViewById(R.id.radioSubChapter);
            // isShown skips radios hidden on this kind of row, since each row carries both the
            // chapter radio and the subchapter radio.
            if (chapter.isShown() && chapter.isChecked()) {
                names.add(((TextView) row.findViewById(R.id.chapter)).getText().toString());
            }
            if (sub.isShown() && sub.isChecked()) {
                names.add(((TextView) row.findViewById(R.id.subChapter)).getText().toString());
            }
        }
        return names;
    }

    // ---- the question screens ----

    /** The page has loaded, as the WebView reports it; returns the content the app put in. */
    private static String pageLoaded(WebView page) {
        // Calls the app's WebViewClient as though loading had finished, with a URL that means
        // nothing to the test. It returns the last script evaluated, which is where the app put
        // the page's content.
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://bar/");
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    /** Calls the page's "Android" object as the page's onclick handlers do: on the WebView's bridge thread, not the main one. */
    private static void callPage(WebView page, String method, String argument) throws Exception {
        // The bridge object is looked up under the name "Android" that the page's script uses.
        // setAccessible lets reflection call the method even when it is not public.
        Object android = shadowOf(page).getJavascriptInterface("Android");
        Method m = android.getClass().getDeclaredMethod(method, String.class);
        m.setAccessible(true);
        // get() blocks until the call ends and rethrows its failure. idle then runs whatever the
        // call posted to the main thread.
        Executors.newSingleThreadExecutor().submit(() -> m.invoke(android, argument)).get();
        idle();
    }

    /** The zoom button shows the seek bar; dragging it changes the page's text size. */
    private static void zoom(MainActivity main, WebView page) {
        // The font size must change, and afterwards it must equal MainActivity.textZoomPosition.
        int before = page.getSettings().getDefaultFontSize();
        tap(MainActivity.zoomBtn);
        assertEquals(View.VISIBLE, main.findViewById(R.id.seekBarRL).getVisibility());
        drag((SeekBar) main.findViewById(R.id.seekBar1));
        assertTrue(page.getSettings().getDefaultFontSize() != before);
        assertEquals(MainActivity.textZoomPosition, page.getSettings().getDefaultFontSize());
    }

    /** A finger's tap on the seek bar, near the end away from its position (the zoom outlives the screen). */
    private static void drag(SeekBar bar) {
        idle();
        // Idling first gives the bar its laid-out size. Example: with max 100 and progress 60, 60
        // is past 50, so the tap lands at 10% of the width; at progress 20 it lands at 90%.
        float x = bar.getWidth() * (bar.getProgress() > bar.getMax() / 2 ? 0.1f : 0.9f), y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart act as a tap that moves the thumb there.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The toolbar's bookmark button stores a bookmark of the question shown. */
    private static void bookmark(MainActivity main, String questionId, String type) {
        tap(MainActivity.bookmarkBtn);
        List<String> stored = new ArrayList<>();
        for (BookmarkItem item : DatabaseHelper.getInstance(main).getBookMarkList()) {
            stored.add(item.getQuestion_id() + " " + item.getQuestion_type());
        }
        // Exactly one bookmark must exist, in the form "id type", so the table must have been
        // empty before this call.
        assertEquals(Arrays.asList(questionId + " " + type), stored);
    }

    /** The image dialog shows (with the image where the screen sets it for a square one); its close button closes it. */
    private static void assertZoomDialog(boolean withImage) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView image = (ImageView) dialog.findViewById(R.id.expandedimg);
        // Every call here passes true, so the dialog's image must be set.
        assertEquals(withImage, image.getDrawable() != null);
        tap(dialog.findViewById(R.id.closebtn));
        assertTrue(!dialog.isShowing());
    }

    /** The FAB opens the question grid, which has a cell per question; taps the last cell. */
    private static void openLastFromGrid(MainActivity main, int questions) {
        tap(main.findViewById(R.id.fab));
        assertTrue(shown(main) instanceof TestNavigatorQuestionFragment);
        assertEquals("Study Navigator", MainActivity.title.getText().toString());
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycler_view);
        // Example: with questions 3, the grid must hold 3 cells and position 2 is tapped.
        assertEquals(questions, grid.getAdapter().getItemCount());
        tap(grid.findViewHolderForAdapterPosition(questions - 1).itemView.findViewById(R.id.top_most_layout));
    }

    // ---- small things ----

    private static void back(MainActivity main, Class<?> expected) {
        tap(MainActivity.backBtn);
        // The message names the expected screen and the one actually shown, so a failure shows
        // where Back led.
        assertTrue(expected.getSimpleName() + " expected, was " + shown(main), expected.isInstance(shown(main)));
    }

    private static void longPress(View view) {
        // performLongClick returns true only when a listener consumed the long press.
        assertTrue(view.performLongClick());
        idle();
    }

    private static void tap(View view) {
        // performClick returns true only when a click listener handled it. idleFor moves the main
        // looper's clock 100 ms, so work posted with short delays also runs.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void idle() {
        // Runs the tasks already due without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What each row of the list shows. */
    private static List<String> rowTexts(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        // Reads the group's current children, unlike the adapter-based rowTexts above.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join(" ", texts((ViewGroup) list.getChildAt(i))));
        }
        return rows;
    }

    /** The texts of the visible TextViews under the group, in order. */
    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // An invisible child hides its whole subtree.
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (child instanceof ViewGroup) {
                texts.addAll(texts((ViewGroup) child));
            } else if (child instanceof TextView && !(child instanceof Button) && ((TextView) child).getText().length() > 0) {
                texts.add(((TextView) child).getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void zoomOnAPhoneReloadsTheSubjectivePages() {
        MainActivity main = study(PHYSICS, "Work, Energy and Power", true);
        WebView question = (WebView) main.findViewById(R.id.questiontxt);
        // Keeps the shadow's record of the last loadDataWithBaseURL call. assertNotSame compares
        // identity, so any new load passes even when its content is identical.
        Object loaded = shadowOf(question).getLastLoadDataWithBaseURL();
        tap(MainActivity.zoomBtn);
        drag((SeekBar) main.findViewById(R.id.seekBar1));
        assertNotSame("the zoom reloads the page", loaded, shadowOf(question).getLastLoadDataWithBaseURL());
        assertTrue(pageLoaded(question).contains("Define work done."));
    }

    /** The image dialog shows the (square) image; a tap on the image closes it. */
    private static void assertTapOnImageClosesZoomDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView image = (ImageView) dialog.findViewById(R.id.expandedimg);
        assertNotNull(image.getDrawable());
        long now = SystemClock.uptimeMillis();
        // A down and an up at (10, 10) inside the image, then 500 ms of looper time lets the
        // dialog's dismissal run.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(!dialog.isShowing());
    }
}
