/*
 * Checks that TranslateLanguage maps known language, category and artist codes to the name for the
 * current locale, and returns the database name for codes it does not know. setQualifiers switches
 * the resources mid-test, and the instance built earlier follows each switch, so names are looked
 * up on each call.
 */
package com.talvitix.android.know.global;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Known codes show the string of the current UI language; unknown codes keep the database name. */
@RunWith(RobolectricTestRunner.class)
public class TranslateLanguageTest {

    @Test
    public void codesGiveTheLocalisedNameOrTheDatabaseName() {
        TranslateLanguage translate = new TranslateLanguage(RuntimeEnvironment.getApplication());
        assertEquals("English", translate.getTranslationLanguage("3", "Inggris"));
        assertEquals("R&B", translate.getTranslationCategory("14", "rnb"));
        assertEquals("China", translate.getTranslationArtist("77", "Daratan"));
        assertEquals("Groups", translate.getTranslationArtist("-1", "Group"));
        // Code 99 is unknown as a language, so the database name comes back unchanged.
        assertEquals("Klingon", translate.getTranslationLanguage("99", "Klingon"));
        // Code 3 is a known language but not a known category, so each kind of name has its own
        // set of codes.
        assertEquals("Polka", translate.getTranslationCategory("3", "Polka"));
        assertEquals("Mars", translate.getTranslationArtist("1", "Mars"));

        RuntimeEnvironment.setQualifiers("zh");
        assertEquals("国语", translate.getTranslationLanguage("1", "Mandarin"));
        assertEquals("生日歌", translate.getTranslationCategory("10", "Birthday"));
        assertEquals("香港", translate.getTranslationArtist("5", "Hong Kong"));
        assertEquals("Klingon", translate.getTranslationLanguage("99", "Klingon"));

        RuntimeEnvironment.setQualifiers("ja");
        assertEquals("國語", translate.getTranslationLanguage("1", "Mandarin"));
        // "in" is Android's older code for Indonesian.
        RuntimeEnvironment.setQualifiers("in");
        assertEquals("Ulang Tahun", translate.getTranslationCategory("10", "Birthday"));
    }
}
