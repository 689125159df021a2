package com.talvitix.android.know.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The singer page's song list. Its one caller adds a footer and no header image, so it works as a
 * plain ListView.
 */
public class PullToZoomListView extends ListView {

	public PullToZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
