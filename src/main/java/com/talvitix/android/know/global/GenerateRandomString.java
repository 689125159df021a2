/*
 * Appends eight characters, each picked at random from 62 letters and digits, to the given string.
 * Each character index comes from getRandomNumber, which makes a new Random for every call.
 */
package com.talvitix.android.know.global;

import java.util.Random;

public class GenerateRandomString {
    private static final int RANDOM_STRING_LENGTH = 8;
    private static final String CHAR_LIST =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";

    public String generateRandomString(String inputString){
        StringBuffer randStr = new StringBuffer();
        for(int i=0; i<RANDOM_STRING_LENGTH; i++){
            int number = getRandomNumber();
            char ch = CHAR_LIST.charAt(number);
            randStr.append(ch);
        }

        // String concatenation turns a null inputString into the prefix "null".
        return inputString + randStr.toString();
    }

    /**
     * Returns an index from 0 to 61: nextInt gives 0 to 61, plus one gives 1 to 62, and the else
     * branch subtracts the one again; for example 61 becomes 62 and then 61, which selects '0'.
     */
    private int getRandomNumber(){
        int randomInt;
        Random randomGenerator = new Random();
        randomInt = randomGenerator.nextInt(CHAR_LIST.length()) + 1;
        if(randomInt - 1 == -1){
            return randomInt;
        } else{
            return randomInt - 1;
        }
    }
}
