/*
 * setShowString replaces the letters and clears the chosen index. onDraw divides the padded height
 * into equal cells, one per letter, and draws the chosen letter in white over a tinted background
 * while pressed. onTouchEvent maps the finger's Y to a cell by the same division, so drawing and
 * hit-testing agree, and it calls the listener only when the cell changes. With no letters it
 * draws nothing and declines touches.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical A-Z index. The letters set through setShowString are drawn evenly over the height;
 * touching or sliding over the bar reports the letter under the finger (and its index) each time
 * it changes, and lifting the finger reports onActionUp.
 */
public class LetterBar extends View {

	public interface OnLetterTouchListener {
		void onLetterTouch(String letter, int currentPosition);

		void onActionUp();
	}

	private static final int COLOR_TEXT = Color.parseColor("#1565C0");
	private static final int COLOR_TEXT_CHOSEN = Color.WHITE;
	private static final int COLOR_PRESSED_BG = Color.parseColor("#801565C0");

	private String[] mLetters = new String[0];
	private OnLetterTouchListener mListener;
	private int mChosen = -1;
	private boolean mPressed = false;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LetterBar(Context context) {
		super(context);
		init();
	}

	public LetterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LetterBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setFakeBoldText(true);
	}

	public void setShowString(String[] letters) {
		mLetters = letters == null ? new String[0] : letters;
		mChosen = -1;
		invalidate();
	}

	public void setOnLetterTouchListener(OnLetterTouchListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mPressed) {
			canvas.drawColor(COLOR_PRESSED_BG);
		}
		int count = mLetters.length;
		if (count == 0) {
			return;
		}
		int width = getWidth();
		// Example: 260 px of height without padding and 26 letters give 10 px cells.
		float cell = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) count;
		float density = getResources().getDisplayMetrics().density;
		// The text size is 80% of a cell, capped at 12 dp; 10 px cells give 8 px text.
		mPaint.setTextSize(Math.min(cell * 0.8f, 12 * density));
		for (int i = 0; i < count; i++) {
			mPaint.setColor(i == mChosen ? COLOR_TEXT_CHOSEN : COLOR_TEXT);
			// ascent is negative, so subtracting half of descent plus ascent lowers the baseline
			// until the glyph sits centred in its cell.
			float y = getPaddingTop() + cell * i + cell / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
			canvas.drawText(mLetters[i], width / 2f, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = mLetters.length;
		if (count == 0) {
			// Declining the DOWN means no further events of that gesture arrive.
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (!mPressed) {
				mPressed = true;
				invalidate();
			}
			float cell = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) count;
			// Example: with 10 px cells, Y 125 gives index 12. Points above or below the letters
			// clamp to the first or last letter, so sliding past the ends keeps reporting them.
			// The cell <= 0 case covers a height no larger than the padding.
			int index = cell <= 0 ? 0 : (int) ((event.getY() - getPaddingTop()) / cell);
			index = Math.max(0, Math.min(count - 1, index));
			// Moving within one cell does not repeat the callback.
			if (index != mChosen) {
				mChosen = index;
				invalidate();
				if (mListener != null) {
					mListener.onLetterTouch(mLetters[index], index);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPressed = false;
			// Clearing the choice lets the next touch on the same letter be reported again.
			mChosen = -1;
			invalidate();
			if (mListener != null) {
				mListener.onActionUp();
			}
			return true;
		default:
			return true;
		}
	}
}
