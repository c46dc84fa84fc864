/*
 * Lets the user pick an organization down a six-level chain of checked text views, where each
 * level can open only after the level above it holds a chosen id. A click on a level looks up the
 * children of the parent's id, first in the local database and then from the server, on a worker
 * thread. The result goes back through a Handler, which shows the child names in a popup list
 * under the clicked view. Picking an entry stores its id in orgMap under that view's id, clears
 * every lower level and reports the choice to the host activity. initView hides the levels above
 * the user's current organization and seeds orgMap with that organization's id.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import org.apache.http.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.database.DatabaseOperate;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceObjectSelectOrgFragment extends Fragment implements
		OnClickListener {
	private RelativeLayout layoutProvince;
	private RelativeLayout layoutTown;
	private RelativeLayout layoutRegion;
	private RelativeLayout layoutStreet;
	private RelativeLayout layoutCommunity;
	private RelativeLayout layoutGridding;

	private CheckedTextView mProvince;
	private CheckedTextView mTown;
	private CheckedTextView mRegion;
	private CheckedTextView mStreet;
	private CheckedTextView mCommunity;
	private CheckedTextView mGridding;

	/**
	 * View whose arrow is drawn as checked; resetCTV unchecks the previous one when another view
	 * takes focus.
	 */
	private CheckedTextView curFocusCTV;
	/**
	 * View the current popup was built for; showDropdown rebuilds the list and popup only when the
	 * target view differs.
	 */
	private CheckedTextView lastCTV;
	/**
	 * Built in onCreate with the no-argument constructor, so it is bound to that thread's looper
	 * and runs handleMessage there, not on the worker thread.
	 */
	private Handler handle = null;
	private OnOrgChangedListener mOrgChangedlistener;
	/**
	 * Progress dialog opened by requestOrgInfo and closed by the handler once a result, even a
	 * null one, arrives.
	 */
	private Dialog dialog;
	private View mCreateView;
	/**
	 * Keys are level view ids, plus notionwideOrgid for the top entry, and values are org ids as
	 * strings; a level may open its dropdown only while the key of the level above is present.
	 */
	private HashMap<Integer, String> orgMap;
	private PopupWindow pw;
	private View popuContentView;
	private ListView listView;
	/**
	 * Map key under which initView stores the root id when the current level's internal id is 60;
	 * only the province click reads it.
	 */
	private int notionwideOrgid = 60;

	/**
	 * Receives a fixed level label and the chosen org id each time a dropdown selection changes a
	 * level's value.
	 */
	public interface OnOrgChangedListener {
		public void onOrgChanged(String name, String id);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set only when the activity implements the interface; otherwise selections are still
		// stored in orgMap but never reported.
		if (activity instanceof OnOrgChangedListener) {
			mOrgChangedlistener = (OnOrgChangedListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		handle = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// obj may be null after an HTTP error, and arg1 carries the view id of the level
				// that asked for the data.
				OrganizationList org = (OrganizationList) msg.obj;
				// Dismissed before the null check so that a failed request still closes the
				// progress dialog.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (org != null && org.getChildOrgList() != null) {
					CheckedTextView ctv = (CheckedTextView) mCreateView
							.findViewById(msg.arg1);
					String[] orgName = new String[org.getChildOrgList().size()];
					final String[] orgId = new String[org.getChildOrgList()
							.size()];
					int i = 0;
					for (Organization orgs : org.getChildOrgList()) {
						orgName[i] = orgs.getOrgName();
						// Ids are turned into strings so they match the String values kept in
						// orgMap and passed to the listener.
						orgId[i] = orgs.getId() + "";
						i++;
					}
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					// An empty child list shows a tip and returns without opening a popup.
					if (orgName.length == 0) {
						Utils.showTip("没有数据!", false);
						return;
					}
					showDropdown(ctv, orgName, orgId);
				}
			}
		};
		orgMap = new HashMap<Integer, String>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because the handler looks up the target view in it by id.
		mCreateView = inflater.inflate(R.layout.fragment_select_org_layout,
				container, false);
		initView();
		setHasOptionsMenu(true);
		return mCreateView;
	}

	private void initView() {
		layoutProvince = (RelativeLayout) mCreateView
				.findViewById(R.id.layout_province);
		layoutTown = (RelativeLayout) mCreateView.findViewById(R.id.layout_town);
		layoutRegion = (RelativeLayout) mCreateView
				.findViewById(R.id.layout_region);
		layoutStreet = (RelativeLayout) mCreateView
				.findViewById(R.id.layout_street);
		layoutCommunity = (RelativeLayout) mCreateView
				.findViewById(R.id.layout_community);
		layoutGridding = (RelativeLayout) mCreateView
				.findViewById(R.id.layout_gridding);

		mProvince = (CheckedTextView) mCreateView.findViewById(R.id.ctv_province);
		mTown = (CheckedTextView) mCreateView.findViewById(R.id.ctv_town);
		mRegion = (CheckedTextView) mCreateView.findViewById(R.id.ctv_region);
		mStreet = (CheckedTextView) mCreateView.findViewById(R.id.ctv_street);
		mCommunity = (CheckedTextView) mCreateView
				.findViewById(R.id.ctv_community);
		mGridding = (CheckedTextView) mCreateView.findViewById(R.id.ctv_gridding);

		mProvince.setOnClickListener(this);
		mTown.setOnClickListener(this);
		mRegion.setOnClickListener(this);
		mStreet.setOnClickListener(this);
		mCommunity.setOnClickListener(this);
		mGridding.setOnClickListener(this);

		// The current organization's level decides which layouts are hidden and which view is
		// pre-filled, disabled and seeded in orgMap. For example, with internal id 20, province,
		// town and region are hidden, street shows the org name, and orgMap maps the street view
		// id to the org id, so a community click asks for that org's children. With 0, only
		// gridding is shown and nothing is stored, so no dropdown can open. With 60, every level
		// stays visible and the id is stored under notionwideOrgid. Any other value stores
		// nothing.
		if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel()
				.getInternalId() == 0) {
			layoutProvince.setVisibility(View.GONE);
			layoutTown.setVisibility(View.GONE);
			layoutRegion.setVisibility(View.GONE);
			layoutStreet.setVisibility(View.GONE);
			layoutCommunity.setVisibility(View.GONE);
			mGridding.setText(CommonVariable.CURRENTORGLIST.getCurrentOrg()
					.getOrgName());
			mGridding.setEnabled(false);
		} else if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel()
				.getInternalId() == 10) {
			layoutProvince.setVisibility(View.GONE);
			layoutTown.setVisibility(View.GONE);
			layoutRegion.setVisibility(View.GONE);
			layoutStreet.setVisibility(View.GONE);
			mCommunity.setText(CommonVariable.CURRENTORGLIST.getCurrentOrg()
					.getOrgName());
			mCommunity.setEnabled(false);
			orgMap.put(mCommunity.getId(), CommonVariable.CURRENTORGLIST
					.getCurrentOrg().getId() + "");
		} else if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel()
				.getInternalId() == 20) {
			layoutProvince.setVisibility(View.GONE);
			layoutTown.setVisibility(View.GONE);
			layoutRegion.setVisibility(View.GONE);
			mStreet.setText(CommonVariable.CURRENTORGLIST.getCurrentOrg()
					.getOrgName());
			mStreet.setEnabled(false);
			orgMap.put(mStreet.getId(), CommonVariable.CURRENTORGLIST
					.getCurrentOrg().getId() + "");
		} else if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel()
				.getInternalId() == 30) {
			layoutProvince.setVisibility(View.GONE);
			layoutTown.setVisibility(View.GONE);
			mRegion.setText(CommonVariable.CURRENTORGLIST.getCurrentOrg()
					.getOrgName());
			mRegion.setEnabled(false);
			orgMap.put(mRegion.getId(), CommonVariable.CURRENTORGLIST
					.getCurrentOrg().getId() + "");
		} else if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel()
				.getInternalId() == 40) {
			layoutProvince.setVisibility(View.GONE);
			mTown.setText(CommonVariable.CURRENTORGLIST.getCurrentOrg()
					.getOrgName());
			mTown.setEnabled(false);
			orgMap.put(mTown.getId(), CommonVariable.CURRENTORGLIST
					.getCurrentOrg().getId() + "");
		} else if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel()
				.getInternalId() == 50) {
			mProvince.setText(CommonVariable.CURRENTORGLIST.getCurrentOrg()
					.getOrgName());
			mProvince.setEnabled(false);
			orgMap.put(mProvince.getId(), CommonVariable.CURRENTORGLIST
					.getCurrentOrg().getId() + "");
		} else if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel()
				.getInternalId() == 60) {
			orgMap.put(notionwideOrgid, CommonVariable.CURRENTORGLIST
					.getCurrentOrg().getId() + "");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Each case opens only when its parent level has an entry in orgMap, then draws the checked
	 * arrow and requests the children of the parent's id.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ctv_province:
			if (orgMap.containsKey(notionwideOrgid)) {
				mProvince.setChecked(true);
				mProvince.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(
								R.drawable.arrow_down_checked), null);
				requestOrgInfo(R.id.ctv_province, orgMap.get(notionwideOrgid));
			}
			// Unlike the other cases, this runs even when no root id is stored, so any previously
			// checked view is still unchecked.
			resetCTV(mProvince);
			break;
		case R.id.ctv_town:
			if (orgMap.containsKey(mProvince.getId())) {
				mTown.setChecked(true);
				mTown.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(
								R.drawable.arrow_down_checked), null);
				requestOrgInfo(R.id.ctv_town, orgMap.get(mProvince.getId()));
				resetCTV(mTown);
			}
			break;
		case R.id.ctv_region:
			if (orgMap.containsKey(mTown.getId())) {
				mRegion.setChecked(true);
				mRegion.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(
								R.drawable.arrow_down_checked), null);
				requestOrgInfo(R.id.ctv_region, orgMap.get(mTown.getId()));
				resetCTV(mRegion);
			}
			break;
		case R.id.ctv_street:
			if (orgMap.containsKey(mRegion.getId())) {
				mStreet.setChecked(true);
				mStreet.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(
								R.drawable.arrow_down_checked), null);
				requestOrgInfo(R.id.ctv_street, orgMap.get(mRegion.getId()));
				resetCTV(mStreet);
			}
			break;
		case R.id.ctv_community:
			if (orgMap.containsKey(mStreet.getId())) {
				mCommunity.setChecked(true);
				mCommunity.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(
								R.drawable.arrow_down_checked), null);
				requestOrgInfo(R.id.ctv_community, orgMap.get(mStreet.getId()));
				resetCTV(mCommunity);

			}
			break;
		case R.id.ctv_gridding:
			if (orgMap.containsKey(mCommunity.getId())) {
				mGridding.setChecked(true);
				mGridding.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(
								R.drawable.arrow_down_checked), null);
				requestOrgInfo(R.id.ctv_gridding, orgMap.get(mCommunity.getId()));
				resetCTV(mGridding);
			}
			break;
		}
	}

	/**
	 * Restores the plain arrow on the previously focused view unless the same view was clicked
	 * again, then records the new one.
	 */
	private void resetCTV(CheckedTextView ctv) {
		if (curFocusCTV != null) {
			if (ctv != curFocusCTV) {
				curFocusCTV.setChecked(false);
				curFocusCTV.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.arrow_down), null);
			}
		}
		curFocusCTV = ctv;
	}

	/**
	 * Runs off the main thread and shows a progress dialog first.
	 */
	private void requestOrgInfo(final int viewId, final String orgId) {
		// The dialog is shown on the calling thread before the worker starts, and the handler
		// closes it.
		dialog = Utils.showNativeProgressDialog(getActivity());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The database handle is opened and closed inside the worker thread, so it is
				// never shared across threads.
				DatabaseOperate dbOperate = new DatabaseOperate(getActivity());
				OrganizationList orgList = dbOperate
						.getOrgsByParentId(orgId);
				// Fall back to the server when the local database has no children
				if (orgList == null || orgList.getChildOrgList() == null
						|| orgList.getChildOrgList().size() == 0) {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("orgId", orgId));

					HttpSender httpSender = new HttpSender(getActivity(), HttpFactory
							.getInstance().getHttpClient(), getString(R.string.action_org_info), params,
							null, false, false, null, new int[] { 0 });
					String httpResult = httpSender.access();
					// On an HTTP error a null result is sent, so the progress dialog is closed.
					if (httpSender.isErrorCaught()) {
						orgList = null;
					} else {
						Gson gson = new Gson();
						orgList = gson.fromJson(httpResult,
								new TypeToken<OrganizationList>() {
								}.getType());
					}
				}
				// Closed on both the database path and the HTTP path before the result is posted.
				dbOperate.Close();
				// The list, possibly null, and the requesting view id are handed to the handler,
				// which does all UI work.
				Message msg = handle.obtainMessage();
				msg.obj = orgList;
				msg.arg1 = viewId;
				handle.sendMessage(msg);
			}
		}).start();
	}

	private void showDropdown(final CheckedTextView ctv, final String[] orgNames,
			final String[] orgId) {

		// When a popup is already showing, the new result only dismisses it, so a click toggles
		// the list closed.
		if (pw != null && pw.isShowing()) {
			pw.dismiss();
		} else {
			// A popup is reused when the same view is clicked again, so it keeps the list built
			// for that view the first time.
			if (pw == null || lastCTV != ctv) {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						getActivity(), R.layout.spin_item_bg, orgNames);
				popuContentView = LayoutInflater.from(getActivity()).inflate(
						R.layout.spin_dropdown_layout, null);
				listView = (ListView) popuContentView
						.findViewById(R.id.spin_dropdown);

				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Choosing the name already shown only closes the popup, so a repeat
						// choice neither clears lower levels nor notifies the listener.
						if (!ctv.getText().toString().equals(orgNames[position])) {
							ctv.setText(orgNames[position]);
							orgMap.put(ctv.getId(), orgId[position]);
							resetOrg(ctv);

							if (mOrgChangedlistener != null) {
								// The label is chosen by comparing the view's identity with each
								// level field.
								String orgLevel = null;
								if (ctv == mProvince) {
									orgLevel = "省";

								} else if (ctv == mTown) {
									orgLevel = "市";
								} else if (ctv == mRegion) {
									orgLevel = "区";
								} else if (ctv == mStreet) {
									orgLevel = "街道";
								} else if (ctv == mCommunity) {
									orgLevel = "社区";
								} else if (ctv == mGridding) {
									orgLevel = "网格";
								}
								mOrgChangedlistener.onOrgChanged(orgLevel, orgId[position]);
							}
						}
						pw.dismiss();
					}

				});
				// Rows are measured with unspecified specs and their heights summed. With 48 px
				// rows and a screen value of 1920, the cap is 640. Three rows give 144 and use
				// WRAP_CONTENT, ten rows give a height of 480, and twenty rows give 960, which
				// exceeds the cap, so the popup is 640 high and the list scrolls.
				int totalHeight = 0;
				for (int i = 0; i < listView.getAdapter().getCount(); i++) {
					View v = listView.getAdapter().getView(i, null, listView);
					v.measure(0, 0);
					totalHeight += v.getMeasuredHeight();
				}
				if (totalHeight > Utils.getScreenInfo()[1] / 3) {
					pw = new PopupWindow(popuContentView, ctv.getWidth(),
							Utils.getScreenInfo()[1] / 3);
				} else if (orgNames.length <= 5) {
					pw = new PopupWindow(popuContentView, ctv.getWidth(),
							LayoutParams.WRAP_CONTENT);
				} else {
					pw = new PopupWindow(popuContentView, ctv.getWidth(),
							totalHeight);
				}
				lastCTV = ctv;
			}
			int[] location = new int[2];
			ctv.getLocationOnScreen(location);
			// A background together with outside touch and focus lets a tap outside the popup, or
			// the back key, dismiss it.
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.setOutsideTouchable(true);
			pw.setFocusable(true);
			// Placed at the view's screen position, shifted down by its height, so it opens right
			// under the view at the same width.
			pw.showAtLocation(ctv, Gravity.NO_GRAVITY, location[0],
					location[1] + ctv.getHeight());
		}
	}

	/**
	 * Clears the text and orgMap entries of every level below the changed one, so only the next
	 * level down can open, using the new parent id. Gridding has no branch because no level sits
	 * below it.
	 */
	private void resetOrg(CheckedTextView ctv) {
		if (ctv == mProvince) {
			mTown.setText("");
			mRegion.setText("");
			mStreet.setText("");
			mCommunity.setText("");
			mGridding.setText("");
			orgMap.remove(mTown.getId());
			orgMap.remove(mRegion.getId());
			orgMap.remove(mStreet.getId());
			orgMap.remove(mCommunity.getId());
			orgMap.remove(mGridding.getId());

		} else if (ctv == mTown) {
			mRegion.setText("");
			mStreet.setText("");
			mCommunity.setText("");
			mGridding.setText("");
			orgMap.remove(mRegion.getId());
			orgMap.remove(mStreet.getId());
			orgMap.remove(mCommunity.getId());
			orgMap.remove(mGridding.getId());

		} else if (ctv == mRegion) {
			mStreet.setText("");
			mCommunity.setText("");
			mGridding.setText("");
			orgMap.remove(mStreet.getId());
			orgMap.remove(mCommunity.getId());
			orgMap.remove(mGridding.getId());
		} else if (ctv == mStreet) {
			mCommunity.setText("");
			mGridding.setText("");
			orgMap.remove(mCommunity.getId());
			orgMap.remove(mGridding.getId());
		} else if (ctv == mCommunity) {
			mGridding.setText("");
			orgMap.remove(mGridding.getId());
		}
	}

	/**
	 * Home finishes the host activity, and true is returned for every item, so all menu items
	 * count as handled here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().finish();
			break;
		}
		return true;
	}
}
