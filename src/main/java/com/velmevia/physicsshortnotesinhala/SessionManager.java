/*
 * Keeps the user's session details in a private SharedPreferences file named by
 * AppConstants.PREF_NAME and hands out one shared instance through getInstance. Each setter writes
 * its value under its AppConstants key with apply and copies it into a matching field. Each getter
 * reads the file again, so the stored data, not the fields, decides what is returned. There are
 * two ways to clear it: detachkQuestionLogin drops only the uid and user name, while logoutSession
 * drops the remaining keys, keeps those two and discards the shared instance.
 */
package com.velmevia.physicsshortnotesinhala;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    private Context mContext;
    private SharedPreferences preferences;
    /**
     * Setters and some getters write these fields, but no method returns them; results always come
     * from preferences.
     */
    private String uid;
    private String userName;
    private String subdomain;
    private String token;
    private int currentLevelNo;

    private String firstName;
    private String lastName;
    private String email;
    private String thumbnailUrl;

    /**
     * Created on the first getInstance call and set back to null by logoutSession.
     */
    private static SessionManager mInstance;

    /**
     * Keeps the application context so the long-lived instance holds no screen. With a null
     * context, preferences stays null and every later getter or setter throws
     * NullPointerException.
     */
    SessionManager(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
            preferences = mContext.getSharedPreferences(AppConstants.PREF_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * The context matters only while no instance exists; later calls return the cached object and
     * ignore their argument.
     */
    public static SessionManager getInstance(Context context) {
        if (mInstance == null)
            mInstance = new SessionManager(context);
        return mInstance;
    }

    public void setUid(String mUid) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // getter called right after already sees the new value.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConstants.UID_KEY, mUid);
        editor.apply();
        this.uid = mUid;
    }

    public void setUserName(String userName) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConstants.USERNAME_KEY, userName);
        editor.apply();
        this.userName = userName;
    }

    public void setSubdomain(String subdomain) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConstants.SUB_DOMAIN_KEY, subdomain);
        editor.apply();
        this.subdomain = subdomain;
    }

    public String getSubdomain() {
        // Returns an empty string when the key was never set or was removed by logoutSession.
        subdomain = preferences.getString(AppConstants.SUB_DOMAIN_KEY, "");
        return subdomain;
    }

    public void setToken(String token) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConstants.TOKEN_KEY, token);
        editor.apply();
        this.token = token;
    }

    public String getToken() {
        token = preferences.getString(AppConstants.TOKEN_KEY, "");
        return token;
    }

    public void setFirstName(String userFirstName) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConstants.FIRST_NAME_KEY, userFirstName);
        editor.apply();
        this.firstName = userFirstName;
    }

    public void setLastName(String userLastName) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConstants.LAST_NAME_KEY, userLastName);
        editor.apply();
        this.lastName = userLastName;
    }

    public void setEmail(String userEmail) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConstants.EMAIL_KEY, userEmail);
        editor.apply();
        this.email = userEmail;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConstants.THUMBNAIL_KEY, thumbnailUrl);
        editor.apply();
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getFirstName() {
        // An empty string means absent; callers cannot tell it apart from a stored empty value.
        return preferences.getString(AppConstants.FIRST_NAME_KEY, "");
    }

    public String getLastName() {
        return preferences.getString(AppConstants.LAST_NAME_KEY, "");
    }

    public String getEmail() {
        return preferences.getString(AppConstants.EMAIL_KEY, "");
    }

    public String getThumbnailUrl() {
        return preferences.getString(AppConstants.THUMBNAIL_KEY, "");
    }

    /**
     * Removes only the uid and user name; token, names, email, thumbnail and level stay, and
     * getUid then returns an empty string.
     */
    public void detachkQuestionLogin() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(AppConstants.UID_KEY);
        editor.remove(AppConstants.USERNAME_KEY);
        editor.apply();
    }


    public String getUid() {
        uid = preferences.getString(AppConstants.UID_KEY, "");
        return uid;
    }

    public String getUserName() {
        userName = preferences.getString(AppConstants.USERNAME_KEY, "");
        return userName;
    }

    /**
     * Removes seven keys and leaves the uid and user name in place. Clearing mInstance makes the
     * next getInstance build a new object, while this reference keeps working because both use the
     * same file.
     */
    public void logoutSession() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(AppConstants.SUB_DOMAIN_KEY);
        editor.remove(AppConstants.TOKEN_KEY);
        editor.remove(AppConstants.FIRST_NAME_KEY);
        editor.remove(AppConstants.LAST_NAME_KEY);
        editor.remove(AppConstants.EMAIL_KEY);
        editor.remove(AppConstants.THUMBNAIL_KEY);
        editor.remove(AppConstants.CURRENT_LEVEL_KEY);
        editor.apply();
        mInstance = null;
    }

    public int getCurrentLevelNo() {
        // Defaults to 1 when absent, so after logoutSession removes the key the level reads as 1
        // again.
        return preferences.getInt(AppConstants.CURRENT_LEVEL_KEY, 1);
    }

    public void setCurrentLevelNo(int currentLevelNo) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(AppConstants.CURRENT_LEVEL_KEY, currentLevelNo);
        editor.apply();
        this.currentLevelNo = currentLevelNo;
    }

}
