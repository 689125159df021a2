/*
 * Switches a recording screen between a loading state and an empty state by toggling two views
 * found by id in the activity: starting() shows the loading container, finish() hides both views,
 * and empty() shows only the empty-state image. The views are looked up once in the constructor,
 * so the activity's layout must already be set.
 */
package com.talvitix.android.know.global;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ant.liao.GifView;
import com.talvitix.android.know.R;

public class LoadingProgressRecording {

    public LinearLayout container_loading;
    public ImageView container_empty_iv;
    public RelativeLayout loading_layout;
    public Activity context;
    public GifView loadingGIF;

    public LoadingProgressRecording(Activity context) {
        this.context = context;

        container_loading = (LinearLayout)context.findViewById(R.id.container_empty_ll);
        container_empty_iv = (ImageView)context.findViewById(R.id.container_empty_iv);

    }

    public void starting(){
        container_loading.setVisibility(View.VISIBLE);
        container_empty_iv.setVisibility(View.GONE);
    }

    public void finish(){
        container_loading.setVisibility(View.GONE);
        container_empty_iv.setVisibility(View.GONE);
    }

    public void empty(){
        container_loading.setVisibility(View.GONE);
        container_empty_iv.setVisibility(View.VISIBLE);
    }

}
