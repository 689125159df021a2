/*
 * Switches a screen's loading area between three states using views looked up by id in the given
 * activity: starting() plays the animated GIF and shows the loading container while hiding the
 * empty-state image, finish() hides all three views and returns the GIF to its cover frame, and
 * empty() shows the outer layout with only the empty-state image. The lookups happen once in the
 * constructor, so the activity's layout must already contain these ids.
 */
package com.talvitix.android.know.global;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ant.liao.GifView;
import com.talvitix.android.know.R;

public class LoadingProgressPlaylist {

    public GifView loadingGIF1;
    public RelativeLayout loading_layout1;
    public LinearLayout container_loading1;
    public ImageView container_empty_iv1;
    public Activity context;

    public LoadingProgressPlaylist(Activity context) {

        this.context = context;

        loadingGIF1 = (GifView)context.findViewById(R.id.container_empty_load_gv1);
        loadingGIF1.setGifImage(R.drawable.list_foot_downloading);
        loadingGIF1.setGifImageType(GifView.GifImageType.COVER);

        loading_layout1 = (RelativeLayout)context.findViewById(R.id.loading_progress1);
        container_loading1 = (LinearLayout)context.findViewById(R.id.container_empty_ll1);
        container_empty_iv1 = (ImageView)context.findViewById(R.id.container_empty_iv1);

    }

    public void starting(){
        loadingGIF1.showAnimation();
        loading_layout1.setVisibility(View.VISIBLE);
        container_loading1.setVisibility(View.VISIBLE);
        container_empty_iv1.setVisibility(View.GONE);
    }

    public void finish(){
        loading_layout1.setVisibility(View.GONE);
        container_loading1.setVisibility(View.GONE);
        container_empty_iv1.setVisibility(View.GONE);

        loadingGIF1.showCover();
    }

    /**
     * Unlike finish(), this leaves the GIF's animation state as it is.
     */
    public void empty(){
        loading_layout1.setVisibility(View.VISIBLE);
        container_loading1.setVisibility(View.GONE);
        container_empty_iv1.setVisibility(View.VISIBLE);
    }

}
