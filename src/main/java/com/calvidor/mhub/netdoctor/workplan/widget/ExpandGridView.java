/*
 * Grid that measures to the full height of all its rows instead of scrolling.
 */
package com.calvidor.mhub.netdoctor.workplan.widget;

import android.content.Context;
import android.widget.GridView;

/**
 * 不滚动、按全部内容测量高度的GridView
 */
public class ExpandGridView extends GridView {

	public ExpandGridView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 is the largest size a MeasureSpec can hold next to its two mode bits.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
