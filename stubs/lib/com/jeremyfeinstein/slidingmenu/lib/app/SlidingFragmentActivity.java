/*
 * Stand-in for SlidingMenu's SlidingFragmentActivity (com.jeremyfeinstein.slidingmenu.lib.app), written
 * for this project: an androidx FragmentActivity whose setBehindContentView inflates the menu layout into
 * the window's content frame, behind the content view and hidden until toggle(). findViewById looks in
 * the content first, then in the menu. Views are inflated with the activity's own inflater, so the
 * activity's onCreateView sees every one of them.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) slidingMenu = new SlidingMenu(this);
        return slidingMenu;
    }

    public void setBehindContentView(int layoutResID) {
        View old = getSlidingMenu().getMenu();
        if (old != null && old.getParent() != null) ((ViewGroup) old.getParent()).removeView(old);
        ViewGroup frame = (ViewGroup) super.findViewById(android.R.id.content);
        getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, frame, false));
        attachMenu();
    }

    public void toggle() {
        getSlidingMenu().toggle();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        attachMenu();
    }

    @Override
    public <T extends View> T findViewById(int id) {
        T view = super.findViewById(id);
        if (view == null && slidingMenu != null && slidingMenu.getMenu() != null) {
            view = slidingMenu.getMenu().findViewById(id);
        }
        return view;
    }

    /** Puts the menu behind the content again after setContentView has emptied the content frame. */
    private void attachMenu() {
        View menu = slidingMenu == null ? null : slidingMenu.getMenu();
        if (menu == null || menu.getParent() != null) return;
        menu.setVisibility(View.GONE);
        ((ViewGroup) super.findViewById(android.R.id.content)).addView(menu, 0);
    }
}
