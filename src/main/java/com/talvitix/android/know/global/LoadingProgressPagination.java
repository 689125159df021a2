package com.talvitix.android.know.global;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.talvitix.android.know.R;

/**
 * The load-more footer (listview_foot_load_more_layout) of the activity's song list. The footer
 * views are looked up on each call, not in the constructor: the footer may be attached after this
 * is built, and the copy of the same footer under the playlist panel (listPlaylist) is skipped.
 * Without a footer both calls do nothing.
 */
public class LoadingProgressPagination {

    public Activity context;
    /** The footer GIF last given its image, so the GIF is decoded once per footer. */
    private GifView loadingGIF;

    public LoadingProgressPagination(Activity context) {
        this.context = context;
    }

    /**
     * Shows the footer with its animated loader.
     */
    public void starting(){
        View footer = findFooter(context.getWindow().getDecorView());
        if (footer == null) {
            return;
        }
        GifView gif = (GifView) footer.findViewById(R.id.load_more_gv);
        TextView loadingText = (TextView) footer.findViewById(R.id.load_more_tv);
        if (gif != loadingGIF) {
            loadingGIF = gif;
            loadingGIF.setGifImage(R.drawable.list_foot_downloading);
            loadingGIF.setGifImageType(GifView.GifImageType.COVER);
        }
        loadingGIF.showAnimation();
        loadingGIF.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
        footer.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the loader and hides the footer.
     */
    public void finish(){
        View footer = findFooter(context.getWindow().getDecorView());
        if (footer == null) {
            return;
        }
        ((GifView) footer.findViewById(R.id.load_more_gv)).showCover();
        footer.setVisibility(View.GONE);
    }

    /**
     * load_more_ll of the first ListView other than listPlaylist that has one. ListView's own
     * findViewById also searches footer views that are not on screen.
     */
    private View findFooter(View view) {
        if (view instanceof ListView) {
            if (view.getId() == R.id.listPlaylist) {
                return null;
            }
            View footer = view.findViewById(R.id.load_more_ll);
            return footer instanceof LinearLayout ? footer : null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View footer = findFooter(group.getChildAt(i));
                if (footer != null) {
                    return footer;
                }
            }
        }
        return null;
    }

}
