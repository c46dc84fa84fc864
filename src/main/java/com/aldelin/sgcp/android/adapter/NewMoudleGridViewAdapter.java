/*
 * Shows a list of modules in a GridView, one cell per module with its name and icon resource. Each
 * cell's image and text views are cached in a GridItemViewHolder attached to the item view and
 * reused when the view is recycled.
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

/**
 * 功能模块的GridView适配器
 * 
 */
public class NewMoudleGridViewAdapter extends BaseAdapter {

	/**
	 * The default empty list is replaced by the constructor's list reference, so later changes to
	 * that list show up after notifyDataSetChanged.
	 */
	private List<Moudle> mMoudleList = new ArrayList<Moudle>();
	private Context mContext = null;
	private Fragment mFragment;
	/**
	 * Holds the view last returned by getView; it is reassigned on every call and only used within
	 * that call.
	 */
	private View gridMainView = null;
	public NewMoudleGridViewAdapter(List<Moudle> tempList, Context context,Fragment fragment) {
		this.mMoudleList = tempList;
		this.mContext = context;
		this.mFragment = fragment;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		GridItemViewHolder itemViewHolder = null;
		// Recycled cells reuse their tagged holder; new cells are inflated with a null parent and
		// get a fresh holder.
		if(convertView!=null){
			gridMainView = convertView;
			itemViewHolder = (GridItemViewHolder) gridMainView.getTag();
		}else{
			gridMainView = LayoutInflater.from(mContext).inflate(
					R.layout.newmoudle_main_gridview_item_layout, null);
			itemViewHolder = new GridItemViewHolder();
			itemViewHolder.item_imgView = (ImageView) gridMainView
					.findViewById(R.id.gridItemImgId);
			itemViewHolder.item_textView = (TextView) gridMainView
					.findViewById(R.id.gridItemTxtId);
			gridMainView.setTag(itemViewHolder);
		}
			
		// Every field is rebound on each call, so recycled cells need no clearing.
		itemViewHolder.item_textView.setText(mMoudleList.get(position)
				.getName());
		itemViewHolder.item_imgView.setImageResource(mMoudleList
				.get(position).getIconRes());
		return gridMainView;

	}

	private class GridItemViewHolder {
		private ImageView item_imgView;
		private TextView item_textView;
	}

}
