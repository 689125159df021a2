/*
 * Recovers one of three secret strings by tag number. get(int) builds a short key from a slice of
 * one of three constant tables of doubles, turning each number into a character.
 * Decrypted_talvitix then uses that key twice: as the AESCrypt password for a fixed Base64
 * ciphertext, and as the JSON field name to read from the decrypted text. The two methods are tied
 * together only by the shared tag number 1, 2 or 3. Any other tag gives an empty key from get and
 * the literal "not found" from Decrypted_talvitix. Decryption and JSON errors are not caught here
 * and reach the caller.
 */
package com.talvitix.android.know.global;

import com.scottyab.aescrypt.AESCrypt;

import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

public class EcpKnowSM {

    /**
     * Static and never written, so every instance and call reads the same values; get(1) reads
     * only the entries between 65% and 70% of this table's length.
     */
    private static final double[] aTagEncrypted = {4.25026, 4.278, 4.30574, 4.33348, 4.36122, 5.11156, 5.1393, 5.16704,
            5.19478, 5.22252, 4.11156, 4.1393, 4.16704, 4.19478, 4.22252, 5.25026, 5.278, 5.30574, 5.33348, 5.36122,
            1.69298, 1.66524, 1.6375, 1.60976, 1.58202, 1.55428, 1.52654, 1.4988, 1.47106, 1.44332, 1.41558, 1.38784,
            1.3601, 1.33236, 1.30462, 1.27688, 1.24914, 1.2214, 1.19366, 1.16592, 1.13818, 1.11044, 1.0827, 1.05496,
            1.02722, 0.99948, 0.97174, 0.944, 0.91626, 0.88852, 1.80861, 1.91913, 1.96854, 1.77343, 1.94593, 1.92063,
            1.80366, 1.70125, 1.92574, 1.80914, 1.81168, 1.72147, 1.73987, 1.96227, 1.70446, 1.80861, 1.91913, 1.96854,
            1.77343, 1.94593, 1.92063, 1.80366, 1.70125, 1.92574, 1.80914, 1.81168, 1.72147, 1.73987, 1.96227, 1.92063,
            1.80366, 1.70125, 1.92574, 1.77343, 1.94593, 1.92063, 1.80366, 1.91913, 1.96854, 1.77343, 1.94593, 1.92063,
            1.80366, 1.81168, 1.72147, 1.73987, 1.96227, 1.70446, 1.80861, 1.91913, 6.11156, 6.1393, 6.16704, 6.19478,
            6.22252, 6.25026, 6.278, 6.30574, 6.33348, 6.36122, 1.96854, 1.77343, 1.81758, 1.80528, 1.70235, 1.75671,
            1.94322, 1.80861, 1.91913, 1.96854, 1.77343, 1.94593, 1.92063, 1.80366, 1.70125, 1.92574, 1.80914, 1.81168,
            1.72147, 1.73987, 1.83258, 1.95473, 1.90238, 1.83258, 1.74533, 1.72788, 1.93728, 1.83258, 1.74533, 2.00708,
            3.11156, 3.1393, 3.16704, 3.19478, 3.22252, 3.25026, 3.278, 3.30574, 3.33348, 3.36122, 1.96854, 1.77343,
            1.81758, 1.80528, 1.70235, 6.25026, 6.278, 6.30574, 6.33348, 6.36122, 1.96854, 1.77343, 1.81758, 1.80528,
            1.70235, 6.25026, 6.278, 6.30574, 6.33348, 6.36122, 4.11156, 4.1393, 4.16704, 4.19478, 4.22252, 0.99948,
            0.97174, 0.944, 0.91626, 0.88852, 1.96227, 1.70446, 1.80861, 1.91913, 1.96854, 1.77343, 1.94593, 1.92063,
            1.80366, 1.70125, 3.25026, 3.278, 3.30574, 3.33348, 3.36122, 5.19478, 5.22252, 5.25026, 5.278, 5.30574};

    /**
     * Read only by get(2), which takes the entries from the start up to 5% of this table's length.
     */
    private static final double[] bTagEncrypted = {2.04198, 2.00708, 1.90238, 1.83258, 1.74533, 1.72788, 1.93728,
            1.83258, 1.74533, 2.00708, 4.11156, 4.1393, 4.16704, 4.19478, 4.22252, 0.99948, 0.97174, 0.944, 0.91626,
            0.88852, 5.11156, 5.1393, 5.16704, 5.19478, 5.22252, 5.25026, 5.278, 5.30574, 5.33348, 5.36122, 1.41558,
            1.38784, 1.3601, 1.33236, 1.30462, 1.27688, 1.24914, 1.2214, 1.19366, 1.16592, 1.13818, 1.11044, 1.0827,
            1.05496, 1.02722, 0.99948, 0.97174, 0.944, 0.91626, 0.88852, 1.69298, 1.66524, 1.6375, 1.60976, 1.58202,
            1.55428, 1.52654, 1.4988, 1.47106, 1.44332, 3.11156, 3.1393, 3.16704, 3.19478, 3.22252, 3.25026, 3.278,
            3.30574, 3.33348, 3.36122, 4.11156, 4.1393, 4.16704, 4.19478, 4.22252, 4.25026, 4.278, 4.30574, 4.33348,
            4.36122, 1.80861, 1.91913, 1.96854, 1.77343, 1.94593, 1.92063, 1.80366, 1.70125, 1.92574, 1.80914, 1.81168,
            1.72147, 1.73987, 1.96227, 1.70446, 1.80861, 1.91913, 1.96854, 1.77343, 1.94593, 1.92063, 1.80366, 1.70125,
            1.92574, 1.80914, 1.81168, 1.72147, 1.73987, 1.96227, 1.92063, 1.80366, 1.70125, 1.92574, 1.77343, 1.94593,
            1.92063, 1.80366, 1.91913, 1.96854, 1.77343, 1.80366, 1.70125, 1.92574, 1.77343, 1.94593, 1.92063, 1.80366,
            1.91913, 1.96854, 1.77343, 1.94593, 1.92063, 1.80366, 1.81168, 1.72147, 1.73987, 1.96227, 1.70446, 1.80861,
            1.91913, 6.11156, 6.1393, 6.16704, 6.19478, 6.22252, 6.25026, 6.278, 6.30574, 6.33348, 6.36122, 1.96854,
            1.77343, 1.81758, 1.80528, 1.70235, 1.75671, 1.94322, 1.80861, 1.91913, 1.96854, 1.77343, 1.94593, 1.92063,
            1.80366, 1.70125, 1.92574, 1.80914, 1.81168, 1.72147, 1.73987, 1.96854, 1.77343, 1.81758, 1.80528, 1.70235,
            6.25026, 6.278, 6.30574, 6.33348, 6.36122, 3.25026, 3.278, 3.30574, 3.33348, 3.36122, 5.19478, 5.22252,
            5.25026, 5.278, 5.30574, 1.96227, 1.70446, 1.80861, 1.91913, 1.96854, 1.77343, 1.94593, 1.92063, 1.80366,
            1.70125};

    /**
     * Read only by get(3), which takes the entries between 90% and 95% of this table's length.
     */
    private static final double[] cTagEncrypted = {5.11156, 5.1393, 5.16704, 5.19478, 5.22252, 3.11156, 3.1393, 3.16704,
            3.19478, 3.22252, 5.25026, 5.278, 5.30574, 5.33348, 5.36122, 4.25026, 4.278, 4.30574, 4.33348, 4.36122,
            4.11156, 4.1393, 4.16704, 4.19478, 4.22252, 1.69298, 1.66524, 1.6375, 1.60976, 1.58202, 3.25026, 3.278,
            3.30574, 3.33348, 3.36122, 1.55428, 1.52654, 1.4988, 1.47106, 1.44332, 1.41558, 1.38784, 1.3601, 1.33236,
            1.30462, 1.27688, 1.24914, 1.2214, 1.19366, 1.16592, 1.13818, 1.11044, 1.0827, 1.05496, 1.02722, 0.99948,
            0.97174, 0.944, 0.91626, 0.88852, 1.80861, 1.91913, 1.96854, 1.77343, 1.94593, 1.92063, 1.80366, 1.70125,
            1.92574, 1.80914, 1.81168, 1.72147, 1.73987, 1.96227, 1.70446, 1.80861, 1.91913, 1.96854, 1.77343, 1.94593,
            1.92063, 1.80366, 1.70125, 1.92574, 1.80914, 1.81168, 1.72147, 1.73987, 1.96227, 1.92063, 1.80366, 1.70125,
            1.92574, 1.77343, 1.94593, 1.92063, 1.80366, 1.91913, 1.96854, 1.77343, 1.94593, 1.92063, 1.80366, 1.81168,
            1.72147, 1.73987, 1.96227, 1.70446, 1.80861, 1.91913, 6.11156, 6.1393, 6.16704, 6.19478, 6.22252, 6.25026,
            6.278, 6.30574, 6.33348, 6.36122, 1.77343, 1.94593, 1.92063, 1.80366, 1.70125, 1.92574, 1.80914, 1.81168,
            1.72147, 1.73987, 1.96854, 1.77343, 1.81758, 1.80528, 1.70235, 1.75671, 1.94322, 1.80861, 1.91913, 1.96854,
            1.77343, 1.94593, 1.92063, 1.80366, 1.70125, 1.92574, 1.80914, 1.81168, 1.72147, 1.73987, 1.96854, 1.77343,
            1.81758, 1.80528, 1.70235, 6.25026, 6.278, 6.30574, 6.33348, 6.36122, 1.96227, 1.70446, 1.80861, 1.91913,
            1.96854, 1.77343, 1.94593, 1.92063, 1.80366, 1.70125, 4.11156, 4.1393, 4.16704, 4.19478, 4.22252, 0.99948,
            0.97174, 0.944, 0.91626, 0.88852, 1.95473, 2.07688, 1.90238, 1.83258, 1.74533, 1.72788, 1.93728, 1.83258,
            1.74533, 2.00708, 3.25026, 3.278, 3.30574, 3.33348, 3.36122, 5.19478, 5.22252, 5.25026, 5.278, 5.30574};

    /**
     * Returns the key for a tag, built one character per table entry in the slice [i, j), so the
     * key length is j - i; an unknown tag gives an empty string.
     */
    public String get(int input) {

        int i;
        int j;
        double a = 0;
        StringBuilder key = new StringBuilder();
        // each tag reads only a slice of its table
        if (input == 1) {
            i = (int) (.65 * aTagEncrypted.length);
            j = (int) (.7 * aTagEncrypted.length);
        } else if (input == 2) {
            // For example, a 100-entry table would give i = 0 and j = 5, so the key would come
            // from indices 0 to 4 and be five characters long.
            i = (int) (.0 * bTagEncrypted.length);
            j = (int) (.05 * bTagEncrypted.length);
        } else if (input == 3) {
            i = (int) (.9 * cTagEncrypted.length);
            j = (int) (.95 * cTagEncrypted.length);
        } else {
            // With i equal to j the loop below never runs, so an unknown tag returns an empty key
            // rather than throwing.
            i = 0;
            j = 0;
        }
        // The tag is tested again on each pass to pick the table; for an unknown tag the loop is
        // never entered, so a keeps its initial 0 only when unused.
        while (i < j) {
            if (input == 1) {
                a = aTagEncrypted[i];
            } else if (input == 2) {
                a = bTagEncrypted[i];
            } else if (input == 3) {
                a = cTagEncrypted[i];
            }
            // Each entry is taken as an angle in radians, converted to degrees, rounded to the
            // nearest whole number and cast to a char; for example an entry equal to pi would give
            // 180.
            key.append((char) (int) Math.round(Math.toDegrees(a)));
            i++;
        }
        return key.toString();
    }

    /**
     * Returns the field of the decrypted JSON object whose name equals the tag's key; getString
     * throws JSONException if the decrypted text is not a JSON object or lacks that field.
     */
    public String Decrypted_talvitix(int inputTag) throws JSONException, GeneralSecurityException {
        // Returned unchanged when inputTag is not 1, 2 or 3.
        String decrypt = "not found";
        if (inputTag == 1) {
            String TAG = String.valueOf(new EcpKnowSM().get(1));
            String encryptedMsg = "FLr3cmBZZ+VBtuf2N7o84K162twIn8R1AnmqogEoerXfnfP9AJGsZ4ZvTh+1iseFbaFPGF+MVSEiJl/lMRlGXHioEWxj5TtYUlTA7tSSozSua3wKD9e1qICp368/uK8eHFNoOR9zPajrnt/pMHSwJC/GZC0mzK6jGTqo5iEyMxfhzcNwtMJ4AqsuhK8CB75wkLCTUelGD38LQ0310ALO7Tm7qDZasXKDX7LDqbsUOK7Cb+69uu21nkOEzqTxfQRiQJJxIUp9VBm/OnQ0Q7Hw6A3rYxLjrXEcrlbbNLnkQcFuX9zh8K+dgd5xeUrjzQoTPOTegQlLNNROBze0/BCRDQ==";
            // The same key string is the AES password here and the JSON field name two lines
            // below, so both have to stay in step with the table slice.
            String json = AESCrypt.decrypt(TAG, encryptedMsg);
            JSONObject jsonObject = new JSONObject(json);
            decrypt = jsonObject.getString(TAG);
        } else if (inputTag == 2){
            String TAG = String.valueOf(new EcpKnowSM().get(2));
            String encryptedMsg = "1G3v83XzSzjSrLgFbgQsYEZToRfSMI9q7+u+ONoYS4wbQEVrrLxOwGD4UNBriCY5FPE8Fazdna8G+uen3T5CEMr5cbkkcFvlRu2CIf2TTxqHqlEnEHvfoI4CecD3ApbyLPvMmYlr5NqIiHVLAcSjmY7Tt22Ge0S2HEFuGyomahiUNrG20prVZytxgBhg7XjoMsSUFFaRKaxV7kK0w4jQ5dyBm7q2afK4iqOyMKiexBy0seiRzM2uUEjFow0ol201sAvSX05jsVsaQer8rWrGnW8d++bUx/UczEcee0cNWjLMp3ossAOkAhA+GdqSLnNyhGF2oe422QWCL+/Xv/F8TA==";
            String json = AESCrypt.decrypt(TAG, encryptedMsg);
            JSONObject jsonObject = new JSONObject(json);
            decrypt = jsonObject.getString(TAG);
        }else if (inputTag == 3){
            String TAG = String.valueOf(new EcpKnowSM().get(3));
            String encryptedMsg = "gRRvFfv/T2QsHJoNy/SqSR8QTUZJS4sqA/FP/UNaUacKY6VJw7zma0pK2VtdUiQpuJTxuMD3Xj7t4XuyAMF/WgBRr/kk2qr5vcmVUpOQw+SZGtflL3sha9vR9uxnqoZQmrVTaiWA/ZBzVKsgbWIDr+3yREVD9fjLKPUs1y87JVEDDZJFpt8P+xXZ/cR/70VNdrZJiaYyckrGf0ay/MEph/KjQBj+lMS/r248O+j8jojnDjZDEMWMvqZ4x3ZVNOpijHTeZAD7qkdWP4yHME9Z+phMprDNCT9KYO+Tsb93JtbEeZqRxolfsIreWwVyPAvvvgLNbS4GOrytE08Zpf41/w==";
            String json = AESCrypt.decrypt(TAG, encryptedMsg);
            JSONObject jsonObject = new JSONObject(json);
            decrypt = jsonObject.getString(TAG);
        }
        return decrypt;
    }
}
