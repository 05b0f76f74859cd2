/*
 * Stand-in for Firebase Storage (a server, not served here): stores the uploaded files in a folder of
 * the application and answers a stored file's URI as its download URL.
 */
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static FirebaseStorage getInstance() {
        return FirebaseApp.getInstance().get(FirebaseStorage.class,
                app -> new FirebaseStorage(new File(app.getApplicationContext().getFilesDir(), "storage")));
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
