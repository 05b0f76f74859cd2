/*
 * Stand-in for Firestore's document reference.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        // Returns a task that is already complete, unlike Firestore, which reads the document
        // asynchronously.
        return com.google.android.gms.tasks.Tasks.forResult(firestore.read(path));
    }

    public Task<Void> set(Map<String, ?> data) {
        return firestore.write(path, data, false);
    }

    public Task<Void> update(Map<String, ?> data) {
        return firestore.write(path, data, true);
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> data = new HashMap<>();
        data.put(field, value);
        // A trailing argument with no pair is dropped here, whereas Firestore throws an exception
        // when the field and value arguments are not paired.
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return firestore.write(path, data, true);
    }

    public Task<Void> delete() {
        return firestore.delete(path);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.listen(path, listener);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DocumentReference && ((DocumentReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
