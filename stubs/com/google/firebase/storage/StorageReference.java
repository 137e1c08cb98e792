/* Replacement of Firebase Storage (see FirebaseStorage): a file or folder under the storage folder. */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {

    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    public Task<Void> delete() {
        return file.delete() ? new Task<Void>(null) : new Task<Void>(new FileNotFoundException(file.getPath()));
    }
}
