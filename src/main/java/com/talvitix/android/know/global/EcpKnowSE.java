package com.talvitix.android.know.global;

import java.security.GeneralSecurityException;

import org.json.JSONException;

/**
 * The feedback recipient (tag 1) and the mail account's user and password (tags 2 and 3), read
 * from the plain settings file know-settings.properties that ships with the app.
 */
public class EcpKnowSE {

    /** Any tag but 1, 2 or 3 returns "not found", as EcpKnowSM does. */
    public String Decrypted_talvitix(int inputTag) throws JSONException, GeneralSecurityException {
        String key;
        if (inputTag == 1) {
            key = "feedback.to";
        } else if (inputTag == 2) {
            key = "mail.user";
        } else if (inputTag == 3) {
            key = "mail.password";
        } else {
            return "not found";
        }
        return EcpKnowSK.setting(key);
    }
}
