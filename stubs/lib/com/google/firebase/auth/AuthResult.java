/*
 * Stand-in for Firebase Auth's AuthResult, written for this project: what a sign-up or sign-in Task of
 * the FirebaseAuth stand-in gives on success.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
