/*
 * Stand-in for Firebase Storage's StorageException, written for this project: why a storage call failed,
 * with the real library's error codes for an unknown error and for an object that does not exist.
 */
package com.google.firebase.storage;

public class StorageException extends Exception {

    public static final int ERROR_UNKNOWN = -13000;
    public static final int ERROR_OBJECT_NOT_FOUND = -13010;

    private final int errorCode;

    StorageException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    static StorageException notFound() {
        return new StorageException(ERROR_OBJECT_NOT_FOUND, "Object does not exist at location.");
    }

    public int getErrorCode() {
        return errorCode;
    }
}
