// Stand-in for a Firestore document reference: update fails on a missing document, as on the server.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String path, String id) {
        this.firestore = firestore;
        this.path = path;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Task<Void> update(Map<String, Object> data) {
        synchronized (firestore) {
            Map<String, Object> document = firestore.documents(path).get(id);
            if (document == null) return Tasks.forException(new IllegalStateException("no document " + path + "/" + id + " to update"));
            // Keys are stored as given, whereas Firestore's update reads a dotted key as a path
            // into nested maps.
            document.putAll(data);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        synchronized (firestore) {
            firestore.documents(path).remove(id);
        }
        return Tasks.forResult(null);
    }
}
