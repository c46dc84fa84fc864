package com.aldelin.sgcp.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Module grid of one workbench region. It sits in a row of the region list, so it is as tall as
 * all its rows instead of scrolling by itself.
 */
public class WorkBenchMoudleGridView extends GridView {

	public WorkBenchMoudleGridView(Context context) {
		super(context);
	}

	public WorkBenchMoudleGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WorkBenchMoudleGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
