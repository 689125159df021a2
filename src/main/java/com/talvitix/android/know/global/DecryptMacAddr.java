/*
 * Decrypts hex-encoded AES-CBC ciphertext with a key and IV held in fields and returns the
 * plaintext bytes with zero bytes removed. The constructor builds the key and IV specs and the
 * cipher once; decrypt reinitialises the cipher on every call, so one instance can decrypt several
 * messages. With NoPadding the decoded ciphertext must be a whole number of 16-byte blocks (32 hex
 * characters per block), or doFinal fails and decrypt rethrows its message with a "[decrypt] "
 * prefix.
 */
package com.talvitix.android.know.global;

import android.content.Context;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DecryptMacAddr {

    private String iv = "IV_PLACEHOLDER00";

    private IvParameterSpec ivspec;
    private SecretKeySpec keyspec;
    private Cipher cipher;

    private String SecretKey = "KEY_PLACEHOLDER0";
    public Context context;

    public DecryptMacAddr(Context context) {

        this.context = context;
        // getBytes uses the platform default charset to turn the field strings into raw IV and key
        // bytes.
        ivspec = new IvParameterSpec(iv.getBytes());

        keyspec = new SecretKeySpec(SecretKey.getBytes(), "AES");

        try {
            // If getInstance fails, cipher stays null and the init call in decrypt throws, which
            // decrypt rethrows as a prefixed exception.
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    public byte[] decrypt(String code) throws Exception {

        if (code == null || code.length() == 0) {
            throw new Exception("Empty string");
        }

        byte[] decrypted = null;

        try {

            // Reinitialising starts a fresh CBC chain from the same IV for each message.
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);

            decrypted = cipher.doFinal(hexToBytes(code));

            // strip the zero bytes left over from the padding
            if (decrypted.length > 0) {
                // Counts zero bytes and then drops that many bytes from the end; for plaintext 41
                // 42 00 00, trim is 2 and the result is 41 42.
                int trim = 0;
                for (int i = decrypted.length - 1; i >= 0; i--) if (decrypted[i] == 0) trim++;

                if (trim > 0) {
                    byte[] newArray = new byte[decrypted.length - trim];
                    System.arraycopy(decrypted, 0, newArray, 0, decrypted.length - trim);
                    decrypted = newArray;
                }
            }
        } catch (Exception e) {

            throw new Exception("[decrypt] " + e.getMessage());
        }
        return decrypted;
    }

    /**
     * Reads two hex digits per byte and ignores an odd trailing character, so "0a1" gives one byte
     * 0x0a; input under two characters gives null, and a non-hex pair throws
     * NumberFormatException.
     */
    public static byte[] hexToBytes(String str) {
        if (str == null) {
            return null;
        } else if (str.length() < 2) {
            return null;
        } else {
            int len = str.length() / 2;
            byte[] buffer = new byte[len];
            for (int i = 0; i < len; i++) {
                buffer[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
            }
            return buffer;
        }
    }

    static char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

}
