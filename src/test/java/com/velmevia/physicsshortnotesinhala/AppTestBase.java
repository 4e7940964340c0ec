package com.velmevia.physicsshortnotesinhala;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;
import com.velmevia.physicsshortnotesinhala.model.User;
import com.velmevia.physicsshortnotesinhala.utils.FirestoreUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Every test starts from empty stand-in services and a new session; helpers shared by the job tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Before
    public void resetServices() throws Exception {
        FirebaseFirestore.clearForTesting();
        FirebaseAuth.clearForTesting();
        FirebaseDatabase.resetForTesting();
        FirebaseStorage.resetForTesting();
        FirebaseMessaging.resetForTesting();
        FirebaseAnalytics.resetForTesting();
        FirebaseRemoteConfig.resetForTesting();
        Field session = SessionManager.class.getDeclaredField("mInstance");
        session.setAccessible(true);
        session.set(null, null);
    }

    /** Runs what is posted to the main thread, as the device's looper would. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers, verifies and signs in a user, and stores the user document the app reads. */
    protected static User signIn(String email, String name, boolean admin) throws Exception {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(email, "secret1");
        FirebaseAuth.verifyEmailForTesting(email);
        auth.signInWithEmailAndPassword(email, "secret1");
        idle();
        User user = new User(auth.getCurrentUser().getUid(), email, name);
        user.setAdmin(admin);
        FirestoreUtil.INSTANCE.getUserDocRef().set(user);
        idle();
        return user;
    }
}
