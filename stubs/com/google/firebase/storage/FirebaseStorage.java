// Stand-in for Firebase Cloud Storage (not served here): objects are files under a temporary folder of this
// process; a download URL is the file:// Uri of the stored file.
package com.google.firebase.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    private static File folder;

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    static synchronized File file(String path) {
        try {
            if (folder == null) folder = Files.createTempDirectory("storage-standin").toFile();
            return new File(folder, path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Test hook: deletes every stored object. */
    public static synchronized void resetForTesting() {
        if (folder != null) delete(folder);
        folder = null;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
