// Stand-in for Firebase Auth (not served here): a profile change for FirebaseUser.updateProfile.
package com.google.firebase.auth;

public class UserProfileChangeRequest {
    private final String displayName;

    private UserProfileChangeRequest(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public static class Builder {
        private String displayName;

        /**
         * Here null means unset; in Firebase, null removes the name.
         */
        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(displayName);
        }
    }
}
