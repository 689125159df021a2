package com.talvitix.android.know.holder;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the app typefaces, one per text style, read from an xml resource of the form
 * &lt;fonts&gt;&lt;font style="normal|bold|italic|bold_italic" asset="fonts/x.ttf" /&gt;&lt;/fonts&gt;.
 * Until initialize has run, getTypeface returns null.
 */
public class FontManager {

    private static FontManager instance;

    private Map<Integer, Typeface> typefaces = new HashMap<Integer, Typeface>();

    private FontManager() {
    }

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    /**
     * Reads the font list once; later calls keep the typefaces already loaded. A font whose asset
     * cannot be loaded is skipped.
     */
    public synchronized void initialize(Context context, int xmlResId) {
        if (!typefaces.isEmpty()) {
            return;
        }
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("font")) {
                    String style = parser.getAttributeValue(null, "style");
                    String asset = parser.getAttributeValue(null, "asset");
                    try {
                        typefaces.put(toStyle(style), Typeface.createFromAsset(context.getAssets(), asset));
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }
    }

    /**
     * The typeface for a Typeface style (NORMAL, BOLD, ITALIC, BOLD_ITALIC), falling back to the
     * normal one; null when none was loaded.
     */
    public synchronized Typeface getTypeface(int style) {
        Typeface typeface = typefaces.get(style);
        if (typeface == null) {
            typeface = typefaces.get(Typeface.NORMAL);
        }
        return typeface;
    }

    private static int toStyle(String style) {
        if ("bold".equals(style)) {
            return Typeface.BOLD;
        } else if ("italic".equals(style)) {
            return Typeface.ITALIC;
        } else if ("bold_italic".equals(style)) {
            return Typeface.BOLD_ITALIC;
        }
        return Typeface.NORMAL;
    }
}
