/*
 * Each draw resets one reused Path to that circle and clips the canvas to it before the ImageView
 * paints, so no part of the image outside the circle is drawn.
 */
package com.talvitix.android.know.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside the largest circle that fits its padded bounds.
 */
public class CircleImageView extends ImageView {

	private Path path = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		path.reset();
		// The centre is shifted by the left and top padding. The radius is half the shorter side,
		// so a 100 by 60 content area gives a radius of 30.
		path.addCircle(getPaddingLeft() + width / 2, getPaddingTop() + height / 2, Math.min(width, height) / 2, Path.Direction.CW);

		// Save and restore bracket the clip, so it stays off the canvas for whatever is drawn
		// after this view.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
