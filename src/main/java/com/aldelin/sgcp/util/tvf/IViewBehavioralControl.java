package com.aldelin.sgcp.util.tvf;

import android.view.View;

import com.aldelin.sgcp.util.tvf.core.ControllerCore.ViewAttribute;

/**
 * A behaviour that takes over a configured view whose {@code type} names it (see ControllerCore):
 * it fills the view from srcData and keeps the view's request parameter in tvf.
 */
public interface IViewBehavioralControl {

	void dispatchBehavior(ViewAttribute attrs, View view, Object srcData, ViewBehavioralController tvf);
}
