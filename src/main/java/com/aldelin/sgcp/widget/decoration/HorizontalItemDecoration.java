/*
 * Reserves mHeight pixels under each item through getItemOffsets, then onDraw paints a rectangle
 * into that space across the list's padded width.
 */
package com.aldelin.sgcp.widget.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A horizontal divider of the given colour and height (px) below each row of a vertical list.
 */
public class HorizontalItemDecoration extends RecyclerView.ItemDecoration {

	private final Paint mPaint = new Paint();
	private final int mHeight;

	public HorizontalItemDecoration(int color, int height) {
		mPaint.setColor(color);
		mHeight = height;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Only a bottom offset, so the first item gets no line above it.
		outRect.set(0, 0, 0, mHeight);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			// The line starts at the child's bottom edge; e.g. bottom 120 and height 2 fills 120
			// to 122.
			int top = child.getBottom();
			c.drawRect(left, top, right, top + mHeight, mPaint);
		}
	}
}
