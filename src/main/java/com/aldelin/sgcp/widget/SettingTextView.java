/*
 * A vertical settings row with a title and an optional summary, both read from TextSettingView
 * attributes. The title is parsed as HTML and the summary is shown as plain text. setSummary hides
 * the summary line whenever it gets null and shows it again for any other value, and setTextColor
 * recolors both lines at once.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.CommonVariable;

/**
 * TextView
 */
public class SettingTextView extends LinearLayout {
	private TextView mTitleView;//标题
	private TextView mSummaryView;//副标题
	private String mTitle;//初始标题
	private String mSummary;//初始的副标题

	public SettingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);

		// 读取自定义属性值
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextSettingView);
		// Index 0 is the title and 1 the summary, in the order of the TextSettingView styleable.
		mTitle = a.getString(0);
		mSummary = a.getString(1);
		a.recycle();
		int padingSize = (int) context.getResources().getDimension(R.dimen.widget_xlarge);
		// Pixel sizes are divided by CommonVariable.DENSITY before being passed to setTextSize.
		int titleSize = (int) (context.getResources().getDimension(R.dimen.text_large) / CommonVariable.DENSITY);
		int sumarySize = (int) (context.getResources().getDimension(R.dimen.text_medium) / CommonVariable.DENSITY);
		int textColor = context.getResources().getColor(R.color.Black);
		// Padding is always applied here; this row has no attribute to turn it off.
		this.setPadding(padingSize, padingSize, padingSize, padingSize);
		mTitleView = new TextView(context);
		LayoutParams TitleLpz = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mTitleView.setLayoutParams(TitleLpz);
		// HTML markup in the title is rendered; the summary gets no such parsing.
		mTitleView.setText(Html.fromHtml(mTitle));
		mTitleView.setTextSize(titleSize);
		mTitleView.setTextColor(textColor);
		mTitleView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_enter));
		addView(mTitleView);

		mSummaryView = new TextView(context);
		LayoutParams SummaryLpz = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mSummaryView.setLayoutParams(SummaryLpz);
		mSummaryView.setTextSize(sumarySize);
		mSummaryView.setTextColor(textColor);
		mSummaryView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_enter));
		// Runs before addView, so a null summary leaves the line hidden from the start.
		this.setSummary(mSummary);
		addView(mSummaryView);
	}

	//设定副标题
	public final void setSummary(String summary) {
		// An empty string still counts as present and keeps the line visible with no text.
		if (summary != null) {
			mSummaryView.setVisibility(View.VISIBLE);
			mSummaryView.setText(summary);
		} else {
			mSummaryView.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets one color on both lines, replacing the black applied in the constructor.
	 */
	public final void setTextColor(int color) {
		mTitleView.setTextColor(color);
		mSummaryView.setTextColor(color);
	}

}
