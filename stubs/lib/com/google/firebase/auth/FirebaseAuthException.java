/*
 * Stand-in for Firebase Auth's FirebaseAuthException, written for this project: why a call of the
 * FirebaseAuth stand-in failed, as an error code (e.g. ERROR_WRONG_PASSWORD) and a message.
 */
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {

    private final String errorCode;

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
