/*
 * Exercises the older lesson and question screens under Robolectric. The lessons test switches
 * MainActivity2 between its lesson list and one lesson's pages, and checks which menu items
 * onPrepareOptionsMenu shows in each state. The question test seeds the Realtime Database and
 * reads the FirebaseRecyclerAdapter list. It then opens a post's detail through the intent the
 * list starts, and checks that the list stops and resumes listening with the activity lifecycle.
 */
package com.velmevia.physicsshortnotesinhala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.velmevia.physicsshortnotesinhala.activity.McqListActivity;
import com.velmevia.physicsshortnotesinhala.activity.old.AddQuestionActivity2;
import com.velmevia.physicsshortnotesinhala.activity.old.AskQuestionActivity2;
import com.velmevia.physicsshortnotesinhala.activity.old.MainActivity2;
import com.velmevia.physicsshortnotesinhala.activity.old.QuestionDetailActivity2;
import com.velmevia.physicsshortnotesinhala.domains.Answer;
import com.velmevia.physicsshortnotesinhala.domains.Post;
import com.velmevia.physicsshortnotesinhala.fragments.LessonsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Date;

public class OldScreensTest extends AppTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call must follow its own
     * click, in order.
     */
    private static String nextScreen(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** The screen's menu as its onPrepareOptionsMenu leaves it. */
    private static Menu preparedMenu(MainActivity2 a) {
        // A PopupMenu supplies a fresh Menu on each call, so the result shows the screen's current
        // state and not one left by an earlier call.
        Menu menu = new PopupMenu(a, a.findViewById(R.id.content_fragment)).getMenu();
        a.getMenuInflater().inflate(R.menu.menu_main2, menu);
        a.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test // job 21: a lesson button shows its pages with the close item; close returns; MCQ and Ask-help open their screens
    public void lessonsShowPagesAndOpenMcqAndAskHelp() {
        MainActivity2 a = Robolectric.buildActivity(MainActivity2.class).setup().get();
        idle();
        assertEquals(AppConstants.LESSON_FRAGMENT_TITLE, a.getSupportActionBar().getTitle());
        assertFalse(preparedMenu(a).findItem(R.id.action_close).isVisible());

        // button3 opens the third lesson, whose pages come from AppConstants.lesson3.
        a.findViewById(R.id.button3).performClick();
        idle();
        ListView pages = a.findViewById(R.id.lesson_list);
        assertEquals(AppConstants.lesson3.length, pages.getAdapter().getCount());
        assertEquals(AppConstants.lesson3[0], pages.getAdapter().getItem(0));
        // While a lesson is open, the close and mcq items swap visibility.
        assertTrue(preparedMenu(a).findItem(R.id.action_close).isVisible());
        assertFalse(preparedMenu(a).findItem(R.id.action_mcq).isVisible());

        // A RoboMenuItem carrying only the id is enough to act as a tap on close.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_close));
        idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof LessonsFragment);
        assertTrue(preparedMenu(a).findItem(R.id.action_mcq).isVisible());
        // Both clicks queue an intent, and nextScreen reads them back in click order.
        a.findViewById(R.id.mcq).performClick();
        assertEquals(McqListActivity.class.getName(), nextScreen(a));
        a.findViewById(R.id.btn_ask_help).performClick();
        assertEquals(AskQuestionActivity2.class.getName(), nextScreen(a));
    }

    @Test // job 22: the list shows the 50 latest posts newest on top; a row opens its detail by post_key; the FAB opens add
    public void askQuestionListShowsLatestFiftyAndOpensDetailAndAdd() {
        DatabaseReference posts = FirebaseDatabase.getInstance().getReference().child(AppConstants.POSTS_REF);
        String newestKey = null;
        // 52 posts, two more than the list shows.
        for (int i = 0; i < 52; i++) {
            Post post = new Post("u" + i, "Host", "Title " + i, "Body " + i, null);
            // Dates fall as i rises: post 0 is newest at 1,000,000,000 ms and post 51 is oldest at
            // 999,949,000 ms.
            post.date = new Date(1_000_000_000L - i * 1000L);
            if (i == 0) {
                Answer later = new Answer("u1", "Ben", "second answer", ""), earlier = new Answer("u2", "Cal", "first answer", "");
                later.date = new Date(2000);
                earlier.date = new Date(1000);
                // The later answer goes under key "a" and is inserted first. The detail shows the
                // earlier answer first, so answers are ordered by date, not by key or insertion.
                post.answers.put("a", later);
                post.answers.put("b", earlier);
            }
            DatabaseReference ref = posts.push();
            ref.setValue(post);
            if (i == 0) newestKey = ref.getKey();
        }
        ActivityController<AskQuestionActivity2> screen = Robolectric.buildActivity(AskQuestionActivity2.class).setup();
        AskQuestionActivity2 a = screen.get();
        idle();
        RecyclerView list = a.findViewById(R.id.question_list);
        assertEquals(50, list.getAdapter().getItemCount());
        // Measuring and laying out creates the row views; without it
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // Adapter position 49, the last one, is laid out at top 0, so the newest post sits last in
        // the adapter but first on screen.
        View top = list.findViewHolderForAdapterPosition(49).itemView;
        assertEquals(0, top.getTop());
        assertEquals("Title 0", text(top, R.id.tv_post_title));
        // Post 0 carries two answers, shown as a count.
        assertEquals("2 ans", text(top, R.id.tv_post_ans));
        assertEquals("Title 1", text(list.findViewHolderForAdapterPosition(48).itemView, R.id.tv_post_title));

        top.performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(newestKey, detail.getStringExtra(AppConstants.POST_REF_BUNDLE_KEY));
        QuestionDetailActivity2 question = Robolectric.buildActivity(QuestionDetailActivity2.class, detail).setup().get();
        idle();
        assertEquals("Title 0", text(question.getWindow().getDecorView(), R.id.tv_question_title));
        LinearLayout answers = question.findViewById(R.id.answers_list);
        // Each answer is a child view of the LinearLayout; child 0 holds the answer dated 1000,
        // ahead of the one dated 2000.
        assertEquals(2, answers.getChildCount());
        assertEquals("first answer", text(answers.getChildAt(0), R.id.tv_post_desc));

        a.findViewById(R.id.fab).performClick();
        assertEquals(AddQuestionActivity2.class.getName(), nextScreen(a));

        // a stopped list no longer listens; it catches up when it starts again
        FirebaseRecyclerAdapter<?, ?> adapter = (FirebaseRecyclerAdapter<?, ?>) list.getAdapter();
        // After stop, a post newer than all the others is pushed. The adapter's last item stays
        // Title 0 until start, when the new post takes position 49 and the count stays at 50.
        screen.stop();
        Post latest = new Post("u9", "Host", "Title new", "Body", null);
        latest.date = new Date(2_000_000_000L);
        posts.push().setValue(latest);
        idle();
        assertEquals("Title 0", ((Post) adapter.getItem(49)).title);
        screen.start();
        idle();
        assertEquals("Title new", ((Post) adapter.getItem(49)).title);
    }
}
