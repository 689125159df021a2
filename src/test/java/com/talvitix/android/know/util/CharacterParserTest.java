/*
 * Checks CharacterParser.getSelling, the text SingerActivity takes a singer's sort letter from.
 * Latin text comes back unchanged, Chinese characters become lower-case syllables separated by
 * spaces, and Korean text is returned as it is. letter upper-cases the first character, so a name
 * starting with a digit sorts under that digit.
 */
package com.talvitix.android.know.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The letter SingerActivity sorts a singer under is the first letter of getSelling, upper-cased. */
@RunWith(RobolectricTestRunner.class)
public class CharacterParserTest {

    /**
     * Takes the first character of getSelling and upper-cases it, so an empty result would throw
     * here.
     */
    private static String letter(String name) {
        return CharacterParser.getInstance().getSelling(name).substring(0, 1).toUpperCase();
    }

    @Test
    public void sellingGivesTheSortLetter() {
        assertEquals("Amy Stone", CharacterParser.getInstance().getSelling("Amy Stone"));
        assertEquals("D", letter("dewi Sari"));
        assertEquals("wang xiao ming", CharacterParser.getInstance().getSelling("王小明"));
        assertEquals("L", letter("李华"));
        assertEquals("Z", letter("张家乐"));
        assertEquals("7", letter("7 Days"));
        assertEquals("가수", CharacterParser.getInstance().getSelling("가수"));
    }
}
