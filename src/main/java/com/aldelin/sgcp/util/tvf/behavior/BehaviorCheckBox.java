/*
 * Binds a data value to a CheckBox or SettingCheckView and keeps a request parameter in step with
 * its checked state. The bound value is read from the controller, and the initial check state is
 * set from it, using either a custom pair of values taken from the view tag or the literals
 * "true"/"false". The value is recorded as a request parameter, the attribute's custom method
 * runs, and the controller's status listener is told. A change listener then rewrites the
 * parameter on each toggle. Both view kinds go through the same steps; only the listener API
 * differs.
 */
package com.aldelin.sgcp.util.tvf.behavior;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.annotation.Type;
import com.aldelin.sgcp.util.tvf.IViewBehavioralControl;
import com.aldelin.sgcp.util.tvf.ViewBehavioralController;
import com.aldelin.sgcp.util.tvf.core.ControllerCore;
import com.aldelin.sgcp.widget.SettingCheckView;

/**
 * 这是一个框架性的行为实现类，主要用于抽象CheckBox视图
 */
@Type(type = "checkbox")
public class BehaviorCheckBox implements IViewBehavioralControl {

	/**
	 * The value comes from tvf.getData(attrs, false). Views that are neither a CheckBox nor a
	 * SettingCheckView are left untouched.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void dispatchBehavior(final ControllerCore.ViewAttribute attrs, View view,
			Object srcData, final ViewBehavioralController tvf) {
		
		// 获取绑定的数据值
		Object srcObj = tvf.getData(attrs, false);
		
		if (view instanceof CheckBox) {
			final CheckBox checkBox = (CheckBox) view;
			// 获取用户自定义Boolean值
			final String[] customBooleanValues = getCheckBoxTag(checkBox);
			
			// With a tag such as "1-0", data "1" checks the box, "0" unchecks it, and any other
			// value also unchecks it. In all three cases the raw data string is still sent as the
			// parameter.
			if (customBooleanValues != null) {
				// 如果是用boolean进行绑定，则要获取到控件Tag作为映射布尔值
				if (srcObj == null) {
					checkBox.setChecked(false);
					Debug.Log("CheckBox has a custom boolean but no data source found, please set a default value");
				} else {
					if (srcObj.toString().equals(customBooleanValues[0])) {
						checkBox.setChecked(true);
					} else if (srcObj.toString().equals(customBooleanValues[1])) {
						checkBox.setChecked(false);
					} else {
						checkBox.setChecked(false); // 这里必须要运行代码，如果没有，则会滞留上一次的选项
					}
					addRequestParams(attrs.requestKey, srcObj.toString(), tvf);
				}
			} else {
				// 如果没设置是自定义的值，则使用内建值
				if (srcObj != null && (srcObj.toString().equals("true") || srcObj.toString().equals("false"))) {
					checkBox.setChecked(Boolean.valueOf(srcObj.toString()));
					addRequestParams(attrs.requestKey, srcObj.toString(), tvf);
				} else if (srcObj == null) {
					//增加默认值的唯一支持条件：没有数据源传进来
					addRequestParams(attrs.requestKey, String.valueOf(checkBox.isChecked()), tvf);
				}
			}
			// Runs after the state and parameter are set, so the custom method sees the final
			// initial state.
			ControllerCore.invokeCustomMethod(attrs, view, srcObj);
			// Fires once at bind time with the initial state, before any user interaction.
			if(tvf.getOnCheckStatusChangedListener() != null){
				tvf.getOnCheckStatusChangedListener().onCheckedChanged(checkBox, attrs.key);
			}
			// A blank requestKey means nothing to keep in sync. No change listener is attached, so
			// later toggles also skip the status listener.
			if(attrs.requestKey.trim().length() == 0){
				return;
			};
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// On toggle, the tag's first value is sent when checked and the second when
					// unchecked; otherwise "true"/"false".
					if (customBooleanValues != null) {
						if (isChecked) {
							addRequestParams(attrs.requestKey, customBooleanValues[0], tvf);
						} else {
							addRequestParams(attrs.requestKey, customBooleanValues[1], tvf);
						}
					} else {
						addRequestParams(attrs.requestKey, String.valueOf(isChecked), tvf);
					}
					if(tvf.getOnCheckStatusChangedListener() != null){
						tvf.getOnCheckStatusChangedListener().onCheckedChanged(checkBox, attrs.key);
					}
				}
			});
		} else if (view instanceof SettingCheckView) {
			//支持SettingCheckView
			final SettingCheckView checkBox = (SettingCheckView) view;
			// 获取用户自定义Boolean值
			final String[] customBooleanValues = getCheckBoxTag(checkBox);
			
			if (customBooleanValues != null) {
				// 如果是用boolean进行绑定，则要获取到控件Tag作为映射布尔值
				if (srcObj == null) {
					checkBox.setChecked(false);
					Debug.Log("CheckBox has a custom boolean but no data source found, please set a default value");
				} else {
					if (srcObj.toString().equals(customBooleanValues[0])) {
						checkBox.setChecked(true);
					} else if (srcObj.toString().equals(customBooleanValues[1])) {
						checkBox.setChecked(false);
					} else {
						checkBox.setChecked(false); // 这里必须要运行代码，如果没有，则会滞留上一次的选项
					}
					addRequestParams(attrs.requestKey, srcObj.toString(), tvf);
				}
			} else {
				// 如果没设置是自定义的值，则使用内建值
				if (srcObj != null && (srcObj.toString().equals("true") || srcObj.toString().equals("false"))) {
					checkBox.setChecked(Boolean.valueOf(srcObj.toString()));
					addRequestParams(attrs.requestKey, srcObj.toString(), tvf);
				} else if (srcObj == null) {
					//增加默认值的唯一支持条件：没有数据源传进来
					addRequestParams(attrs.requestKey, String.valueOf(checkBox.isChecked()), tvf);
				}
			}
			ControllerCore.invokeCustomMethod(attrs, view, srcObj);
			if(tvf.getOnCheckStatusChangedListener() != null){
				tvf.getOnCheckStatusChangedListener().onCheckedChanged(checkBox, attrs.key);
			}
			if(attrs.requestKey.trim().length() == 0){
				return;
			};
			// Same flow as the CheckBox branch, but SettingCheckView reports changes through its
			// own OnCheckListener with a Boolean.
			checkBox.setOnCheckEvent(new SettingCheckView.OnCheckListener() {
				
				@Override
				public void onChecked(View view, Boolean isCheck) {
					if (customBooleanValues != null) {
						if (isCheck) {
							addRequestParams(attrs.requestKey, customBooleanValues[0], tvf);
						} else {
							addRequestParams(attrs.requestKey, customBooleanValues[1], tvf);
						}
					} else {
						addRequestParams(attrs.requestKey, String.valueOf(isCheck), tvf);
					}
					if(tvf.getOnCheckStatusChangedListener() != null){
						tvf.getOnCheckStatusChangedListener().onCheckedChanged(checkBox, attrs.key);
					}
				}
			});
		}
	}

	public void addRequestParams(String key, String value,
			ViewBehavioralController tvf) {
		// The parameter is added only when Utils.validateString accepts both key and value.
		if (Utils.validateString(key) && Utils.validateString(value)) {
			tvf.addRequestParameter(key, value);
		}
	}

	/**
	 * 获取CheckBox的Tag，并分离出自定义布尔值
	 */
	private String[] getCheckBoxTag(View view) {
		// The tag must split on "-" into exactly two parts. "yes-no" gives {"yes","no"}, while
		// "a-b-c" or a tag with no hyphen gives null, which selects the built-in true/false
		// handling.
		if (view.getTag() != null) {
			String[] result = view.getTag().toString().split("-");
			if (result.length == 2) {
				return result;
			}
		}
		return null;
	}
	
	/**
	 * Generic so the callback receives either the CheckBox or the SettingCheckView together with
	 * the attribute key.
	 */
	public interface OnCheckStatusChanged{
		public <T> void onCheckedChanged(T view, String key);
	}

}
