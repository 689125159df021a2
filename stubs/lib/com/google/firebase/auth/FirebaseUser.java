/*
 * Stand-in for Firebase Auth's FirebaseUser, written for this project: one account of the FirebaseAuth
 * stand-in, read from and written to its store on the device by uid.
 */
package com.google.firebase.auth;

import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final FirebaseAuth auth;
    private final String uid;

    FirebaseUser(FirebaseAuth auth, String uid) {
        this.auth = auth;
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return auth.store.getString(uid + ".name", null);
    }

    public Uri getPhotoUrl() {
        String photo = auth.store.getString(uid + ".photo", null);
        return photo == null ? null : Uri.parse(photo);
    }

    public Task<Void> updatePassword(String password) {
        // A password under 6 characters fails here with a plain FirebaseAuthException, where
        // Firebase gives its FirebaseAuthWeakPasswordException subclass; this stub never asks for
        // a recent sign-in either, unlike Firebase.
        Exception weak = FirebaseAuth.checkPassword(password);
        if (weak != null) return Tasks.forException(weak);
        auth.store.edit().putString(uid + ".password", FirebaseAuth.hash(uid, password)).commit();
        return Tasks.forResult(null);
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        SharedPreferences.Editor edit = auth.store.edit();
        if (request.getDisplayName() != null) edit.putString(uid + ".name", request.getDisplayName());
        if (request.getPhotoUri() != null) edit.putString(uid + ".photo", request.getPhotoUri().toString());
        edit.commit();
        return Tasks.forResult(null);
    }
}
