/*
 * A vertical settings row with a title carrying an on/off check icon and a summary line whose text
 * follows the checked state. The constructor reads title, both summaries, initial state, icon
 * side, padding and title color from SwitchSettingView attributes, then builds the two child
 * views. A click on the row flips mIsChecked and setChecked sets it; both update the summary and
 * icon and notify the listener. disable and enable change only clickability and colors, not the
 * checked state.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.CommonVariable;

/**
 * 带开关的VIEW
 */

public class SettingCheckView extends LinearLayout implements View.OnClickListener {
	private String mTitle;
	private String mSummaryOn;
	private String mSummaryOff;
	private Drawable mCheckOn;
	private Drawable mCheckOff;
	/**
	 * Boxed Booleans whose initializers are replaced by the attribute values in the constructor.
	 */
	private Boolean mIsChecked = false;
	private Boolean mShowLeft = false;
	private Boolean mSetPadding = true;
	private int mTitleColor;
	private int mTextDark;
	private int mTextGray;
	private OnCheckListener mCheckListener = null;
	private DrawableTextView mTitleView;
	private TextView mSummaryView;

	public SettingCheckView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);

		// 读取自定义属性值
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SwitchSettingView);
		// Indices 0 to 6 follow the order of the SwitchSettingView styleable.
		mTitle = attributes.getString(0);
		mSummaryOn = attributes.getString(1);
		mSummaryOff = attributes.getString(2);
		mIsChecked = attributes.getBoolean(3, false);
		mShowLeft = attributes.getBoolean(4, false);
		mSetPadding = attributes.getBoolean(5, true);
		mTitleColor = context.getResources().getColor(
				attributes.getResourceId(6,
						R.color.Black));
		attributes.recycle();
		int padingSize = (int) context.getResources().getDimension(R.dimen.widget_xlarge);
		// Pixel sizes are divided by CommonVariable.DENSITY before being passed to setTextSize.
		int titleSize = (int) (context.getResources().getDimension(R.dimen.text_large) / CommonVariable.DENSITY);
		int summarySize = (int) (context.getResources().getDimension(R.dimen.text_medium) / CommonVariable.DENSITY);

		mTextDark = context.getResources().getColor(R.color.Black);
		mTextGray = context.getResources().getColor(R.color.Gray);
		if (mSetPadding) {
			this.setPadding(padingSize, padingSize, padingSize, padingSize);//可设定，默认为设定
		}
		mCheckOn = context.getResources().getDrawable(R.drawable.check_view_on);
		mCheckOff = context.getResources().getDrawable(R.drawable.check_view_off);
		mTitleView = new DrawableTextView(context);//标题
		mTitleView.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams titleParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mTitleView.setLayoutParams(titleParams);
		mTitleView.setText(mTitle);
		mTitleView.setTextSize(titleSize);
		mTitleView.setTextColor(mTitleColor);
		// Must follow the creation of mTitleView, since setDrawable writes to it.
		setDrawable(mIsChecked);
		mTitleView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_enter));
		this.addView(mTitleView);
		// The row is its own click listener, so a click anywhere on it toggles.
		this.setOnClickListener(this);

		mSummaryView = new TextView(context);//副标题
		LayoutParams summaryParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mSummaryView.setLayoutParams(summaryParams);
		mSummaryView.setTextSize(summarySize);
		mSummaryView.setTextColor(mTextDark);
		mSummaryView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_enter));
		// Must follow the creation of mSummaryView for the same reason.
		setSummary(mIsChecked);
		this.addView(mSummaryView);
	}

	//设定按钮的状态
	private void setDrawable(boolean isOn)
	{
		// mShowLeft puts the icon in the left slot and leaves the right one null, or the reverse.
		if (isOn) {
			mTitleView.setCompoundDrawables(mShowLeft ? mCheckOn : null, null,
					mShowLeft ? null : mCheckOn, null);
		} else {
			mTitleView.setCompoundDrawables(mShowLeft ? mCheckOff : null, null,
					mShowLeft ? null : mCheckOff, null);
		}
		mTitleView.setCompoundWithBounds();
	}
	//设定副标题
	private final void setSummary(Boolean isOn) {
		if (isOn) {
			mSummaryView.setText(mSummaryOn);
		} else {
			mSummaryView.setText(mSummaryOff);
			// == compares references, so this holds only when both summaries are null; the view is
			// hidden only in this branch and no branch shows it again.
			if (mSummaryOff == mSummaryOn && mSummaryOn == null ) {
				mSummaryView.setVisibility(View.GONE);
			}
		}
	}

	public final void disable() {
		this.setClickable(false);
		// Only the colors and clickability change; the icon and checked state stay as they are.
		mTitleView.setTextColor(mTextGray);
		mSummaryView.setTextColor(mTextGray);
	}

	public final void enable() {
		this.setClickable(true);
		// The title goes back to the black resource, not to the title color read from the
		// attributes.
		mTitleView.setTextColor(mTextDark);
		mSummaryView.setTextColor(mTextDark);
	}

	public final void setChecked(boolean ischecked) {
		this.mIsChecked = ischecked;
		setSummary(mIsChecked);
		setDrawable(mIsChecked);
		if (mCheckListener != null) {
			// The listener is called even when the new state equals the old one.
			mCheckListener.onChecked(SettingCheckView.this, mIsChecked);
		}

	}

	public final void setOnCheckEvent(OnCheckListener onCheckListener) {
		mCheckListener = onCheckListener;
	}

	@Override
	public void onClick(View v) {

		// Not reached while disabled, since disable turns off clickability.
		mIsChecked = !mIsChecked;

		setSummary(mIsChecked);

		setDrawable(mIsChecked);

		if (mCheckListener != null) {
			mCheckListener.onChecked(SettingCheckView.this, mIsChecked);
		}
	}

	public boolean isChecked() {
		return mIsChecked;
	}

	public interface OnCheckListener
	{
		void onChecked(View v, Boolean state);
	}

}
