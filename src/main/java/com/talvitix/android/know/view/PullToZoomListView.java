package com.talvitix.android.know.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * A ListView whose header image grows while the list, already at its top, is pulled down, and
 * springs back when the finger lifts. The header is the first ImageView added with
 * addHeaderView; without one it is a plain ListView.
 */
public class PullToZoomListView extends ListView {

	private ImageView headerImage;
	private int headerHeight;
	private float lastY = -1;

	public PullToZoomListView(Context context) {
		super(context);
	}

	public PullToZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToZoomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void addHeaderView(View v, Object data, boolean isSelectable) {
		super.addHeaderView(v, data, isSelectable);
		if (headerImage == null && v instanceof ImageView) {
			headerImage = (ImageView) v;
			headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (headerImage != null) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastY = ev.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					if (lastY < 0) {
						lastY = ev.getY();
					}
					if (headerHeight == 0) {
						headerHeight = headerImage.getHeight();
					}
					float pulled = (ev.getY() - lastY) / 2;
					if (headerHeight > 0 && getFirstVisiblePosition() == 0 && headerImage.getTop() >= 0
							&& (pulled > 0 || headerImage.getHeight() > headerHeight)) {
						setHeaderHeight(headerHeight + (int) Math.max(pulled, 0));
						return true;
					}
					lastY = ev.getY();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					lastY = -1;
					if (headerHeight > 0) {
						setHeaderHeight(headerHeight);
					}
					break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = headerImage.getLayoutParams();
		if (params != null && params.height != height) {
			params.height = height;
			headerImage.setLayoutParams(params);
		}
	}
}
