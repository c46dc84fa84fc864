/*
 * Lists candidate service objects with a checkbox each and collects the ones the user ticks.
 * objType decides how rows are read: values 0 to 2 treat items as ServiceObjectPopulationVo and
 * show different fields, while 3 treats them as AutoCompleteData teams. Ticked positions are kept
 * in stateMap and ticked items in checkedObj; the checkbox listener keeps the two in step, and
 * callers read the selection through getCheckedObj.
 */
package com.aldelin.sgcp.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.AutoCompleteData;
import com.aldelin.sgcp.bean.ServiceObjectPopulationVo;
import com.aldelin.sgcp.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class ServiceObjAdapter<T> extends BaseAdapter {
	/**
	 * Keys are ticked list positions; a key present means ticked, and the Boolean value is always
	 * true.
	 */
	private HashMap<Integer, Boolean> stateMap;
	private byte objType = 0;
	private ArrayList<T> objList;
	/**
	 * Items ticked so far, in the order they were ticked; a list kept alongside stateMap.
	 */
	private ArrayList<T> checkedObj;
	private Context context;

	public ServiceObjAdapter(Context context, ArrayList<T> objList,
			byte objType) {
		this.context = context;
		this.objList = objList;
		this.objType = objType;
		stateMap = new HashMap<Integer, Boolean>();
		checkedObj = new ArrayList<T>();
	}

	@Override
	public int getCount() {
		return objList == null ? 0 : objList.size();
	}

	@Override
	public Object getItem(int position) {
		return objList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.service_obj_item, null);
			holder = new ViewHolder();
			holder.mName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.mOther = (TextView) convertView.findViewById(R.id.tv_other);
			holder.mBox = (CheckBox) convertView.findViewById(R.id.obj_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every objType other than 3 casts items to ServiceObjectPopulationVo, so the list must
		// hold that type in that case.
		if (objType != 3) {
			ServiceObjectPopulationVo tempData = (ServiceObjectPopulationVo) objList
					.get(position);
			if (objType == 0) {
				// 人口
				holder.mName.setText(tempData.getName());
				holder.mOther.setText(tempData.getIdCardNo());
			} else if (objType == 1) {
				// 房屋
				holder.mName.setText(tempData.getHouseAddress());
				holder.mOther.setText(tempData.getObjectTypeCname());
			} else if (objType == 2) {
				holder.mName.setText(tempData.getLocationName());
				holder.mOther.setText(tempData.getObjectTypeCname());
			}
		} else {
			// 团队
			AutoCompleteData tempData = (AutoCompleteData) objList
					.get(position);
			holder.mName.setText(tempData.getLabel());
			holder.mOther.setText(tempData.getDesc());
		}
		// The listener is attached before setChecked below, so restoring a recycled box fires it
		// for this position; the containsKey checks keep that from adding or removing anything
		// twice.
		holder.mBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					if (!stateMap.containsKey(position)) {
						// For teams, a new tick is refused unless every team already ticked has
						// the same team id. On a mismatch the tip is shown and the list is
						// redrawn, which unchecks the box because stateMap was never updated.
						if (objType == 3) {
							for (int i = 0; i < checkedObj.size(); i++) {
								AutoCompleteData tempData = (AutoCompleteData) checkedObj
										.get(i);
								if (!tempData.getTeamId().equals(
										((AutoCompleteData) objList
												.get(position)).getTeamId())) {
									Utils.showTip(
											R.string.service_record_wrong,
											false);
									notifyDataSetChanged();
									return;
								}
							}

						}
						stateMap.put(position, true);
						checkedObj.add(objList.get(position));
					}
				} else {
					if (stateMap.containsKey(position)) {
						stateMap.remove(position);
						// Removes the first element equal to the item at this position.
						checkedObj.remove(objList.get(position));
					}
				}
			}
		});
		holder.mBox.setChecked(stateMap.containsKey(position));
		return convertView;
	}

	private class ViewHolder {
		TextView mName;
		TextView mOther;
		CheckBox mBox;

	}

	public ArrayList<T> getCheckedObj() {
		return checkedObj;
	}

}
