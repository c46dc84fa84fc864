/*
 * Provides a placeholder view for when there is no data. It is a vertical, centred LinearLayout
 * that inflates layout_no_data_empty into itself and keeps an image, a hint text and an action
 * text. The setters show or hide the hint and the action depending on whether the given string is
 * empty. The image is always just replaced.
 */
package com.aldelin.sgcp.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.sgcp.R;

public class EmptyView extends LinearLayout {

	private final ImageView mEmptyHintImage;
	private final TextView mEmptyHintText;
	private final TextView mEmptyAction;

	public EmptyView(Context context) {
		// The shorter constructors chain down to the three-argument one with defStyleAttr 0, so
		// all setup happens in one place.
		this(context, null);
	}

	public EmptyView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EmptyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// Passing this as the root attaches the inflated children directly. That is what lets the
		// findViewById calls below resolve them.
		LayoutInflater.from(context).inflate(R.layout.layout_no_data_empty, this);
		mEmptyHintImage = (ImageView) findViewById(R.id.iv_empty_hint);
		mEmptyHintText = (TextView) findViewById(R.id.tv_empty_hint);
		// The hint is forced to black, whatever colour the layout sets.
		mEmptyHintText.setTextColor(Color.BLACK);
		mEmptyAction = (TextView) findViewById(R.id.tv_empty_action);
	}

	/**
	 * 设置空视图的提示文字
	 *
	 * @param hint string
	 */
	public void setEmptyHint(String hint) {
		// Both null and "" hide the hint. The old text stays set but is not shown.
		if (TextUtils.isEmpty(hint)) {
			mEmptyHintText.setVisibility(GONE);
		} else {
			mEmptyHintText.setVisibility(VISIBLE);
			mEmptyHintText.setText(hint);
		}
	}

	/**
	 * 设置空视图的默认图标
	 *
	 * @param iconRes resource id
	 */
	public void setImageIcon(@DrawableRes int iconRes) {
		mEmptyHintImage.setImageResource(iconRes);
	}

	/**
	 * 设置操作按钮的文字与点击事件，文字为空时隐藏按钮
	 *
	 * @param desc     string
	 * @param listener onClickListener
	 */
	public void addActionButton(String desc, View.OnClickListener listener) {
		if (TextUtils.isEmpty(desc)) {
			// Hiding the button leaves any earlier listener attached. Only a non-empty desc
			// replaces it.
			mEmptyAction.setVisibility(GONE);
		} else {
			mEmptyAction.setVisibility(VISIBLE);
			mEmptyAction.setText(desc);
			mEmptyAction.setOnClickListener(listener);
		}
	}

}
