/*
 * Stand-in for Firebase Storage's OnProgressListener, written for this project: told the snapshot of a
 * StorageTask after each block it copies.
 */
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
