/*
 * Stand-in for Firebase Storage's reference: a file under the stand-in's folder.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    private File file() {
        return new File(storage.root, path);
    }

    public UploadTask putFile(Uri uri) {
        try (InputStream input = FirebaseApp.getInstance().getApplicationContext().getContentResolver().openInputStream(uri)) {
            file().getParentFile().mkdirs();
            Files.copy(input, file().toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
        } catch (Exception e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    public Task<Uri> getDownloadUrl() {
        if (!file().exists()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        // Answers a local file URI, where Firebase Storage gives an https download URL; the Task
        // is also complete at once.
        return Tasks.forResult(Uri.fromFile(file()));
    }

    public Task<Void> delete() {
        if (!file().delete()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return Tasks.forResult(null);
    }
}
