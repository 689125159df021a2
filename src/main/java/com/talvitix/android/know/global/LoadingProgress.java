/*
 * Switches a list screen's loading area between three states: starting animates the GIF with the
 * loading container shown, finish hides the whole area, and empty keeps the area visible with only
 * the empty image. The views are public fields shared by those calls. Each call sets all three
 * visibilities, so the calls can come in any order.
 */
package com.talvitix.android.know.global;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ant.liao.GifView;
import com.talvitix.android.know.R;

/**
 * Wraps the loading area of a list screen. The views are looked up in the activity's current
 * layout, so construct it only after setContentView.
 */
public class LoadingProgress {

    public GifView loadingGIF;
    public RelativeLayout loading_layout;
    public LinearLayout container_loading;
    public ImageView container_empty_iv;
    public Activity context;

    public LoadingProgress(Activity context) {

        this.context = context;

        loadingGIF = (GifView)context.findViewById(R.id.container_empty_load_gv);
        // The GIF image is set only here; the state methods just switch between its animation and
        // its cover frame.
        loadingGIF.setGifImage(R.drawable.list_foot_downloading);
        loadingGIF.setGifImageType(GifView.GifImageType.COVER);

        loading_layout = (RelativeLayout)context.findViewById(R.id.loading_progress);
        container_loading = (LinearLayout)context.findViewById(R.id.container_empty_ll);
        container_empty_iv = (ImageView)context.findViewById(R.id.container_empty_iv);

    }

    public void starting(){
        loadingGIF.showAnimation();
        loading_layout.setVisibility(View.VISIBLE);
        container_loading.setVisibility(View.VISIBLE);
        container_empty_iv.setVisibility(View.GONE);
    }

    public void finish(){
        loading_layout.setVisibility(View.GONE);
        container_loading.setVisibility(View.GONE);
        container_empty_iv.setVisibility(View.GONE);

        loadingGIF.showCover();
    }

    /**
     * Unlike finish, this leaves loading_layout visible so the empty image can be seen.
     */
    public void empty(){
        loading_layout.setVisibility(View.VISIBLE);
        container_loading.setVisibility(View.GONE);
        container_empty_iv.setVisibility(View.VISIBLE);

        loadingGIF.showCover();
    }

}
