// Stand-in for Cloud Firestore (not served here): write sentinels applied to the stored value; arrayRemove drops every copy.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class FieldValue {
    FieldValue() {
    }

    /** The value to store, given the one stored before (null if none). */
    abstract Object applyTo(Object old);

    public static FieldValue arrayRemove(Object... elements) {
        List<?> drop = (List<?>) Mapper.serialize(Arrays.asList(elements));
        return new FieldValue() {
            @Override
            Object applyTo(Object old) {
                List<Object> kept = new ArrayList<>();
                if (old instanceof List) {
                    for (Object x : (List<?>) old) if (!drop.contains(x)) kept.add(x);
                }
                return kept;
            }
        };
    }
}
