/*
 * Turns a button or input view into a multi-select field that stores its selected items in the
 * view tag and their ids in a request parameter. At bind time the current selection is placed in
 * the tag and its ids are sent, and a click handler is installed. A click loads the full option
 * list, either from a dictionary name (local cache first, then an HTTP request that is cached on
 * success) or from a list passed in directly. It then opens a dialog with two lists backed by one
 * shared selection list. Closing the dialog writes the selection back to the view tag, background
 * and request parameter. A static listener shared by all instances can veto clicks and is told the
 * selection size.
 */
package com.aldelin.sgcp.util.tvf.behavior;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import org.apache.http.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.PropertyDict;
import com.aldelin.sgcp.bean.PropertyDictSimple;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.annotation.Type;
import com.aldelin.sgcp.util.database.DatabaseOperate;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.tvf.IViewBehavioralControl;
import com.aldelin.sgcp.util.tvf.ViewBehavioralController;
import com.aldelin.sgcp.util.tvf.core.ControllerCore;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.dialog.BaseDialog;
import com.aldelin.sgcp.widget.dialog.BaseDialogWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Type(type = "multi_optional")
public class BehaviorMultiOptional implements IViewBehavioralControl {

	/**
	 * These fields are replaced on every dispatch and every dialog, so they always describe the
	 * most recent one.
	 */
	private Context mContext;

	SelectorAdapter mUnSelectedAdapter;
	SelectorAdapter mSelectedAdapter;
	/**
	 * Static, so one listener set through setCheckedNumber applies to every instance.
	 */
	private static CheckedNumberListener checkedNumberListener = null;
	private ControllerCore.ViewAttribute attribute;
	ViewBehavioralController tvf;

	@Override
	public void dispatchBehavior(final ControllerCore.ViewAttribute attrs, final View view,
			final Object srcData, final ViewBehavioralController tvf) {
		// 要根据requestKey来设置请求key和value
		this.tvf = tvf;
		mContext = view.getContext();
		// The first value is the current selection, used for the tag and request parameter. The
		// second is the option source handed to getDatas on click.
		final Object mMultiOptionContentObj = tvf.getData(attrs, true);
		final Object mMultiOptionAllContentObj = tvf.getData(attrs, false);
		if (mMultiOptionContentObj != null) {
			// Either value being an ArrayList is enough to continue. A non-null selection with
			// neither value a list logs and returns before any click listener is attached.
			if ((mMultiOptionContentObj instanceof ArrayList) || (mMultiOptionAllContentObj instanceof ArrayList)) {
				if (view instanceof Button) {
					view.setTag(mMultiOptionContentObj);
					//如果没有requestKey,则放弃setRequestParameter
					if (attrs.requestKey.length() != 0) {
						String[] texts = getMultiOptionalText(mMultiOptionContentObj);
						if (texts != null) {
							tvf.addRequestParameter(attrs.requestKey, texts[1]);
						}
						// The comma separator matches the join used by getMultiOptionalText.
						tvf.addRequestParameter("separator", ",");
					}

				}
			} else {
				Debug.Log(attrs.key + "控件插入的数据源类型不符合规则");
				return;
			}
		}
		View v = view;
		// For an InputView the listener sits on its EditText, so that EditText's tag is the one
		// the dialog reads and writes.
		if (view instanceof InputView) {
			v = ((InputView) view).getEditText();
		}
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Debug.Log(v.getTag());
				getDatas(attrs, v, mMultiOptionAllContentObj);
			}
		});

	}

	/**
	 * Joins each PropertyDictSimple's display name and id with commas and drops the trailing
	 * comma. Two items A/1 and B/2 give {"A,B","1,2"}. The result is null for a non-list, an empty
	 * list, or a list with no PropertyDictSimple items.
	 */
	private String[] getMultiOptionalText(Object object) {
		String[] ss = null;
		if (object != null) {
			StringBuffer sbForName = new StringBuffer();
			StringBuffer sbForId = new StringBuffer();
			if (object instanceof List<?>) {
				List<?> propertyDictSimplesList = (List<?>) object;
				if (propertyDictSimplesList.size() > 0) {
					for (Object o : propertyDictSimplesList) {
						if (o instanceof PropertyDictSimple) {
							PropertyDictSimple p = (PropertyDictSimple) o;
							sbForName.append(p.getDisplayName() + ",");
							sbForId.append(p.getId() + ",");

						}
					}
					String name = sbForName.toString();
					String id = sbForId.toString();
					if (name.length() > 0) {
						ss = new String[] {
								name.substring(0, name.length() - 1),
								id.substring(0, id.length() - 1) };
					}

				}
			}
		}
		return ss;

	}
	
	/**
	 * 展示多选控件
	 * 
	 * @param attrs
	 * @param view
	 * @param multiData
	 * @param title
	 */
	private void showMultiOptionalDialog(final ControllerCore.ViewAttribute attrs,
			final View view, final ArrayList<PropertyDictSimple> multiData,
			String title) {
		// Both adapters share this list, so a change made through one shows in the other after
		// refreshBothListView.
		final ArrayList<PropertyDictSimple> selectedData = new ArrayList<PropertyDictSimple>();
		attribute = attrs;
		View multiView = LayoutInflater.from(mContext).inflate(R.layout.dialog_layout_mulit, null);
		ListView unSelectedLV = (ListView) multiView.findViewById(R.id.unselected_listview);
		ListView selectedLV = (ListView) multiView.findViewById(R.id.selected_listview);
		// Pre-selects whatever the view tag holds from the bind step or the last dialog.
		if (view.getTag() instanceof ArrayList) {
			selectedData.addAll((ArrayList<PropertyDictSimple>) view.getTag());
		}
		// The left list shows every option and highlights those already in selectedData. The right
		// list shows selectedData itself.
		mUnSelectedAdapter = new SelectorAdapter(multiData, false, selectedData);
		unSelectedLV.setAdapter(mUnSelectedAdapter);

		mSelectedAdapter = new SelectorAdapter(selectedData, true, selectedData);
		selectedLV.setAdapter(mSelectedAdapter);
		BaseDialogWindow multiDialog = new BaseDialog.Builder(mContext)
				.setTitle(title)
				.addCloseIcon()
				.setContentPadding(
						(int) mContext.getResources().getDimension(
								R.dimen.widget_medium))
				.setDialogContentView(multiView)
				.setDialogHeight(Utils.getScreenInfo()[1] / 2).create();
		multiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
					// The tag is replaced even when the selection is empty. The request parameter
					// is emptied when nothing is selected.
					if (selectedData.size() > 0) {
						// The background drawable reflects whether anything is selected.
						view.setBackgroundResource(R.drawable.issue_button_seletor_multi);
					} else {
						view.setBackgroundResource(R.drawable.issue_button_seletor_multi_none);
					}
					view.setTag(selectedData);
					if (attrs.requestKey.length() != 0) {
						tvf.addRequestParameter(attrs.requestKey,
								selectedData.size() > 0 ? getMultiOptionalText(selectedData)[1] : "");
					}
			}
		});
		
		multiDialog.show();
	}

	@SuppressWarnings("unchecked")
	private void getDatas(final ControllerCore.ViewAttribute attrs, final View view,
			Object multiOptionAllContentObj) {
		ArrayList<PropertyDictSimple> items = new ArrayList<PropertyDictSimple>();
		// A String is treated as a dictionary name and looked up through Utils.getDicts first.
		if (multiOptionAllContentObj instanceof String) {
			// 本地缓存中获取数据
			final String dictName = multiOptionAllContentObj.toString();
			items.addAll(Utils.getDicts(dictName));
			// On a cache miss the dialog opens only from the HTTP callback, which is why this
			// branch returns early.
			if (items.size() <= 0) {// 本地不存在需要线上查询
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("domainName",
						dictName));
				HttpSender sender = new HttpSender(
						mContext,
						HttpFactory.getInstance().getHttpClient(),
						mContext.getString(R.string.action_dicts),
						params,
						null,
						false,
						true,
						new HttpCallback() {

							@Override
							public void onReceive(String result, int... tags) {
								try {
									ArrayList<PropertyDictSimple> items = new ArrayList<PropertyDictSimple>();
									List<PropertyDict> dicts = (List<PropertyDict>) new Gson()
											.fromJson(
													result,
													new TypeToken<List<PropertyDict>>() {
													}.getType());
									// Adding List<PropertyDict> to a PropertyDictSimple list
									// compiles only because PropertyDict is a subtype of
									// PropertyDictSimple.
									items.addAll(dicts);
									// An empty server list opens no dialog and shows no message. A
									// non-empty one is stored under dictName so the next click is
									// served from the cache.
									if (items.size() > 0) {
										new DatabaseOperate(mContext)
												.addDictionary(dicts, dictName);// 持久化
										// 回调给用户
										showMultiOptionalDialog(
												attrs,
												view,
												items,
												mContext.getString(R.string.please_selecter));
									}
								} catch (Exception e) {
									Toast.makeText(
											mContext,
											mContext.getString(R.string.dict_convert_error),
											Toast.LENGTH_SHORT).show();
									return;
								}
							}

							@Override
							public void onFail(String result, int... tags) {
								Toast.makeText(
										mContext,
										mContext.getString(R.string.dict_none_error),
										Toast.LENGTH_SHORT).show();
							}

						}, new int[] { 0 });
				HttpFactory.getDialogInstance(mContext).execRequestShowProgress(
						sender);
				return;
			}

		} else if (multiOptionAllContentObj instanceof ArrayList<?>) {
			try {
				// A list source is shown as given; any other type is logged and ignored.
				ArrayList<PropertyDictSimple> contentList = (ArrayList<PropertyDictSimple>) multiOptionAllContentObj;
				items.addAll(contentList);
			} catch (Exception e) {
				Toast.makeText(mContext,
						mContext.getString(R.string.dict_convert_error),
						Toast.LENGTH_SHORT).show();
				return;
			}

		} else {
			Debug.Log(attrs.key+"控件插入的选择数据源类型不符合规则");
			return;
		}
		showMultiOptionalDialog(attrs, view, items,
				mContext.getString(R.string.please_selecter));
	}

	/*
	 * 监听已选数量的接口
	 */
	public interface CheckedNumberListener {
		/**
		 * When a listener is set and a dialog has opened, a false return makes clicks change
		 * nothing, though checkedNumber is still reported.
		 */
		boolean clickAble();

		/**
		 * 返回已选数量等信息
		 * 
		 * @param size
		 *            已选数量
		 * @param attribute
		 *            当前TVF控制器绑定的ViewAttribute
		 * @param selectedData
		 *            刷新数据后的已选集合
		 */
		void checkedNumber(int size, ControllerCore.ViewAttribute attribute,
				ArrayList<PropertyDictSimple> selectedData);
	}

	/**
	 * Both lists are refreshed because they share the selection list: the right list's contents
	 * and the left list's highlights both depend on it.
	 */
	private void refreshBothListView() {
		mUnSelectedAdapter.notifyDataSetChanged();
		mSelectedAdapter.notifyDataSetChanged();
	}

	private HashMap<String, String> formatStringToMap(String string) {
		HashMap<String, String> m = new HashMap<String, String>();
		String strings[] = string.trim().split(",");
		if (!(strings[0].equals(""))) {
			for (int i = 0; i < strings.length; i++) {
				m.put(strings[i], strings[i]);
			}
		}
		return m;
	}

	private String formatHashMapToString(HashMap<String, String> hashMap) {
		Iterator<Map.Entry<String, String>> entry = hashMap.entrySet().iterator();
		StringBuffer buffer = new StringBuffer();
		Map.Entry<String, String> i;
		while (entry.hasNext()) {
			i = entry.next();
			buffer.append(i.getKey() + ",");
		}
		return buffer.toString().length() > 0 ? buffer.toString().substring(0,
				buffer.toString().length() - 1) : "";
	}

	private class SelectorAdapter extends BaseAdapter {

		private ArrayList<PropertyDictSimple> mCkList = new ArrayList<PropertyDictSimple>();
		private ArrayList<PropertyDictSimple> mSelectedData = new ArrayList<PropertyDictSimple>();
		private boolean mIsSelected;

		public SelectorAdapter(ArrayList<PropertyDictSimple> ckList,
				boolean isSelected, ArrayList<PropertyDictSimple> selectedData) {
			mCkList = ckList;
			mIsSelected = isSelected;
			mSelectedData = selectedData;
		}

		@Override
		public int getCount() {
			return mCkList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new Button is built for every row; convertView is not reused.
			Button bt = new Button(mContext);
			bt.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					(int) mContext.getResources().getDimension(R.dimen.abc_action_bar_default_height)));
			bt.setGravity(Gravity.CENTER);
			String text = mCkList.get(position).getDisplayName();
			bt.setTextColor(Color.BLACK);
			bt.setText(text);
			bt.setTextSize((int) (mContext.getResources().getDimension(R.dimen.text_large) / CommonVariable.DENSITY));
			// The row position is stored in the tag and parsed back in onClick to find the item.
			bt.setTag(position);
			bt.setOnClickListener(onClick);
			if (mIsSelected) {
				bt.setBackgroundColor(mContext.getResources().getColor(R.color.white));
				bt.setTextColor(mContext.getResources().getColor(R.color.sgcp_issue_blue));
			} else {
				// In the left list, rows already selected get the pressed colour and the rest the
				// normal colour.
				if (mSelectedData.contains(mCkList.get(position))) {
					bt.setBackgroundColor(mContext.getResources().getColor(R.color.sgcp_dialog_multi_press));
				} else {
					bt.setBackgroundColor(mContext.getResources().getColor(R.color.sgcp_dialog_multi_normal));
				}
			}
			return bt;
		}

		private View.OnClickListener onClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In the right list mCkList and mSelectedData are the same list, so remove(index)
				// drops the clicked row. In the left list the item is added only if it is not
				// already selected, so repeated clicks add nothing.
				int index = Integer.valueOf(v.getTag().toString()).intValue();
				if (checkedNumberListener != null && attribute != null) {
					if (checkedNumberListener.clickAble()) {
						if (mIsSelected) {
							mSelectedData.remove(index);
						} else {
							if (!mSelectedData.contains(mCkList.get(index))) {
								mSelectedData.add(mCkList.get(index));
							}
						}
					}
				} else {
					if (mIsSelected) {
						mSelectedData.remove(index);
					} else {
						if (!mSelectedData.contains(mCkList.get(index))) {
							mSelectedData.add(mCkList.get(index));
						}
					}
				}
				// Reported after every click, including vetoed ones, with the current size and the
				// attribute of the last dialog opened.
				if (checkedNumberListener != null) {
					checkedNumberListener.checkedNumber(mSelectedData.size(), attribute, mSelectedData);
				}
				refreshBothListView();
			}
		};
	}

	public static CheckedNumberListener getCheckedNumber() {
		return checkedNumberListener;
	}

	/**
	 * Replaces the listener for all instances; passing null removes the veto and the size reports.
	 */
	public static void setCheckedNumber(CheckedNumberListener checkedNumber) {
		BehaviorMultiOptional.checkedNumberListener = checkedNumber;
	}

}
