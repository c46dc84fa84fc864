/*
 * Shows dispute-type statistics for one organization and one month in a pull-to-refresh list.
 * onAttach snapshots the global organization list, and onCreateView inflates the layout and loads
 * the request action string. onResume puts the snapshot back if the global current organization
 * has changed, then builds a DisputeStatisticAdapter that requests that action with "time"
 * (mLoadDate) and "orgId" parameters. Picking a month in the year-month dialog rewrites mLoadDate
 * and rebuilds the adapter the same way. Pulling the list down resets the adapter in place.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.DisputeStatisticAdapter;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.widget.dialog.YearDatePickerDialog;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshBase;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DisputeTypeStaticFragment extends Fragment implements View.OnClickListener {

  private ActionBar mActionBar;
  private TextView actionBarTitle;

  /**
   * Snapshot taken at attach time; onResume compares it with the global list to detect an
   * organization switch made elsewhere.
   */
  private OrganizationList attachOrg;

  private String currentOrgId;
  private TextView disputeTypeView, addView, assisthandleView;
  private TextView issueTypeBack;
  private ImageButton issueTypeOrg;

  private View mContentView;
  public PullToRefreshListView mPullToRefreshListView;
  /**
   * Stays empty until onCreateView reads it from resources; only the adapter setup in onResume and
   * getDiaputeTypeStaticData uses it.
   */
  private String action = "";
  private DisputeStatisticAdapter statisticAdapter = null;
  private Moudle moudle;
  private int mYear, mMonth;
  /**
   * Month key in "yyyy-MM" form, both sent as the "time" parameter and passed to the adapter; it
   * starts as the current month and is replaced by the picker.
   */
  private String mLoadDate;
  private TextView mSelectTime;

  @Override
  public void onAttach(Activity activity) {
    // Builds a separate wrapper from the global list's child list and current org, so later
    // reassignment of CURRENTORGLIST does not change this snapshot.
    attachOrg = new OrganizationList();
    attachOrg.setChildOrgList(CommonVariable.CURRENTORGLIST.getChildOrgList());
    attachOrg.setCurrentOrg(CommonVariable.CURRENTORGLIST.getCurrentOrg());
    super.onAttach(activity);
  }

  public void onCreate(Bundle savedInstanceState) {
    setHasOptionsMenu(true);
    // The "yyyy-MM" pattern zero-pads the month, matching the format the picker callback builds by
    // hand.
    mLoadDate = new SimpleDateFormat("yyyy-MM").format(new Date());
    super.onCreate(savedInstanceState);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mContentView = inflater.inflate(R.layout.dispute_type_static_list, null);
    initView();
    // Read after the view is built; the adapter that uses it is only created later, in onResume or
    // after a month is picked.
    action = getResources().getString(R.string.action_get_dispute_static_type);
    return mContentView;
  }

  private void initView() {
    disputeTypeView = (TextView) mContentView.findViewById(R.id.tv_dispute_type);
    addView = (TextView) mContentView.findViewById(R.id.tv_dispute_add);
    assisthandleView = (TextView) mContentView.findViewById(R.id.tv_dispute_assisthandle);
    mPullToRefreshListView =
        (PullToRefreshListView) mContentView.findViewById(R.id.dispute_statistic_refreshlist);
    mSelectTime = (TextView) mContentView.findViewById(R.id.tv_disputetype_select_time);
    mSelectTime.setOnClickListener(this);
    mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
      @Override
      public void onRefresh(boolean byTouchEvent) {
        // Relies on statisticAdapter having been created in onResume; the refresh indicator is
        // then cleared straight away.
        statisticAdapter.resetAdapterAndRefresh();
        mPullToRefreshListView.onRefreshComplete();
      }
    });
  }

  public void onResume() {
    super.onResume();
    mPullToRefreshListView.setVisibility(View.VISIBLE);
    // TextUtils.equals is null-safe, so two null ids count as the same organization and no refresh
    // happens.
    if (!TextUtils.equals(attachOrg.getCurrentOrg().getId(),
        CommonVariable.CURRENTORGLIST.getCurrentOrg().getId())) {
      // Restores the organization this fragment was attached with and asks the activity to reload
      // for it.
      CommonVariable.CURRENTORGLIST = attachOrg;
      ((GridActivity) getActivity()).refresh();
    }
    ((GridActivity) getActivity()).setDrawerListener(new ActionBarDrawerToggle(getActivity(),
        ((GridActivity) getActivity()).getContentLayout(), R.drawable.login_logo, R.string.pass,
        R.string.cancel) {
      // Installs a toggle whose open and close callbacks do nothing, replacing any drawer listener
      // set earlier.
      @Override
      public void onDrawerOpened(View drawerView) {}

      @Override
      public void onDrawerClosed(View view) {}
    });
    // A new adapter is built on every resume using the current mLoadDate, so a month picked
    // earlier is still used after the fragment returns.
    statisticAdapter =
        new DisputeStatisticAdapter(mPullToRefreshListView.getRefreshableView(), mLoadDate);
    HashMap<String, String> mParams = new HashMap<String, String>();
    mParams.put("time", mLoadDate);
    // String concatenation turns a null id into the text "null" rather than throwing.
    mParams.put("orgId", "" + CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
    statisticAdapter.setAction(action, mParams);
    mPullToRefreshListView.getRefreshableView().setAdapter(statisticAdapter);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_dispute_static, menu);
    // Hides the second item of the inflated menu, so the menu resource must define at least two
    // items.
    menu.getItem(1).setVisible(false);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // There is no break and no early return, so the superclass result is returned even after the
      // activity is finished.
      case R.id.dispute_menu_return:
        getActivity().finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.tv_disputetype_select_time) {
      // Seeded with the present moment, which supplies the dialog's initial year, month and day.
      Calendar trendcalendar = Calendar.getInstance();
      YearDatePickerDialog trenddialog =
          new YearDatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
              trendcalendar.set(Calendar.YEAR, year);
              trendcalendar.set(Calendar.MONTH, monthOfYear + 1);

              mYear = year;
              // DatePicker months are zero-based, so adding one gives the calendar month, for
              // example index 2 gives 3.
              mMonth = monthOfYear + 1;

              // Zero-pads single-digit months: mMonth 3 gives the suffix "-03", while mMonth 11
              // gives "-11".
              if (mMonth < 10) {
                mLoadDate = year + "-" + "0" + mMonth;
              } else {
                mLoadDate = year + "-" + mMonth;
              }
              mSelectTime.setText(mLoadDate);
              // Reloads the list for the newly chosen month with the current organization.
              getDiaputeTypeStaticData();
            }
          }, trendcalendar.get(Calendar.YEAR), trendcalendar.get(Calendar.MONTH),
              trendcalendar.get(Calendar.DAY_OF_MONTH));
      // The dialog is shown first so that its view tree exists when it is searched for the
      // DatePicker.
      trenddialog.show();
      // 隐藏日
      DatePicker trenddp = trenddialog.findDatePicker((ViewGroup) trenddialog.getWindow()
          .getDecorView());
      // If no picker is found, the day column simply stays visible; otherwise the third child of
      // the picker's inner layout is hidden.
      if (trenddp != null) {
        ((ViewGroup) ((ViewGroup) trenddp.getChildAt(0)).getChildAt(0)).getChildAt(2)
            .setVisibility(View.GONE);
      }
    }
  }



  /**
   * Repeats the adapter setup from onResume and replaces the list's adapter, so any rows from the
   * previous month are dropped.
   */
  private void getDiaputeTypeStaticData() {
    statisticAdapter =
        new DisputeStatisticAdapter(mPullToRefreshListView.getRefreshableView(), mLoadDate);
    HashMap<String, String> mParams = new HashMap<String, String>();
    mParams.put("time", mLoadDate);
    mParams.put("orgId", "" + CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
    statisticAdapter.setAction(action, mParams);
    mPullToRefreshListView.getRefreshableView().setAdapter(statisticAdapter);
  }

  /**
   * Handles the organization icon, which toggles the start drawer, and the back button, which
   * finishes the activity.
   */
  private class ViewMenuClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.issuestatic_icon:
          if (((GridActivity) getActivity()).mContentLayout.isDrawerOpen(Gravity.START)) {
            ((GridActivity) getActivity()).mContentLayout.closeDrawer(Gravity.START);
          } else {
            ((GridActivity) getActivity()).mContentLayout.openDrawer(Gravity.START);
          }

          Utils.showTip("moodlog_icon", true);
          ((GridActivity) getActivity()).setDrawerListener(new ActionBarDrawerToggle(
              getActivity(), ((GridActivity) getActivity()).getContentLayout(),
              R.drawable.org_normal, R.string.pass, R.string.cancel) {
            @Override
            public void onDrawerClosed(View view) {
              CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel().getInternalId();
              // Remembers the id of whichever organization is current when the drawer closes.
              currentOrgId = CommonVariable.CURRENTORGLIST.getCurrentOrg().getId();
            }

            @Override
            public void onDrawerOpened(View drawerView) {}
          });
          break;
        case R.id.issuestatic_back:
          getActivity().finish();
          break;
      }
    }

  }
}
