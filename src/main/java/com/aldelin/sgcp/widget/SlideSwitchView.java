package com.aldelin.sgcp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * An on/off switch of the settings screens; the listener hears each change of state, by the
 * user's slide or tap or by setChecked.
 */
public class SlideSwitchView extends Switch {

	public interface OnSwitchChangedListener {
		void onSwitchChange(SlideSwitchView switchView, boolean isChecked);
	}

	public SlideSwitchView(Context context) {
		super(context);
	}

	public SlideSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnChangeListener(final OnSwitchChangedListener listener) {
		setOnCheckedChangeListener(listener == null ? null : new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				listener.onSwitchChange(SlideSwitchView.this, isChecked);
			}
		});
	}
}
