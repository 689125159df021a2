/*
 * Stand-in for Firebase Storage's StorageReference, written for this project: a path under the folder
 * of the FirebaseStorage stand-in. putFile copies a local file there, getFile copies it back out,
 * delete removes it.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;

public class StorageReference {

    private final File root;
    private final String path;

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder();
        for (String part : (path + "/" + (pathString == null ? "" : pathString)).split("/")) {
            if (part.isEmpty()) continue;
            if (joined.length() > 0) joined.append('/');
            joined.append(part);
        }
        return new StorageReference(root, joined.toString());
    }

    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask(new File(uri.getPath()), new File(root, path));
        task.start();
        return task;
    }

    public FileDownloadTask getFile(File destinationFile) {
        FileDownloadTask task = new FileDownloadTask(new File(root, path), destinationFile);
        task.start();
        return task;
    }

    public Task<Void> delete() {
        File file = new File(root, path);
        if (file.isFile() && file.delete()) return Tasks.forResult(null);
        return Tasks.forException(StorageException.notFound());
    }
}
