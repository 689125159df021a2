/*
 * Stand-in for Firebase Storage's StorageTask, written for this project: copies one file to another on
 * the main looper, reports progress after each block to its progress listeners, then finishes a gms
 * Task whose success and failure listeners run on the main looper. A missing source fails with a
 * StorageException (the code given by the subclass); other I/O errors with ERROR_UNKNOWN.
 */
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class StorageTask<ResultT> {

    public static class SnapshotBase {
        private final long bytesTransferred;
        private final long totalByteCount;

        SnapshotBase(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }

    private final File from;
    private final File to;
    private final int missingCode;
    /**
     * Unlike Firebase's StorageTask, this class is not itself a Task, so Task calls such as
     * continueWith are not on it; success and failure listeners are passed to this source's task.
     */
    private final TaskCompletionSource<ResultT> source = new TaskCompletionSource<ResultT>();
    private final List<OnProgressListener<? super ResultT>> progressListeners = new ArrayList<OnProgressListener<? super ResultT>>();

    StorageTask(File from, File to, int missingCode) {
        this.from = from;
        this.to = to;
        this.missingCode = missingCode;
    }

    abstract ResultT snapshot(long bytesTransferred, long totalByteCount);

    public StorageTask<ResultT> addOnProgressListener(OnProgressListener<? super ResultT> listener) {
        progressListeners.add(listener);
        return this;
    }

    public StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    public StorageTask<ResultT> addOnFailureListener(OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }

    /**
     * The whole copy runs in one go on the main looper, so a large file holds up the UI thread
     * until it ends, whereas Firebase transfers in the background.
     */
    void start() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() { copy(); }
        });
    }

    private void copy() {
        if (!from.isFile()) {
            source.setException(missingCode == StorageException.ERROR_OBJECT_NOT_FOUND ? StorageException.notFound()
                    : new StorageException(missingCode, "File not found: " + from));
            return;
        }
        long total = from.length();
        long done = 0;
        to.getAbsoluteFile().getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[65536];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                progress(snapshot(done, total));
            }
        } catch (IOException e) {
            source.setException(new StorageException(StorageException.ERROR_UNKNOWN, e.toString()));
            return;
        }
        if (total == 0) progress(snapshot(0, 0));
        source.setResult(snapshot(done, total));
    }

    private void progress(ResultT snapshot) {
        for (OnProgressListener<? super ResultT> listener : new ArrayList<OnProgressListener<? super ResultT>>(progressListeners)) {
            listener.onProgress(snapshot);
        }
    }
}
