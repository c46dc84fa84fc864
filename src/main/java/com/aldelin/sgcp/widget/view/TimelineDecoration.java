package com.aldelin.sgcp.widget.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a time line down the left side of a list: a vertical line through every item and a dot
 * at the top of each item; the first (newest) dot is highlighted.
 */
public class TimelineDecoration extends RecyclerView.ItemDecoration {
	private static final int LEFT = 48;
	private static final int RADIUS = 10;
	private final Paint mLine = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDot = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TimelineDecoration() {
		mLine.setColor(Color.parseColor("#BDBDBD"));
		mLine.setStrokeWidth(3);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(LEFT, 0, 0, 0);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		float x = LEFT / 2f;
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			float dotY = child.getTop() + RADIUS * 2;
			c.drawLine(x, child.getTop(), x, child.getBottom(), mLine);
			mDot.setColor(parent.getChildAdapterPosition(child) == 0 ? Color.parseColor("#43A047") : Color.parseColor("#9E9E9E"));
			c.drawCircle(x, dotY, RADIUS, mDot);
		}
	}
}
