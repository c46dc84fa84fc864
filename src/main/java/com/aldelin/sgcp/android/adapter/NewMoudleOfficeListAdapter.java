/*
 * Shows top-level Moudle rows, each with a title and a grid of second-level entries that the
 * hosting NewMoudleOfficeFragment loads from the raw newmoudle_items resource by the row's subset
 * name. Nothing is cached: every bind calls prepareData again, builds a new grid adapter and sets
 * a new click listener that holds that bind's list. moudleLists keeps the latest list for each row
 * position. A tapped entry whose used value is "true" opens BasicDataMoudleStatisticsActivity; any
 * other value shows the hint tip.
 */
package com.aldelin.sgcp.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.BasicDataMoudleStatisticsActivity;
import com.aldelin.sgcp.android.fragment.NewMoudleOfficeFragment;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class NewMoudleOfficeListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Moudle> mMoudleList;
	private Fragment  mFragment;
	/**
	 * Indexed by row position; slots for positions not yet bound stay null.
	 */
	private List<List<Moudle>> moudleLists = new ArrayList<List<Moudle>>();

	public NewMoudleOfficeListAdapter(Context _context,List<Moudle> _moudleList,Fragment _fragment){
		mContext = _context;
		mMoudleList = _moudleList;
		mFragment = _fragment;
	}

	@Override
	public int getCount() {
		return mMoudleList.size();
	}
	@Override
	public Object getItem(int position) {
		return mMoudleList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	private View adapterView;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHandler viewHandler;
		if(convertView == null){
			adapterView = LayoutInflater.from(mContext).inflate(R.layout.newmoudle_main_listview_item_layout, null);
		    viewHandler = new ViewHandler();
			viewHandler.moudleGridView = (GridView) adapterView.findViewById(R.id.newmoudle_item_gridViewId);
			viewHandler.moudleImgView = (ImageView) adapterView.findViewById(R.id.newmoudle_itemImgId);
			viewHandler.moudleTxtView = (TextView) adapterView.findViewById(R.id.newmoudle_itemTextId);
			adapterView.setTag(viewHandler);
		}
		else{
			adapterView = convertView;
			viewHandler = (ViewHandler) adapterView.getTag();
		}
		//加载子数据数据
		NewMoudleOfficeFragment baseFragment = (NewMoudleOfficeFragment) mFragment;
		List<Moudle> subgridList = new ArrayList<Moudle>();
		subgridList = baseFragment.prepareData(R.raw.newmoudle_items, mMoudleList.get(position).getSubsetname());
		// Each bind stores the row's list at its position, replacing the one from an earlier bind.
		while (moudleLists.size() <= position) {
			moudleLists.add(null);
		}
		moudleLists.set(position, subgridList);
		// A final copy lets the anonymous listener below keep this bind's list, so taps on a
		// recycled row use the row it shows now.
		final List<Moudle> rowList = subgridList;
		
		//设置数据
		NewMoudleOfficeGridViewAdapter gridViewAdapter = new NewMoudleOfficeGridViewAdapter(subgridList,mContext,mFragment);
		viewHandler.moudleTxtView.setText(mMoudleList.get(position).getName());
		viewHandler.moudleGridView.setAdapter(gridViewAdapter);
		// Replaces any listener from an earlier bind of this view, so only the newest listener
		// handles taps.
		viewHandler.moudleGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pIndex, long id) {
				List<Moudle> subgridList = new ArrayList<Moudle>();
				subgridList = rowList;
				String moudlePowers = subgridList.get(pIndex).getUsed();
				// Only the exact string "true" opens the page; null, empty or any other text shows
				// the hint tip.
				if (moudlePowers != null && !moudlePowers.equals("") && moudlePowers.equals("true")) {
					openNewPage(subgridList.get(pIndex)); 
				} else {
					Utils.showTip(R.string.hint, false);
				}
				
			}
		});
		return adapterView;
	}
	
	private class ViewHandler{
		private GridView moudleGridView;
		private ImageView moudleImgView;
		private TextView moudleTxtView;
	}
	
	private void openNewPage(Moudle moudle) {
		Intent intent = new Intent();
		intent.setClass(mContext, BasicDataMoudleStatisticsActivity.class);
		intent.putExtra("moudle", moudle);
		mContext.startActivity(intent);
	}

}
