/*
 * Drives the profile, short-notes and multiple-choice quiz screens under Robolectric and checks
 * what they show and store. Each test signs in or sets the stored quiz level through the shared
 * session, builds activities through controllers, clicks views and then idles the main looper so
 * callbacks run before assertions. The quiz helpers find the correct option by matching the shown
 * picture against the level's question bank through reflection. The play helper then answers a
 * whole fifteen-question run with a chosen number right. The profile helpers open the edit dialog,
 * press its positive button and read the user document back from the store.
 */
package com.velmevia.physicsshortnotesinhala;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.velmevia.physicsshortnotesinhala.activity.AddPostActivity;
import com.velmevia.physicsshortnotesinhala.activity.MainActivity;
import com.velmevia.physicsshortnotesinhala.activity.McqDetailActivity;
import com.velmevia.physicsshortnotesinhala.activity.McqListActivity;
import com.velmevia.physicsshortnotesinhala.activity.ShortNoteDetailActivity;
import com.velmevia.physicsshortnotesinhala.model.Question;
import com.velmevia.physicsshortnotesinhala.model.User;
import com.velmevia.physicsshortnotesinhala.utils.FirestoreUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import az.plainpie.PieView;

public class ProfileNotesMcqTest extends AppTestBase {
    /**
     * Radio ids in option order, so option n is clicked as RADIOS[n - 1]; options run from 1 to 5.
     */
    private static final int[] RADIOS = {R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5};

    /**
     * Kept from the last main call so a test can later drive the same activity through a pause,
     * stop and restart.
     */
    private ActivityController<MainActivity> mainController;

    /**
     * setup creates, starts and resumes the activity; the first idle lets its startup callbacks
     * finish before the tab is switched, and the second lets the chosen tab's screen load.
     */
    private MainActivity main(int navItem) {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = mainController.get();
        idle();
        ((BottomNavigationView) a.findViewById(R.id.bottom_navigation)).setSelectedItemId(navItem);
        idle();
        return a;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Calls getResult on the read at once, so the read's task must already be complete when this
     * runs.
     */
    private static User storedUser() {
        return FirestoreUtil.INSTANCE.getUserDocRef().get().getResult().toObject(User.class);
    }

    /**
     * The edit dialog is a framework AlertDialog, which is why ShadowAlertDialog can return it
     * after the click and idle.
     */
    private static AlertDialog openEditDialog(MainActivity a) {
        a.findViewById(R.id.tvEditProfile).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idles after the press so the save and the label refresh have run before the caller checks
     * the store or the screen.
     */
    private static void update(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static SessionManager session() {
        return SessionManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static McqDetailActivity quiz(int level) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), McqDetailActivity.class);
        return Robolectric.buildActivity(McqDetailActivity.class, in.putExtra(AppConstants.LEVEL_NO, level)).setup().get();
    }

    /** The option the bank of the level holds for the picture the quiz shows. */
    private static int correctOption(McqDetailActivity quiz, int level) throws Exception {
        // The class name is built from the level, so level 1 reads QuestionsL1; the bank is made
        // with its no-argument constructor.
        Class<?> bankClass = Class.forName("com.velmevia.physicsshortnotesinhala.domains.QuestionsL" + level);
        Object bank = bankClass.getConstructor().newInstance();
        Method picture = bankClass.getMethod("getmQuestion", int.class), option = bankClass.getMethod("getmCorrectAnswers", int.class);
        // Robolectric records which drawable resource the image view was given, and that id is
        // matched against each bank entry's picture.
        int shown = shadowOf(((ImageView) quiz.findViewById(R.id.mcq_image)).getDrawable()).getCreatedFromResId();
        // Scans the first 30 bank entries; the first one whose picture equals the shown one gives
        // the option number returned.
        for (int i = 0; i < 30; i++) if ((int) picture.invoke(bank, i) == shown) return (int) option.invoke(bank, i);
        throw new AssertionError("picture not in the bank");
    }

    /** Answers the 15 questions, the first {@code right} of them correctly. */
    private static void play(McqDetailActivity quiz, int level, int right) throws Exception {
        for (int q = 0; q < 15; q++) {
            int correct = correctOption(quiz, level);
            // A wrong answer uses correct % 5 + 1, which maps 1..5 onto 2, 3, 4, 5, 1 and so
            // differs from the right option; for example a correct 5 becomes option 1, clicked as
            // RADIOS[0].
            quiz.findViewById(RADIOS[(q < right ? correct : correct % 5 + 1) - 1]).performClick();
            // Check comes before Next for each question, and the bank is read again each turn
            // because the picture changes after Next.
            quiz.findViewById(R.id.btnCheck).performClick();
            quiz.findViewById(R.id.btnNext).performClick();
        }
        idle();
    }

    @Test // job 16: the profile shows the user document, the dialog saves edits (also after a restart), my questions are listed, admin FAB
    public void profileShowsUserSavesEditsAndListsOwnQuestions() throws Exception {
        User me = signIn("ann@example.com", "Ann", true);
        // One question by the signed-in user and one by another uid, so a single row in the list
        // shows it keeps only the user's own questions.
        for (String uid : new String[]{me.getUserID(), "someone-else"}) {
            Question q = new Question();
            q.setQuestion("Asked by " + uid);
            q.setUser_id(uid);
            q.setDate_created(new Date());
            FirestoreUtil.INSTANCE.getQuestionsCollectionReference().add(q);
        }
        MainActivity a = main(R.id.action_profile);
        assertEquals("Ann", text(a, R.id.tvDisplayName));
        assertEquals("Role: Admin", text(a, R.id.tvRole));
        assertEquals("District: -", text(a, R.id.tvDistrict));
        RecyclerView list = a.findViewById(R.id.mypost_recycler_view);
        // The list fills asynchronously, so this waits up to 250 rounds of 20 ms real time plus an
        // idle, stopping as soon as a row arrives.
        for (int i = 0; i < 250 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        // Measuring and laying out at 480 by 800 makes the recycler view bind rows, without which
        // getChildAt(0) would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("Asked by " + me.getUserID(), text(list.getChildAt(0), R.id.tv_post_title));

        AlertDialog dialog = openEditDialog(a);
        assertEquals("ann@example.com", ((EditText) dialog.findViewById(R.id.et_profile_email)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_profile_display_name)).setText("Ann Perera");
        ((Spinner) dialog.findViewById(R.id.spinner_profile_district)).setSelection(5);
        ((Spinner) dialog.findViewById(R.id.spinner_exam_year)).setSelection(3);
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(2006, 4, 7);
        // District position 5 is expected back as Colombo and exam-year position 3 as 2024;
        // DatePicker months count from zero, so month 4 is saved and shown as 05.
        update(dialog);
        User saved = storedUser();
        assertEquals("Ann Perera", saved.getDisplayName());
        assertEquals("Colombo", saved.getDistrict());
        assertEquals(Integer.valueOf(2024), saved.getExamYear());
        assertEquals("2006/05/07", new SimpleDateFormat("yyyy/MM/dd").format(saved.getBirthday()));
        assertEquals("District: Colombo", text(a, R.id.tvDistrict));
        assertEquals("Birthday: 2006/05/07", text(a, R.id.tvBirthDate));
        // A full stop and restart, after which the dialog must still open and save, here district
        // position 6 as Galle.
        mainController.pause().stop().restart().start().resume();
        idle();
        dialog = openEditDialog(a);
        ((Spinner) dialog.findViewById(R.id.spinner_profile_district)).setSelection(6);
        update(dialog);
        assertEquals("District: Galle", text(a, R.id.tvDistrict));

        // The user signed in as an admin, so the add-post button is expected visible and to start
        // AddPostActivity.
        View fab = a.findViewById(R.id.fabPost);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        assertEquals(AddPostActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test // job 17: each of the nine lesson buttons opens its pages under its title
    public void shortNotesOpenEachLessonsPages() throws Exception {
        signIn("ann@example.com", "Ann", false);
        MainActivity a = main(R.id.action_short_notes);
        for (int n = 1; n <= 9; n++) {
            // Page arrays, button ids and titles are looked up by name, so lesson n uses
            // AppConstants.lessonN, R.id.lessonN and AppConstants.lessonNameN.
            int[] pages = (int[]) AppConstants.class.getField("lesson" + n).get(null);
            a.findViewById(R.id.class.getField("lesson" + n).getInt(null)).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertArrayEquals(pages, next.getIntArrayExtra(AppConstants.SNOTES_LESSONS_EXTRA));
            ShortNoteDetailActivity notes = Robolectric.buildActivity(ShortNoteDetailActivity.class, next).setup().get();
            assertEquals(AppConstants.class.getField("lessonName" + n).get(null), notes.getTitle().toString());
            ListView pageList = notes.findViewById(R.id.listview);
            // The notes list must hold one item per page id, with the array's last id as its last
            // item.
            assertEquals(pages.length, pageList.getAdapter().getCount());
            assertEquals(pages[pages.length - 1], pageList.getAdapter().getItem(pages.length - 1));
        }
    }

    @Test // job 18 and the timer split: level 1 from the list, exit dialog, a perfect run's result, level 2 unlocked
    public void mcqLevelPassedShowsResultAndUnlocksNextLevel() throws Exception {
        ActivityController<McqListActivity> listController = Robolectric.buildActivity(McqListActivity.class).setup();
        McqListActivity list = listController.get();
        idle();
        assertFalse(list.findViewById(R.id.btnLeve2).isEnabled());
        list.findViewById(R.id.btnLeve1).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        // getIntExtra falls back to 0 here, so a missing extra fails rather than passing as level
        // 1.
        assertEquals(1, next.getIntExtra(AppConstants.LEVEL_NO, 0));

        McqDetailActivity quiz = Robolectric.buildActivity(McqDetailActivity.class, next).setup().get();
        assertEquals("Question 1", text(quiz, R.id.textQuestionNo));
        quiz.onBackPressed();
        // The exit prompt is an AppCompat dialog, not a framework one, so it comes from
        // ShadowDialog instead of ShadowAlertDialog.
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.exit_quiz_message), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(quiz.isFinishing());

        // Moves the clock by 1 h 2 min 5.5 s before answering; the expected elapsed text is 2mins
        // 5secs, with neither the hour nor the half second in it.
        ShadowSystemClock.advanceBy(Duration.ofMillis(3_725_500));
        play(quiz, 1, 15);
        assertEquals("15", text(quiz, R.id.tv_correct_answers));
        assertEquals("0", text(quiz, R.id.tv_incorrect_answers));
        assertEquals("2mins 5secs", text(quiz, R.id.tv_time_elapsed));
        PieView pie = quiz.findViewById(R.id.pieView);
        assertEquals(100f, pie.getPercentage(), 0f);
        assertEquals("100%", pie.getInnerText());
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.tv_level_unlocked).getVisibility());
        assertEquals(2, session().getCurrentLevelNo());
        quiz.findViewById(R.id.btn_exit_result).performClick();
        assertTrue(quiz.isFinishing());

        // Pausing and resuming the list makes it read the stored level again, now 2.
        listController.pause().resume();
        idle();
        assertTrue(list.findViewById(R.id.btnLeve2).isEnabled());
        assertFalse(list.findViewById(R.id.btnLeve3).isEnabled());
    }

    @Test // rules: refusals without an answer, the wrong-answer hint, leaving, counting, unlock only above 80% never lowering
    public void mcqCountsAnswersAndUnlocksOnlyAboveEightyPercent() throws Exception {
        McqDetailActivity first = quiz(1);
        // With nothing selected, Check shows a toast and Next leaves the question number
        // unchanged.
        first.findViewById(R.id.btnCheck).performClick();
        assertEquals(first.getString(R.string.select_answer), ShadowToast.getTextOfLatestToast());
        first.findViewById(R.id.btnNext).performClick();
        assertEquals("Question 1", text(first, R.id.textQuestionNo));
        int correct = correctOption(first, 1);
        // RADIOS[correct % 5] is option correct % 5 + 1, a wrong one, so Check reveals the hint
        // holding the correct option's number.
        first.findViewById(RADIOS[correct % 5]).performClick();
        first.findViewById(R.id.btnCheck).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_correct_answer).getVisibility());
        assertEquals(String.valueOf(correct), text(first, R.id.tv_correct_answer));
        first.onBackPressed();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(first.isFinishing());

        // 12 of 15 is exactly 80 percent and unlocks nothing; 13 of 15 gives 86 with integer
        // division and unlocks level 3; a perfect level 1 run with level 3 stored keeps 3, so the
        // stored level does not drop.
        int[][] cases = {{1, 1, 12, 1}, {2, 2, 13, 3}, {3, 3, 15, 4}, {1, 3, 15, 3}}; // level, stored, right, stored after
        for (int[] c : cases) {
            session().setCurrentLevelNo(c[1]);
            McqDetailActivity quiz = quiz(c[0]);
            play(quiz, c[0], c[2]);
            assertEquals(String.valueOf(c[2]), text(quiz, R.id.tv_correct_answers));
            assertEquals(String.valueOf(15 - c[2]), text(quiz, R.id.tv_incorrect_answers));
            assertEquals(c[2] * 100 / 15, ((PieView) quiz.findViewById(R.id.pieView)).getPercentage(), 0f);
            assertEquals(c[3], session().getCurrentLevelNo());
            // The unlocked label shows exactly when the stored level changed.
            assertEquals(c[3] != c[1], quiz.findViewById(R.id.tv_level_unlocked).getVisibility() == View.VISIBLE);
        }
    }

    @Test // rule: the list enables levels 2 and 3 from the stored level; levels 4 and 5 open nothing
    public void mcqListUnlocksLevelsFromStoredLevel() {
        // Level 2 opens from stored 2 and level 3 from stored 3, and stored 5 enables both.
        int[][] cases = {{1, 0, 0}, {2, 1, 0}, {3, 1, 1}, {5, 1, 1}}; // stored, level 2 on, level 3 on
        McqListActivity list = null;
        for (int[] c : cases) {
            session().setCurrentLevelNo(c[0]);
            list = Robolectric.buildActivity(McqListActivity.class).setup().get();
            assertEquals(c[1] == 1, list.findViewById(R.id.btnLeve2).isEnabled());
            assertEquals(c[2] == 1, list.findViewById(R.id.btnLeve3).isEnabled());
        }
        // Uses the last list built; level 4 only shows a toast and level 5 starts no activity.
        list.findViewById(R.id.btnLeve4).performClick();
        assertEquals(list.getString(R.string.next_update), ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.btnLeve5).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test // rule: the edit dialog maps every district and exam year to its spinner position and back; placeholders save nothing
    public void profileSpinnersMapValuesToPositionsBothWays() throws Exception {
        signIn("ann@example.com", "Ann", false);
        MainActivity a = main(R.id.action_profile);
        String[] districts = a.getResources().getStringArray(R.array.districts);
        String[] years = a.getResources().getStringArray(R.array.exam_years);
        // Each pass first checks that the dialog shows what the previous pass saved, then saves
        // district position i and exam-year position (i - 1) % 7 + 1, cycling 1 to 7. On the last
        // pass both spinners are set to position 0, and the stored values must stay those of the
        // pass before.
        for (int i = 1; i <= districts.length; i++) {
            AlertDialog dialog = openEditDialog(a);
            Spinner district = dialog.findViewById(R.id.spinner_profile_district), year = dialog.findViewById(R.id.spinner_exam_year);
            assertEquals(i - 1, district.getSelectedItemPosition());
            // Position 0 on the first pass, when nothing is saved yet; afterwards the year the
            // previous pass chose, (i - 2) % 7 + 1.
            assertEquals(i == 1 ? 0 : (i - 2) % 7 + 1, year.getSelectedItemPosition());
            boolean placeholders = i == districts.length;
            district.setSelection(placeholders ? 0 : i);
            year.setSelection(placeholders ? 0 : (i - 1) % 7 + 1);
            update(dialog);
            assertEquals(districts[placeholders ? i - 1 : i], storedUser().getDistrict());
            assertEquals(years[(placeholders ? i - 2 : i - 1) % 7 + 1], String.valueOf(storedUser().getExamYear()));
        }
    }
}
