package com.velmevia.physicsshortnotesinhala.domains;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A question of the old ask-question screens, stored in the realtime database under "posts". Its
 * answers sit under its "answers" child, keyed by their push ids.
 */
@IgnoreExtraProperties
public class Post {

    public String uid, host_by, title, body, url;
    public Date date;
    public Map<String, Answer> answers = new HashMap<>();

    public Post() {
        // Default constructor required for deserialization
    }

    public Post(String uid, String host_by, String title, String body, String url) {
        this.uid = uid;
        this.host_by = host_by;
        this.title = title;
        this.body = body;
        this.url = url;
        date = new Date();
    }

    @Exclude
    public int getAnswerCount() {
        return answers == null ? 0 : answers.size();
    }
}
