/*
 * Builds the home screen from the "Module" elements in R.raw.moudles and shows them as a ViewPager
 * of 3-column grids, 12 modules per page, with a row of indicator dots. onCreate parses the XML
 * through prepareData. That call fills mMoudles and also sets mPage, which the pager's getCount
 * and setOrder both read. Tapping a module with no subset opens BasicDataMoudleStatisticsActivity
 * for it; otherwise a BasicDataDialog lists the subset named by the module.
 */
package com.aldelin.sgcp.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.BasicDataMoudleStatisticsActivity;
import com.aldelin.sgcp.android.adapter.MoudleGridAdapter;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.XmlParser;
import com.aldelin.sgcp.widget.OpenFolder;
import com.aldelin.sgcp.widget.dialog.BasicDataDialog;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HomeFragment extends Fragment {

	/**
	 * Attribute names read from each module element; ACCESS is the permission value that lets a
	 * module through.
	 */
	private static final String NAME = "name";
	private static final String CLASS = "class";
	private static final String ICON = "icon";
	private static final String PATH = "path";
	private static final String SUBSETNUM = "subsetnum";
	private static final String SUBSETNAME = "subsetname";
	private static final String REQUEST_MOUDLENAME = "request_moudlename";
	private static final String MOUDLE = "moudle";
	private static final String PERMISSION = "permission";
	private static final String ACCESS = "access";

	private List<Moudle> mMoudles = new ArrayList<Moudle>();
	private Context mContext;
	/**
	 * Written only by prepareData; it is the number of pages and the number of dots.
	 */
	private int mPage;
	private LinearLayout mNavigatorOrder;
	private ViewPager mMoudleViewPager;
	private View mainView;
	private OpenFolder openFolder = null;
	private View folderview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Runs before onCreateView, so mPage is ready when the pager and dots are built.
		mMoudles = prepareData(R.raw.moudles, "Module");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_home, null);
		mMoudleViewPager = (ViewPager) mainView.findViewById(R.id.home_moudles);
		mMoudleViewPager.setAdapter(new MoudlePagerAdapter());
		mNavigatorOrder = (LinearLayout) mainView
				.findViewById(R.id.navigatororder);
		mMoudleViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						setOrder(position);
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
		// Setting page 0 on a pager already at page 0 does not report a page change, so the first
		// dots are drawn directly.
		mMoudleViewPager.setCurrentItem(0);
		setOrder(0);
		return mainView;
	}

	/**
	 * Rebuilds every dot on each call. For example, with mPage 3 and position 1 the dots are
	 * default, pressed, default.
	 */
	public void setOrder(int position) {
		mNavigatorOrder.removeAllViews();
		for (int i = 0; i < mPage; i++) {
			ImageView navigatororderImageView = new ImageView(mContext);
			navigatororderImageView.setPadding(6, 0, 6, 0);
			navigatororderImageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			navigatororderImageView.setImageResource(R.drawable.navigator_default);
			if (i == position) {
				navigatororderImageView.setImageResource(R.drawable.navigator_press);
			}
			mNavigatorOrder.addView(navigatororderImageView);
		}
	}

	private class MoudlePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPage;
		}

		@Override
		public Object instantiateItem(final ViewGroup container,
				final int position) {
			GridView moudlePage = new GridView(mContext);
			moudlePage.setVerticalScrollBarEnabled(false);
			moudlePage.setSelector(new ColorDrawable(Color.TRANSPARENT));
			moudlePage.setAdapter(new MoudleGridAdapter(mContext, mMoudles,
					position));
			// sqrt(12) is about 3.46, and the cast gives 3 columns, so a page of 12 has 4 rows.
			moudlePage.setNumColumns((int) Math.sqrt(12.0));
			moudlePage.setPadding(40, 50, 40, 0);
			moudlePage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int location, long id) {
					// Maps a cell back to mMoudles. For example, page 1, cell 2 gives 1 * 12 + 2 =
					// 14.
					int item = position * 3 * 4 + location;
					// A missing subsetnum was stored as "", so both "" and "0" open the module
					// directly.
					if (mMoudles.get(item).getSubsetnum().equals("")
							|| mMoudles.get(item).getSubsetnum().equals("0")) {
						openNewPage(mMoudles.get(item));
					} else
						initBasicdataDialog(mMoudles.get(item).getSubsetname(),
								mMoudles.get(item).getName());
				}

			});
			// The same view object is returned as the page key, which isViewFromObject compares by
			// identity and destroyItem removes.
			container.addView(moudlePage, 0);
			return moudlePage;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so the pages are rebuilt from mMoudles.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	@SuppressWarnings("unused")
	private void initBasicdataFolder(String moudleName) {
		if (openFolder == null)
			openFolder = OpenFolder.getInstance(getActivity());
		folderview = LayoutInflater.from(mContext).inflate(
				R.layout.basic_data_second_gridview, null);
		GridView basicdata_second_gridView = (GridView) folderview
				.findViewById(R.id.basicdata_second_gridView);
		final List<Moudle> moudleList = prepareData(R.raw.moudles_basic_data,
				moudleName);
		MoudleGridAdapter gridViewAdapter = new MoudleGridAdapter(mContext,
				moudleList, 0);
		basicdata_second_gridView.setAdapter(gridViewAdapter);
		basicdata_second_gridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						openNewPage(moudleList.get(position));
					}
				});
	}

	private void initBasicdataDialog(String moudleName, String name) {
		BasicDataDialog basicdataDialog = new BasicDataDialog(getActivity(),
				moudleName, name);
		// Width and height both come from the same screen value, so the dialog is square. For
		// example, 1080 gives 1069.
		basicdataDialog.setWidth((int) (Utils.getScreenInfo()[0] * 0.99));
		basicdataDialog.setHeight((int) (Utils.getScreenInfo()[0] * 0.99));
		basicdataDialog.show();

	}

	/**
	 * If parsing throws, the modules read so far are kept, or none if the resource fails to open.
	 * mPage is still computed from what was read.
	 */
	public List<Moudle> prepareData(int id, String moudleName) {
		List<Moudle> Moudles = new ArrayList<Moudle>();
		try {
			XmlParser xmlParser = new XmlParser(getResources()
					.openRawResource(id));
			NodeList nodes = xmlParser.getRootElement()
					.getElementsByTagName(moudleName);
			analyeNodeList(nodes, Moudles);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// There is always at least one page. Examples: 0, 11 or 12 modules give 1 page, 13 give 2,
		// 25 give 3.
		mPage = Math.max(1, (Moudles.size() + 3 * 4 - 1) / (3 * 4));
		return Moudles;
	}

	/**
	 * 打开新界面
	 * 
	 * @param moudle
	 *            模块
	 */
	private void openNewPage(Moudle moudle) {
		// The module itself is passed as the "moudle" extra, with a slide-in transition.
		Intent intent = new Intent(getActivity(),
				BasicDataMoudleStatisticsActivity.class);
		intent.putExtra("moudle", moudle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	/**
	 * Walks the node list recursively. An element with no child nodes becomes a module, and any
	 * other node is searched through its children.
	 */
	private void analyeNodeList(NodeList nodeList, List<Moudle> Moudles) {

		try {
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE
						&& !node.hasChildNodes()) {
					Element element = (Element) node;
					String permission = element.getAttribute(PERMISSION);
					// 权限控制
					if (permission == null || permission.equals(ACCESS)) {
						Moudle module = new Moudle();
						String name = element.getAttribute(NAME);
						String clsRef = element.getAttribute(CLASS);
						String iconRef = element.getAttribute(ICON);
						String path = element.getAttribute(PATH);
						String mRequestMoudleName = element
								.getAttribute(REQUEST_MOUDLENAME);
						// Absent subset attributes become "", which the grid click treats as "open
						// directly".
						String subsetNum = "", subsetName = "";
						if (element.hasAttribute(SUBSETNUM))
							subsetNum = element.getAttribute(SUBSETNUM);
						if (element.hasAttribute(SUBSETNAME))
							subsetName = element.getAttribute(SUBSETNAME);
						Class<?> cls = null;
						// The literal "null", or a string Utils.validateString rejects, leaves no
						// class. A class name that cannot be loaded throws ClassNotFoundException,
						// caught at the end of this call, so the rest of this list is skipped
						// while the caller's loop goes on.
						if (!clsRef.equals("null")) {
							if (Utils.validateString(clsRef)) {
								cls = Class.forName(clsRef);
							}
						}
						module.setIconRes(Utils.getDrawableId(iconRef));
						module.setName(name);
						module.setPath(path);
						module.setSubsetname(subsetName);
						module.setSubsetnum(subsetNum);
						module.setmRequestMoudleName(mRequestMoudleName);
						// The class is set only when it was resolved, so a module without one
						// keeps the Moudle default.
						if (cls != null)
							module.setClass(cls);
						Moudles.add(module);
					}
				} else {
					NodeList nodes = node.getChildNodes();
					analyeNodeList(nodes, Moudles);
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
}
