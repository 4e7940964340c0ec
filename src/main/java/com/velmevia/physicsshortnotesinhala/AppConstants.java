/*
 * Collects the string keys and fixed values the app shares. These are database child names and
 * storage folder names, keys for intent extras and bundles, and the preferences file name and keys
 * that SessionManager reads and writes. They also cover the drawable page list and title of each
 * lesson, quiz level counts and remote config settings. All members are static, so they are read
 * straight off the class without an instance. Final fields cannot change. The others, such as the
 * lesson arrays and names, are public, so any code can reassign them, and the arrays can also be
 * altered element by element.
 */
package com.velmevia.physicsshortnotesinhala;

public class AppConstants {

    //Firebase database references
    public static final String USERS_REF = "users";
    /**
     * Child names used as path segments under the database root; a renamed value points reads and
     * writes at a different, empty location instead of the existing data.
     */
    public static final String POSTS_REF = "posts";
    public static final String USER_NAME_REF = "name";
    public static final String USER_EMAIL_REF = "email";
    public static final String USER_POSTS_REF = "user-posts";
    public static final String POSTS_ANSWER_REF = "answers";

    /**
     * Folder names in cloud storage, one for photos attached to posts and one for photos attached
     * to answers.
     */
    public static final String STORAGE_PHOTO_REF = "posts_images";
    public static final String STORAGE_ANSWER_PHOTO_REF = "answers_images";

    public static final String POST_REF_BUNDLE_KEY = "post_key";

    public static final String QUESTION_PARCELABLE = "question_parcelable";
    public static final String POSTS_PARCELABLE = "posts_parcelable";
    public static final String QUESTION_PARCELABLE_BUNDLE = "question_parcelable_bundle";
    /**
     * Declared as a boxed Integer holding 0; it unboxes automatically wherever an int request code
     * is expected.
     */
    public static final Integer REQUEST_QUESTION_DETAIL = 0;
    /**
     * The stored key strings differ from the constant names, so the sender and the receiver of an
     * extra must both go through these constants rather than a typed literal.
     */
    public static final String CHAT_ID_EXTRA = "USER_ID";
    public static final String CHAT_NAME_EXTRA = "USER_NAME";

    //Default post image
    public static final String DEFAULT_POST_IMG_URL = "https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/default_images%2Fno_image_available.jpg?alt=media&token=YOUR_STORAGE_TOKEN";

    //AdMob App Id
    public static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";

    /**
     * SessionManager opens a private preferences file with this name; changing it leaves earlier
     * saved values behind in the old file, so every getter falls back to its default.
     */
    public static final String PREF_NAME = "PhsicsAppPref";
    /**
     * Keys inside that file: the current level is stored as an int and all the others as strings,
     * and a renamed key reads as absent.
     */
    public static final String UID_KEY = "key_uid";
    public static final String USERNAME_KEY = "key_username";
    public static final String TOKEN_KEY = "key_token";
    public static final String CURRENT_LEVEL_KEY = "key_current_level";
    public static final String SUB_DOMAIN_KEY = "key_subdomain";
    public static final String FIRST_NAME_KEY = "key_firstname";
    public static final String LAST_NAME_KEY = "key_lastname";
    public static final String EMAIL_KEY = "key_email";
    public static final String THUMBNAIL_KEY = "key_thumbnail";

    /**
     * Extra keys for passing a lesson's pages and its title between screens.
     */
    public static final String SNOTES_LESSONS_EXTRA = "snotes_extra";
    public static final String SNOTES_LESSON_TITLE_EXTRA = "lesson_title_extra";

    public static final String DELETE_FLAG_EXTRA = "delete_flag_extra";

    //Drawable pages of each lesson
    public static int[] lesson1 = {R.drawable.aa,R.drawable.ab};
    /**
     * Each lessonN array lists the drawable ids of a lesson's pages in display order, so its
     * length is the page count: lesson1 above has 2 and lesson2 here has 20.
     */
    public static int[] lesson2 = {R.drawable.ba,R.drawable.bb,R.drawable.bc,R.drawable.bd,R.drawable.be,
            R.drawable.bf,R.drawable.bg,R.drawable.bh,R.drawable.bi,R.drawable.bj,R.drawable.bk,R.drawable.bl,
            R.drawable.bm,R.drawable.bn,R.drawable.bo,R.drawable.bp,R.drawable.bq,R.drawable.br,R.drawable.bs,R.drawable.bt};
    public static int[] lesson3 = {R.drawable.ca,R.drawable.cb,R.drawable.cc,R.drawable.cd,R.drawable.ce,
            R.drawable.cf,R.drawable.cg,R.drawable.ch,R.drawable.ci,R.drawable.cj,R.drawable.ck,R.drawable.cl,
            R.drawable.cm,R.drawable.cn,R.drawable.co,R.drawable.cp,R.drawable.cq,R.drawable.cr,R.drawable.cs,
            R.drawable.ct,R.drawable.cu,R.drawable.cv,R.drawable.cw};
    /**
     * The arrays differ in length, for instance 27 pages here against 5 in lesson9, so paging code
     * must bound its index by the array's own length rather than a fixed number.
     */
    public static int[] lesson4 = {R.drawable.da,R.drawable.db,R.drawable.dc,R.drawable.de,R.drawable.df,
            R.drawable.dg,R.drawable.dh,R.drawable.di,R.drawable.dj,R.drawable.dk,R.drawable.dl,R.drawable.dm,
            R.drawable.dn,R.drawable.do1,R.drawable.dp,R.drawable.dq,R.drawable.dr,R.drawable.ds,R.drawable.dt,
            R.drawable.du,R.drawable.dv,R.drawable.dw,R.drawable.dx,R.drawable.dy,R.drawable.dz,R.drawable.dz1,
            R.drawable.dz2};
    public static int[] lesson5 = {R.drawable.ea,R.drawable.eb,R.drawable.ec,R.drawable.ee,R.drawable.ef,
            R.drawable.eg,R.drawable.eh,R.drawable.ei,R.drawable.ej,R.drawable.ek,R.drawable.el,R.drawable.em,
            R.drawable.en,R.drawable.eo,R.drawable.ep,R.drawable.eq,R.drawable.er,R.drawable.es,R.drawable.et,
            R.drawable.eu,R.drawable.ev,R.drawable.ew,R.drawable.ex,R.drawable.ey,R.drawable.ez,R.drawable.ez1,
            R.drawable.ez2,R.drawable.ez3,R.drawable.ez4};
    public static int[] lesson6 = {R.drawable.fa,R.drawable.fb,R.drawable.fc,R.drawable.fd,R.drawable.fe,
            R.drawable.ff,R.drawable.fg,R.drawable.fh,R.drawable.fi,R.drawable.fj,R.drawable.fk,R.drawable.fl,
            R.drawable.fm,R.drawable.fn,R.drawable.fo,R.drawable.fp,R.drawable.fq,R.drawable.fr,R.drawable.fs,
            R.drawable.ft};
    public static int[] lesson7 = {R.drawable.ga,R.drawable.gb,R.drawable.gc,R.drawable.gd,R.drawable.ge,
            R.drawable.gf,R.drawable.gg,R.drawable.gh,R.drawable.gi};
    public static int[] lesson8 = {R.drawable.ha,R.drawable.hb,R.drawable.hc,R.drawable.hd,R.drawable.he,
            R.drawable.hf,R.drawable.hg,R.drawable.hh,R.drawable.hi,R.drawable.hj,R.drawable.hk,R.drawable.hl,
            R.drawable.hm,R.drawable.hn,R.drawable.ho};
    /**
     * Last page array; index 0 is the first page and index 4 the last.
     */
    public static int[] lesson9 = {R.drawable.ia,R.drawable.ib,R.drawable.ic,R.drawable.id, R.drawable.ie};


    //Lesson names
    public static String lessonName1 = "1.\u0db7\u0dde\u0dad\u0dd2\u0d9a \u0dbb\u0dcf\u0dc1\u0dd2 \u0dc3\u0dc4 \u0db8\u0dcf\u0db1";
    /**
     * Lesson titles; each lessonNameN begins with the number N and a dot, matching the page array
     * lessonN.
     */
    public static String lessonName2 = "2.\u0dba\u0dcf\u0db1\u0dca\u0dad\u0dca\u200d\u0dbb \u0dc0\u0dd2\u0daf\u0dca\u200d\u0dba\u0dcf\u0dc0";
    public static String lessonName3 = "3.\u0daf\u0ddd\u0dbd\u0db1 \u0dc4\u0dcf \u0dad\u0dbb\u0d82\u0d9c";
    public static String lessonName4 = "4.\u0dad\u0dcf\u0db4 \u0db7\u0dde\u0dad\u0dd2\u0d9a\u0dba";
    public static String lessonName5 = "5.\u0db6\u0dbd \u0d9a\u0dca\u0dc2\u0dda\u0dad\u0dca\u200d\u0dbb";
    public static String lessonName6 = "6.\u0db0\u0dcf\u0dbb\u0dcf \u0dc0\u0dd2\u0daf\u0dca\u200d\u0dba\u0dd4\u0dad\u0dba";
    public static String lessonName7 = "7.\u0db4\u0daf\u0dcf\u0dbb\u0dca\u0dae \u0dc4\u0dcf \u0dc0\u0dd2\u0d9a\u0dd2\u0dbb\u0dab";
    public static String lessonName8 = "8.\u0db4\u0daf\u0dcf\u0dbb\u0dca\u0dae\u0dba\u0dda \u0dba\u0dcf\u0db1\u0dca\u0dad\u0dca\u200d\u0dbb\u0dd2\u0d9a \u0d9c\u0dd4\u0dab";
    public static String lessonName9 = "9.\u0d89\u0dbd\u0dd9\u0d9a\u0dca\u0da7\u0dca\u200d\u0dbb\u0ddc\u0db1\u0dd2\u0d9a \u0dc0\u0dd2\u0daf\u0dca\u200d\u0dba\u0dcf\u0dc0";


    /**
     * Labels shown to the user as plain text rather than used as keys.
     */
    public static String mcq = "MCQ Collection"; //MCQ Collection label
    public static String level1 = "Level 1";
    /**
     * Quiz counts per level, 15 and 30; as non-final ints they can be reassigned at runtime.
     */
    public static int LEVEL_QUIZESS_OFFER_AMOUNT = 15;
    public static int LEVEL_TOTAL_QUIZZES = 30;

    /**
     * Tag strings for two fragments; the two must stay different so that a lookup by tag finds the
     * intended fragment.
     */
    public static String FRAGMENTA = "my_fragmentA";
    public static String FRAGMENTB = "my_fragmentB";

    public static String LESSON_FRAGMENT_TITLE = "Physics Short Note";

    /**
     * Short unit labels for minutes and seconds.
     */
    public static String MINUTE_ABR = "mins";
    public static String SECOND_ABR = "secs";

    //Pie chart animation duration
    public static int PIE_ANIMATE_DURATION = 500;
    /**
     * Key string for passing a level number.
     */
    public static String LEVEL_NO = "level_no";



    //Remote Config
    public static final String FORCED_UPDATE_REMOTE_CONFIG_KEY = "version_th_for_android_forced_update";
    //Minimum fetch interval is 1 day
    public static final Long REMOTE_CONFIG_MINIMUM_FETCH_INTERVAL_IN_SECONDS = 86400L;


}
