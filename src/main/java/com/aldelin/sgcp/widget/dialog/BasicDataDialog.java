/*
 * Shows modules read from a raw XML resource as a swipeable set of three-column grids, twelve
 * modules per page, with a row of indicator dots marking the current page. The constructors load
 * the module list first, because loading also fixes the page count, and only then build the pager
 * and dots from it. Tapping a grid cell maps its page and cell back to a list index. It then
 * starts BasicDataMoudleStatisticsActivity with that Moudle as the "moudle" extra.
 */
package com.aldelin.sgcp.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.BasicDataMoudleStatisticsActivity;
import com.aldelin.sgcp.android.adapter.BasicDialogMoudleGridAdapter;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BasicDataDialog extends BaseDialogWindow {
	private ViewPager mMoudleViewPager;
	private LinearLayout mNavigatorOrder;
	private List<Moudle> mMoudles = new ArrayList<Moudle>();
	private int mPage;
	private Context context;
	private String mainMoudleName = "";

	public BasicDataDialog(Context context, int theme, String moudleName,
			String name) {
		super(context, theme);
		// Must be assigned before prepareData, which opens the raw resource through it.
		this.context = context;
		// Content has to be set before initView looks up the pager and indicator views.
		this.setContentView(R.layout.basicdata_dialog_layout);
		mMoudles = prepareData(R.raw.moudles_basic_data, moudleName);
		mainMoudleName = name;
		initView();
	}

	public BasicDataDialog(Context context, String moudleName, String name) {
		super(context);
		this.context = context;
		this.setContentView(R.layout.basicdata_dialog_layout);
		mMoudles = prepareData(R.raw.moudles_basic_data, moudleName);
		mainMoudleName = name;
		initView();
	}

	private void initView() {
		mMoudleViewPager = (ViewPager) findViewById(R.id.basicdata_second_moudles);
		mNavigatorOrder = (LinearLayout) findViewById(R.id.basicdata_second_navigatororder);
		mMoudleViewPager.setAdapter(new MoudlePagerAdapter());
		// Padding is in pixels; the top value pushes the grids down inside the pager.
		mMoudleViewPager.setPadding(5, 110, 5, 0);
		mMoudleViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setOrder(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		mMoudleViewPager.setCurrentItem(0);
		// Draws the dots once for page 0 so the first one is marked before any swipe.
		setOrder(0);
	}

	private class MoudlePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Taken from mPage, which prepareData set during construction.
			return mPage;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			GridView moudlePage = new GridView(context);
			moudlePage.setVerticalScrollBarEnabled(false);
			moudlePage.setSelector(new ColorDrawable(0x0000));
			moudlePage.setAdapter(new BasicDialogMoudleGridAdapter(context,
					mMoudles, position));
			// The cast truncates the square root of 12 to 3 columns, so a full page of 12 cells
			// forms 4 rows.
			moudlePage.setNumColumns((int) Math.sqrt(12));
			moudlePage
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int location, long id) {
							// 每页 3 * 4 个模块
							int item = position * 3 * 4 + location;
							// Converts page and cell back to a list index; for example page 1,
							// cell 4 gives 1*12+4 = 16.
							openNewPage(mMoudles.get(item));
						}
					});

			// The returned grid itself serves as the page key, which isViewFromObject matches by
			// identity.
			container.addView(moudlePage, 0);
			return moudlePage;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	public List<Moudle> prepareData(int resid, String moudleName) {
		List<Moudle> moudleList = new ArrayList<Moudle>();
		try {
			XmlParser xmlParser = new XmlParser(context.getResources()
					.openRawResource(resid));
			Element rootElement = xmlParser.getRootElement();
			NodeList nodelist = rootElement.getElementsByTagName(moudleName);
			analyeNodeList(nodelist, moudleList);
		} catch (Exception e) {
			// On any failure the modules gathered so far are kept, and the page count is still
			// computed below.
			e.printStackTrace();
		}
		// One page more than the number of whole dozens: 5 modules give 1 page, 12 give 2, and an
		// empty list still gives 1.
		mPage = moudleList.size() / 12 + 1;
		return moudleList;
	}

	private void openNewPage(Moudle moudle) {
		Intent intent = new Intent(context,
				BasicDataMoudleStatisticsActivity.class);
		intent.putExtra("moudle", moudle);
		context.startActivity(intent);

	}

	private void analyeNodeList(NodeList nodelist, List<Moudle> moudleList) {

		// Each recursion level has its own catch, so an unknown class stops only the remaining
		// siblings in that node list while the parent levels keep walking.
		try {

			for (int i = 0; i < nodelist.getLength(); i++) {
				Node item = nodelist.item(i);
				// Element nodes with no children are module entries; everything else, including
				// grouping elements and text nodes, is walked recursively, and a text node yields
				// an empty child list.
				if (item.getNodeType() == Node.ELEMENT_NODE
						&& (!item.hasChildNodes())) {
					Element moudleElement = (Element) item;
					String permission = moudleElement
							.getAttribute("permission");
					// An entry passes only when getAttribute returns null or the text access.
					if (permission == null || permission.equals("access")) {
						Moudle module = new Moudle();
						String moudleName = moudleElement.getAttribute("name");
						String classStr = moudleElement.getAttribute("class");
						String iconStr = moudleElement.getAttribute("icon");
						String path = moudleElement.getAttribute("path");
						String request_moudlename = moudleElement.getAttribute("request_moudlename");
						String subsetNumStr = "";
						String subsetNameStr = "";
						if (moudleElement.hasAttribute("subsetnum")) {
							subsetNumStr = moudleElement
									.getAttribute("subsetnum");
						}
						if (moudleElement.hasAttribute("subsetname")) {
							subsetNameStr = moudleElement
									.getAttribute("subsetname");
						}
						Class<?> class1 = null;
						// A class attribute holding the text null, or one failing
						// Utils.validateString, leaves the module without a class.
						if (!classStr.equals("null")) {
							if (Utils.validateString(classStr)) {
								class1 = Class.forName(classStr);
							}
						}
						module.setIconRes(Utils.getDrawableId(iconStr));
						module.setName(moudleName);
						module.setPath(path);
						module.setSubsetname(subsetNameStr);
						module.setSubsetnum(subsetNumStr);
						module.setmRequestMoudleName(request_moudlename);
						if (class1 != null)
							module.setClass(class1);
						moudleList.add(module);
					}
				} else {
					NodeList item2 = item.getChildNodes();
					analyeNodeList(item2, moudleList);
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void setOrder(int position) {
		// Rebuilds every dot on each page change: one ImageView per page, with only the one at
		// position showing navigator_press.
		mNavigatorOrder.removeAllViews();
		for (int i = 0; i < mPage; i++) {
			ImageView navigatororderImageView = new ImageView(context);

			navigatororderImageView.setPadding(6, 0, 6, 0);
			navigatororderImageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			navigatororderImageView
					.setImageResource(R.drawable.navigator_default);
			if (i == position) {

				navigatororderImageView
						.setImageResource(R.drawable.navigator_press);
			}
			mNavigatorOrder.addView(navigatororderImageView);
		}
	}
}
