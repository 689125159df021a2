/*
 * Stand-in for Firebase Auth (com.google.firebase.auth), written for this project: e-mail and password
 * accounts kept on the device, in the SharedPreferences file "firebase_auth_stub" (per account, under a
 * generated uid found by its e-mail: a SHA-256 hash of uid and password, display name, photo URL; and the
 * uid of the user signed in, so getCurrentUser survives a restart). Calls answer with finished
 * com.google.android.gms.tasks Tasks, whose listeners run on the main looper, as the real ones do.
 * getInstance() takes no Context, so the store is opened with the process's Application from
 * android.app.AppGlobals.getInitialApplication() (a hidden framework call, present on devices and
 * under Robolectric, and on the android-all class path this build compiles against). There is one
 * instance per Application, so each Robolectric test, which has its own Application, starts afresh.
 */
package com.google.firebase.auth;

import android.app.AppGlobals;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    private final Application app;
    final SharedPreferences store;
    private final List<AuthStateListener> listeners = new ArrayList<AuthStateListener>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private FirebaseAuth(Application app) {
        this.app = app;
        this.store = app.getSharedPreferences("firebase_auth_stub", 0);
    }

    public static synchronized FirebaseAuth getInstance() {
        Application app = AppGlobals.getInitialApplication();
        if (instance == null || instance.app != app) instance = new FirebaseAuth(app);
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        String uid = store.getString("current", null);
        return uid == null ? null : new FirebaseUser(this, uid);
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = key(email);
        if (!Patterns.EMAIL_ADDRESS.matcher(key).matches()) {
            return Tasks.forException(new FirebaseAuthException("The email address is badly formatted."));
        }
        Exception weak = checkPassword(password);
        if (weak != null) return Tasks.forException(weak);
        String uid;
        synchronized (this) {
            if (store.contains("email:" + key)) {
                return Tasks.forException(new FirebaseAuthException("The email address is already in use by another account."));
            }
            uid = UUID.randomUUID().toString().replace("-", "");
            store.edit().putString("email:" + key, uid)
                    .putString(uid + ".password", hash(uid, password)).putString("current", uid).commit();
        }
        notifyListeners();
        return Tasks.<AuthResult>forResult(new AuthResult() {});
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String uid;
        synchronized (this) {
            uid = store.getString("email:" + key(email), null);
            if (uid == null) return Tasks.forException(userNotFound());
            if (!hash(uid, password).equals(store.getString(uid + ".password", null))) {
                return Tasks.forException(new FirebaseAuthException("The password is invalid or the user does not have a password."));
            }
            store.edit().putString("current", uid).commit();
        }
        notifyListeners();
        return Tasks.<AuthResult>forResult(new AuthResult() {});
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (!store.contains("email:" + key(email))) return Tasks.forException(userNotFound());
        Log.i("FirebaseAuth", "password reset requested for " + email);
        return Tasks.forResult(null);
    }

    public void signOut() {
        synchronized (this) {
            store.edit().remove("current").commit();
        }
        notifyListeners();
    }

    public synchronized void addAuthStateListener(final AuthStateListener listener) {
        listeners.add(listener);
        main.post(new Runnable() {
            public void run() { listener.onAuthStateChanged(FirebaseAuth.this); }
        });
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        main.post(new Runnable() {
            public void run() {
                List<AuthStateListener> now;
                synchronized (FirebaseAuth.this) { now = new ArrayList<AuthStateListener>(listeners); }
                for (AuthStateListener listener : now) listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    static Exception checkPassword(String password) {
        if (password == null || password.length() < 6) {
            return new FirebaseAuthException("The given password is invalid. [ Password should be at least 6 characters ]");
        }
        return null;
    }

    static String hash(String uid, String password) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
                    .digest((uid + ":" + password).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private static FirebaseAuthException userNotFound() {
        return new FirebaseAuthException("There is no user record corresponding to this identifier. The user may have been deleted.");
    }
}
