package com.velmevia.physicsshortnotesinhala.domains;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.firestore.DocumentId;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class Answer {

    @DocumentId
    public String documentId;
    public String   uid, desc, host_by, url;
    public Date date;

    public Answer() {
        // Default constructor required for deserialization
    }

    /**
     * Instantiates a new Answer.
     *
     * @param uid        the uid
     * @param host_by the author
     * @param desc       the desc
     * @param url        the url
     */
    public Answer(String uid, String host_by, String desc, String url) {
        this.uid = uid;
        this.desc = desc;
        this.host_by = host_by;
        this.url = url;
        // The timestamp is taken when the Answer is constructed, not when it is saved.
        date = new Date();
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("uid", uid);
        result.put("host_by", host_by);
        result.put("desc", desc);
        result.put("date", date);
        // url is written only when non-empty, so a stored answer with no attachment has no "url"
        // key. url must be non-null when this runs.
        if(!url.isEmpty())
            result.put("url",url);

        return result;
    }

}
