/*
 * Checks the app's shared helpers and its session store: version comparison, fallback profile
 * texts, score arithmetic, random index lists, URL checks, date ordering of answers, and the
 * values SessionManager keeps across logout. Util is reached through its single INSTANCE, while
 * Utils is called statically. The session test needs an Android context, which Robolectric's
 * RuntimeEnvironment supplies.
 */
package com.velmevia.physicsshortnotesinhala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.velmevia.physicsshortnotesinhala.domains.Answer;
import com.velmevia.physicsshortnotesinhala.utils.Util;
import com.velmevia.physicsshortnotesinhala.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HelpersTest extends AppTestBase {
    private static final Util U = Util.INSTANCE;

    /**
     * Gives each answer a distinct text built from its time; a null time leaves date null, which
     * is the missing-date case sortAnswerMap must survive.
     */
    private static Answer answer(Long time) {
        Answer a = new Answer("u", "Ann", "d" + time, "");
        a.date = time == null ? null : new Date(time);
        return a;
    }

    /**
     * Keeps the keys in list order, so the assertion checks the order sortAnswerMap returned.
     */
    private static List<String> keys(List<Map.Entry<String, Answer>> entries) {
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, Answer> e : entries) keys.add(e.getKey());
        return keys;
    }

    @Test // versions compare segment by segment as numbers, not as text
    public void isNotCompatibleComparesNumericSegments() {
        // As text "5.6" sorts after "5.10" because '6' > '1', but as numbers 6 < 10, so 5.6 is the
        // older version and is reported as not compatible.
        assertTrue(U.isNotCompatible("5.6", "5.10"));
        assertFalse(U.isNotCompatible("5.10", "5.9"));
        // An equal prefix with one more segment counts as newer, so 5.6 is below 5.6.1 but not the
        // reverse.
        assertTrue(U.isNotCompatible("5.6", "5.6.1"));
        assertFalse(U.isNotCompatible("5.6.1", "5.6"));
        assertFalse(U.isNotCompatible("10.0", "9.9"));
    }

    @Test // profile texts and dates fall back for null or blank values
    public void profileTextsForMissingValues() {
        assertEquals(" - ", U.getProfileName(null));
        assertEquals(" - ", U.getProfileName("  "));
        assertEquals("UserID: -", U.getProfileUserId(null));
        assertEquals("Email: -", U.getProfileEmail(""));
        assertEquals("District: -", U.getProfileDistrict(null));
        assertEquals("School: -", U.getProfileSchool(null));
        assertEquals("Exam Year: -", U.getProfileExamYear(null));
        assertEquals("Birthday: -", U.getProfileBirthDate(null));
        assertEquals("", U.getFormattedDate(null));
        assertEquals("", U.getFormattedDateAndTime(null));
    }

    @Test // score is the truncated percentage of correct answers; none answered gives 0
    public void calculateScore() {
        // Every row fits correct * 100 / (correct + wrong), truncated: 7 and 3 give 70, and 2 and
        // 1 give 200 / 3 = 66. The third argument differs from correct + wrong in the first two
        // rows without changing the result. With nothing answered the expected score is 0, not a
        // division by zero.
        assertEquals(70, Utils.calculateScore(7, 3, 40));
        assertEquals(66, Utils.calculateScore(2, 1, 5));
        assertEquals(100, Utils.calculateScore(5, 0, 5));
        assertEquals(0, Utils.calculateScore(0, 4, 5));
        assertEquals(0, Utils.calculateScore(0, 0, 0));
    }

    @Test // distinct values within the range; size equal to range gives every value once
    public void randomArrayListGivesDistinctValuesInRange() {
        List<Integer> all = Utils.randomArrayList(10, 10);
        // Sorting removes the random order, so the ten values can be compared with one fixed list.
        Collections.sort(all);
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9), all);
        assertTrue(Utils.randomArrayList(0, 5).isEmpty());
    }

    @Test // a URL must parse and convert to a URI
    public void isUrlValid() {
        assertTrue(Utils.isUrlValid("https://example.com/a.png?x=1"));
        assertFalse(Utils.isUrlValid("not a url"));
        assertFalse(Utils.isUrlValid(null));
        // A space is not allowed in a URI host, so this string must fail although it has a scheme
        // and a host.
        assertFalse(Utils.isUrlValid("http://exa mple.com/"));
    }

    @Test // answers sort oldest first; a missing date does not crash and keeps every answer
    public void sortAnswerMapOrdersByDate() {
        Map<String, Answer> map = new LinkedHashMap<>();
        // Insertion order is b, c, a, which differs from the expected a, b, c, so the result must
        // have been reordered oldest first.
        map.put("b", answer(2000L));
        map.put("c", answer(3000L));
        map.put("a", answer(1000L));
        assertEquals(Arrays.asList("a", "b", "c"), keys(Utils.sortAnswerMap(map)));
        map.put("x", answer(null));
        // Where the dateless entry lands is not pinned; the test only checks that all four entries
        // come back.
        assertEquals(4, Utils.sortAnswerMap(map).size());
    }

    @Test // session values read their defaults, then what was set; logout and detach clear their own keys
    public void sessionPreferences() {
        SessionManager s = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        // One empty string per getter in values(), in the same order, as read before any setter
        // runs; the level number starts at 1, not 0.
        List<String> empty = Arrays.asList("", "", "", "", "", "", "", "");
        assertEquals(empty, values(s));
        assertEquals(1, s.getCurrentLevelNo());
        s.setUid("u1");
        s.setUserName("ann");
        s.setSubdomain("sub");
        s.setToken("tok");
        s.setFirstName("Ann");
        s.setLastName("Perera");
        s.setEmail("ann@example.com");
        s.setThumbnailUrl("http://t/1.png");
        s.setCurrentLevelNo(3);
        // getInstance is called with null after an instance exists and must still return the
        // values set above.
        SessionManager again = SessionManager.getInstance(null);
        assertEquals(Arrays.asList("u1", "ann", "sub", "tok", "Ann", "Perera", "ann@example.com", "http://t/1.png"),
                values(again));
        assertEquals(3, again.getCurrentLevelNo());
        // After logout getInstance hands out a new object: uid and user name survive, the other
        // six strings are cleared, and the level falls back to 1.
        s.logoutSession();
        SessionManager next = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        assertNotSame(s, next);
        assertEquals(Arrays.asList("u1", "ann", "", "", "", "", "", ""), values(next));
        assertEquals(1, next.getCurrentLevelNo());
        // detachkQuestionLogin clears the two values logout left behind, the uid and the user
        // name.
        next.detachkQuestionLogin();
        assertEquals(empty, values(next));
    }

    private static List<String> values(SessionManager s) {
        return Arrays.asList(s.getUid(), s.getUserName(), s.getSubdomain(), s.getToken(), s.getFirstName(),
                s.getLastName(), s.getEmail(), s.getThumbnailUrl());
    }
}
