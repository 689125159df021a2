/*
 * Stand-in for Firebase Storage's UploadTask, written for this project: the StorageTask that copies a
 * local file into the storage folder. A missing local file fails with ERROR_UNKNOWN.
 */
package com.google.firebase.storage;

import java.io.File;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    public static class TaskSnapshot extends StorageTask.SnapshotBase {
        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            super(bytesTransferred, totalByteCount);
        }
    }

    UploadTask(File localFile, File storedFile) {
        super(localFile, storedFile, StorageException.ERROR_UNKNOWN);
    }

    @Override
    TaskSnapshot snapshot(long bytesTransferred, long totalByteCount) {
        return new TaskSnapshot(bytesTransferred, totalByteCount);
    }
}
