/*
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), written for this project: holds the
 * menu view that SlidingFragmentActivity puts behind the content and the settings the app gives it.
 * toggle() shows the menu, as wide as the screen less the behind offset, and slides the content aside
 * by that width; the next toggle() hides it and puts the content back.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class SlidingMenu {

    private final Context context;
    private View menu;
    private int behindOffset;
    private float fadeDegree;
    private float behindScrollScale;
    private boolean fadeEnabled;

    public SlidingMenu(Context context) {
        this.context = context;
    }

    public void setBehindOffsetRes(int resID) {
        behindOffset = context.getResources().getDimensionPixelSize(resID);
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public void setMenu(View view) {
        menu = view;
    }

    public View getMenu() {
        return menu;
    }

    public void toggle() {
        if (menu == null || menu.getParent() == null) return;
        boolean show = menu.getVisibility() != View.VISIBLE;
        int width = context.getResources().getDisplayMetrics().widthPixels - behindOffset;
        ViewGroup.LayoutParams params = menu.getLayoutParams();
        params.width = width;
        menu.setLayoutParams(params);
        menu.setVisibility(show ? View.VISIBLE : View.GONE);
        ViewGroup frame = (ViewGroup) menu.getParent();
        for (int i = 0; i < frame.getChildCount(); i++) {
            View child = frame.getChildAt(i);
            if (child != menu) child.setTranslationX(show ? width : 0);
        }
    }
}
