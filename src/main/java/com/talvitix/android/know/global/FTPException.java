/*
 * Checked exception that carries only a message, passed straight to Exception.
 */
package com.talvitix.android.know.global;

@SuppressWarnings("serial")
public class FTPException  extends Exception{

    public FTPException(String msg) {
        super(msg);
    }
}
