/*
 * Stand-in for the GifView library (com.ant.liao), written for this project: a View that decodes the
 * GIF resource it is given with android.graphics.Movie and draws it, playing it while showAnimation is
 * on and showing its first frame after showCover.
 */
package com.ant.liao;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {

    /** How the image is shown while it decodes. Here it is decoded at once, so every type shows the same. */
    public enum GifImageType { COVER }

    private Movie movie;
    private boolean animating;
    private long start;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifImage(int resId) {
        InputStream in = getResources().openRawResource(resId);
        try {
            movie = Movie.decodeStream(in);
        } finally {
            try { in.close(); } catch (IOException ignored) { }
        }
        requestLayout();
        invalidate();
    }

    public void setGifImageType(GifImageType type) {
    }

    public void showAnimation() {
        animating = true;
        start = 0;
        invalidate();
    }

    public void showCover() {
        animating = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(resolveSize(movie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(movie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) return;
        int time = 0;
        if (animating && movie.duration() > 0) {
            long now = SystemClock.uptimeMillis();
            if (start == 0) start = now;
            time = (int) ((now - start) % movie.duration());
        }
        movie.setTime(time);
        movie.draw(canvas, getPaddingLeft(), getPaddingTop());
        if (animating) invalidate();
    }
}
