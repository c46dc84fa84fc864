/*
 * Applies a view configuration, keyed by view id, to a layout and then turns the configured views
 * back into request parameters. applyConfig reads the ViewAttribute map once, builds the data
 * sources from the subclass hooks, and sets each found view's visibility. Each view is then either
 * handed to a behavior controller chosen by attr.type or filled with its data and recorded under
 * its request key. getRequestParams reads the recorded views' text, merges extra parameters and
 * drops pending removals. validateRequestParams checks those values against the attributes
 * gathered during applyConfig. The per-id helpers read mAttrs, so applyConfig has to run before
 * them.
 */
package com.aldelin.sgcp.util.tvf;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.tvf.behavior.BehaviorCheckBox.OnCheckStatusChanged;
import com.aldelin.sgcp.util.tvf.behavior.BehaviorOptional;
import com.aldelin.sgcp.util.tvf.behavior.BehaviorOptional.OnOptionClickListener;
import com.aldelin.sgcp.util.tvf.core.ControllerCore;
import com.aldelin.sgcp.util.tvf.core.ControllerCore.ViewAttribute;
import com.aldelin.sgcp.widget.InputView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * ViewBehavioralController: 根据配置文件控制View的显示状态、填充View的数据、收集请求参数并进行校验。
 */
public abstract class ViewBehavioralController {
	/**
	 * Optional data is looked up in the string-keyed source under this prefix plus attr.key, so
	 * key "city" becomes "occity".
	 */
	public static final String OC = "oc"; // 可选数据在数据源中的key前缀
	private final String VISIBLE = "visible";
	private final String INVISIBLE = "invisible";
	private final String GONE = "gone";
	/**
	 * String-keyed data, looked up by attr.key; it is consulted after mCDataSrc when both exist.
	 */
	private HashMap<String, Object> mDataSrc;
	/**
	 * Id-keyed data, looked up by viewId, or by negative viewId for optional data.
	 */
	private SparseArray<Object> mCDataSrc;
	/**
	 * Read on the first applyConfig and then kept, so later calls ignore their configName.
	 */
	private LinkedHashMap<Integer, ViewAttribute> mAttrs;
	/**
	 * One-shot flag: buildDataSource calls the hooks again and then clears it.
	 */
	private boolean mApplyConfigWithReloadDataSource;
	/**
	 * One-shot flag: executeBehavior passes null data, and applyConfig clears the flag at its end.
	 */
	private boolean mApplyConfigWithoutLoadDataSource;
	/**
	 * Behavior controllers keyed by attr.type.
	 */
	private HashMap<String, IViewBehavioralControl> mController;

	/**
	 * Request key to the view whose text becomes that parameter; a later view with the same key
	 * replaces an earlier one.
	 */
	private HashMap<String, View> mRequestData = new HashMap<String, View>();
	/**
	 * The last built parameters; a rebuild clears and refills this same map, so a caller still
	 * holding it sees the new contents.
	 */
	private HashMap<String, String> mFinalParams;
	private HashMap<String, String> mExtraParamsMap = new HashMap<String, String>();
	private ArrayList<String> mPendingRemoveParams;
	private ArrayList<String> mIgnoreRequired = new ArrayList<String>();
	/**
	 * Validation runs in HashMap order, not in config order, and only the last attribute per
	 * request key is kept.
	 */
	private HashMap<String, ViewAttribute> mValidateMap = new HashMap<String, ViewAttribute>();
	private BehaviorOptional.OnOptionClickListener mOnOptionClick = null;
	private OnViewFoundListener mOnViewFound = null;
	private OnCheckStatusChanged mOnCheckedChangedListener = null;
	/**
	 * Passed to ControllerCore.setPrefix at the start of every applyConfig; it stays null with the
	 * no-argument constructor.
	 */
	private String mTempPrefix;

	public ViewBehavioralController() {
		mController = ControllerCore.getAllClasseInstanceInPkg();
	}

	public ViewBehavioralController(String prefix) {
		mTempPrefix = prefix;
		mController = ControllerCore.getAllClasseInstanceInPkg();
	}

	/**
	 * 核心控制接口：读取名为configName的配置，并将其中每个View属性作用到布局中对应的View上。
	 */

	public void applyConfig(Activity activity, String configName) {
		applyConfig(activity.getWindow(), configName);
	}

	public void applyConfig(Window window, String configName) {
		applyConfig(window.getDecorView(), configName);
	}

	/**
	 * Data sources are built before the loop so that getData sees them for every attribute.
	 */
	public void applyConfig(View rootView, String configName) {
		ControllerCore.setPrefix(mTempPrefix);
		mAttrs = (mAttrs == null) ? ControllerCore.read(configName) : mAttrs;//获取一个map里面是xml的键值对。
		buildDataSource();//获取datasource.左边：String 是xml 标识属性key，右边是Object内容value.
		Iterator<Entry<Integer, ViewAttribute>> i = mAttrs.entrySet().iterator();
		while (i.hasNext()) {
			Entry<Integer, ViewAttribute> entry = i.next();
			ViewAttribute attr = entry.getValue();
			View view = rootView.findViewById(attr.viewId);
			// Only found views get a visibility change; executeBehavior still runs for a missing
			// view and reports it by key.
			if (view != null)
				setViewVisableStatus(attr.visible, view);
			executeBehavior(view, attr);
		}
		// Resetting here limits applyConfigWithoutDataSource to a single applyConfig call.
		mApplyConfigWithoutLoadDataSource = false;
	}

	/**
	 * Any value other than the three constants leaves the visibility unchanged.
	 */
	private void setViewVisableStatus(String visibleString, View view) {
		if (visibleString.equals(VISIBLE)) {
			view.setVisibility(View.VISIBLE);
		} else if (visibleString.equals(INVISIBLE)) {
			view.setVisibility(View.INVISIBLE);
		} else if (visibleString.equals(GONE)) {
			view.setVisibility(View.GONE);
		}
	}

	private void buildDataSource() {
		// A source is kept unless the reload flag is set or it is null, so a hook that returns
		// null is called again on every applyConfig.
		mDataSrc = (!mApplyConfigWithReloadDataSource && mDataSrc != null) ? mDataSrc : getDataSource();
		mCDataSrc = (!mApplyConfigWithReloadDataSource && mCDataSrc != null) ? mCDataSrc : getConvenientDataSource();
		mApplyConfigWithReloadDataSource = false;
	}

	/**
	 * Creating an empty source here lets setData(String, Object) work later even when
	 * getDataSource returned null.
	 */
	public void executeBehavior(View view, ViewAttribute attr) {
		if (mDataSrc == null)//如果数据源为空，就新建一个数据源。
			mDataSrc = new HashMap<String, Object>();
		if (null != view) {
			if (mOnViewFound != null)//如果设置了找到View的监听，就先通知监听。
				mOnViewFound.onFound(view, attr);
			prepareValidateData(attr);//将View属性添加到校验列表。

			Object srcObj;//准备填充取得数据源
			if (mApplyConfigWithoutLoadDataSource) {
				srcObj = null;
			} else {
				srcObj = getData(attr, false);//通过配置属性attr取得数据源属性。
			}

			// A typed attribute leaves request-key recording and filling to its controller; this
			// branch never records the view in mRequestData.
			if (mController != null && Utils.validateString(attr.type)) {//按类型分发给对应的行为控制器
				IViewBehavioralControl control = mController.get(attr.type);
				control.dispatchBehavior(attr, view, srcObj, this);
			} else {
				if (Utils.validateString(attr.requestKey)) {//如果是需要后台请求的view属性，就把这个View记录下来，用于生成请求参数。
					mRequestData.put(attr.requestKey, view);
				}
				//根据属性，填充显示内容。
				fillViewData(view, attr, srcObj);
			}
		} else {
			Utils.showTip("View with key " + attr.key + " is not found", false);
		}
	}

	/**
	 * 校验字段参入校验列表
	 */
	private void prepareValidateData(ViewAttribute attr) {
		mValidateMap.put(attr.requestKey, attr);
	}

	/**
	 * fill the view according the view attribute
	 */
	private void fillViewData(View view, ViewAttribute attr, Object srcObj) {//还是通过源属性来填充，当然了还有就是自定义的监听事件。自定义监听事件是会取消掉后面的显示控制。
		try {
			// A custom method that reports it handled the view skips the default fill, and null
			// data leaves the view unchanged. The TextView check comes first, so an EditText takes
			// that branch. Other views need a public setText(String); if it is missing, the error
			// is only logged.
			if (!ControllerCore.invokeCustomMethod(attr, view, srcObj) && srcObj != null) {
				if (view instanceof TextView) {
					((TextView) view).setText(srcObj.toString());
				} else if (view instanceof InputView) {
					((InputView) view).setText(srcObj.toString());
				} else {
					Method m = view.getClass().getMethod(
							"setText",
							new Class[]{String.class});
					m.invoke(view, srcObj.toString());
				}
			}
		} catch (Exception e) {
			Debug.Log(e);
		}
	}

	/**
	 * @return object obtain from datasource
	 */
	public final Object getData(ViewAttribute config, boolean isOptional) {//根据配置项取数据源，优先从SparseArray形式的数据源中按viewId取。
		// Example: with optional set and viewId 12, the lookup tries key -12 in mCDataSrc and then
		// "oc" plus attr.key in mDataSrc. Without an id-keyed source, only the string-keyed one is
		// searched.
		Object o;
		if (mCDataSrc != null) {//可选数据在SparseArray中以负的viewId为key。
			o = mCDataSrc.get(isOptional ? -config.viewId : config.viewId);
			if (o == null && mDataSrc != null)
				o = mDataSrc.get(isOptional ? OC + config.key : config.key);
		} else if (mDataSrc != null)
			o = mDataSrc.get(isOptional ? OC + config.key : config.key);
		else
			o = null;

		return o;
	}

	public Map<String, String> getRequestParams(boolean rebuild) {
		return (!rebuild && mFinalParams != null) ? mFinalParams : getRequestParams();//不需要重建时直接返回上次的结果。
	}

	/**
	 * The same map is cleared and refilled here rather than replaced.
	 */
	public Map<String, String> getRequestParams() {
		if (mFinalParams == null)
			mFinalParams = new HashMap<String, String>();
		else
			mFinalParams.clear();
		Iterator<Entry<String, View>> eIterator = mRequestData.entrySet().iterator();
		while (eIterator.hasNext()) {
			Entry<String, View> entry = eIterator.next();
			String value = null;
			View view = entry.getValue();
			if (view instanceof TextView)
				value = ((TextView) entry.getValue()).getText().toString();
			else if (view instanceof InputView)
				value = ((InputView) entry.getValue()).getText().toString();
			else {
				try {
					// getMethod finds a public getText, including inherited ones.
					Method m = view.getClass().getMethod("getText");
					// If getText returns null, toString throws; the generic catch then skips this
					// entry.
					value = m.invoke(view).toString();
				} catch (NoSuchMethodException e) {
					Utils.showTip("Can not find the method named getText in the view:" + view.getClass().getName(), true);
					Debug.Log(e);
					// A failure skips only this entry, so later entries are still collected. Extra
					// parameters and pending removals are still applied.
					continue;
				} catch (Exception e) {
					Debug.Log(e);
					continue;
				}
			}
			// Every space is removed, so "138 0013" becomes "1380013".
			mFinalParams.put(entry.getKey(), value.replace(" ", ""));
		}
		// Added after the view values, so an extra parameter overrides a view value with the same
		// key.
		mFinalParams.putAll(mExtraParamsMap);
		// Applied last, so a pending key is dropped even when an extra parameter supplies it.
		if (mPendingRemoveParams != null)
			for (String requestKey : mPendingRemoveParams)
				mFinalParams.remove(requestKey);
		return mFinalParams;
	}

	/**
	 * Stops at the first failure and returns false. A required key fails when its value is
	 * rejected by Utils.validateString, and the remind text goes to the view's error or to a tip.
	 * Otherwise the length is checked, then any named validator. A non-required value is checked
	 * only when it is present and a validator is named.
	 */
	public boolean validateRequestParams(Map<String, String> params) {
		Iterator<Entry<String, ViewAttribute>> i = mValidateMap.entrySet().iterator();
		while (i.hasNext()) {
			Entry<String, ViewAttribute> entry = i.next();
			String requestKey = entry.getKey();
			// Ignored keys skip every check, including length and validator.
			if (mIgnoreRequired.contains(requestKey))
				continue;
			ViewAttribute attr = entry.getValue();
			String validatedValue = params.get(requestKey);
			boolean required = attr.required;
			String requiredRemind = attr.requiredRemind;
			String methodName = attr.validateMethoid;
			if (required) {
				if (Utils.validateString(validatedValue)) {
					boolean valide = isLengthLegal(validatedValue, attr);

					if (!valide)
						return false;

					if (!Utils.validateString(methodName))
						continue;

					valide = execValidateMethod(methodName, validatedValue);

					if (!valide) {
						if (!requiredRemind.equals(""))
							Utils.showTip(requiredRemind, false);
						focusView(requestKey);
						return false;
					}
				} else {
					// A required key missing from params is reported on its recorded view if there
					// is one.
					View v = mRequestData.get(requestKey);
					if (v instanceof EditText)
						((EditText) v).setError(requiredRemind);
					else if (v instanceof InputView)
						((InputView) v).getEditText().setError(requiredRemind);
					else
						Utils.showTip(requiredRemind, false);
					focusView(requestKey);
					return false;
				}
			} else {
				if (Utils.validateString(validatedValue)) {
					if (Utils.validateString(methodName)) {

						boolean valide = isLengthLegal(validatedValue, attr);
						if (!valide)
							return false;

						valide = execValidateMethod(methodName, validatedValue);
						if (!valide) {
							if (!requiredRemind.equals(""))
								Utils.showTip(requiredRemind, false);
							focusView(requestKey);
							return false;
						}

					}
				}
			}
		}
		return true;
	}

	/**
	 * Both bounds are inclusive: with min 6 and max 11, length 5 fails and length 11 passes.
	 */
	private boolean isLengthLegal(String validatedValue, ViewAttribute attr) {

		boolean flag = true;
		if (validatedValue.length() > attr.maxLength) {
			flag = false;
			Utils.showTip("The text's length is illegal", false);
		} else if (validatedValue.length() < attr.minLength) {
			flag = false;
			Utils.showTip("The text's length is illegal", false);
		}
		if (!flag)
			focusView(attr.requestKey);
		return flag;
	}

	private boolean execValidateMethod(String mName, String validatedString) {
		boolean missValidateMethod = true;
		try {

			// Only a method declared on Utils that takes one String is found. It is invoked with a
			// null receiver, so a non-static method throws and counts as a pass.
			Method m = Utils.class.getDeclaredMethod(mName, String.class);
			missValidateMethod = (Boolean) m.invoke(null, validatedString);
		} catch (Exception e) {//校验方法为Utils的静态方法，所以invoke的对象为null；找不到校验方法时视为校验通过。
			Utils.showTip("Can not found the method to validate the data, the method name is " + mName, false);
			Debug.Log(e);
			missValidateMethod = true;
		}

		return missValidateMethod;
	}

	/**
	 * Only an EditText, or the edit text inside an InputView, gets focus; other views are left
	 * alone.
	 */
	private void focusView(String requestKey) {
		View focusView = mRequestData.get(requestKey);
		if (null != focusView) {
			if (focusView instanceof EditText)
				((EditText) focusView).requestFocus();
			else if (focusView instanceof InputView)
				((InputView) focusView).getEditText().requestFocus();
		}
	}

	/**
	 * 功能描述 使布局重新加载数据源，然后再用applyConfig来展示数据。
	 */
	public ViewBehavioralController applyConfigWithReloadDataSource() {
		// Returns this so the call can be chained, as in
		// applyConfigWithReloadDataSource().applyConfig(activity, name).
		mApplyConfigWithReloadDataSource = true;
		return this;
	}

	/**
	 * 功能描述 不加载数据源，仅按配置文件设置View。
	 */
	public ViewBehavioralController applyConfigWithoutDataSource() {
		mApplyConfigWithoutLoadDataSource = true;
		return this;
	}

	/**
	 * 功能描述 如果需要后台请求添加用户额外参数，就要写上这个自定义请求参数方法。
	 */
	public void addRequestParameter(String key, String value) {
		mExtraParamsMap.put(key, value);
	}

	/**
	 * Uses mAttrs, so the attribute map must already have been read by applyConfig.
	 */
	public void addRequestParameter(int viewID, String value) {
		ViewAttribute attr = mAttrs.get(viewID);
		if (null != attr && Utils.validateString(attr.requestKey))
			mExtraParamsMap.put(attr.requestKey, value);
	}

	/**
	 * Empties the queue but keeps the list, so later removals reuse it.
	 */
	public void resetPendingRemoveQueue() {
		if (mPendingRemoveParams != null)
			mPendingRemoveParams.clear();
	}

	/**
	 * Taking the key off the queue lets its view value reach the built parameters again.
	 */
	public void removeFromPendingRemoveQueue(int viewId) {
		if (mPendingRemoveParams != null) {
			ViewAttribute attr = mAttrs.get(viewId);
			if (attr != null && attr.requestKey != null)
				mPendingRemoveParams.remove(attr.requestKey);
		}
	}

	public void removeFromPendingRemoveQueue(String requestKey) {
		if (mPendingRemoveParams != null) {
			mPendingRemoveParams.remove(requestKey);
		}
	}

	/**
	 * 功能描述 去除掉用户自定的这个参数。
	 */
	public void removeRequestParameter(int viewID) {
		ViewAttribute config = mAttrs.get(viewID);
		if (config != null && Utils.validateString(config.requestKey)) {
			removeRequestParameter(config.requestKey);
		}
	}

	public void removeRequestParameter(String key) {
		// A key that was an extra parameter is simply dropped. Any other key is queued so
		// getRequestParams removes the view value. A queued key also blocks a later
		// addRequestParameter with that key until it is taken off the queue.
		if (mExtraParamsMap.remove(key) == null) {
			mPendingRemoveParams = (mPendingRemoveParams == null) ? new ArrayList<String>() : mPendingRemoveParams;
			if (!mPendingRemoveParams.contains(key))
				mPendingRemoveParams.add(key);
		}
	}

	/**
	 * 功能描述 获取这个viewAttribute的RequestKey请求参数。
	 */
	public String getRequestKey(int viewID) {
		ViewAttribute config = mAttrs.get(viewID);
		return config == null ? null : config.requestKey;
	}

	public String getRequestKey(String configName, int viewID) {
		// Reads the named config afresh and leaves mAttrs untouched.
		LinkedHashMap<Integer, ViewAttribute> attrs = ControllerCore.read(configName);
		if (null != attrs) {
			ViewAttribute attr = attrs.get(viewID);
			if (null != attr)
				return attr.requestKey;
		}
		return null;
	}

	/**
	 * 功能描述 向数据源中添加一个数据。
	 */
	public void setData(String key, Object obj) {
		// Takes effect on the next applyConfig; a reload replaces mDataSrc with the hook's result
		// and drops entries added here.
		mDataSrc.put(key, obj);
	}

	public void removeData(String key, Object obj) {
		// Removes by key alone.
		mDataSrc.remove(key);
	}

	/**
	 * The id goes to the id-keyed source when it exists. Otherwise it is mapped through the
	 * attribute key: id 12 whose attr.key is "name" is stored under "name".
	 */
	public void setData(int key, Object obj) {
		if (mCDataSrc != null) {
			mCDataSrc.put(key, obj);
		} else {
			ViewAttribute config = mAttrs.get(key);
			if (config != null && Utils.validateString(config.key)) {
				mDataSrc.put(config.key, obj);
			}
		}
	}

	public void removeData(int key, Object obj) {
		if (mCDataSrc != null) {
			mCDataSrc.remove(key);
		} else {
			ViewAttribute config = mAttrs.get(key);
			if (config != null && Utils.validateString(config.key)) {
				mDataSrc.remove(config.key);
			}
		}
	}

	/**
	 * 功能描述 这个方法就是用来跳过Xml文件中配置的required字段，java代码里面指定是否包含这个required 字段
	 */
	public void ignoreRequired(String requestKey) {
		// A key is listed once however often it is ignored.
		if (!mIgnoreRequired.contains(requestKey))
			mIgnoreRequired.add(requestKey);
	}

	public boolean restoreRequired(String requestKey) {
		// Returns whether the key had been ignored.
		return mIgnoreRequired.remove(requestKey);
	}

	/**
	 * 功能描述 这个方法就是用来跳过Xml文件中配置的required字段，java代码里面指定是否包含这个required 字段
	 */
	public void ignoreRequired(int viewID) {
		// Needs mAttrs from applyConfig; an attribute with no request key is ignored.
		ViewAttribute attr = mAttrs.get(viewID);
		if (attr != null && Utils.validateString(attr.requestKey))
			ignoreRequired(attr.requestKey);
	}

	public boolean restoreRequired(int viewID) {
		ViewAttribute attr = mAttrs.get(viewID);
		if (attr != null && Utils.validateString(attr.requestKey))
			return restoreRequired(attr.requestKey);
		return false;
	}

	/**
	 * 设置选项点击监听。
	 */
	public void setOnOptionClickListener(OnOptionClickListener l) {
		mOnOptionClick = l;
	}

	public OnOptionClickListener getOnOptionClickListener() {
		return mOnOptionClick;
	}

	public void setOnViewFoundListener(OnViewFoundListener l) {
		mOnViewFound = l;
	}

	/**
	 * 功能描述 统一设置CheckBox的check状态监听事件。
	 */
	public void setOnCheckBoxStateListener(OnCheckStatusChanged l) {
		mOnCheckedChangedListener = l;
	}

	public OnCheckStatusChanged getOnCheckStatusChangedListener() {
		return mOnCheckedChangedListener;
	}

	/**
	 * Called for each found view in executeBehavior, before its validation entry is recorded and
	 * before its data is filled.
	 */
	public interface OnViewFoundListener {
		void onFound(View view, ViewAttribute attr);
	}

	/**
	 * 功能描述 子类可重写以提供界面显示所用的数据源。
	 */
	protected HashMap<String, Object> getDataSource() {
		// The default null gives no string-keyed data, so the hook runs again on each applyConfig.
		return null;
	}

	protected SparseArray<Object> getConvenientDataSource() {
		// Returning non-null makes getData and setData(int, Object) use view ids first.
		return null;
	}

	public SparseArray<Object> getRealConvenientDataSource() {
		// Calls the hook again each time rather than returning the cached mCDataSrc.
		return getConvenientDataSource();
	}
}
