package com.aldelin.sgcp.widget.left_view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.Organization;

import java.util.ArrayList;
import java.util.List;

/**
 * Child organisations of the drawer, in the order given (sorted by initial). The first row of each
 * initial shows the letter as a section header, which the A-Z bar jumps to through
 * getPositionForInitial. A row tap is reported with its position.
 */
public class IndexListAdapter extends BaseAdapter {

	public interface onItemOrgClickListener {
		void onItemOrgClick(int position);
	}

	private final Context mContext;
	private List<Organization> mOrgs = new ArrayList<Organization>();
	private onItemOrgClickListener mListener;

	public IndexListAdapter(List<Organization> orgs, Context context) {
		this.mContext = context;
		if (orgs != null) {
			this.mOrgs = orgs;
		}
	}

	/** Shows a new list of organisations. */
	public void prepareDate(List<Organization> orgs) {
		this.mOrgs = orgs == null ? new ArrayList<Organization>() : orgs;
		notifyDataSetChanged();
	}

	public void setOnItemOrgClickListener(onItemOrgClickListener listener) {
		this.mListener = listener;
	}

	public Organization getSelectedOrg(int position) {
		return mOrgs.get(position);
	}

	/** First position whose initial is the letter (case ignored), or -1. */
	public int getPositionForInitial(String letter) {
		for (int i = 0; i < mOrgs.size(); i++) {
			if (initialOf(mOrgs.get(i)).equalsIgnoreCase(letter)) {
				return i;
			}
		}
		return -1;
	}

	private static String initialOf(Organization org) {
		String initial = org.getInitial();
		if (initial == null || initial.length() == 0) {
			return "#";
		}
		return initial.substring(0, 1).toUpperCase();
	}

	@Override
	public int getCount() {
		return mOrgs.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_index_org, parent, false);
		}
		TextView initialView = (TextView) convertView.findViewById(R.id.index_org_initial);
		TextView nameView = (TextView) convertView.findViewById(R.id.index_org_name);
		Organization org = mOrgs.get(position);
		String initial = initialOf(org);
		boolean first = position == 0 || !initialOf(mOrgs.get(position - 1)).equals(initial);
		initialView.setText(initial);
		initialView.setVisibility(first ? View.VISIBLE : View.GONE);
		nameView.setText(org.getOrgName());
		nameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host disables the list while it reloads; taps are ignored until then.
				if (mListener != null && parent.isEnabled()) {
					mListener.onItemOrgClick(position);
				}
			}
		});
		return convertView;
	}
}
