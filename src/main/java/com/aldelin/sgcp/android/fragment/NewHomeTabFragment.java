/*
 * Builds a bottom navigation bar of TextViews and a ViewPager of fragments from parallel resource
 * arrays. Which arrays it reads depends on CommonUtils.isFunctionalDepartment(). The page
 * fragments are created by reflection from class names, in the same order as the bar items. A bar
 * click and a page swipe both end in textViewChange, which restyles every bar item, so index i
 * must mean the same tab in all five arrays. When the view is created it also starts
 * LoadInitDataTask, which fetches the contacts for the current user's organization behind a
 * progress dialog and caches them in CommonVariable.CONTACTLIST.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.GuidanceByTabActivity;
import com.aldelin.sgcp.android.adapter.MainActivityPagerAdapter;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.User;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;
import com.aldelin.sgcp.util.CommonUtils;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;

import java.util.ArrayList;
import java.util.List;

/***
 * 新的tab首页
 * 
 */
public class NewHomeTabFragment extends Fragment {

	private View mainView = null;
	private FragmentTabHost mTabHost;
	private LinearLayout bottomHostLayout;
	private ViewPager mViewPager;
	/**
	 * Points to the running task and is set back to null when the task finishes or is cancelled.
	 */
	private LoadInitDataTask loadInitDataTash = null;
	/**
	 * Created in LoadInitDataTask's constructor and shared with the fragment lifecycle; dismissing
	 * it cancels the task.
	 */
	private Dialog mDialog;
	/**
	 * These five arrays run in parallel and are indexed by tab position, from 0 to
	 * navigationText.length - 1.
	 */
	private String[] navigationText = null;
	private String[] navigationClassStr = null;
	private TypedArray navigationImg = null;
	private String[] navigationTitle = null;
	private TypedArray navigationImgSelected = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(
				R.layout.activity_guidance_main_layout, container, false);

		// Both branches must fill all five arrays with equal lengths, because initView, initPager,
		// textViewChange and onPageSelected index across them with the same i.
		if (CommonUtils.isFunctionalDepartment()) {
			navigationText = getResources()
					.getStringArray(
							R.array.new_guidance_tab_txt_module_no_collection);
			navigationClassStr = getResources()
					.getStringArray(
							R.array.new_guidance_tab_class_module_no_collection);
			navigationImg = getResources().obtainTypedArray(
					R.array.new_guidance_tab_img_module_no_collection);
			navigationTitle = getResources()
					.getStringArray(
							R.array.new_guidance_tab_title_no_collection);
			navigationImgSelected = getResources().obtainTypedArray(
					R.array.new_guidance_tab_img_module_selected_no_collection);
		} else {
			navigationText = getResources().getStringArray(
					R.array.new_guidance_tab_txt_module);
			navigationClassStr = getResources().getStringArray(
					R.array.new_guidance_tab_class_module);
			navigationImg = getResources().obtainTypedArray(
					R.array.new_guidance_tab_img_module);
			navigationTitle = getResources().getStringArray(
					R.array.new_guidance_tab_title);
			navigationImgSelected = getResources().obtainTypedArray(
					R.array.new_guidance_tab_img_module_selected);
		}

		initView();

		// 从父容器中移除所有子View
		ViewGroup parent = (ViewGroup) mainView.getParent();
		// This only runs if the inflated view already has a parent; removeAllViewsInLayout clears
		// that parent's children without requesting a layout pass.
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}

		return mainView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The TypedArrays are recycled once and then nulled, so a repeated call cannot recycle
		// them twice; onCreateView obtains fresh ones.
		if (navigationImg != null) {
			navigationImg.recycle();
			navigationImg = null;
		}
		if (navigationImgSelected != null) {
			navigationImgSelected.recycle();
			navigationImgSelected = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing the dialog fires its OnDismissListener, which cancels the task if it is still
		// running.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	private void initView() {
		mViewPager = (ViewPager) mainView.findViewById(R.id.viewPagerId);
		bottomHostLayout = (LinearLayout) mainView
				.findViewById(R.id.bottomHostLayoutId);

		// Each item's id is its index, and width 0 with weight 1 splits the bar evenly; -1 is
		// MATCH_PARENT height.
		for (int i = 0; i < this.navigationText.length; i++) {
			TextView textViewNav = new TextView(getActivity());
			textViewNav.setText(this.navigationText[i]);
			textViewNav.setId(i);
			textViewNav.setTextColor(getResources().getColor(
					R.color.BGray_content));
			textViewNav.setCompoundDrawablesWithIntrinsicBounds(null,
					this.navigationImg.getDrawable(i), null, null);
			textViewNav.setGravity(Gravity.CENTER_HORIZONTAL);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					0, -1);
			layoutParams.setMargins(0, 5, 0, 0);
			layoutParams.weight = 1;
			// Item 0 starts out selected, with red text and the fixed tabbar_home_selected
			// drawable rather than navigationImgSelected.
			if (i == 0) {
				textViewNav.setTextColor(Color.RED);
				textViewNav.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources()
								.getDrawable(R.drawable.tabbar_home_selected),
						null, null);
			}
			textViewNav.setOnClickListener(new ViewOnClickListener());
			bottomHostLayout.addView(textViewNav, layoutParams);

		}
		// The pager is built after the bar, so bar child i and page i refer to the same tab.
		initPager();

		// The task's constructor shows the progress dialog right away on the UI thread, before
		// execute starts the background work.
		loadInitDataTash = new LoadInitDataTask(getActivity());
		loadInitDataTash.execute((Void) null);
	}

	/* 网格管理中获取联系人方式信息并缓存 */
	public class LoadInitDataTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Neither field is read in the shown code; result receives the response text when the
		 * request fails.
		 */
		User user;
		String result;

		public LoadInitDataTask(Context context) {
			super();
			mDialog = Utils.showProgressMainDialog(context);
			// cancel(true) asks for the background thread to be interrupted; for a task that has
			// already finished, cancel has no effect.
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					LoadInitDataTask.this.cancel(true);
				}
			});
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The request posts gridType=currentGrid and the current user's organization id, so
			// CommonVariable.currentUser and its organization must be non-null at this point.
			boolean success = true;

			List<BasicNameValuePair> contant_params = new ArrayList<BasicNameValuePair>();
			contant_params.add(new BasicNameValuePair(
					"contacterVo.gridType", "currentGrid"));
			contant_params.add(new BasicNameValuePair(
					"contacterVo.organization.id", CommonVariable.currentUser
							.getOrganization().getId()));
			final HttpSender httpSender = new HttpSender(getActivity(),
					HttpFactory.getInstance().getHttpClient(),
					getString(R.string.action_contact_info), contant_params,
					null, true, true, null, new int[] { 0 });
			String contactInfo = httpSender.access();

			// In this branch isErrorCaught() is true, so success becomes false and the response
			// text is kept in result.
			if (httpSender.isErrorCaught()) {
				result = contactInfo;
				success = httpSender.isErrorCaught() ? false : true;
			} else {
				// The response is parsed as JSON into GridPage<ContactMobileManage>. Its rows
				// replace the global CONTACTLIST, and isErrorCaught() is false here, so success
				// stays true.
				GridPage<ContactMobileManage> contactdList = new Gson()
						.fromJson(
								contactInfo,
								new TypeToken<GridPage<ContactMobileManage>>() {
								}.getType());
				Utils.requestMsgInfo(getActivity());
				CommonVariable.CONTACTLIST = contactdList.getRows();
				success = httpSender.isErrorCaught() ? false : true;
			}
			return success;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Dismissing the dialog also triggers cancel(true) on this task, which does nothing
			// once the task has completed.
			loadInitDataTash = null;
			mDialog.dismiss();
			if (!success) {
				Toast.makeText(getActivity(), "加载数据失败！", Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		protected void onCancelled() {
			loadInitDataTash = null;
			// mDialog can already be null if onDestroy ran first.
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}
	}

	private void textViewChange(final View textView) {
		// The matching child gets the selected color and its navigationImgSelected drawable, and
		// the pager moves to its index. Every other child is reset to the msg_detail_sender color
		// and its normal image.
		for (int i = 0; i < bottomHostLayout.getChildCount(); i++) {
			TextView textViewTemp = (TextView) bottomHostLayout.getChildAt(i);
			if (textView.equals(bottomHostLayout.getChildAt(i))) {
				textViewTemp.setTextColor(getResources().getColor(
						R.color.work_bench_tab_title_selected));
				textViewTemp.setCompoundDrawablesWithIntrinsicBounds(null,
						this.navigationImgSelected.getDrawable(i), null, null);
				mViewPager.setCurrentItem(i);
			} else {
				textViewTemp.setTextColor(getResources().getColor(
						R.color.msg_detail_sender));
				textViewTemp.setCompoundDrawablesWithIntrinsicBounds(null,
						this.navigationImg.getDrawable(i), null, null);
			}
		}
	}

	/* viewPage初始化 */
	private void initPager() {
		// Each class name is instantiated through its no-argument constructor. If any one fails,
		// the error is logged and setAdapter is never reached, so the pager stays without an
		// adapter.
		try {
			List<Fragment> fragmentList = new ArrayList<Fragment>();
			for (int i = 0; i < navigationClassStr.length; i++) {
				Fragment fragment = (Fragment) Class.forName(
						this.navigationClassStr[i]).newInstance();
				fragmentList.add(fragment);
			}
			mViewPager.setAdapter(new MainActivityPagerAdapter(
					getChildFragmentManager(), fragmentList));
			mViewPager.setOnPageChangeListener(new ViewPageChangeListener());
			mViewPager.setOffscreenPageLimit(0);
		} catch (Fragment.InstantiationException e) {
			GlobalApplication.getInstance().writeErrorLogs(
					GlobalApplication.getInstance().fomatCrashInfo(e));
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			GlobalApplication.getInstance().writeErrorLogs(
					GlobalApplication.getInstance().fomatCrashInfo(e));
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			GlobalApplication.getInstance().writeErrorLogs(
					GlobalApplication.getInstance().fomatCrashInfo(e));
			e.printStackTrace();
		} catch (java.lang.InstantiationException e) {
			GlobalApplication.getInstance().writeErrorLogs(
					GlobalApplication.getInstance().fomatCrashInfo(e));
			e.printStackTrace();
		}

	}

	/**
	 * Builds an icon-and-label view for one index, reading the image resource id (0 if absent) and
	 * the text at that index.
	 */
	private View getTabItemView(int index) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.activity_tab_nagation_item_layout, null);
		ImageView mImageView = (ImageView) view
				.findViewById(R.id.nav_imageviewId);
		TextView mTextView = (TextView) view.findViewById(R.id.nav_txt__nameId);
		mImageView.setImageResource(navigationImg.getResourceId(index, 0));
		mTextView.setText(navigationText[index]);
		return view;
	}

	private class ViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			textViewChange(v);
		}
	}

	private class TabChangedListener implements TabHost.OnTabChangeListener {
		@Override
		public void onTabChanged(String tabId) {
			// Moves the pager to the same index as the tab host's current tab.
			int position = mTabHost.getCurrentTab();
			mViewPager.setCurrentItem(position);
		}
	}

	private class ViewPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int index) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		/**
		 * The cast requires the host activity to be a GuidanceByTabActivity; the title and bar
		 * highlight follow the page index.
		 */
		@Override
		public void onPageSelected(int position) {
			((GuidanceByTabActivity) getActivity())
					.setTitle(navigationTitle[position]);
			textViewChange(bottomHostLayout.getChildAt(position));

		}
	}
}
