/*
 * Hosts module fragments in a content frame, with a left drawer for walking an organization tree
 * held in CommonVariable.CURRENTORGLIST. The drawer lists the current org's children, sorted by
 * initial, and a letter bar jumps to an initial. Tapping a child makes it current and triggers a
 * pull-to-refresh. That refresh loads the children on a background thread, asking the server first
 * when the database lacks them, then posts mRunnable to update the header, the list and a
 * breadcrumb row. Breadcrumbs live in the static UnSerialVariable.ORGLINEARLAYOUT, detached in
 * onPause and re-attached on resume. mNoAddOrgView decides whether a refresh appends a breadcrumb.
 */
package com.aldelin.sgcp.android.framework;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.http.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.UnSerialVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.database.DatabaseOperate;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.widget.AdanceDrawerLayout;
import com.aldelin.sgcp.widget.LetterBar;
import com.aldelin.sgcp.widget.left_view.IndexListAdapter;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshBase;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class GridActivity extends BaseActivity implements LetterBar.OnLetterTouchListener {

	/**
	 * On close it restores the module title; on open and close it rebuilds the menu and hides the
	 * letter bubble.
	 */
	private ActionBarDrawerToggle mLeftViewToggle;
	public AdanceDrawerLayout mContentLayout;
	private LetterBar mLettersBar;
	private TextView mLetterView;
	private TextView mCurrentOrgView;
	public List<Organization> mSelectOrgList;
	private Runnable mRunnable;
	/**
	 * Static, so it points at the list of the most recently laid-out activity; background threads
	 * and click handlers act on that one.
	 */
	protected static PullToRefreshListView mPullToRefreshListView;
	/**
	 * When true, the next mRunnable run adds no breadcrumb; breadcrumb clicks and refresh set it,
	 * selecting a child clears it.
	 */
	private static boolean mNoAddOrgView = false;
	/**
	 * Static flag that tells the onResume right after onCreate from later resumes; onPause clears
	 * it so the next onResume rebuilds the drawer.
	 */
	private static boolean mOnCreate = true;
	protected LinearLayout mLeftSelectedOrgView;
	protected RelativeLayout mLeftViewLayout;

	private IndexListAdapter mIndexListAdapter;

	protected Handler mHandler = new Handler();
	/**
	 * Module index saved under "isFromLoginKey" so a recreated activity can reselect its fragment.
	 */
	protected int mMoudleLocation;
	public String mTitle;
	/**
	 * selectMoudle does nothing for an index past the end of this list, so an empty list leaves
	 * the content frame empty.
	 */
	private List<Moudle> mMoudles = new ArrayList<Moudle>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Marks the first pass so the following onResume skips setContentViewLayout, which already
		// runs at the end of this method.
		mOnCreate = true;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		setContentView(R.layout.activity_base);

		mLeftViewToggle = new ActionBarDrawerToggle(this, mContentLayout, R.drawable.login_logo, R.string.pass,
				R.string.cancel) {

			public void onDrawerClosed(View view) {
				if (getSupportActionBar() != null) {
					getSupportActionBar().setTitle(mTitle);
				}
				supportInvalidateOptionsMenu();
				mLetterView.setVisibility(View.GONE);
			}

			public void onDrawerOpened(View drawerView) {
				supportInvalidateOptionsMenu();
				mLetterView.setVisibility(View.GONE);
			}

		};

		// A fresh start shows module 0; after recreation the saved index chooses the module, and
		// without that key no fragment is replaced here.
		if (savedInstanceState == null) {
			selectMoudle(0);
		} else if (savedInstanceState.containsKey("isFromLoginKey")) {
			selectMoudle(savedInstanceState.getInt("isFromLoginKey"));
		}

		// Posted to mHandler after a refresh thread has replaced CURRENTORGLIST; it updates the
		// header and the list, and appends the new current org as a breadcrumb unless
		// mNoAddOrgView is set.
		mRunnable = new Runnable() {
			@Override
			public void run() {
				mCurrentOrgView.setText(Html.fromHtml(String.format(getText(R.string.select_current_org).toString(),
						CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgName())));
				mIndexListAdapter.prepareDate(CommonVariable.CURRENTORGLIST.getChildOrgList());
				mPullToRefreshListView.getRefreshableView().setAdapter(mIndexListAdapter);
				if (mNoAddOrgView == false) {
					addLeftSelectView(CommonVariable.CURRENTORGLIST.getCurrentOrg());
				}
				mPullToRefreshListView.onRefreshComplete();
				mPullToRefreshListView.getRefreshableView().setEnabled(true);
			}
		};

		// Orgs preset through setmSelectOrgList become breadcrumb rows in ORGLINEARLAYOUT, which
		// setContentViewLayout then attaches to the drawer.
		if (mSelectOrgList != null && mSelectOrgList.size() > 0) {
			for (int i = 0; i < mSelectOrgList.size(); i++) {
				Organization org = mSelectOrgList.get(i);
				addLeftSelectView(org);
			}
		}
		setContentViewLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a pause the breadcrumb container was detached from the drawer, so the whole drawer
		// is wired again and the container re-added.
		if (mOnCreate == false) {
			setContentViewLayout();
		}
	}
	public void setDrawerListener(ActionBarDrawerToggle actionBarDrawerToggle){
		mContentLayout.setDrawerListener(actionBarDrawerToggle);
	}

	/**
	 * The row is tagged with its org and its text with the row, so a click reaches both. The click
	 * sets as current org whatever database.getParentOrgId returns for that org, removes the row
	 * and every row after it, and refreshes.
	 */
	private void addLeftSelectView(final Organization org) {
		View orgView = LayoutInflater.from(this).inflate(R.layout.activity_base_left_org, null);
		orgView.setTag(org);
		UnSerialVariable.ORGLINEARLAYOUT.addView(orgView);
		orgView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.in_from_left));
		TextView text = (TextView) orgView.findViewById(R.id.select_current_org_line);
		text.setTag(orgView);
		text.setText(org.getOrgName());
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before the refresh so mRunnable does not re-add a row for the org just
				// navigated to.
				mNoAddOrgView = true;
				View view = (View) v.getTag();
				Organization org = (Organization) view.getTag();
				DatabaseOperate database = new DatabaseOperate(GridActivity.this);
				CommonVariable.CURRENTORGLIST.setCurrentOrg(database.getParentOrgId(org));
				database.Close();
				removeViews(view);
				mPullToRefreshListView.scrollHeaderAndRefresh();
			}

			// Removes the clicked view and every view after it
			private void removeViews(View view) {

				// For rows A, B, C, clicking B gives index 1, so C and then B are removed and A
				// remains; if no row matches, index stays 0 and all rows go.
				int index = 0;
				for (int i = 0; i < UnSerialVariable.ORGLINEARLAYOUT.getChildCount(); i++) {
					if (UnSerialVariable.ORGLINEARLAYOUT.getChildAt(i) == view) {
						index = i;
					}
				}
				// Walks backwards so that each removeViewAt does not shift the indices still to be
				// visited.
				for (int i = (UnSerialVariable.ORGLINEARLAYOUT.getChildCount() - 1); i > -1; i--) {
					if (i >= index) {
						UnSerialVariable.ORGLINEARLAYOUT.removeViewAt(i);
					}
				}
			}
		});
	}

	public List<Organization> getmSelectOrgList() {
		return mSelectOrgList;
	}

	public void setmSelectOrgList(List<Organization> mSelectOrgList) {
		this.mSelectOrgList = mSelectOrgList;
	}

	private void setContentViewLayout() {
		mLeftSelectedOrgView = (LinearLayout) findViewById(R.id.left_left_selected_layout);
		// Created once with the first activity's context and reused by every later GridActivity,
		// which keeps the breadcrumb trail across screens.
		if (UnSerialVariable.ORGLINEARLAYOUT == null) {
			UnSerialVariable.ORGLINEARLAYOUT = new LinearLayout(this);
			UnSerialVariable.ORGLINEARLAYOUT.setOrientation(LinearLayout.VERTICAL);
			UnSerialVariable.ORGLINEARLAYOUT.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// A view can have only one parent; onPause removes it from the drawer so that this call
		// can attach it again.
		mLeftSelectedOrgView.addView(UnSerialVariable.ORGLINEARLAYOUT);
		mContentLayout = (AdanceDrawerLayout) findViewById(R.id.base_layout);
		mContentLayout.setDrawerShadow(R.drawable.left_layout_shadow, Gravity.START);
		mContentLayout.setDrawerListener(mLeftViewToggle);
		mLeftViewLayout = (RelativeLayout) findViewById(R.id.left_org_layout);
		DrawerLayout.LayoutParams layout = (DrawerLayout.LayoutParams) mLeftViewLayout.getLayoutParams();
		// The drawer takes two-thirds of the recorded width in integer steps, e.g. 1080 / 3 * 2 =
		// 720; if that gives 0 (width under 3), the layout's own width stays.
		layout.width = (Utils.getScreenInfo()[0] / 3 * 2) == 0 ? layout.width : (Utils.getScreenInfo()[0] / 3 * 2);
		mLeftViewLayout.setLayoutParams(layout);
		mLettersBar = (LetterBar) findViewById(R.id.left_letter_list);
		mLettersBar.setShowString(getResources().getStringArray(R.array.letters));
		mLettersBar.setOnLetterTouchListener(this);
		mLetterView = (TextView) findViewById(R.id.left_letter_text);
		mCurrentOrgView = (TextView) findViewById(R.id.left_select_current_org);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.left_list);
		// When the child list is null, this adapter stays; otherwise it is replaced below by one
		// over the sorted list.
		mIndexListAdapter = new IndexListAdapter(CommonVariable.CURRENTORGLIST.getChildOrgList(), this);
		List<Organization> list = new ArrayList<Organization>();
		if (CommonVariable.CURRENTORGLIST.getChildOrgList() != null) {
			list = CommonVariable.CURRENTORGLIST.getChildOrgList();
			// Sorts in place, so CURRENTORGLIST's own child list becomes ordered by initial.
			orderByInitial(list);
			mIndexListAdapter = new IndexListAdapter(list, this);
		}
		mCurrentOrgView.setText(Html.fromHtml(String.format(getText(R.string.select_current_org).toString(),
				CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgName())));
		mIndexListAdapter.setOnItemOrgClickListener(new IndexListAdapter.onItemOrgClickListener() {
			@Override
			public void onItemOrgClick(int position) {
				onItemClick(position);
			}
		});
		mPullToRefreshListView.getRefreshableView().setAdapter(mIndexListAdapter);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(boolean bool) {
				// A true flag from the pull-to-refresh widget makes this refresh add no
				// breadcrumb.
				if (bool) {
					mNoAddOrgView = true;
				}
				// Database and network work run off the main thread; every UI change goes back
				// through mHandler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						OrganizationList organzationList = null;
						DatabaseOperate database = new DatabaseOperate(GridActivity.this);

						// The server is asked only when the current org has a level whose internal
						// id is not 0 and judgerRepeat returns null or empty for it; otherwise
						// only the local database is read.
						if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel() != null) {
							if (!(CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel().getInternalId() == 0)) {
								if (database.judgerRepeat(null, CommonVariable.CURRENTORGLIST.getCurrentOrg()) == null
										|| database.judgerRepeat(null, CommonVariable.CURRENTORGLIST.getCurrentOrg())
												.equals("")) {
									List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
									param.add(new BasicNameValuePair("orgId", CommonVariable.CURRENTORGLIST
											.getCurrentOrg().getId()));
									HttpSender sender = new HttpSender(GridActivity.this, HttpFactory.getInstance().getHttpClient(),
											getString(R.string.action_org_info), param, null, false, false, null, new int[] { 0 });
									String result = sender.access();
									// On a request error the thread returns without posting
									// mRunnable. Only the refresh is completed and the list enabled.
									if (sender.isErrorCaught()) {
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												mPullToRefreshListView.onRefreshComplete();
												mPullToRefreshListView.getRefreshableView().setEnabled(true);
											}
										});
										database.Close();
										return;
									} else {
										// The JSON reply becomes an OrganizationList whose
										// children are stored in the database, where the read
										// below picks them up.
										organzationList = (OrganizationList) new Gson().fromJson(result,
												new TypeToken<OrganizationList>() {
												}.getType());
										new DatabaseOperate(GridActivity.this).addCommodityData(
												organzationList.getChildOrgList(), organzationList.getCurrentOrg());
									}
								}
							}
						}
						if (organzationList == null) {
							new DatabaseOperate(GridActivity.this).getOrgsByParentId(CommonVariable.CURRENTORGLIST
									.getCurrentOrg().getId());
						}
						// Replaces the shared list with the current org's children from the
						// database; mRunnable reads it on the main thread.
						CommonVariable.CURRENTORGLIST = new DatabaseOperate(GridActivity.this)
								.getOrgsByParentId(CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
						mHandler.post(mRunnable);
						database.Close();
					}
				}).start();
			}
		});

	}

	protected void setMoudles(List<Moudle> mList) {
		this.mMoudles = mList;
	}

	protected List<Moudle> getMoudles() {
		return this.mMoudles;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Utils.hideUP(this);
	}

	protected void addContentView(@LayoutRes int resource) {
		// Inflates into the same content_frame whose contents selectMoudle replaces with module
		// fragments.
		FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater.from(this).inflate(resource, contentFrame);
	}

	protected void selectMoudle(int position) {
		// Positions past the end of the module list are ignored. Otherwise the fragment gets a
		// Bundle filled by putBundleData, and its name becomes the title that the drawer toggle
		// restores on close.
		if (mMoudles.size() > position) {
			Moudle module = mMoudles.get(position);
			Bundle bundle = new Bundle();
			putBundleData(position, bundle);
			module.getMoudle().setArguments(bundle);
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.content_frame, module.getMoudle()).commit();
			this.mTitle = module.getName();
			setTitle(this.mTitle);
		}
	}

	/**
	 * Hook for subclasses to add fragment arguments for a module; empty here.
	 */
	protected void putBundleData(int position, Bundle bundle) {

	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Read back in onCreate to reselect the module after recreation.
		outState.putInt("isFromLoginKey", this.mMoudleLocation);
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		// The drawer toggle calls supportInvalidateOptionsMenu on open and close, so this runs
		// again and the subclass hook learns the drawer state.
		boolean drawerOpen = mContentLayout.isDrawerOpen(mLeftViewLayout);
		setOptionsMenuState(drawerOpen, menu);
		return super.onPrepareOptionsMenu(menu);
	}
	protected void setOptionsMenuState(boolean drawerOpen, Menu menu) {
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home button opens or closes the drawer instead of navigating up.
		if (item.getItemId() == android.R.id.home) {
			switchLeftView();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void switchLeftView() {
		if (mContentLayout.isDrawerOpen(Gravity.START)) {
			mContentLayout.closeDrawer(Gravity.START);

		} else {
			mContentLayout.openDrawer(Gravity.START);
		}
	}

	@Override
	public void onLetterTouch(String letter, int currentPosition) {
		mLetterView.setText(letter);
		mLetterView.bringToFront();
		mLetterView.setVisibility(View.VISIBLE);
		// The adapter returns -1 when no org has this initial; the list then keeps its position.
		int position = mIndexListAdapter.getPositionForInitial(letter);
		if (position > -1) {
			mPullToRefreshListView.getRefreshableView().setSelection(position);
		}
	}

	@Override
	public void onActionUp() {
		mLetterView.setVisibility(View.GONE);
	}

	/**
	 * Clears mNoAddOrgView so the chosen org becomes a breadcrumb, and disables the list until
	 * mRunnable or the error path enables it again. With no children the current org is kept and
	 * only refreshed.
	 */
	private synchronized void onItemClick(int position) {
		mNoAddOrgView = false;
		mPullToRefreshListView.getRefreshableView().setEnabled(false);
		if (CommonVariable.CURRENTORGLIST.getChildOrgList().size() > 0) {
			CommonVariable.CURRENTORGLIST.setCurrentOrg(mIndexListAdapter.getSelectedOrg(position));
		}
		mPullToRefreshListView.scrollHeaderAndRefresh();
	}

	public void refresh() {
		// Reloads the current org without adding a breadcrumb and clears the whole trail.
		mNoAddOrgView = true;
		mPullToRefreshListView.scrollHeaderAndRefresh();
		UnSerialVariable.ORGLINEARLAYOUT.removeAllViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing mOnCreate makes the next onResume rebuild the drawer; detaching the breadcrumb
		// container here frees it for the next addView, and clearing mSelectOrgList stops preset
		// orgs being added twice.
		mOnCreate = false;
		mLeftSelectedOrgView.removeAllViews();
		if (mSelectOrgList != null)
			mSelectOrgList.clear();
	}

	public DrawerLayout getContentLayout() {
		return mContentLayout;
	}

	@Override
	public void finish() {
		super.finish();
	}
	
	public void orderByInitial(List<Organization> list) {
		// Orders by initial using English Collator rules rather than raw char codes; a new
		// Collator is fetched for each comparison.
		Collections.sort(list, new Comparator<Organization>(){  
        	public int compare(Organization lhs, Organization rhs) {  
        		String initial1 = lhs.getInitial();  
        		String initial2 = rhs.getInitial();  
        		return Collator.getInstance(Locale.ENGLISH).compare(initial1, initial2);  
        	}   
        });   
	}

}
