/*
 * Stand-in for Firestore's collection: its documents, generated ids.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Map;

public class CollectionReference extends Query {
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, new ArrayList<>(), null, Direction.ASCENDING);
    }

    /**
     * Unlike Firestore, the id is not checked: a null id or one with slashes is appended as it is.
     */
    public DocumentReference document(String id) {
        return new DocumentReference(firestore, path + "/" + id);
    }

    public Task<DocumentReference> add(Map<String, ?> data) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        DocumentReference reference = document(id.toString());
        return reference.set(data).continueWith(task -> reference);
    }
}
