/*
 * Shows today's statistics for the current org, unless the user has opted out, in which case it
 * goes straight to GuidanceActivity and closes. The custom action bar has two views that both open
 * GuidanceActivity; one also stores the "isNoShow" preference that makes later launches skip the
 * statistics. initData builds a one-day date range, posts it with the org id behind a progress
 * dialog, and hands the raw reply text to PersonStatisticsFragment. finish is overridden so every
 * close plays the same transition.
 */
package com.aldelin.sgcp.android.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.PersonStatisticsFragment;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;

import java.util.Calendar;
import java.util.HashMap;

@SuppressLint("InflateParams")
public class PersonStatisticsActivity extends ActionBarActivity implements OnClickListener {
  /**
   * Inflated with no parent, which the InflateParams lint suppression on the class covers.
   */
  private View mActionView;
  private SharedPreferences mSharedPreferences;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setting);
    mActionView = LayoutInflater.from(this).inflate(R.layout.activity_statistics_actionbar, null);
    ActionBar.LayoutParams actionBarLayoutParams =
        new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    getSupportActionBar().setCustomView(mActionView, actionBarLayoutParams);
    getSupportActionBar().setDisplayShowCustomEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(false);
    mActionView.findViewById(R.id.tv_noshow).setOnClickListener(this);
    mActionView.findViewById(R.id.ib_trigger).setOnClickListener(this);
    // The preferences file and the key inside it are both named "isNoShow".
    mSharedPreferences = getSharedPreferences("isNoShow", Context.MODE_PRIVATE);
    boolean b = false;
    if (mSharedPreferences.contains("isNoShow")) {
      // True only after an earlier click on the no-show view stored it.
      b = mSharedPreferences.getBoolean("isNoShow", false);
    }
    if (!b) {
      initData();
    } else {
      startActivity(new Intent(this, GuidanceActivity.class));
      // Closing here keeps this activity out of the back stack beneath the guidance screen.
      finish();
    }
  }

  /**
   * Builds a range from today's midnight to the next midnight, with fields not zero-padded: month
   * 3 day 5 gives "-3-5", and on the last day of a month Calendar.add rolls the end date to day 1
   * of the next month, or of the next year in December.
   */
  private void initData() {
    HashMap<String, String> params = new HashMap<String, String>();
    Calendar c = Calendar.getInstance();
    int year = c.get(Calendar.YEAR);
    // Calendar.MONTH is zero-based, so one is added to get the calendar month.
    int month = c.get(Calendar.MONTH) + 1;
    int day = c.get(Calendar.DAY_OF_MONTH);
    String startDate = new StringBuilder(String.valueOf(year)).append("-").append(month).append("-")
        .append(day).append(" 00:00:00").toString();
    // Cloned so that adding a day does not change c, whose values are already used for startDate.
    Calendar next = (Calendar) c.clone();
    next.add(Calendar.DAY_OF_MONTH, 1);
    String endDate = new StringBuilder(String.valueOf(next.get(Calendar.YEAR))).append("-")
        .append(next.get(Calendar.MONTH) + 1).append("-")
        .append(next.get(Calendar.DAY_OF_MONTH)).append(" 00:00:00").toString();
    // Requires a current org in CommonVariable.CURRENTORGLIST; the id is turned into a string by
    // concatenation.
    params.put("orgId", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId() + "");
    params.put("startDate", startDate);
    params.put("endDate", endDate);
    // Shown before the request and dismissed on every callback path, including a thrown exception
    // and a failure.
    final Dialog mDialog = Utils.showNativeProgressDialog(this);
    HttpFactory.getDialogInstance(this).execRequest(
        new HttpSender(this, HttpFactory.getInstance().getHttpClient(),
            getString(R.string.action_getperson_statistics),
            HttpUtils.constructParameter(params), null, false, true, new HttpCallback() {

          @Override
          public void onReceive(String result, int... tags) {
            try {
              android.support.v4.app.FragmentManager fragmentManager =
                  getSupportFragmentManager();

              Bundle b = new Bundle();
              // The reply is passed unparsed; the fragment receives the raw text.
              b.putString("statistics", result);
              PersonStatisticsFragment ps = new PersonStatisticsFragment();
              ps.setArguments(b);
              fragmentManager.beginTransaction().replace(R.id.content_frame, ps).commit();
              // The progress dialog is dismissed after the fragment has been committed.
              mDialog.dismiss();
            } catch (Exception e) {
              e.printStackTrace();
              mDialog.dismiss();
            }
          }

          @Override
          public void onFail(String result, int... tags) {
            // A failure only closes the dialog; no message is shown and the content frame stays
            // empty.
            mDialog.dismiss();
          }

        }));
  }

  @Override
  public void finish() {
    // Called after super.finish so the transition applies to this activity closing.
    super.finish();
    /**关闭时的过渡动画**/
    overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
  }

  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_noshow://不再显示
        // 存入sharedPrerences
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // commit writes synchronously, so the flag is in place before the next onCreate reads it.
        editor.putBoolean("isNoShow", true);
        editor.commit();

        startActivity(new Intent(this, GuidanceActivity.class));
        finish();
        break;
      case R.id.ib_trigger://显示指引
        startActivity(new Intent(this, GuidanceActivity.class));
        finish();
        break;
      default:
        break;
    }
  }
}
