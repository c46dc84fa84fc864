/*
 * Shows a list of top-level Moudle rows, each with a title and a grid of second-level Moudle
 * entries that the hosting NewMoudleBaseFragment loads through prepareData from the raw
 * newmoudle_items resource. Second-level lists are cached in moudleMaps by subset name, so each
 * subset is loaded once and rows sharing a subset name share one list. Each inflated row owns one
 * GridViewClicklistener kept in its grid's tag, and every bind points that listener at the current
 * row's key. A tap looks the list up again in moudleMaps and opens
 * BasicDataMoudleStatisticsActivity when the entry's used value is "true".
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
import com.aldelin.sgcp.android.fragment.NewMoudleBaseFragment;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewMoudleListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Moudle> mMoudleList; //listView 第一级展示数据的列表 
	/**
	 * Must be a NewMoudleBaseFragment, because getView casts it on every bind.
	 */
	private Fragment mFragment;
	//私有属性 
	private View adapterView;
	
	public NewMoudleListAdapter(Context _context,List<Moudle> _moudleList,Fragment _fragment){
		mContext = _context;
		mMoudleList = _moudleList;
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
    //按 subsetname 缓存第二级数据
    private Map<String,List<Moudle>> moudleMaps = new HashMap<String,List<Moudle>>();

	@Override
	public View getView(final int pIndex, View convertView, ViewGroup parent) {
        //创建 第一层数据 listView中 Item显示的样式view
		ViewHandler viewHandler;
		// The listener is made once per inflated row and kept in the grid's tag, so later binds of
		// a recycled row change its key instead of adding another listener.
		if(convertView == null){
			adapterView = LayoutInflater.from(mContext).inflate(R.layout.newmoudle_main_listview_item_layout, null);
		    viewHandler = new ViewHandler();
			viewHandler.moudleGridView = (GridView) adapterView.findViewById(R.id.newmoudle_item_gridViewId);
			viewHandler.moudleImgView = (ImageView) adapterView.findViewById(R.id.newmoudle_itemImgId);
			viewHandler.moudleTxtView = (TextView) adapterView.findViewById(R.id.newmoudle_itemTextId);
			GridViewClicklistener gridViewClickListener = new GridViewClicklistener();
			viewHandler.moudleGridView.setOnItemClickListener(gridViewClickListener);
			viewHandler.moudleGridView.setTag(gridViewClickListener);
			adapterView.setTag(viewHandler);
		}
		else{
			adapterView = convertView;
			viewHandler = (ViewHandler) adapterView.getTag();
		}
		NewMoudleBaseFragment baseFragment = (NewMoudleBaseFragment) mFragment;
		//加载第二级数据
		String mapKey = mMoudleList.get(pIndex).getSubsetname();
		// Loads a subset only the first time its name appears; for example, two rows with the same
		// subset name call prepareData once, and both grids show the same list object. Nothing in
		// this class removes entries, so the cache lasts as long as the adapter.
		if(!moudleMaps.containsKey(mapKey)){
			List<Moudle> subList = new ArrayList<Moudle>();
			subList.addAll(baseFragment.prepareData(R.raw.newmoudle_items, mMoudleList.get(pIndex).getSubsetname()));
			moudleMaps.put(mapKey, subList);
		}		
		//设置第二级数据
		NewMoudleGridViewAdapter gridViewAdapter = new NewMoudleGridViewAdapter(moudleMaps.get(mapKey),mContext,mFragment);
		viewHandler.moudleTxtView.setText(mMoudleList.get(pIndex).getName());
		viewHandler.moudleGridView.setAdapter(gridViewAdapter);
		//在这里跟新 GridView点击事件的值
		GridViewClicklistener gridViewClickListener = (GridViewClicklistener) viewHandler.moudleGridView.getTag();
		// Without this update, a recycled row would still open entries from the row it showed
		// before.
		gridViewClickListener.setMapKey(mapKey);//跟新缓存之后的Key
		//此时 return adapterView 应该是具有数据的 layout 
		return adapterView;
	}
	//listView显示Item的 层级结构 
	private class ViewHandler{
		private GridView moudleGridView;
		private ImageView moudleImgView;
		private TextView moudleTxtView;
	}

	/**
	 * Routes grid taps to the cached list named by mapKey, which stays null until the first bind
	 * sets it.
	 */
	private class GridViewClicklistener implements AdapterView.OnItemClickListener{
		//这个 mapkey 应该缓存 当前点击的 listViewItem中对应 GridView 的Moudle数据
		//用于遍历查询 当前点出的 ItemGridView数据
		String mapKey = null;
		public void setMapKey( String _key ){
			mapKey = _key;
		}  
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Any exception here, such as a null list for an unknown key or a position past the
			// list's end, is printed and the tap does nothing.
			try{ 
				List<Moudle> subgridList = moudleMaps.get(mapKey);
				//首先判断一下，数据 是 否为空
				if( subgridList.get(position) != null){ 
					String moudlePowers = subgridList.get(position).getUsed();
					// Only the exact string "true" opens the page; null, empty, "false" or "TRUE"
					// show the hint tip instead.
					if (moudlePowers != null && !moudlePowers.equals("") && moudlePowers.equals("true")) {
						openNewPage(subgridList.get(position)); 
					} else {
						Utils.showTip(R.string.hint, false);
					}
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}

		/**
		 * Starts BasicDataMoudleStatisticsActivity from mContext and passes the tapped Moudle
		 * under the "moudle" extra key.
		 */
		private void openNewPage(Moudle moudle) {
			Intent intent = new Intent();
			intent.setClass(mContext, BasicDataMoudleStatisticsActivity.class);
			intent.putExtra("moudle", moudle);
			mContext.startActivity(intent);
		}

	}
}
