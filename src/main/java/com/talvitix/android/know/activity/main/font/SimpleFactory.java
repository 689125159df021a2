package com.talvitix.android.know.activity.main.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talvitix.android.know.holder.FontManager;

/**
 * Builds the plain TextView, Button and EditText tags with the FontManager typeface for their
 * text style. Every other tag, and every tag while FontManager has no typeface, gives null so the
 * inflater creates the view as written.
 */
public class SimpleFactory {

    public View onCreateView(String name, Context context, AttributeSet attrs) {
        if (FontManager.getInstance().getTypeface(Typeface.NORMAL) == null) {
            return null;
        }

        TextView view;
        if (name.equals("TextView")) {
            view = new TextView(context, attrs);
        } else if (name.equals("Button")) {
            view = new Button(context, attrs);
        } else if (name.equals("EditText")) {
            view = new EditText(context, attrs);
        } else {
            return null;
        }

        int style = view.getTypeface() != null ? view.getTypeface().getStyle() : Typeface.NORMAL;
        view.setTypeface(FontManager.getInstance().getTypeface(style), style);
        return view;
    }
}
