package com.talvitix.android.know.util;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * Gives the spelling a name sorts under: Chinese characters as pinyin, Latin letters and every
 * other character as they are. Before Android 7.0 (no ICU transliterator) the name is returned
 * unchanged. A non-empty name never gives an empty spelling.
 */
public class CharacterParser {

    private static CharacterParser characterParser;

    private Transliterator transliterator;

    private CharacterParser() {
    }

    public static synchronized CharacterParser getInstance() {
        if (characterParser == null) {
            characterParser = new CharacterParser();
        }
        return characterParser;
    }

    public synchronized String getSelling(String chs) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return chs;
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        String selling = transliterator.transliterate(chs);
        return selling.isEmpty() ? chs : selling;
    }
}
