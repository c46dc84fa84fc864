/*
 * Builds a workbench of regions and modules from a raw XML resource, keeps only the entries marked
 * as accessible, and shows each region as a list row holding a grid of module icons. prepareData
 * runs once in onCreate and fills mRegions, which the region adapter reads; each row gets a fresh
 * module adapter. Tapping a module opens the statistics activity, or a basic-data dialog when the
 * module declares subsets. A receiver registered on attach and unregistered on destroy listens for
 * the com.getMsgNum broadcast and refreshes the list, so the pending-count badge on the first
 * module reads CommonVariable.msgNum again.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.BasicDataMoudleStatisticsActivity;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.bean.WorkBenchRegion;
import com.aldelin.sgcp.util.Animation;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.XmlParser;
import com.aldelin.sgcp.widget.dialog.BasicDataDialog;
import com.aldelin.sgcp.widget.tab.WorkBenchMoudleGridView;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WorkBenchFragment extends Fragment {
	private Context mContext;
	private ListView mWorkBenchRegionView;
	/**
	 * Filled once by prepareData in onCreate. The same list backs the adapter each time the view
	 * is recreated, so it is not parsed again.
	 */
	private List<WorkBenchRegion> mRegions = new ArrayList<WorkBenchRegion>();
	private WorkBenchRegionAdapter regionAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		prepareData();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registers in onAttach, which runs before onCreate, and pairs with the unregister call in
		// onDestroy.
		registerBoradcastReceiver();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_work_bench, container, false);
		mWorkBenchRegionView = (ListView) view.findViewById(R.id.work_bench_region);
		regionAdapter = new WorkBenchRegionAdapter(mContext, mRegions);
		mWorkBenchRegionView.setAdapter(regionAdapter);
		return view;
	}

	/**
	 * Reads every WorkBenchRegion element and every Module element inside it; getElementsByTagName
	 * returns all descendants, so nested Module elements are collected too. Any exception,
	 * including an unknown class name from Class.forName, ends the parse at that point and keeps
	 * the regions already added.
	 */
	private void prepareData() {
		XmlParser xmlParser;
		try {
			xmlParser = new XmlParser(getResources().openRawResource(R.raw.moudles_new));
			NodeList regions = xmlParser.getRootElement().getElementsByTagName("WorkBenchRegion");
			int lenth1 = regions.getLength();
			for (int i = 0; i < lenth1; i++) {
				Node region = regions.item(i);
				if (region.getNodeType() == Node.ELEMENT_NODE) {
					Element element1 = (Element) region;
					String permission = element1.getAttribute("permission");
					// DOM getAttribute returns an empty string for a missing attribute, so only
					// elements whose permission is exactly "access" are kept. An element without
					// the attribute is skipped.
					if (permission != null && !permission.equals("access")) {//没有此权限跳出当前区域，不显示
						continue;
					}
					WorkBenchRegion benchRegion = new WorkBenchRegion();
					String regionName = element1.getAttribute("name");
					String regionIconRef = element1.getAttribute("icon");
					List<Moudle> mMoudles = new ArrayList<Moudle>();
					NodeList moudles = element1.getElementsByTagName("Module");
					int lenth2 = moudles.getLength();
					for (int j = 0; j < lenth2; j++) {
						Node moudle = moudles.item(j);
						if (moudle.getNodeType() == Node.ELEMENT_NODE) {
							Element element2 = (Element) moudle;
							permission = element2.getAttribute("permission");
							// The same rule applies to each module, so a region marked "access"
							// can still lose modules whose own permission is different or missing.
							if (permission != null && !permission.equals("access")) {//没有此权限跳过当前模块，不显示
								continue;
							}
							Moudle mMoudle = new Moudle();// 工作台的模块
							String name = element2.getAttribute("name");
							String clsRef = element2.getAttribute("class");
							String iconRef = element2.getAttribute("icon");
							String path = element2.getAttribute("path");
							String mRequestMoudleName = element2.getAttribute("request_moudlename");
							// Missing subset attributes default to the empty string, which the
							// click handler treats the same as "0".
							String subsetnum = "";
							String subsetname = "";
							if (element2.hasAttribute("subsetnum")) {
								subsetnum = element2.getAttribute("subsetnum");
							}
							if (element2.hasAttribute("subsetname")) {
								subsetname = element2.getAttribute("subsetname");
							}

							Class<?> cls = null;
							// Both the literal "null" and a value that Utils.validateString
							// rejects leave the module without a target class, so setClass is not
							// called.
							if (!clsRef.equals("null")) {
								if (Utils.validateString(clsRef)) {
									cls = Class.forName(clsRef);
								}
							}
							mMoudle.setIconRes(Utils.getDrawableId(iconRef));
							mMoudle.setName(name);
							mMoudle.setPath(path);
							mMoudle.setSubsetname(subsetname);
							mMoudle.setSubsetnum(subsetnum);
							mMoudle.setmRequestMoudleName(mRequestMoudleName);
							if (cls != null) {
								mMoudle.setClass(cls);
							}
							mMoudles.add(mMoudle);
						}
					}
					benchRegion.setmIconRes(Utils.getDrawableId(regionIconRef));
					benchRegion.setmName(regionName);
					benchRegion.setmMoudles(mMoudles);
					mRegions.add(benchRegion);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class WorkBenchRegionAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private List<WorkBenchRegion> mList;

		public WorkBenchRegionAdapter(Context context, List<WorkBenchRegion> value) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
			mList = value;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.fragment_work_bench_item, null);
				// Horizontal padding is 5% of the first screen-info value and top padding is 2% of
				// the second, rounded by adding 0.5 before truncating. With 1080 as the first
				// value, 1080 * 0.05 + 0.5 = 54.5, which gives 54 px on each side.
				convertView.setPadding((int) (Utils.getScreenInfo()[0] * 0.05f + 0.5f), (int) (Utils.getScreenInfo()[1] * 0.02f + 0.5f), (int) (Utils.getScreenInfo()[0] * 0.05f + 0.5f), 0);
				holder = new ViewHolder();
				holder.mBenchIcon = (ImageView) convertView.findViewById(R.id.work_bench_icon);
				holder.mBenchName = (TextView) convertView.findViewById(R.id.work_bench_name);
				holder.mBencehMoudles = (WorkBenchMoudleGridView) convertView.findViewById(R.id.work_bench_moudles);
				holder.mBencehMoudles.setColumnWidth((int) (Utils.getScreenInfo()[0] * 0.3f + 0.5f));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.mBenchIcon.setImageResource(mList.get(position).getmIconRes());
			holder.mBenchName.setText(mList.get(position).getmName());
			// A new module adapter is built on every bind because a recycled row may now show a
			// different region.
			MoudlesAdapter moudlesAdapter = new MoudlesAdapter(mContext, mList.get(position).getmMoudles());
			holder.mBencehMoudles.setAdapter(moudlesAdapter);
			return convertView;
		}

		class ViewHolder {
			ImageView mBenchIcon;
			TextView mBenchName;
			WorkBenchMoudleGridView mBencehMoudles;
		}
	}

	private class MoudlesAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Moudle> mMoudleList;
		private Context mContext;

		public MoudlesAdapter(Context context, List<Moudle> value) {
			mInflater = LayoutInflater.from(context);
			mMoudleList = value;
			mContext = context;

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			AppItem appItem;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.fragment_work_bench_moudle_item, null);
				appItem = new AppItem();
				appItem.mAppIcon = (ImageView) convertView.findViewById(R.id.moudle_icon1);
				appItem.mAppIconPrompt = (TextView) convertView.findViewById(R.id.moudle_icon_prompt);
				appItem.mAppName = (TextView) convertView.findViewById(R.id.moudle_name);
				appItem.mAppIconBackGround = (RelativeLayout) convertView.findViewById(R.id.moudle_icon_background);
				// All these sizes come from the first screen-info value. With 1080, the background
				// is 292 px square (1080 * 0.27 + 0.5 = 292.1), the icon is 248 px (248.9) and the
				// badge is 54 px (54.5).
				appItem.mAppIconBackGround.setLayoutParams(new RelativeLayout.LayoutParams((int) ((Utils.getScreenInfo()[0]) * 0.27f + 0.5f), (int) ((Utils.getScreenInfo()[0]) * 0.27f + 0.5f)));
				RelativeLayout.LayoutParams test = new RelativeLayout.LayoutParams((int) ((Utils.getScreenInfo()[0]) * 0.23f + 0.5f), (int) ((Utils.getScreenInfo()[0]) * 0.23f + 0.5f));
				//放在父窗体的中间
				test.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
				RelativeLayout.LayoutParams Prompt = new RelativeLayout.LayoutParams((int) ((Utils.getScreenInfo()[0]) * 0.05f + 0.5f), (int) ((Utils.getScreenInfo()[0]) * 0.05f + 0.5f));
				// Aligns the badge's right edge with the right edge of the icon background.
				Prompt.addRule(RelativeLayout.ALIGN_RIGHT, appItem.mAppIconBackGround.getId());
				appItem.mAppIconPrompt.setLayoutParams(Prompt);
				appItem.mAppIcon.setLayoutParams(test);
				convertView.setTag(appItem);
			} else {
				appItem = (AppItem) convertView.getTag();
			}
			appItem.mAppIcon.setImageResource(mMoudleList.get(position).getIconRes());
			appItem.mAppName.setText(mMoudleList.get(position).getName());
			// Only the first module of each region's grid can show a badge, and only when msgNum
			// is loaded with a positive pending count. Rows are recycled, so every branch sets the
			// visibility explicitly.
			if (position == 0) {
				appItem.mAppIconPrompt.setVisibility(View.VISIBLE);
				if (CommonVariable.msgNum != null && CommonVariable.msgNum.getMyNeedDoNum() > 0) {
					appItem.mAppIconPrompt.setText(CommonVariable.msgNum.getMyNeedDoNum() + "");
				} else {
					appItem.mAppIconPrompt.setVisibility(View.GONE);
				}
			} else {
				appItem.mAppIconPrompt.setVisibility(View.GONE);
			}
			Animation.addTouchLight(appItem.mAppIcon);

			// The listener captures position, so a new one is set on each bind to match the module
			// now shown.
			appItem.mAppIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A subset count of "" or "0" opens the statistics activity. Any other value,
					// for example "3", opens the dialog with the subset name as its module name
					// and the module name as its title.
					if (mMoudleList.get(position).getSubsetnum().equals("") || mMoudleList.get(position).getSubsetnum().equals("0")) {
						openNewPage(mMoudleList.get(position));
					} else {
						initBasicdataDialog(mMoudleList.get(position).getSubsetname(), mMoudleList.get(position).getName());
					}
				}

			});
			return convertView;
		}

		/**
		 * Passes the whole module as the "moudle" extra, then applies the slide-in-from-right
		 * transition, which has to follow startActivity to take effect.
		 */
		private void openNewPage(Moudle value) {
			Intent intent = new Intent(getActivity(), BasicDataMoudleStatisticsActivity.class);
			intent.putExtra("moudle", value);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}

		class AppItem {
			ImageView mAppIcon;
			TextView mAppName;
			RelativeLayout mAppIconBackGround;
			TextView mAppIconPrompt;
		}
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.getMsgNum");
		// 注册广播
		if (Build.VERSION.SDK_INT >= 33) {
			// RECEIVER_NOT_EXPORTED, which exists from API 33, limits delivery to broadcasts from
			// this app. Older versions use the overload without flags.
			getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
		}
	}

	@Override
	public void onDestroy() {
		// 当活动类结束时注销广播
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	// 创建广播接收者对象
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebinding every row rebuilds the module adapters, so the badge reads
			// CommonVariable.msgNum again.
			regionAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Width and height both come from the first screen-info value, so the dialog is square. The
	 * 0.99 factor is applied with plain truncation, so 1080 gives 1069.
	 */
	private void initBasicdataDialog(String moudleName, String title) {
		BasicDataDialog basicdataDialog = new BasicDataDialog(getActivity(), moudleName, title);
		basicdataDialog.setWidth((int) (Utils.getScreenInfo()[0] * 0.99));
		basicdataDialog.setHeight((int) (Utils.getScreenInfo()[0] * 0.99));
		basicdataDialog.show();
	}
}
