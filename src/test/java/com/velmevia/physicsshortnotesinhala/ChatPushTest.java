/*
 * Exercises the chat and push jobs end to end under Robolectric. Signed-in users open
 * PeopleActivity and pick a row that starts ChatActivity; the test sends a message and reads the
 * rendered rows and the rooms collection. Two tests call MyFirebaseMessagingService directly: one
 * for token storage per signed-in user, one for which notifications reach the NotificationManager,
 * depending on the task on top. The last test builds rooms by hand and checks what
 * FirestoreUtil.getMsgCount returns. Lists are read only after rows() has measured and laid them
 * out, since a RecyclerView binds no children before layout.
 */
package com.velmevia.physicsshortnotesinhala;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.messaging.RemoteMessage;
import com.velmevia.physicsshortnotesinhala.activity.ChatActivity;
import com.velmevia.physicsshortnotesinhala.activity.MainActivity;
import com.velmevia.physicsshortnotesinhala.activity.PeopleActivity;
import com.velmevia.physicsshortnotesinhala.model.User;
import com.velmevia.physicsshortnotesinhala.services.MyFirebaseMessagingService;
import com.velmevia.physicsshortnotesinhala.utils.FirestoreUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public class ChatPushTest extends AppTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list laid out on a screen-sized area, its rows bound and their posted work run. */
    private static RecyclerView rows(Activity a, int id) {
        idle();
        RecyclerView list = a.findViewById(id);
        // 480 by 1600 pixels is room enough for the few rows these tests create to be bound as
        // children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // Runs anything the layout posted before the rows are read.
        idle();
        return list;
    }

    private static List<DocumentSnapshot> rooms() {
        return FirebaseFirestore.getInstance().collection("rooms").get().getResult().getDocuments();
    }

    private static ChatActivity openChatFromPeople(String withName) {
        PeopleActivity people = Robolectric.buildActivity(PeopleActivity.class).setup().get();
        RecyclerView list = rows(people, R.id.recycler_view_people);
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), R.id.textView_name).equals(withName)) list.getChildAt(i).performClick();
        Intent chat = shadowOf(people).getNextStartedActivity();
        // The captured intent, with the extras PeopleActivity put on it, starts the chat screen.
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        idle();
        return screen;
    }

    private static Map<String, String> peopleWithCounts() {
        RecyclerView list = rows(Robolectric.buildActivity(PeopleActivity.class).setup().get(), R.id.recycler_view_people);
        Map<String, String> shown = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++)
            shown.put(text(list.getChildAt(i), R.id.textView_name), text(list.getChildAt(i), R.id.tvMsgCount));
        return shown;
    }

    private static String msgCount(String me, String other) {
        // Holds the value when getMsgCount suspends and finishes later through the continuation.
        Object[] resumed = new Object[1];
        // From Java, a suspend function takes a Continuation. It either returns its result at once
        // or suspends and later calls resumeWith.
        Object direct = FirestoreUtil.INSTANCE.getMsgCount(me, other, new Continuation<String>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                resumed[0] = result;
            }
        });
        idle();
        // The resumed value wins; if the function finished without suspending, the direct return
        // is the count.
        return (String) (resumed[0] != null ? resumed[0] : direct);
    }

    private static void onTop(Class<?> screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), screen);
        // The ActivityManager now reports one task whose top activity is the given screen, which
        // is what the notification test needs to vary.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    private static List<String> storedTokens() {
        return FirestoreUtil.INSTANCE.getUserDocRef().get().getResult().toObject(User.class).getDeviceTokens();
    }

    @Test // job 19: a student sees the admins and chats; the admin sees every user with counts and reuses the room
    public void studentChatsWithAdminWhoSeesEveryoneWithCounts() throws Exception {
        signIn("tom@example.com", "Tom", false);
        User ada = signIn("ada@example.com", "Ada", true);
        User stu = signIn("stu@example.com", "Stu", false);
        // Of three signed-in users, a non-admin sees only the one admin in the people list.
        assertEquals(Collections.singleton("Ada"), peopleWithCounts().keySet());
        // The idle() below delivers the pending work after this screen is gone, and the test going
        // on shows that is tolerated.
        Robolectric.buildActivity(PeopleActivity.class).create().destroy(); // left before the user document came
        idle();

        ChatActivity chat = openChatFromPeople("Ada");
        assertEquals("Ada", chat.getTitle().toString());
        ((EditText) chat.findViewById(R.id.editText_message)).setText("Hello Ada");
        chat.findViewById(R.id.imageView_send).performClick();
        // Rows are read after the send, once the listener has delivered the new message.
        RecyclerView messages = rows(chat, R.id.recycler_view_messages);
        assertEquals("Hello Ada", text(messages.getChildAt(0), R.id.textView_message_text));
        assertEquals(1, rooms().size());
        // The room made on the first visit lists the opener's id first, then the other user's.
        assertEquals(Arrays.asList(stu.getUserID(), ada.getUserID()), rooms().get(0).get("userIds"));
        // The count of 1 was written by updateRecyclerView after it showed the one message.
        assertEquals(1L, rooms().get(0).get("msg_count"));

        // Signing in as the admin changes the user the people list is built for.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ada@example.com", "secret1");
        idle();
        Map<String, String> expected = new HashMap<>();
        expected.put("Stu", "1");
        expected.put("Tom", "");
        // The admin sees every other user. The count is "1" for the user whose room holds one
        // message and "" for the user with no room.
        assertEquals(expected, peopleWithCounts());
        RecyclerView again = rows(openChatFromPeople("Stu"), R.id.recycler_view_messages);
        // One item: reopening found the existing room instead of making a second, as the rooms
        // count confirms.
        assertEquals(1, again.getAdapter().getItemCount());
        assertEquals("Hello Ada", text(again.getChildAt(0), R.id.textView_message_text));
        assertEquals(1, rooms().size());
    }

    @Test // job 20: a new token is stored once for a signed-in user (creating a missing user document), never when signed out
    public void newTokenStoredForSignedInUserOnly() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        signIn("ann@example.com", "Ann", false);
        // t1 arrives twice and then t2 comes; the repeat is not stored again, which gives [t1,
        // t2].
        for (String token : new String[]{"t1", "t1", "t2"}) {
            service.onNewToken(token);
            idle();
        }
        assertEquals(Arrays.asList("t1", "t2"), storedTokens());

        FirebaseAuth.getInstance().signOut();
        // With nobody signed in, t3 is stored nowhere, and after signing back in the list is
        // unchanged.
        service.onNewToken("t3");
        idle();
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "secret1");
        idle();
        assertEquals(Arrays.asList("t1", "t2"), storedTokens());

        // Creating an account signs it in with no user document yet, so t4 starts a new list of
        // one.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("bob@example.com", "secret1");
        idle();
        service.onNewToken("t4");
        idle();
        assertEquals(Collections.singletonList("t4"), storedTokens());
    }

    @Test // job 20: a chat notification is shown unless the chat screen is on top; other or incomplete ones are dropped
    public void chatNotificationShownUnlessChatScreenOnTop() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Three messages are dropped: one with the chat screen on top, one on a non-chat channel
        // and one with a null body. None of them posts a notification.
        onTop(ChatActivity.class);
        service.onMessageReceived(new RemoteMessage(new HashMap<>(), new RemoteMessage.Notification("Ada", "Hi", "chat")));
        onTop(MainActivity.class);
        service.onMessageReceived(new RemoteMessage(new HashMap<>(), new RemoteMessage.Notification("Ada", "Hi", "news")));
        service.onMessageReceived(new RemoteMessage(new HashMap<>(), new RemoteMessage.Notification("Ada", null, "chat")));
        assertEquals(0, shadowOf(manager).size());

        // With MainActivity on top, a complete chat message is posted on the chat channel and
        // opens MainActivity when tapped.
        service.onMessageReceived(new RemoteMessage(new HashMap<>(), new RemoteMessage.Notification("Ada", "Hi", "chat")));
        // getNotification takes a notification id, so 0 is the id the service posted under.
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("Ada", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hi", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("chat", shown.getChannelId());
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(Collections.emptyList());
        // The second message is posted under the same id 0, so it replaces the first and id 0 now
        // holds "Bye".
        service.onMessageReceived(new RemoteMessage(new HashMap<>(), new RemoteMessage.Notification("Ada", "Bye", "chat")));
        // no screen is on top once the app is closed
        assertEquals("Bye", shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test // rule: getMsgCount gives "-" when I am in no room, "" without a shared room or count, else the count
    public void messageCountHasThreeOutcomes() {
        CollectionReference rooms = FirebaseFirestore.getInstance().collection("rooms");
        // No room lists "me" at all.
        assertEquals("-", msgCount("me", "you"));
        // r1 pairs me with another user and holds 5, yet asking about "you" still gives "", so the
        // count comes only from a room holding both ids.
        rooms.document("r1").set(Collections.singletonMap("userIds", Arrays.asList("me", "other")));
        rooms.document("r1").set(Collections.singletonMap("msg_count", 5), SetOptions.merge());
        assertEquals("", msgCount("me", "you"));
        // r2 holds both ids in the other order but no msg_count yet, which still gives "".
        rooms.document("r2").set(Collections.singletonMap("userIds", Arrays.asList("you", "me")));
        assertEquals("", msgCount("me", "you"));
        // A stored 0 also shows as "", so zero and a missing count look the same.
        FirestoreUtil.INSTANCE.setMessageCount(0, "r2");
        assertEquals("", msgCount("me", "you"));
        FirestoreUtil.INSTANCE.setMessageCount(3, "r2");
        // Once set to 3, the count comes back as the string "3".
        assertEquals("3", msgCount("me", "you"));
        // Asking from the other side works too: r1's 5 is found for "other" with "me".
        assertEquals("5", msgCount("other", "me"));
    }
}
