/*
 * Stand-in for Firebase Auth's FirebaseAuthException, written for this project: why a call of the
 * FirebaseAuth stand-in failed.
 */
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {

    public FirebaseAuthException(String detailMessage) {
        super(detailMessage);
    }
}
