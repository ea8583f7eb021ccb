/*
 * Stores and reads user profiles and device registrations in Cloud Firestore, and writes error
 * logs there, reporting lookup and write results through callbacks. Profile documents live in
 * "users" and device documents in "devices". Both are matched to a signed-in user by a "uid" field
 * and are addressed afterwards by their Firestore-generated document ID. getUserInfo and
 * getDeviceInfo return that ID so a caller can later update or delete the same document.
 * deleteUser chains these pieces: it runs both lookups at once and joins their deletes through a
 * small flag holder before reporting success.
 */
package cz.privotec.treecheck.ApiManager;

import android.os.Build;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CloudFirestoreManager {

    /**
     * Shared instance, created on the first getInstance call. The class holds no other data, and
     * each method fetches FirebaseFirestore.getInstance() on its own.
     */
    private static CloudFirestoreManager mInstance;

    public static CloudFirestoreManager getInstance() {
        if (mInstance == null) {
            mInstance = new CloudFirestoreManager();
        }

        return mInstance;
    }

    /**
     * Finds the profile document whose uid field matches the user and passes its data and document
     * ID to onResponse. Only the first matching document is used. If none matches, onResponse
     * receives null for both, which deleteUser treats as nothing to delete. A failed query is
     * logged and reported through onError. user must be non-null, since its UID is read before the
     * query starts.
     */
    public void getUserInfo(FirebaseUser user, final CloudFirestoreCallback<Map<String, Object>> callback) {

        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("users")
                .whereEqualTo("uid", user.getUid())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            QuerySnapshot qs = task.getResult();
                            Map<String, Object> rt = null;
                            String id = null;
                            // An empty result is not an error: rt and id stay null and still go to
                            // onResponse.
                            if (qs != null && qs.getDocuments() != null && qs.getDocuments().size() > 0) {
                                rt = qs.getDocuments().get(0).getData();
                                id = qs.getDocuments().get(0).getId();
                            }
                            callback.onResponse(rt, id);
                        } else {
                            Log.w("Firestore.exception", "Error getting documents.", task.getException());
                            callback.onError();
                        }
                    }
                });

    }

    /**
     * Builds the three fields shared by addUserInfo and updateUserInfo, so both write a profile of
     * the same shape.
     */
    private Map<String, Object> getUserProfileMap(FirebaseUser user, String username, boolean isAnonym) {
        Map<String, Object> data = new HashMap<>();
        data.put("username", username);
        data.put("isAnonym", isAnonym);
        data.put("uid", user.getUid());
        return data;
    }

    /**
     * Creates a new profile document with a generated ID. Nothing checks for an existing document
     * with the same uid, so calling this twice leaves two documents, and getUserInfo will see only
     * the first one returned. The callback gets true with a null document ID, not the new
     * reference.
     */
    public void addUserInfo(FirebaseUser user, String username, boolean isAnonym, final CloudFirestoreCallback<Boolean> callback) {

        Map<String, Object> data = getUserProfileMap(user, username, isAnonym);

        // Add a new document with a generated ID
        FirebaseFirestore.getInstance().collection("users")
                .add(data)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        callback.onResponse(true, null);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        callback.onError();
                    }
                });
    }

    /**
     * Overwrites the three profile fields on the document with the given ID, normally the one
     * getUserInfo returned. Firestore's update fails on a document that does not exist, and that
     * failure arrives here as onError.
     */
    public void updateUserInfo(String documentId, FirebaseUser user, String username, boolean isAnonym, final CloudFirestoreCallback<Boolean> callback) {
        Map<String, Object> data = getUserProfileMap(user, username, isAnonym);

        FirebaseFirestore.getInstance().collection("users").document(documentId)
                .update(data)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            callback.onResponse(true, null);
                        } else {
                            callback.onError();
                        }
                    }
                });
    }


    /**
     * Joins the two independent halves of deleteUser. Each half sets its own flag and then calls
     * run, and only the call that finds both flags true fires the callback, so success comes from
     * whichever half finishes last. The Task listeners that set the flags are registered without
     * an executor, so they run on the main thread one at a time.
     */
    private static class UserDeleteRunnable implements Runnable {
        private final Runnable callback;
        public boolean devicesDeleted = false;
        public boolean userDeleted = false;

        public UserDeleteRunnable(Runnable callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            if (devicesDeleted && userDeleted) {
                callback.run();
            }
        }
    }

    /**
     * Deletes the user's profile document and every device document of the user, then calls
     * onResponse(true, null). Both lookups start at once, so their results may arrive in either
     * order. A missing profile or an empty device list counts as already deleted. A failed lookup
     * or delete goes to onError, and success is then never reported because the matching flag
     * stays false.
     */
    public void deleteUser(FirebaseUser user, final CloudFirestoreCallback<Boolean> callback) {
        final UserDeleteRunnable delete = new UserDeleteRunnable(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(true, null);
            }
        });

        getUserInfo(user, new CloudFirestoreCallback<Map<String, Object>>() {
            @Override
            public void onResponse(Map<String, Object> data, Object id) {
                // id is the document ID from getUserInfo; null means the user has no profile
                // document.
                if (id != null) {
                    String documentId = (String) id;
                    FirebaseFirestore.getInstance().collection("users").document(documentId)
                            .delete()
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    delete.userDeleted = true;
                                    delete.run();
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    callback.onError();
                                }
                            });
                } else {
                    // No profile to remove, so this half is done at once.
                    delete.userDeleted = true;
                    delete.run();
                }
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });

        // A null deviceId asks getDeviceInfo for every device registered to the user.
        getDeviceInfo(user, null, new CloudFirestoreArrayCallback<ArrayList<Map<String, Object>>>() {
            @Override
            public void onResponse(ArrayList<Map<String, Object>> data, ArrayList<String> documentId) {
                if (documentId != null && !documentId.isEmpty()) {
                    // Holds one flag per document, set when that document's delete succeeds. This
                    // loop adds every entry before any listener can run, because the listeners are
                    // queued to the main thread that this callback already occupies.
                    final ArrayList<Boolean> successes = new ArrayList<>();
                    for (int i = 0; i < documentId.size(); i++) {
                        successes.add(false);
                        // Copied into a final local so the anonymous listeners can capture this
                        // index.
                        final int finalI = i;
                        FirebaseFirestore.getInstance().collection("devices").document(documentId.get(finalI))
                                .delete()
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        successes.set(finalI, true);
                                        // Rescans all flags after each success. For example, with
                                        // three devices the flags may go [true,false,false], then
                                        // [true,false,true], then [true,true,true], and only that
                                        // last success marks the devices half done.
                                        boolean deleted = true;
                                        for (Boolean success: successes) {
                                            if (!success) {
                                                deleted = false;
                                                break;
                                            }
                                        }
                                        if (deleted) {
                                            delete.devicesDeleted = true;
                                            delete.run();
                                        }
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        callback.onError();
                                    }
                                });
                    }
                } else {
                    // No devices to remove, so this half is done at once.
                    delete.devicesDeleted = true;
                    delete.run();
                }
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }


    /**
     * Writes a record of a failed API request to the "api-errors" collection without waiting for
     * it; success or failure is only logged, never returned. time is stored as the device's
     * Date.toString text rather than a Firestore Timestamp, and os_version as the SDK level in
     * string form.
     */
    public void logApiError(String result, String endpoint) {
        Map<String, Object> data = new HashMap<>();
        data.put("request", endpoint);
        data.put("error", result);
        data.put("platform", "android");
        data.put("os_version", Build.VERSION.SDK_INT + "");
        data.put("time", (new Date()).toString());

        FirebaseFirestore.getInstance().collection("api-errors")
                .add(data)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        Log.d("FirebaseFirestore", "logApiError - success");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("FirebaseFirestore", "logApiError - failed - " + e.getMessage());
                    }
                });
    }

    /**
     * Same record as logApiError without the request field, written to the "errors" collection.
     */
    public void logError(String result) {
        Map<String, Object> data = new HashMap<>();
        data.put("error", result);
        data.put("platform", "android");
        data.put("os_version", Build.VERSION.SDK_INT + "");
        data.put("time", (new Date()).toString());

        FirebaseFirestore.getInstance().collection("errors")
                .add(data)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        Log.d("FirebaseFirestore", "logError - success");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("FirebaseFirestore", "logError - failed - " + e.getMessage());
                    }
                });
    }

    /**
     * Returns every device document whose uid matches the user, narrowed to one device_id when
     * deviceId is non-null. The data list and the ID list are filled in the same loop, so index i
     * of one belongs to index i of the other. An empty result yields two empty lists rather than
     * null, and a failed query is logged and reported through onError.
     */
    public void getDeviceInfo(FirebaseUser user, String deviceId, final CloudFirestoreArrayCallback<ArrayList<Map<String, Object>>> callback) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        Query query = deviceId == null
                ? db.collection("devices").whereEqualTo("uid", user.getUid())
                : db.collection("devices").whereEqualTo("uid", user.getUid()).whereEqualTo("device_id", deviceId);
        query.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            QuerySnapshot qs = task.getResult();
                            ArrayList<Map<String, Object>> deviceList = new ArrayList<>();
                            ArrayList<String> documentIds = new ArrayList<>();
                            if (qs != null && qs.getDocuments() != null) {
                                for (DocumentSnapshot document : qs.getDocuments()) {
                                    deviceList.add(document.getData());
                                    documentIds.add(document.getId());
                                }
                            }
                            callback.onResponse(deviceList, documentIds);
                        } else {
                            Log.w("Firestore.exception", "Error getting documents.", task.getException());
                            callback.onError();
                        }
                    }
                });
    }

    /**
     * Registers a new device document with a generated ID. Like addUserInfo, it does not look for
     * an existing document and returns true with a null document ID.
     */
    public void addDeviceInfo(String registrationToken, FirebaseUser user, String deviceId, final CloudFirestoreCallback<Boolean> callback) {

        Map<String, Object> data = getDeviceMap(deviceId, registrationToken, user.getUid());

        // Add a new document with a generated ID
        FirebaseFirestore.getInstance().collection("devices")
                .add(data)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        callback.onResponse(true, null);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        callback.onError();
                    }
                });
    }

    /**
     * Rewrites all device fields, including a fresh updated time, on the document with the given
     * ID.
     */
    public void updateDeviceInfo(String registrationToken, String documentId, FirebaseUser user, String deviceId, final CloudFirestoreCallback<Boolean> callback) {
        Map<String, Object> data = getDeviceMap(deviceId, registrationToken, user.getUid());

        FirebaseFirestore.getInstance().collection("devices").document(documentId)
                .update(data)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            callback.onResponse(true, null);
                        } else {
                            callback.onError();
                        }
                    }
                });
    }

    /**
     * Builds the fields written by both addDeviceInfo and updateDeviceInfo. updated takes the
     * current time on each call, so it records the latest write.
     */
    private Map<String, Object> getDeviceMap(String deviceId, String registrationToken, String uid) {
        Map<String, Object> data = new HashMap<>();
        data.put("device_id", deviceId);
        data.put("platform", "Android");
        data.put("registration_token", registrationToken);
        data.put("uid", uid);
        data.put("updated", new Timestamp(new Date()));
        return data;
    }

    /**
     * Single-document result: documentId carries the Firestore ID or null, and the add, update and
     * delete methods pass true with a null ID.
     */
    public interface CloudFirestoreCallback<T> {
        void onResponse(T data, Object documentId);
        void onError();
    }

    /**
     * Multi-document result: documentIds lines up by index with the entries in data.
     */
    public interface CloudFirestoreArrayCallback<T> {
        void onResponse(T data, ArrayList<String> documentIds);
        void onError();
    }

}
