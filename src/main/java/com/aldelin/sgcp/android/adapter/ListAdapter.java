/*
 * Shows a list of names, each with a check box, for picking several small types. Check state is
 * kept per position in the status map, not in the views, so recycled rows show the right state.
 * After each toggle the public fields are rebuilt from that map: selectedPosition holds the
 * checked positions, selectedName their names, and selectedSmallType the names joined with a
 * trailing comma. Callers read those fields directly.
 */
package com.aldelin.sgcp.android.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.aldelin.sgcp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListAdapter extends BaseAdapter {
	private FragmentActivity mContext;
	private List<String> keyList = new ArrayList<String>();
	/**
	 * Maps each position to its checked flag; every key gets false on first bind.
	 */
	private Map<Integer, Boolean> status = new HashMap<Integer, Boolean>();
	public List<Integer> selectedPosition = new ArrayList<Integer>();
	public StringBuffer selectedSmallTypeBuffer = new StringBuffer();
	public List<String> selectedName = new ArrayList<String>();
	public String selectedSmallType = null;

	public ListAdapter(FragmentActivity context, List<String> keylist) {
		super();
		mContext = context;
		keyList = keylist;
	}

	@Override
	public int getCount() {
		return keyList.size();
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
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null)
			view = LayoutInflater.from(mContext).inflate(
					R.layout.issue_small_type_list_item, null);

		TextView name = (TextView) view.findViewById(R.id.type_name);
		CheckBox ck = (CheckBox) view.findViewById(R.id.checkBox);

		// 初始化
		for (int i = 0; i < keyList.size(); i++) {
			// Gives each position an entry before status.get below, which would otherwise unbox
			// null and throw.
			if (!status.containsKey(i))
				status.put(i, false);
		}

		ck.setChecked(status.get(position));

		if (keyList != null) {
			name.setText(keyList.get(position));
			ck.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Example: with keys [A, B, C] and A and C checked, selectedName holds A and C
					// and selectedSmallType is "A,C,", in the map's iteration order.
					status.put(position, !status.get(position)
							);

					 // All three outputs are cleared and rebuilt from the whole map on every
					 // click, not updated one by one.
					 if(!selectedPosition.isEmpty()){
						 selectedPosition.clear();
					 }
					 if(selectedSmallTypeBuffer.length()!=0){
						 selectedSmallTypeBuffer.setLength(0);
					 }
					 selectedName.clear();

					for (Map.Entry<Integer, Boolean> e : status.entrySet()) {
						if (e.getValue())
							selectedPosition.add(e.getKey());
					}
					for (int i = 0; i < selectedPosition.size(); i++) {
						selectedSmallTypeBuffer.append(keyList
								.get(selectedPosition.get(i)) + ",");
						 selectedName.add(keyList.get(selectedPosition.get(i)));
					}
					selectedSmallType = selectedSmallTypeBuffer.toString();
				}

			});
		}
		return view;
	}
}
