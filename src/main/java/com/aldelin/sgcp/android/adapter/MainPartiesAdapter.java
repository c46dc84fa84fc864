/*
 * Holds an editable list of main parties, showing each party's name with a delete icon that
 * removes the entry when deletion is allowed. addMainParties appends an entry and refreshes.
 * setMpList swaps in a new list without refreshing.
 */
package com.aldelin.sgcp.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.issue.MainParties;

import java.util.ArrayList;
import java.util.List;

public class MainPartiesAdapter extends BaseAdapter {

	private Context mContext;
	private List<MainParties> mpList;
	private boolean canDelete = true;
	public MainPartiesAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		mpList = new ArrayList<MainParties>();
	}

	@Override
	public int getCount() {
		return mpList == null ? 0 : mpList.size();
	}

	@Override
	public Object getItem(int position) {
		return mpList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.issue_person_item, null);
		TextView name = (TextView) view.findViewById(R.id.person_name);
		ImageView delete = (ImageView) view.findViewById(R.id.img_del);
		// A null entry leaves the name blank.
		if (mpList.get(position) != null) {
			name.setText(mpList.get(position).getPartyName());
		}
		// With canDelete false no listener is set, so the icon does nothing. The flag is read at
		// bind time, so a change takes effect on the next refresh.
		if (canDelete) {
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mpList.remove(position);
					notifyDataSetChanged();
				}
			});
		}
		return view;
	}
	
	
	public void addMainParties(MainParties vo){
		mpList.add(vo);
		notifyDataSetChanged();
	}

	public List<MainParties> getMpList() {
		return mpList;
	}

	public void setMpList(List<MainParties> mpList) {
		// This does not call notifyDataSetChanged, so the new list appears only after the next
		// refresh.
		this.mpList = mpList;
	}

	public boolean isCanDelete() {
		return canDelete;
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}
	
}
