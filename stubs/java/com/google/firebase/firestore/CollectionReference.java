// Stand-in for a Firestore collection: adds documents under generated ids.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, new LinkedHashMap<>());
    }

    public DocumentReference document(String id) {
        return new DocumentReference(firestore, path, id);
    }

    public Task<DocumentReference> add(Map<String, Object> data) {
        String id = UUID.randomUUID().toString();
        synchronized (firestore) {
            firestore.documents(path).put(id, new HashMap<>(data));
        }
        // The task is already complete on return, whereas Firestore's task completes once the
        // write reaches the backend.
        return Tasks.forResult(document(id));
    }
}
