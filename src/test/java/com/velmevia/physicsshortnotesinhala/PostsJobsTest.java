/*
 * Tests the Firestore-backed post screens under Robolectric: the home grid and news feed in
 * MainActivity, the PostsActivity list with pull-to-refresh and search, PostDetailActivity with
 * comments and admin deletion, AddPostActivity with picture uploads, and the Post parcel. Each
 * test seeds documents straight into Firestore and signs in where a rule depends on the user. It
 * then builds the activity and acts through the static UI helpers. Finally it reads both the
 * laid-out rows and the documents stored back in Firestore or storage.
 */
package com.velmevia.physicsshortnotesinhala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.velmevia.physicsshortnotesinhala.activity.AddPostActivity;
import com.velmevia.physicsshortnotesinhala.activity.MainActivity;
import com.velmevia.physicsshortnotesinhala.activity.McqListActivity;
import com.velmevia.physicsshortnotesinhala.activity.PeopleActivity;
import com.velmevia.physicsshortnotesinhala.activity.PostDetailActivity;
import com.velmevia.physicsshortnotesinhala.activity.PostsActivity;
import com.velmevia.physicsshortnotesinhala.activity.QuestionActivity;
import com.velmevia.physicsshortnotesinhala.domains.Answer;
import com.velmevia.physicsshortnotesinhala.model.Post;
import com.velmevia.physicsshortnotesinhala.model.User;
import com.velmevia.physicsshortnotesinhala.recyclerview.PostItem;
import com.velmevia.physicsshortnotesinhala.recyclerview.PostVideoItem;
import com.velmevia.physicsshortnotesinhala.utils.FirestoreUtil;
import com.xwray.groupie.GroupieViewHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/** Jobs 9-12 (home feed, posts, post detail, add post), the Post parcel and the rules they rest on. */
public class PostsJobsTest extends AppTestBase {

    /**
     * Takes a new document's id before writing, so post_id equals the document id. The video flag
     * is true exactly when a video path is given, and time is in epoch milliseconds.
     */
    private static Post post(String title, long time, boolean live, boolean dashboard, String video) {
        DocumentReference doc = FirestoreUtil.postsCollectionRef.document();
        Post p = new Post();
        p.setPost_id(doc.getId());
        p.setTitle(title);
        p.setDescription(title + " text");
        p.setDate_created(new Date(time));
        p.setLive(live);
        p.setDashboard(dashboard);
        p.setVideo(video != null);
        p.setVideo_path(video);
        doc.set(p);
        return p;
    }

    /** A signed-in user whose account also has the display name (comments and answers carry it). */
    static User user(String email, String name, boolean admin) throws Exception {
        User u = signIn(email, name, admin);
        FirebaseAuth.getInstance().getCurrentUser()
                .updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(name).build());
        // idle() follows the profile update, before any screen reads the name.
        idle();
        return u;
    }

    static List<DocumentSnapshot> docs(Query query) {
        // getResult throws unless the task has already completed, so this relies on the query
        // having finished by the time get returns.
        return query.get().getResult().getDocuments();
    }

    /** The text of view id in each row of the list, laid out on a large screen. */
    static List<String> rows(Activity a, int list, int id) {
        idle();
        RecyclerView rv = a.findViewById(list);
        // RecyclerView only creates views for rows that fit, so a 9000 by 9000 layout makes every
        // test row a child.
        int size = View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY);
        rv.measure(size, size);
        rv.layout(0, 0, 9000, 9000);
        List<String> out = new ArrayList<>();
        // Children come in layout order, which is screen order from the top.
        for (int i = 0; i < rv.getChildCount(); i++) out.add(text(rv.getChildAt(i), id));
        return out;
    }

    static Object item(Activity a, int list, int row) {
        RecyclerView rv = a.findViewById(list);
        // Rows are Groupie items; the view holder returns the Item bound to that row, so tests can
        // check its class.
        return ((GroupieViewHolder) rv.getChildViewHolder(rv.getChildAt(row))).getItem();
    }

    static void click(Activity a, int list, int row) {
        ((RecyclerView) a.findViewById(list)).getChildAt(row).performClick();
        idle();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Advancing the main looper by one second of fake time also runs messages posted with a
        // delay inside that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static void pull(Activity a, int id) throws Exception {
        // setRefreshing does not call the refresh listener, so reflection reads the private
        // mListener field and calls onRefresh as a pull would.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(id))).onRefresh();
        idle();
    }

    static void search(Activity a, String query) {
        ((SearchView) shadowOf(a).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
        idle();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the picture button and answers the picker with a new picture file, as the gallery would. */
    static void pick(Activity a, int button, String name) throws Exception {
        // The click comes first so the activity has started its picker intent; receiveResult
        // answers that same intent. Each name gives a separate 4 by 4 PNG file in the cache
        // directory.
        a.findViewById(button).performClick();
        File f = new File(a.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        idle();
    }

    static void assertStored(String url) {
        // The stored URL's path must name an existing file; the URL itself is the failure message.
        assertTrue(url, new File(Uri.parse(url).getPath()).isFile());
    }

    static void assertParcels(Object o, Parcelable.Creator<?> creator) throws Exception {
        Parcel parcel = Parcel.obtain();
        ((Parcelable) o).writeToParcel(parcel, 0);
        // Rewinding to 0 is needed before reading, or createFromParcel would start past the
        // written data.
        parcel.setDataPosition(0);
        Object back = creator.createFromParcel(parcel);
        // Every instance field is compared by reflection, so a field that writeToParcel skips or
        // reads back wrongly fails under its own name; statics such as CREATOR hold no state.
        for (Field f : o.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            assertEquals(f.getName(), f.get(o), f.get(back));
        }
    }

    private static PostDetailActivity detail(Post p) {
        // posts_parcelable is the extra key the posts list uses when it opens this screen.
        Intent intent = new Intent().putExtra("posts_parcelable", p);
        PostDetailActivity a = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private static void comment(Post p, String uid, String text) {
        // Written straight to the post's comments subcollection with date 0, so any comment added
        // through the screen is newer.
        Answer answer = new Answer(uid, "Bob", text, null);
        answer.date = new Date(0);
        FirestoreUtil.postsCollectionRef.document(p.getPost_id()).collection("comments").document().set(answer);
    }

    @Test
    public void homeShowsGridNewestLiveDashboardPostAndSeeAll() throws Exception {
        user("ann@x.lk", "Ann", false);
        // Only posts that are both live and on the dashboard qualify. The two newer posts each
        // fail one flag, so the feed holds just the video post at time 2000.
        post("Old news", 1000, true, true, null);
        post("Video news", 2000, true, true, "vid1");
        post("Not on dashboard", 3000, true, false, null);
        post("Draft", 4000, false, true, null);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home grid lists three tiles in this order, even for a non-admin user.
        assertEquals(Arrays.asList("Q&A", "MCQ", "Admin"), rows(a, R.id.recyclerViewHome, R.id.tvTitle));
        assertEquals(Arrays.asList("Video news"), rows(a, R.id.rvFeed, R.id.item_title));
        assertTrue(item(a, R.id.rvFeed, 0) instanceof PostVideoItem);
        // The feed description is hidden once a post is listed.
        assertEquals(View.GONE, a.findViewById(R.id.tvFeedDesc).getVisibility());
        Class<?>[] screens = {QuestionActivity.class, McqListActivity.class, PeopleActivity.class};
        // Tile i must open screens[i]; each click queues one intent, which is read right after.
        for (int i = 0; i < 3; i++) {
            click(a, R.id.recyclerViewHome, i);
            assertEquals(screens[i].getName(), next(a).getComponent().getClassName());
        }
        a.findViewById(R.id.tvSeeAll).performClick();
        assertEquals(PostsActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void homeFeedShowsEmptyTextImageRowAndErrorText() throws Exception {
        user("ann@x.lk", "Ann", false);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        TextView desc = c.get().findViewById(R.id.tvFeedDesc);
        assertEquals(View.VISIBLE, desc.getVisibility());
        // With no matching post, the description shows the empty text and the feed list is hidden.
        assertEquals("No news yet", desc.getText().toString());
        assertEquals(View.GONE, c.get().findViewById(R.id.rvFeed).getVisibility());
        post("Photo news", 1000, true, true, null);
        // The new post shows only after pause and resume, so the feed is read again on resume.
        c.pause().resume();
        assertEquals(Arrays.asList("Photo news"), rows(c.get(), R.id.rvFeed, R.id.item_title));
        // A post with no video path becomes a PostItem rather than a PostVideoItem.
        assertTrue(item(c.get(), R.id.rvFeed, 0) instanceof PostItem);
        assertEquals(View.GONE, desc.getVisibility());
        // From here every Firestore query fails, so the next resume must show the error text and
        // hide the list.
        FirebaseFirestore.failQueriesForTesting(new FirebaseFirestoreException("offline", null));
        c.pause().resume();
        idle();
        assertEquals(View.VISIBLE, desc.getVisibility());
        assertEquals(c.get().getString(R.string.news_feed_error), desc.getText().toString());
        assertEquals(View.GONE, c.get().findViewById(R.id.rvFeed).getVisibility());
        // A resume starts another feed query, and the tab switch leaves home before it answers.
        // The test makes no assertion after this and passes if the late answer is handled without
        // throwing.
        c.pause().resume();
        ((BottomNavigationView) c.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_short_notes);
        c.get().getSupportFragmentManager().executePendingTransactions();
        idle(); // the feed's answer arrives after the home screen has gone
    }

    @Test
    public void postsListLivePostsNewestFirstRefreshesSearchesAndOpensDetail() throws Exception {
        post("Alpha", 1000, true, false, null);
        post("Beta", 2000, true, false, "vid2");
        // This post is not live, so it never appears, even though a search for "Al" would match
        // its title.
        post("Algebra draft", 3000, false, false, null);
        PostsActivity a = Robolectric.buildActivity(PostsActivity.class).setup().get();
        int list = R.id.posts_recycler_view;
        assertEquals(Arrays.asList("Beta", "Alpha"), rows(a, list, R.id.item_title));
        post("Gamma", 4000, true, false, null);
        // Gamma appears only after the pull refreshes the list.
        pull(a, R.id.swipeRefreshLayoutPosts);
        assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), rows(a, list, R.id.item_title));
        // The spinner must stop once the refresh has loaded.
        assertFalse(((SwipeRefreshLayout) a.findViewById(R.id.swipeRefreshLayoutPosts)).isRefreshing());
        search(a, "Al");
        assertEquals(Arrays.asList("Alpha"), rows(a, list, R.id.item_title));
        click(a, list, 0);
        Intent open = next(a);
        assertEquals(PostDetailActivity.class.getName(), open.getComponent().getClassName());
        // The clicked row's Post travels as a parcelable extra.
        assertEquals("Alpha", ((Post) open.getParcelableExtra("posts_parcelable")).getTitle());
    }

    @Test
    public void postsSearchWithBlankTextRestoresTheList() {
        post("Alpha", 1000, true, false, null);
        post("Beta", 2000, true, false, null);
        PostsActivity a = Robolectric.buildActivity(PostsActivity.class).setup().get();
        search(a, "Zed");
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.posts_recycler_view)).getAdapter().getItemCount());
        // Whitespace-only text is treated as blank and restores the full newest-first list.
        search(a, "  ");
        assertEquals(Arrays.asList("Beta", "Alpha"), rows(a, R.id.posts_recycler_view, R.id.item_title));
    }

    @Test
    public void postDetailShowsPostAddsCommentAuthorDeletesItAdminDeletesPost() throws Exception {
        user("admin@x.lk", "Admin", true);
        Post p = post("Exam tips", 1000, true, true, null);
        comment(p, "bob", "Hello");
        PostDetailActivity a = detail(p);
        assertEquals("Exam tips", text(a.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals("Exam tips text", text(a.getWindow().getDecorView(), R.id.tvDesc));
        type(a, R.id.etComment, "Great");
        tap(a, R.id.btnComment);
        int list = R.id.comments_recycler_view;
        // Newest first: the new comment sorts above the seeded one dated 0.
        assertEquals(Arrays.asList("Great", "Hello"), rows(a, list, R.id.tv_post_desc));
        DocumentReference doc = FirestoreUtil.postsCollectionRef.document(p.getPost_id());
        // comments_count reads 2 after one comment through the screen besides the seeded one, and
        // 1 after the delete below; Firestore returns it as a Long.
        assertEquals(2L, doc.get().getResult().get("comments_count"));
        // Row 0 is the signed-in user's own comment, so clicking it opens the delete prompt.
        click(a, list, 0);
        confirm();
        assertEquals(Arrays.asList("Hello"), rows(a, list, R.id.tv_post_desc));
        assertEquals(1L, doc.get().getResult().get("comments_count"));
        // Deleting the post removes its document and closes the screen.
        a.findViewById(R.id.btnDelete).performClick();
        confirm();
        assertFalse(doc.get().getResult().exists());
        assertTrue(a.isFinishing());
    }

    @Test
    public void postDetailRulesForStudentsAndEmptyComments() throws Exception {
        user("ann@x.lk", "Ann", false);
        Post p = post("Exam tips", 1000, true, true, null);
        comment(p, "bob", "Hello");
        PostDetailActivity a = detail(p);
        // A non-admin sees no delete button for the post.
        assertEquals(View.GONE, a.findViewById(R.id.btnDelete).getVisibility());
        // Row 0 is another user's comment here, so no prompt may appear.
        click(a, R.id.comments_recycler_view, 0);
        assertNull(ShadowDialog.getLatestDialog());
        // Posting with the field empty shows a toast and writes nothing, so the seeded comment
        // stays the only one.
        tap(a, R.id.btnComment);
        assertEquals("Type your comment", ShadowToast.getTextOfLatestToast());
        assertEquals(1, docs(FirestoreUtil.postsCollectionRef.document(p.getPost_id()).collection("comments")).size());
    }

    @Test
    public void adminAddsPostWithUpToThreePicturesUploadedToStorage() throws Exception {
        User admin = user("admin@x.lk", "Admin", true);
        AddPostActivity a = Robolectric.buildActivity(AddPostActivity.class).setup().get();
        type(a, R.id.etTitle, "Wave notes");
        type(a, R.id.description, "Read this");
        // The surrounding spaces must be trimmed, so the stored video path is vid9.
        type(a, R.id.etVideoUrl, " vid9 ");
        ((CheckBox) a.findViewById(R.id.cbLive)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.cbDashboard)).setChecked(true);
        // Four pictures are offered; the fourth is refused with a toast and three are kept.
        for (int i = 0; i < 4; i++) pick(a, R.id.browse, "p" + i);
        assertEquals("You can upload maximum of 3 photos", ShadowToast.getTextOfLatestToast());
        tap(a, R.id.upload);
        assertTrue(a.isFinishing());
        List<DocumentSnapshot> saved = docs(FirestoreUtil.postsCollectionRef);
        assertEquals(1, saved.size());
        Post p = saved.get(0).toObject(Post.class);
        assertEquals(saved.get(0).getId(), p.getPost_id());
        // The stored user name comes from the display name that user() set on the Auth account.
        assertEquals(Arrays.asList("Wave notes", "Read this", "vid9", "Admin", admin.getUserID()),
                Arrays.asList(p.getTitle(), p.getDescription(), p.getVideo_path(), p.getUser_name(), p.getUser_id()));
        // With no category chosen, the first entry of the categories array is stored.
        assertEquals(a.getResources().getStringArray(R.array.categories)[0], p.getCategory());
        assertTrue(p.isVideo() && p.isLive() && p.getDashboard());
        List<String> pictures = Arrays.asList(p.getImage_path(), p.getImage_path2(), p.getImage_path3());
        for (String url : pictures) assertStored(url);
        // Three distinct URLs show that each picture was stored separately.
        assertEquals(3, new HashSet<>(pictures).size());
    }

    @Test
    public void addPostNeedsTitleAndContentAndSavesTextOnlyPostDirectly() throws Exception {
        user("admin@x.lk", "Admin", true);
        AddPostActivity a = Robolectric.buildActivity(AddPostActivity.class).setup().get();
        // An empty title sets an error on the title field.
        tap(a, R.id.upload);
        assertEquals("Please enter title", ((EditText) a.findViewById(R.id.etTitle)).getError().toString());
        type(a, R.id.etTitle, "Wave notes");
        // A title alone is refused with a toast, and nothing is saved.
        tap(a, R.id.upload);
        assertEquals("Enter at least description, Video URL or image", ShadowToast.getTextOfLatestToast());
        assertTrue(docs(FirestoreUtil.postsCollectionRef).isEmpty());
        // The picked picture is cleared again, so the saved post has no image path.
        pick(a, R.id.browse, "gone");
        tap(a, R.id.clear);
        type(a, R.id.description, "Just text");
        tap(a, R.id.upload);
        Post p = docs(FirestoreUtil.postsCollectionRef).get(0).toObject(Post.class);
        assertEquals("Just text", p.getDescription());
        assertNull(p.getImage_path());
        // No checkbox is ticked and no video URL is given, so all three flags are false.
        assertFalse(p.isVideo() || p.isLive() || p.getDashboard());
        assertTrue(a.isFinishing());
    }

    @Test
    public void postSurvivesParcelRoundTrip() throws Exception {
        // post() also writes the document, but only the object is parceled here; each remaining
        // field gets a distinct value so that no comparison passes on defaults alone.
        Post p = post("Parcel", 5000, true, false, "vid");
        p.setUser_id("u1");
        p.setUser_name("Ann");
        p.setCategory("c");
        p.setImage_path("i1");
        p.setImage_path2("i2");
        p.setImage_path3("i3");
        p.setImage_size("9");
        p.setDate_updated(new Date(6000));
        p.setComments_count(7);
        assertParcels(p, Post.CREATOR);
        Post empty = new Post();
        // comments_count can be null, and it must come back as null, not 0.
        empty.setComments_count(null);
        assertParcels(empty, Post.CREATOR);
    }
}
