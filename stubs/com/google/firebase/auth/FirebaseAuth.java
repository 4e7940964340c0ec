// Stand-in for Firebase Auth (not served here): an in-memory sign-in service. Mails are recorded, not sent; a test or
// try confirms an address with verifyEmailForTesting, as the verification link would.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    /** Accounts by lower-cased email, or by "google:" key for a Google account without an email. */
    private static final Map<String, FirebaseUser> ACCOUNTS = new HashMap<>();
    private static final Map<String, String> PASSWORDS = new HashMap<>();
    private static final List<String> VERIFICATION_MAILS = new ArrayList<>();
    private static final List<String> RESET_MAILS = new ArrayList<>();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public void useAppLanguage() {
    }

    public void signOut() {
        currentUser = null;
    }

    /** Creates the account and signs it in; a used email fails with FirebaseAuthUserCollisionException. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = email.toLowerCase(Locale.ROOT);
        if (ACCOUNTS.containsKey(key)) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account."));
        }
        if (password.length() < 6) {
            return Tasks.forException(new FirebaseAuthException("ERROR_WEAK_PASSWORD",
                    "The given password is invalid. [ Password should be at least 6 characters ]"));
        }
        FirebaseUser account = new FirebaseUser(newUid(), email, null, false);
        ACCOUNTS.put(key, account);
        PASSWORDS.put(key, password);
        return signIn(account);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = email.toLowerCase(Locale.ROOT);
        if (!ACCOUNTS.containsKey(key)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        if (!password.equals(PASSWORDS.get(key))) {
            return Tasks.forException(new FirebaseAuthException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password."));
        }
        return signIn(ACCOUNTS.get(key));
    }

    /**
     * Google sign-in: the ID token is the only input. When it is a JWT its "email"/"name"/"sub" claims name the
     * account (an email account with that address is reused); otherwise the token itself keys the account. Google
     * accounts count as verified.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String token = credential.idToken;
        if (token == null || token.isEmpty()) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed or has expired."));
        }
        JSONObject claims = new JSONObject();
        String[] parts = token.split("\\.");
        try {
            if (parts.length == 3) claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
        } catch (Exception notJwt) {
            claims = new JSONObject();
        }
        String email = claims.optString("email", null);
        String key = email != null ? email.toLowerCase(Locale.ROOT) : "google:" + claims.optString("sub", token);
        FirebaseUser account = ACCOUNTS.get(key);
        if (account == null) {
            account = new FirebaseUser(newUid(), email, claims.optString("name", null), true);
            ACCOUNTS.put(key, account);
        }
        account.emailVerified = true;
        return signIn(account);
    }

    /** Records the mail; an unknown email fails. */
    public Task<Void> sendPasswordResetEmail(String email) {
        if (!ACCOUNTS.containsKey(email.toLowerCase(Locale.ROOT))) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        RESET_MAILS.add(email);
        return Tasks.forResult(null);
    }

    static void recordVerificationMail(String email) {
        VERIFICATION_MAILS.add(email);
    }

    /** Stand-in hook: does what the verification link in the mail does; the next sign-in sees a verified user. */
    public static void verifyEmailForTesting(String email) {
        FirebaseUser account = ACCOUNTS.get(email.toLowerCase(Locale.ROOT));
        if (account != null) account.emailVerified = true;
    }

    /** Stand-in hook: addresses the verification mails were sent to, oldest first. */
    public static List<String> getVerificationEmailsForTesting() {
        return new ArrayList<>(VERIFICATION_MAILS);
    }

    /** Stand-in hook: addresses the password reset mails were sent to, oldest first. */
    public static List<String> getPasswordResetEmailsForTesting() {
        return new ArrayList<>(RESET_MAILS);
    }

    /** Stand-in hook for tests: forgets every account and mail and signs out. */
    public static void clearForTesting() {
        ACCOUNTS.clear();
        PASSWORDS.clear();
        VERIFICATION_MAILS.clear();
        RESET_MAILS.clear();
        INSTANCE.currentUser = null;
    }

    private Task<AuthResult> signIn(FirebaseUser account) {
        currentUser = new FirebaseUser(account);
        return Tasks.forResult(new AuthResult() {
        });
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }
}
