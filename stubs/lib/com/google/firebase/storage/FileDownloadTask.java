/*
 * Stand-in for Firebase Storage's FileDownloadTask, written for this project: the StorageTask that copies
 * a stored file out to a local file. A missing stored file fails with ERROR_OBJECT_NOT_FOUND.
 */
package com.google.firebase.storage;

import java.io.File;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    public static class TaskSnapshot extends StorageTask.SnapshotBase {
        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            super(bytesTransferred, totalByteCount);
        }
    }

    FileDownloadTask(File storedFile, File destinationFile) {
        super(storedFile, destinationFile, StorageException.ERROR_OBJECT_NOT_FOUND);
    }

    @Override
    TaskSnapshot snapshot(long bytesTransferred, long totalByteCount) {
        return new TaskSnapshot(bytesTransferred, totalByteCount);
    }
}
