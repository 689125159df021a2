package com.talvitix.android.know.global;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Properties;

import org.json.JSONException;

/**
 * The KTV machine's host (tag 1) and its FTP user and password (tags 2 and 3), read from the plain
 * settings file know-settings.properties that ships with the app.
 */
public class EcpKnowSK {

    /** Any tag but 1, 2 or 3 returns "not found", as EcpKnowSM does. */
    public String Decrypted_talvitix(int inputTag) throws JSONException, GeneralSecurityException {
        String key;
        if (inputTag == 1) {
            key = "ktv.host";
        } else if (inputTag == 2) {
            key = "ktv.ftp.user";
        } else if (inputTag == 3) {
            key = "ktv.ftp.password";
        } else {
            return "not found";
        }
        return setting(key);
    }

    /** The value of a key of know-settings.properties (EcpKnowSE reads its own keys here too). */
    static String setting(String key) {
        Properties settings = new Properties();
        try (InputStream in = EcpKnowSK.class.getResourceAsStream("/know-settings.properties")) {
            settings.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return settings.getProperty(key, "not found");
    }
}
