/*
 * Stand-in for Firebase Storage (com.google.firebase.storage), written for this project: stored objects
 * are files under a folder on this machine, the one named by the Java system property
 * "know.storage.dir" if it is set, otherwise "firebase_storage" in the app's files dir. The folder is
 * chosen each time a reference is made from a URL; the bucket of the URL is not part of the path.
 * getInstance() takes no Context, so the files dir is read from the process's Application, found with
 * android.app.AppGlobals.getInitialApplication() (a hidden framework call, present on devices and under
 * Robolectric, and on the android-all class path this build compiles against).
 */
package com.google.firebase.storage;

import android.app.AppGlobals;
import android.net.Uri;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReferenceFromUrl(String fullUrl) {
        String dir = System.getProperty("know.storage.dir");
        File root = dir != null ? new File(dir) : new File(AppGlobals.getInitialApplication().getFilesDir(), "firebase_storage");
        return new StorageReference(root, "").child(Uri.parse(fullUrl).getPath());
    }
}
