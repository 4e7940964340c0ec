/*
 * Drives the login and register screens through their views under Robolectric. It checks what they
 * leave behind in the Firebase services that AppTestBase resets: the signed-in user, the mails
 * sent, the user document and its device tokens, the next started activity, and the toasts,
 * snackbars and dialogs shown. submit fills a form, clicks a button, runs the main looper and
 * reports which fields got errors; each of the other helpers reads one outcome. Accounts are made
 * with createAccount or signIn before a screen starts, so the screen meets an existing, signed-out
 * user.
 */
package com.velmevia.physicsshortnotesinhala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velmevia.physicsshortnotesinhala.activity.LoginActivity;
import com.velmevia.physicsshortnotesinhala.activity.MainActivity;
import com.velmevia.physicsshortnotesinhala.activity.RegisterActivity;
import com.velmevia.physicsshortnotesinhala.model.User;
import com.velmevia.physicsshortnotesinhala.utils.FirestoreUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class AuthJobsTest extends AppTestBase {
    /**
     * Field ids in the order submit fills them. The values passed to submit line up with these
     * positions, so REGISTER takes name, email, password and confirm.
     */
    private static final int[] LOGIN = {R.id.etEmail, R.id.etPassword};
    private static final int[] REGISTER = {R.id.etRegisterName, R.id.etEmail, R.id.etPassword, R.id.etPasswordConfirm};

    private static <T extends Activity> T start(Class<T> type) {
        // setup() runs the activity through create, start and resume, so its views and click
        // handlers exist before the test touches them.
        return Robolectric.buildActivity(type, new Intent()).setup().get();
    }

    /** Fills the fields, clicks the button and returns "field: error" of the fields showing an error (or null). */
    private static String submit(Activity a, int[] fields, int button, String... values) {
        for (int i = 0; i < fields.length; i++) {
            EditText field = a.findViewById(fields[i]);
            // Missing trailing values become empty text. For example, the forgot-password calls
            // pass only an email and leave the password empty.
            field.setText(i < values.length ? values[i] : "");
            // Errors left by an earlier submit are cleared, so the result reflects only this
            // click.
            field.setError(null);
        }
        a.findViewById(button).performClick();
        // Runs what the click posted to the main looper before the errors are read.
        idle();
        String errors = null;
        for (int id : fields) {
            CharSequence error = ((EditText) a.findViewById(id)).getError();
            // Joins every field with an error in field order, for example "etEmail: Please enter
            // email" when only the email fails. null means no field showed an error.
            if (error != null) errors = (errors == null ? "" : errors + ", ") + a.getResources().getResourceEntryName(id) + ": " + error;
        }
        return errors;
    }

    private static LoginActivity login(String email, String password) {
        LoginActivity a = start(LoginActivity.class);
        submit(a, LOGIN, R.id.btnLogin, email, password);
        return a;
    }

    private static User userDoc(String uid) {
        // getResult() is read directly, so the lookup must already be complete; the tests call
        // this only after idle().
        return FirestoreUtil.INSTANCE.getUser(uid).getResult().toObject(User.class);
    }

    private static String token() {
        return FirebaseMessaging.getInstance().getToken().getResult();
    }

    private static String next(Activity a) {
        // Takes the next started intent off the queue, so a second call returns the one after it,
        // or null.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String snackbar(Activity a) {
        // Reads the Material snackbar's text view. If no snackbar is showing, findViewById gives
        // null and this throws.
        return ((TextView) a.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    private static void clickSnackbarAction(Activity a) {
        a.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
    }

    private static void assertDialog(int title, int message) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(d.getContext().getString(title),
                ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(d.getContext().getString(message),
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
    }

    private static void createAccount(String email) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        // Signing out after creation leaves an account that exists but is unverified and signed
        // out. Unlike signIn, nothing verifies the email or stores a user document.
        FirebaseAuth.getInstance().signOut();
    }

    // Job 1: a verified user signs in, reaches MainActivity and the device token lands in the user document.
    @Test
    public void verifiedLoginReachesMainAndStoresDeviceToken() throws Exception {
        // signIn verifies the email and stores the user document; signing out afterwards makes the
        // login screen go through its own sign-in path.
        User user = signIn("ann@example.com", "Ann", false);
        FirebaseAuth.getInstance().signOut();
        LoginActivity a = login("ann@example.com", "secret1");
        assertEquals(MainActivity.class.getName(), next(a));
        // The login screen finishes itself once it has started MainActivity.
        assertTrue(a.isFinishing());
        // Exactly one stored token, equal to the current messaging token, so the login appended it
        // to the user document.
        assertEquals(Collections.singletonList(token()), userDoc(user.getUserID()).getDeviceTokens());
    }

    // Job 1: an unverified user stays on login with the verify-email snackbar, whose action sends the mail.
    @Test
    public void unverifiedLoginGetsVerifySnackbar() {
        createAccount("bob@example.com");
        LoginActivity a = login("bob@example.com", "secret1");
        // The unverified user is not sent on, and the snackbar names the address.
        assertNull(next(a));
        assertEquals("Please verify your email bob@example.com and Login", snackbar(a));
        clickSnackbarAction(a);
        // The snackbar action, not the login itself, sends the verification mail, so the address
        // is listed once.
        assertEquals(Collections.singletonList("bob@example.com"), FirebaseAuth.getVerificationEmailsForTesting());
        assertEquals("Verification email sent, Check your inbox and verify", ShadowToast.getTextOfLatestToast());
    }

    // Job 2: forgot password sends the reset mail and says so.
    @Test
    public void forgotPasswordSendsResetMail() {
        createAccount("cy@example.com");
        LoginActivity a = start(LoginActivity.class);
        // Only the email is filled in, and the null result means no field showed an error.
        assertNull(submit(a, LOGIN, R.id.forgotPassword, "cy@example.com"));
        assertEquals(Collections.singletonList("cy@example.com"), FirebaseAuth.getPasswordResetEmailsForTesting());
        assertEquals("Password reset email has been sent to the cy@example.com", ShadowToast.getTextOfLatestToast());
    }

    private static void googleResult(LoginActivity a, GoogleSignInAccount account) {
        ((ViewGroup) a.findViewById(R.id.google_sign_in)).getChildAt(0).performClick();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        Intent data = new Intent();
        // Without the account extra the result holds no account, which the failure test uses.
        if (account != null) data.putExtra("googleSignInAccount", account);
        // The result is always RESULT_OK, so a failure can only come from the data, not from the
        // result code.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, data);
        idle();
    }

    private static GoogleSignInAccount googleAccount(String idToken) throws Exception {
        // Builds the account returned as the sign-in result. Its tokenId carries idToken, so the
        // empty token used in the failure test makes Firebase reject the credential.
        return GoogleSignInAccount.zab("{\"id\":\"g1\",\"tokenId\":\"" + idToken + "\",\"email\":\"gee@example.com\","
                + "\"displayName\":\"Gee\",\"expirationTime\":\"4102444800\",\"grantedScopes\":[\"email\"],"
                + "\"obfuscatedIdentifier\":\"obf1\"}");
    }

    // Job 3: the Google sign-in result signs in through Firebase and opens MainActivity.
    @Test
    public void googleSignInReachesMain() throws Exception {
        LoginActivity a = start(LoginActivity.class);
        googleResult(a, googleAccount("google-id-token"));
        assertEquals(MainActivity.class.getName(), next(a));
        // The uid is known only after the Firebase sign-in, so it is read from the auth instance
        // and not from the Google account.
        String uid = FirebaseAuth.getInstance().getUid();
        assertEquals(Collections.singletonList(token()), userDoc(uid).getDeviceTokens());
    }

    // Job 4: registering creates the account with its name, sends the verification mail and stores the user document.
    @Test
    public void registerCreatesAccountAndUserDocument() {
        RegisterActivity a = start(RegisterActivity.class);
        // All four fields are valid, so no field error shows and the screen finishes.
        assertNull(submit(a, REGISTER, R.id.registerButton, "Dee", "dee@example.com", "secret1", "secret1"));
        assertTrue(a.isFinishing());
        // The display name typed in the form is set on the Firebase user itself, not only in the
        // document.
        assertEquals("Dee", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        assertEquals(Collections.singletonList("dee@example.com"), FirebaseAuth.getVerificationEmailsForTesting());
        User doc = userDoc(FirebaseAuth.getInstance().getUid());
        assertEquals(Arrays.asList("dee@example.com", "Dee"), Arrays.asList(doc.getEmail(), doc.getDisplayName()));
    }

    // Job 4: an email already registered gives the snackbar whose INFO action opens the explaining dialog.
    @Test
    public void registerWithUsedEmailShowsSnackbarAndInfoDialog() {
        createAccount("eve@example.com");
        RegisterActivity a = start(RegisterActivity.class);
        submit(a, REGISTER, R.id.registerButton, "Eve", "eve@example.com", "secret1", "secret1");
        // The screen stays open so the user can act on the snackbar.
        assertFalse(a.isFinishing());
        assertEquals("You have already registered with this email", snackbar(a));
        clickSnackbarAction(a);
        assertDialog(R.string.regiser_info_dialog_title, R.string.regiser_info_dialog_msg);
    }

    // Job 5: the info button opens the login help dialog.
    @Test
    public void infoButtonShowsLoginHelp() {
        LoginActivity a = start(LoginActivity.class);
        a.findViewById(R.id.btnInfo).performClick();
        idle();
        assertDialog(R.string.dialogHelpTitle, R.string.dialogHelpMessage);
    }

    // Rules: login and forgot-password field checks stop at the first bad field and send nothing.
    @Test
    public void loginFieldValidation() {
        createAccount("fay@example.com");
        LoginActivity a = start(LoginActivity.class);
        // Each line makes a single field bad, so the message shows which check runs first. An
        // empty email is reported before its format is checked.
        assertEquals("etEmail: Please enter email", submit(a, LOGIN, R.id.btnLogin, "", "secret1"));
        assertEquals("etEmail: Please enter valid email", submit(a, LOGIN, R.id.btnLogin, "fay@", "secret1"));
        // With a valid email, the password check comes next, so only etPassword reports.
        assertEquals("etPassword: Please enter password", submit(a, LOGIN, R.id.btnLogin, "fay@example.com", ""));
        // Forgot-password has its own empty-email message and reports nothing for the empty
        // password field.
        assertEquals("etEmail: Please enter registered email", submit(a, LOGIN, R.id.forgotPassword, ""));
        assertEquals("etEmail: Please enter valid email", submit(a, LOGIN, R.id.forgotPassword, "fay"));
        // Nothing reached the service: nobody is signed in and no reset mail was sent.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(FirebaseAuth.getPasswordResetEmailsForTesting().isEmpty());
    }

    // Rules: register field checks in order, including the confirm mismatch; no account is made.
    @Test
    public void registerFieldValidation() {
        RegisterActivity a = start(RegisterActivity.class);
        int b = R.id.registerButton;
        // The checks run name, email, email format, password, confirm, then a match test. Each row
        // breaks one step and passes the earlier ones.
        assertEquals("etRegisterName: Please enter display name", submit(a, REGISTER, b, "", "g@example.com", "secret1", "secret1"));
        assertEquals("etEmail: Please enter email", submit(a, REGISTER, b, "Gil", "", "secret1", "secret1"));
        assertEquals("etEmail: Please enter valid email", submit(a, REGISTER, b, "Gil", "g@", "secret1", "secret1"));
        assertEquals("etPassword: Please enter password", submit(a, REGISTER, b, "Gil", "g@example.com", "", "secret1"));
        assertEquals("etPasswordConfirm: Please enter confirm password", submit(a, REGISTER, b, "Gil", "g@example.com", "secret1", ""));
        // The trailing space makes the two differ, so the screen compares the passwords without
        // trimming them.
        assertEquals("etPasswordConfirm: Please enter same password", submit(a, REGISTER, b, "Gil", "g@example.com", "secret1", "secret1 "));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(a.isFinishing());
    }

    // Error paths: the service's failure is toasted and the form is usable again.
    @Test
    public void failuresAreToastedAndFormReenabled() throws Exception {
        createAccount("hal@example.com");
        // With the wrong password the service's message is toasted, and the button and the
        // progress view are restored.
        LoginActivity a = login("hal@example.com", "wrong-pw");
        assertEquals("The password is invalid or the user does not have a password.", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.btnLogin).isEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
        // A reset for an address with no account toasts the service's no-user message.
        submit(a, LOGIN, R.id.forgotPassword, "nobody@example.com");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("There is no user record"));
        // A result with no account and one with an empty id token fail at different steps, as the
        // two toast prefixes show.
        googleResult(a, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Google sign in failed"));
        googleResult(a, googleAccount(""));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Authentication Failed: The supplied auth credential"));
        // The Google button is usable again after the failure, and nobody is signed in.
        assertTrue(a.findViewById(R.id.google_sign_in).isEnabled());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        RegisterActivity r = start(RegisterActivity.class);
        // A three-character password passes the form checks, but the service rejects it and its
        // message is toasted.
        submit(r, REGISTER, R.id.registerButton, "Hal", "hal2@example.com", "abc", "abc");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("at least 6 characters"));
        assertTrue(r.findViewById(R.id.registerButton).isEnabled());
        assertFalse(r.isFinishing());
    }
}
