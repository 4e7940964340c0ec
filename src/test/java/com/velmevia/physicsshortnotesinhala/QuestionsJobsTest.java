/*
 * Checks the question list, the add and edit screen, the question detail screen and the Question
 * parcel under Robolectric, using helpers shared from PostsJobsTest for typing, tapping, picking
 * pictures, reading rows and reading stored documents. Before each test, paging and list diffing
 * are made to run on the calling thread, and after each test the defaults are put back. Questions
 * are written straight into the questions collection with chosen ids and creation times, so list
 * order and search results are predictable. Activities are then built with intents carrying a
 * parcelled Question, and their effects are read back from the store.
 */
package com.velmevia.physicsshortnotesinhala;

import static com.velmevia.physicsshortnotesinhala.PostsJobsTest.assertParcels;
import static com.velmevia.physicsshortnotesinhala.PostsJobsTest.assertStored;
import static com.velmevia.physicsshortnotesinhala.PostsJobsTest.click;
import static com.velmevia.physicsshortnotesinhala.PostsJobsTest.confirm;
import static com.velmevia.physicsshortnotesinhala.PostsJobsTest.docs;
import static com.velmevia.physicsshortnotesinhala.PostsJobsTest.next;
import static com.velmevia.physicsshortnotesinhala.PostsJobsTest.pick;
import static com.velmevia.physicsshortnotesinhala.PostsJobsTest.pull;
import static com.velmevia.physicsshortnotesinhala.PostsJobsTest.rows;
import static com.velmevia.physicsshortnotesinhala.PostsJobsTest.search;
import static com.velmevia.physicsshortnotesinhala.PostsJobsTest.tap;
import static com.velmevia.physicsshortnotesinhala.PostsJobsTest.text;
import static com.velmevia.physicsshortnotesinhala.PostsJobsTest.type;
import static com.velmevia.physicsshortnotesinhala.PostsJobsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.velmevia.physicsshortnotesinhala.activity.AddQuestionActivity;
import com.velmevia.physicsshortnotesinhala.activity.QuestionActivity;
import com.velmevia.physicsshortnotesinhala.activity.QuestionDetailActivity;
import com.velmevia.physicsshortnotesinhala.domains.Answer;
import com.velmevia.physicsshortnotesinhala.model.Question;
import com.velmevia.physicsshortnotesinhala.model.User;
import com.velmevia.physicsshortnotesinhala.utils.FirestoreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

/** Jobs 13-15 (questions list, add and edit question, question detail), the Question parcel and their rules. */
public class QuestionsJobsTest extends AppTestBase {

    /** FirebaseUI paging fetches on the arch IO executor and diffs pages on the differ's pool: both run inline. */
    @Before
    public void inlinePaging() throws Exception {
        // Replaces the shared diff executor so page diffs run at once on the thread that submits
        // them.
        diffExecutor((Executor) Runnable::run);
        // IO work runs inline and main-thread posts go to the main looper, so a test's idle call
        // drains everything the pager scheduled.
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                runnable.run();
            }

            @Override
            public void postToMainThread(Runnable runnable) {
                new Handler(Looper.getMainLooper()).post(runnable);
            }

            @Override
            public boolean isMainThread() {
                return Looper.myLooper() == Looper.getMainLooper();
            }
        });
    }

    /**
     * Puts both executors back so the inline setup does not leak into other test classes.
     */
    @After
    public void defaultPaging() throws Exception {
        // A null delegate makes ArchTaskExecutor fall back to its default executor.
        ArchTaskExecutor.getInstance().setDelegate(null);
        diffExecutor(null);
    }

    private static void diffExecutor(Executor executor) throws Exception {
        // sDiffExecutor is a private static field, so it is opened with setAccessible and set with
        // a null receiver.
        Field f = AsyncDifferConfig.Builder.class.getDeclaredField("sDiffExecutor");
        f.setAccessible(true);
        f.set(null, executor);
    }

    /**
     * Writes the question under the given id with description text + " why", author name Bob and a
     * creation time in milliseconds, and returns the local object for building intents.
     */
    private static Question question(String id, String text, long time, String userId) {
        Question q = new Question();
        q.setQuestion_id(id);
        q.setQuestion(text);
        q.setDescription(text + " why");
        q.setUser_id(userId);
        q.setUser_name("Bob");
        q.setDate_created(new Date(time));
        FirestoreUtil.questionsCollectionRef.document(id).set(q);
        return q;
    }

    /**
     * Fails unless the collection holds exactly one question, which also shows an edit updated the
     * document instead of adding a second.
     */
    private static Question only() {
        List<DocumentSnapshot> saved = docs(FirestoreUtil.questionsCollectionRef);
        assertEquals(1, saved.size());
        return saved.get(0).toObject(Question.class);
    }

    private static QuestionDetailActivity detail(Question q) {
        Intent intent = new Intent().putExtra("question_parcelable", q);
        return Robolectric.buildActivity(QuestionDetailActivity.class, intent).setup().get();
    }

    /** The first three questions shown; laying the list out also asks the pager for the next page. */
    private static List<String> top(Activity a) {
        return rows(a, R.id.question_recycler_view, R.id.tv_post_title).subList(0, 3);
    }

    /**
     * Reading the top rows first lays the list out, which asks the pager for the next page; the
     * idle lets that page arrive before counting.
     */
    private static int count(Activity a) {
        top(a);
        idle();
        return ((RecyclerView) a.findViewById(R.id.question_recycler_view)).getAdapter().getItemCount();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void questionListPagedNewestFirstRefreshesSearchesAndReloadsAfterDelete() throws Exception {
        // Creation times of 1000 to 35000 ms make Q35 the newest, so the list starts Q35, Q34,
        // Q33.
        for (int i = 1; i <= 35; i++) question("q" + i, "Q" + i, i * 1000L, "bob");
        QuestionActivity a = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        int list = R.id.question_recycler_view;
        assertEquals(Arrays.asList("Q35", "Q34", "Q33"), top(a));
        assertEquals(35, count(a));
        question("q99", "Q99", 99000, "bob");
        // Q99 with time 99000 is the newest, so the pull to refresh must bring it to the top.
        pull(a, R.id.swipeRefreshLayout);
        assertEquals(Arrays.asList("Q99", "Q35", "Q34"), top(a));
        assertFalse(((SwipeRefreshLayout) a.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        search(a, "Q3");
        // Searching Q3 matches Q3 and Q30 to Q35, seven in all, listed as Q3, Q30, Q31.
        assertEquals(Arrays.asList("Q3", "Q30", "Q31"), top(a));
        assertEquals(7, count(a));
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeRefreshLayout);
        // Refreshing is forced on before the pull, to check that the pull turns the spinner off
        // while a search is active.
        swipe.setRefreshing(true);
        pull(a, R.id.swipeRefreshLayout);
        assertFalse(swipe.isRefreshing());
        // A search of a single space is expected to bring back the full newest-first list.
        search(a, " ");
        assertEquals(Arrays.asList("Q99", "Q35", "Q34"), top(a));
        click(a, list, 0);
        Intent open = next(a);
        assertEquals(QuestionDetailActivity.class.getName(), screen(open));
        assertEquals("Q99", ((Question) open.getParcelableExtra("question_parcelable")).getQuestion());
        FirestoreUtil.questionsCollectionRef.document("q99").delete();
        // The document is deleted first, then the detail result with the delete flag is delivered,
        // after which the list must reload without Q99.
        shadowOf(a).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("delete_flag_extra", true));
        assertEquals(Arrays.asList("Q35", "Q34", "Q33"), top(a));
        a.findViewById(R.id.fabAddQuestion).performClick();
        assertEquals(AddQuestionActivity.class.getName(), screen(next(a)));
    }

    @Test
    public void addQuestionWithPictureThenEditItFromTheAuthorsMenu() throws Exception {
        User ann = user("ann@x.lk", "Ann", false);
        AddQuestionActivity a = Robolectric.buildActivity(AddQuestionActivity.class).setup().get();
        type(a, R.id.et_title, "What is lift?");
        type(a, R.id.et_desc, "Wings");
        pick(a, R.id.imgbtn_upload, "wing");
        tap(a, R.id.btn_post);
        assertEquals(a.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
        Intent back = next(a);
        assertEquals(QuestionActivity.class.getName(), screen(back));
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Question q = only();
        assertEquals(Arrays.asList("What is lift?", "Wings", "Ann", ann.getUserID()),
                Arrays.asList(q.getQuestion(), q.getDescription(), q.getUser_name(), q.getUser_id()));
        // No category was chosen, so the first entry of the categories array is stored.
        assertEquals(a.getResources().getStringArray(R.array.categories)[0], q.getCategory());
        assertStored(q.getImage_path());
        QuestionActivity list = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        assertEquals(Arrays.asList("What is lift?"), rows(list, R.id.question_recycler_view, R.id.tv_post_title));
        QuestionDetailActivity d = detail(q);
        // Ann wrote the question, so the edit item finishes the detail screen and its next intent
        // opens the add screen in edit mode.
        shadowOf(d).clickMenuItem(R.id.edit);
        assertTrue(d.isFinishing());
        AddQuestionActivity e = Robolectric.buildActivity(AddQuestionActivity.class, next(d)).setup().get();
        assertEquals("What is lift?", text(e.findViewById(R.id.linearLayout), R.id.et_title));
        assertEquals("Update", text(e.findViewById(R.id.linearLayout), R.id.btn_post));
        type(e, R.id.et_title, "What is drag?");
        tap(e, R.id.btn_post);
        Question edited = only();
        assertEquals("What is drag?", edited.getQuestion());
        // An edit keeps the picture path and creation time and adds an update time.
        assertEquals(q.getImage_path(), edited.getImage_path());
        assertEquals(q.getDate_created(), edited.getDate_created());
        assertTrue(edited.getDate_updated() != null && e.isFinishing());
        // The list built before the edit shows the new title only after a pull to refresh.
        pull(list, R.id.swipeRefreshLayout);
        assertEquals(Arrays.asList("What is drag?"), rows(list, R.id.question_recycler_view, R.id.tv_post_title));
    }

    @Test
    public void addQuestionNeedsTitleSavesWithoutPictureAndEditKeepsPicture() throws Exception {
        user("ann@x.lk", "Ann", false);
        AddQuestionActivity a = Robolectric.buildActivity(AddQuestionActivity.class).setup().get();
        tap(a, R.id.btn_post);
        assertEquals("Title field is required", ShadowToast.getTextOfLatestToast());
        assertTrue(docs(FirestoreUtil.questionsCollectionRef).isEmpty());
        type(a, R.id.et_title, "No picture?");
        tap(a, R.id.btn_post);
        Question q = only();
        assertNull(q.getImage_path());
        Bundle bundle = new Bundle();
        bundle.putParcelable("question_parcelable", q);
        // Edit mode is entered here through a bundle under question_parcelable_bundle, a different
        // extra from the one the detail screen reads.
        Intent edit = new Intent().putExtra("question_parcelable_bundle", bundle);
        AddQuestionActivity e = Robolectric.buildActivity(AddQuestionActivity.class, edit).setup().get();
        tap(e, R.id.imgbtn_upload);
        assertEquals("Edit image not available", ShadowToast.getTextOfLatestToast());
        // A title of one space counts as empty, so the stored question keeps its old title.
        type(e, R.id.et_title, " ");
        tap(e, R.id.btn_post);
        assertEquals("Title field is required", ShadowToast.getTextOfLatestToast());
        assertEquals("No picture?", only().getQuestion());
    }

    @Test
    public void questionDetailShowsAnswersTakesTextAndPictureAnswersAndAuthorDeletes() throws Exception {
        User ann = user("ann@x.lk", "Ann", false);
        Question q = question("q1", "Why is the sky blue?", 1000, ann.getUserID());
        DocumentReference doc = FirestoreUtil.questionsCollectionRef.document("q1");
        // An older answer written straight into the comments subcollection with time 0, so the new
        // answers are listed above it.
        Answer old = new Answer("bob", "Bob", "Scattering", "");
        old.date = new Date(0);
        doc.collection("comments").document().set(old);
        QuestionDetailActivity a = detail(q);
        assertEquals("Why is the sky blue?", text(a.getWindow().getDecorView(), R.id.tv_detail_title));
        type(a, R.id.et_answer, "Rayleigh");
        tap(a, R.id.btnAnswerPost);
        // A picture answer with no text; the chosen file name is shown as sky.png before posting.
        pick(a, R.id.imgbtn_photo_ans, "sky");
        assertEquals("sky.png", text(a.getWindow().getDecorView(), R.id.tv_image_name));
        tap(a, R.id.btnAnswerPost);
        int list = R.id.recyclerView_Ans;
        // Answers are listed newest first: the picture answer with empty text, then Rayleigh, then
        // the older Scattering.
        assertEquals(Arrays.asList("", "Rayleigh", "Scattering"), rows(a, list, R.id.tv_post_desc));
        // The count covers all three answers, including the one written directly into the
        // subcollection.
        assertEquals(3L, doc.get().getResult().get("comments_count"));
        // The picture answer is the only one with an empty desc, and its url must point to a
        // stored file.
        assertStored(docs(doc.collection("comments").whereEqualTo("desc", "")).get(0).get("url").toString());
        // Clicking the second row, Rayleigh, and confirming deletes that answer and lowers the
        // count to 2.
        click(a, list, 1);
        confirm();
        assertEquals(Arrays.asList("", "Scattering"), rows(a, list, R.id.tv_post_desc));
        assertEquals(2L, doc.get().getResult().get("comments_count"));
        // Deleting from the author's menu removes the document and returns RESULT_OK with
        // delete_flag_extra, which the list uses to reload.
        shadowOf(a).clickMenuItem(R.id.delete);
        confirm();
        assertFalse(doc.get().getResult().exists());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("delete_flag_extra", false) && a.isFinishing());
    }

    @Test
    public void questionDetailHidesDeleteFromOthersAndNeedsTextOrPicture() throws Exception {
        user("ann@x.lk", "Ann", false);
        QuestionDetailActivity a = detail(question("q1", "Why?", 1000, "bob"));
        // The question's author is bob, not Ann, so no delete item is offered.
        assertNull(shadowOf(a).getOptionsMenu().findItem(R.id.delete));
        tap(a, R.id.btnAnswerPost);
        assertEquals("Type your answer or add a photo", ShadowToast.getTextOfLatestToast());
        assertTrue(docs(FirestoreUtil.questionsCollectionRef.document("q1").collection("comments")).isEmpty());
        // Signing in again while the detail screen is open; the next answer is stored with host_by
        // as an empty string because this account has no display name.
        signIn("nan@x.lk", "Nan", false); // an account without a display name
        type(a, R.id.et_answer, "Because");
        tap(a, R.id.btnAnswerPost);
        assertEquals("", docs(FirestoreUtil.questionsCollectionRef.document("q1").collection("comments")).get(0).get("host_by"));
    }

    @Test
    public void questionSurvivesParcelRoundTrip() throws Exception {
        Question q = question("q1", "Why?", 1000, "bob");
        q.setCategory("c");
        q.setImage_path("i");
        q.setImage_size("9");
        q.setDate_updated(new Date(2000));
        q.setComments_count(4);
        // One round trip with every field set, then one with description and comment count null,
        // to cover null values in the parcel code.
        assertParcels(q, Question.CREATOR);
        Question empty = new Question();
        empty.setDescription(null);
        empty.setComments_count(null);
        assertParcels(empty, Question.CREATOR);
    }
}
