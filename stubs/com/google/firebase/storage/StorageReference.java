// Stand-in for Firebase Cloud Storage (not served here): a path to an object kept as a local file.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String childPath) {
        return new StorageReference(path.isEmpty() ? childPath : path + "/" + childPath);
    }

    /** Stores the bytes at once; the returned task is already complete. */
    public UploadTask putBytes(byte[] bytes) {
        File file = FirebaseStorage.file(path);
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(this, bytes.length)));
        } catch (IOException e) {
            return new UploadTask(Tasks.forException(new StorageException("Upload failed: " + e.getMessage())));
        }
    }

    public Task<Uri> getDownloadUrl() {
        File file = FirebaseStorage.file(path);
        return file.isFile() ? Tasks.forResult(Uri.fromFile(file))
                : Tasks.forException(new StorageException("Object does not exist at location."));
    }
}
