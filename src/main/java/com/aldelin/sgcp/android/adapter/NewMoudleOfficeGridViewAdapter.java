/*
 * Binds a list of Moudle entries to grid cells, each showing the entry's name and icon from
 * newmoudle_main_gridview_item_layout.
 */
package com.aldelin.sgcp.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.Moudle;

import java.util.ArrayList;
import java.util.List;

public class NewMoudleOfficeGridViewAdapter extends BaseAdapter{
	
	//Item 显示的数据  数据定义
	private List<Moudle> mMoudleList = new ArrayList<Moudle>();
	private Context mContext = null;
	
	private Fragment mFragment =null;
	
	//layout 视图 定义
	private View gridMainView = null;
	//控件视图定义 
	private class GridItemViewHolder{
		private ImageView item_imgView;
		private TextView item_textView;
	}
	//初始化 类布局
	public NewMoudleOfficeGridViewAdapter( List<Moudle> _moudleList ,Context  _context,Fragment _fragment){
		// The caller's list is stored as given, not copied, so changes made to it later show on
		// the next redraw.
		mMoudleList = _moudleList;
		mContext = _context;
		mFragment = _fragment;
	}
	
	@Override
	public int getCount() {
		return mMoudleList.size();
	}

	@Override
	public Object getItem(int index) {
		return mMoudleList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	/**
	 * Every cell is refilled from the item at pIndex, which overwrites whatever a recycled view
	 * showed before.
	 */
	@Override
	public View getView(int pIndex, View convertView, ViewGroup parent) {
		GridItemViewHolder itemViewHolder;
		// A recycled cell already carries its holder in its tag, so findViewById runs only once
		// per inflated cell.
		if( convertView != null ){
			gridMainView = convertView;
			itemViewHolder = (GridItemViewHolder) gridMainView.getTag();
		}
		else{
			gridMainView = LayoutInflater.from(mContext).inflate(R.layout.newmoudle_main_gridview_item_layout, null);
			itemViewHolder = new GridItemViewHolder(); 
			//获取布局
			itemViewHolder.item_imgView = (ImageView) gridMainView.findViewById(R.id.gridItemImgId);
			itemViewHolder.item_textView = (TextView) gridMainView.findViewById(R.id.gridItemTxtId);
			gridMainView.setTag(itemViewHolder);
		}
		//数据设置
		itemViewHolder.item_textView.setText( mMoudleList.get(pIndex).getName() );
		// The value from getIconRes is used directly as a drawable resource id.
		itemViewHolder.item_imgView.setImageResource(mMoudleList.get(pIndex).getIconRes());
		return gridMainView; 
	}
	

}
