/*
 * Hides the footer control bar while the given ListView scrolls down and brings it back when it
 * scrolls up, using slide animations from the anim resources. The listener keeps its own state
 * between callbacks. The previous first visible row gives the direction, and touch_atas and
 * touch_bawah decide whether the next upward or downward move acts. last_touch records which way
 * the last acting move went. lastItemScroll marks that the bar was hidden because the end of a
 * long list was reached. show_control_layout lets callers force the bar visible.
 */
package com.talvitix.android.know.global;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talvitix.android.know.R;

public class ScroolHidden {

    private Activity context;
    private RelativeLayout control_layout;
    public Animation control_layout_anim;
    private ListView Listview;

    /**
     * Setting the listener here replaces any scroll listener the list already had.
     */
    public ScroolHidden(Activity context,ListView Listview) {
        this.context = context;
        this.Listview = Listview;
        Listview.setOnScrollListener(onScrollListener());
        control_layout = (RelativeLayout) context.findViewById(R.id.ktv_control_foot_rl);

    }

    private OnScrollListener onScrollListener() {
        return new OnScrollListener() {

            private Boolean touch_atas = false;
            private Boolean touch_bawah = false;
            private String last_touch = "";
            private int mLastFirstVisibleItem;
            private Boolean lastItemScroll = false;

            @Override
            public void onScrollStateChanged(final AbsListView view,
                    final int scrollState) {

                if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // The end check needs more than 9 items, the last item visible, and that
                    // item's bottom edge inside the list. A short list or a partly cut-off last
                    // row therefore never hides the bar this way.
                    if (Listview.getAdapter().getCount() > 9 && Listview.getLastVisiblePosition() == Listview.getAdapter().getCount() -1 && Listview.getChildAt(Listview.getChildCount() - 1).getBottom() <= Listview.getHeight()) {

                        control_layout.setVisibility(View.INVISIBLE);

                        lastItemScroll = true;

                        System.out.println("4");
                    }else{
                        // At the start of a touch scroll, after an upward move only downward
                        // hiding is armed; otherwise both directions are armed.
                        if(last_touch.toString().equals("atas")){
                            touch_atas = false;
                            touch_bawah = true;
                        }else{
                            touch_atas = true;
                            touch_bawah = true;
                        }
                    }

                }else if (scrollState ==  OnScrollListener.SCROLL_STATE_IDLE) {
                    if (Listview.getAdapter().getCount() > 9 && Listview.getLastVisiblePosition() == Listview.getAdapter().getCount() -1 && Listview.getChildAt(Listview.getChildCount() - 1).getBottom() <= Listview.getHeight()) {

                        control_layout.setVisibility(View.INVISIBLE);

                        lastItemScroll = true;

                        System.out.println("5");
                    }else {

                        // When scrolling stops away from the end, the bar slides back in whenever
                        // touch_atas is set, for example right after a downward move hid it.
                        if(touch_atas){
                            control_layout_anim = AnimationUtils.loadAnimation(context, R.anim.main_foot_in_from_bottom);
                            control_layout.startAnimation(control_layout_anim);
                            control_layout.setVisibility(View.VISIBLE);

                            System.out.println("6");
                        }

                    }
                }
            }

            @Override
            public void onScroll(final AbsListView view,
                    final int firstVisibleItem, final int visibleItemCount,
                    final int totalItemCount) {

                // A downward move with touch_bawah set hides the bar once and swaps the flags.
                // Further downward rows do nothing until an upward move or a new touch arms it
                // again.
                if (mLastFirstVisibleItem < firstVisibleItem) {
                    if(touch_bawah){

                        control_layout_anim = AnimationUtils.loadAnimation(context, R.anim.main_foot_out_to_bottom);
                        control_layout.startAnimation(control_layout_anim);
                        control_layout.setVisibility(View.INVISIBLE);

                        touch_bawah = false;
                        touch_atas = true;

                        last_touch = "bawah";

                        System.out.println("1");
                    }
                }
                // The first upward row only flips the flags when touch_atas is set. A later upward
                // row shows the bar, with the slide-in animation if it had been hidden at the end
                // of the list.
                if (mLastFirstVisibleItem > firstVisibleItem) {
                    System.out.println("ATAS");
                    if(touch_atas){
                        touch_bawah = true;
                        touch_atas = false;
                        last_touch = "atas";
                    }
                    else if(lastItemScroll){

                        control_layout_anim = AnimationUtils.loadAnimation(context, R.anim.main_foot_in_from_bottom);
                        control_layout.startAnimation(control_layout_anim);
                        control_layout.setVisibility(View.VISIBLE);

                        lastItemScroll = false;

                        System.out.println("2");
                    }
                    else
                    {
                        control_layout.setVisibility(View.VISIBLE);
                        System.out.println("3");
                    }

                }

                // Starts at 0, so the first callback can count only as a downward move or as no
                // move.
                mLastFirstVisibleItem = firstVisibleItem;

            }
        };
    }

    public void show_control_layout(){
        control_layout.setVisibility(View.VISIBLE);
    }

}
