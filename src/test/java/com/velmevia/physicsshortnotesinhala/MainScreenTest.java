/*
 * Drives MainActivity under Robolectric after a sign-in: bottom navigation, the top menu's logout,
 * favorites and About items, and the forced-update dialog. start() builds the activity into the
 * shared activity field, so it must run before shown() or any menu click. updateDialog() sets the
 * remote threshold first, because the check runs while the activity starts. Results are read from
 * the fragment container, logged analytics events, stored Firestore data, Auth state, toasts and
 * the intents the activity starts.
 */
package com.velmevia.physicsshortnotesinhala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.velmevia.physicsshortnotesinhala.activity.AboutActivity;
import com.velmevia.physicsshortnotesinhala.activity.LoginActivity;
import com.velmevia.physicsshortnotesinhala.activity.MainActivity;
import com.velmevia.physicsshortnotesinhala.fragments.HomeFragment;
import com.velmevia.physicsshortnotesinhala.fragments.ProfileFragment;
import com.velmevia.physicsshortnotesinhala.fragments.ShortNotesFragment;
import com.velmevia.physicsshortnotesinhala.model.User;
import com.velmevia.physicsshortnotesinhala.utils.FirestoreUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class MainScreenTest extends AppTestBase {
    /**
     * Remote config key whose value is compared with the app's version; the About test shows that
     * version is 5.6.
     */
    private static final String THRESHOLD = "version_th_for_android_forced_update";

    private MainActivity activity;

    private void start() {
        // setup() takes the activity through create, start and resume, so its fragments and menu
        // exist once this returns.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private Dialog updateDialog(String threshold) {
        FirebaseRemoteConfig.setServerValueForTesting(THRESHOLD, threshold);
        // The reset keeps a dialog from an earlier call in the same test from being taken for this
        // activity's dialog.
        ShadowDialog.reset();
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that exists but is no longer showing counts as no dialog.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test // job 6: bottom navigation swaps the fragment and logs the tap
    public void bottomNavigationShowsMatchingFragmentAndLogsEvent() throws Exception {
        signIn("ann@example.com", "Ann", false);
        start();
        assertTrue(shown() instanceof HomeFragment);
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);
        // ids and expected are parallel arrays; the tour ends on home, so the last logged event
        // belongs to action_home.
        int[] ids = {R.id.action_profile, R.id.action_short_notes, R.id.action_home};
        Class<?>[] expected = {ProfileFragment.class, ShortNotesFragment.class, HomeFragment.class};
        for (int i = 0; i < ids.length; i++) {
            nav.setSelectedItemId(ids[i]);
            idle();
            assertEquals(expected[i], shown().getClass());
        }
        List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getLoggedEventsForTesting();
        FirebaseAnalytics.LoggedEvent last = events.get(events.size() - 1);
        assertEquals("bottom_navigation", last.name);
        // The item id is logged as the menu resource id in decimal text.
        assertEquals(String.valueOf(R.id.action_home), last.params.getString("item_id"));
    }

    @Test // job 7: logout removes this device's token, signs out and returns to login
    public void logoutRemovesTokenSignsOutAndOpensLogin() throws Exception {
        User user = signIn("ann@example.com", "Ann", false);
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The stored list holds this device's token plus one other, so the test can show that only
        // this device's entry is removed.
        FirestoreUtil.INSTANCE.getUserDocRef().update("deviceTokens", Arrays.asList(token, "tablet"));
        start();
        shadowOf(activity).clickMenuItem(R.id.logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        User stored = FirebaseFirestore.getInstance().collection("users").document(user.getUserID())
                .get().getResult().toObject(User.class);
        assertEquals(Arrays.asList("tablet"), stored.getDeviceTokens());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // getNextStartedActivity takes the first queued intent, which must be the login screen.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test // job 7: favorites shows its toast, About opens the screen with the version
    public void favoritesToastAndAboutScreenShowsVersion() throws Exception {
        signIn("ann@example.com", "Ann", false);
        start();
        shadowOf(activity).clickMenuItem(R.id.favorites);
        assertEquals(activity.getString(R.string.top_menu_favorites_msg), ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.aboutUs);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // The About intent is fed to a new activity to check what that screen shows when opened
        // with it.
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("Version 5.6", ((TextView) screen.findViewById(R.id.tvVersion)).getText().toString());
    }

    @Test // job 8: a higher threshold shows the blocking dialog whose button opens the store listing
    public void forcedUpdateDialogOpensStoreListing() throws Exception {
        signIn("ann@example.com", "Ann", false);
        // 5.7 is above the app's 5.6, so the dialog must appear.
        AlertDialog dialog = (AlertDialog) updateDialog("5.7");
        // Not cancelable, so back or a touch outside cannot dismiss it.
        assertFalse(shadowOf(dialog).isCancelable());
        // With checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, as on a device without a store app.
        shadowOf(activity.getApplication()).checkActivities(true); // no store app: the dialog comes back
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog is looked up again because the one showing after the failure may be a new
        // instance.
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With checking off, the start succeeds and the intent is queued for reading.
        shadowOf(activity.getApplication()).checkActivities(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.velmevia.physicsshortnotesinhala", store.getDataString());
    }

    @Test // job 8 rules: equal threshold still forces; lower, blank or unparsable thresholds do not
    public void forcedUpdateThresholdEdges() throws Exception {
        signIn("ann@example.com", "Ann", false);
        // 5.6 equals the app's version and still forces the update.
        assertTrue(updateDialog("5.6") != null);
        for (String threshold : new String[] {"5.5", "", "  ", "five.six"}) {
            // Passing the threshold as the message names the failing case.
            assertNull(threshold, updateDialog(threshold));
        }
    }
}
