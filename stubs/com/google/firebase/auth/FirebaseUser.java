// Stand-in for Firebase Auth (not served here): the signed-in user, as read at sign-in from its in-memory account.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    /** The stored account this user was read from (itself for the stored one). */
    private final FirebaseUser account;
    private final String uid;
    private final String email;
    private String displayName;
    boolean emailVerified;

    FirebaseUser(String uid, String email, String displayName, boolean emailVerified) {
        this.account = this;
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.emailVerified = emailVerified;
    }

    FirebaseUser(FirebaseUser account) {
        this.account = account;
        this.uid = account.uid;
        this.email = account.email;
        this.displayName = account.displayName;
        this.emailVerified = account.emailVerified;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhoneNumber() {
        return null;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (request.getDisplayName() != null) {
            displayName = request.getDisplayName();
            account.displayName = displayName;
        }
        return Tasks.forResult(null);
    }

    /** Recorded, not sent; see FirebaseAuth.getVerificationEmailsForTesting. */
    public Task<Void> sendEmailVerification() {
        FirebaseAuth.recordVerificationMail(email);
        return Tasks.forResult(null);
    }
}
