// Stand-in for Firestore's Timestamp: a point in time, as a document field's value.
package com.google.firebase;

import java.util.Date;

public class Timestamp {
    private final long millis;

    public Timestamp(Date date) {
        millis = date.getTime();
    }
}
