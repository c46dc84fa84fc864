/*
 * Shows the current user's sign records one month at a time. A row of month tabs picks the month,
 * and each pick clears the list and sends two requests: one for that month's sign records and one
 * for its day and hour totals, which appear in a header. Records arrive in pages of up to 20, and
 * further pages load as the user scrolls. For the current month a today row is placed first and
 * filled with the day's work times from a third request; its buttons send a clock-in or clock-out
 * with a stored or last-known location, and the month is then reloaded. Callbacks tied to a month
 * drop their result if another month was selected meanwhile.
 */
package com.aldelin.sgcp.android.activity.daily_attendance_card;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.lib.recycler.adapter.BaseRecyclerVewAdapter;
import com.aldelin.lib.util.DateUtils;
import com.aldelin.lib.util.JsonUtils;
import com.aldelin.lib.util.ResourceUtils;
import com.aldelin.lib.util.ScreenUtils;
import com.aldelin.lib.util.struct.StringHashMap;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.issue.base.TitleBar;
import com.aldelin.sgcp.android.framework.BaseActivity;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.User;
import com.aldelin.sgcp.util.CommonUtils;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.util.location.LocationManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.json.JSONObject;

/**
 * 签到
 */
public class SignActivity extends BaseActivity implements BaseRecyclerVewAdapter.OnItemChildClickListener, BaseRecyclerVewAdapter.RequestLoadMoreListener, TitleBar.OnBackCallable {

    private static final String TAG = SignActivity.class.getSimpleName();

    /**
     * Holds the tab indicator's selected state; tab clicks and the start-up preselection call
     * handlePageSelected on it to move the highlight.
     */
    private FragmentContainerHelper mFragmentContainerHelper = new FragmentContainerHelper();
    /**
     * Months shown as tabs, filled in initMagicIndicator; initData and a successful sign both
     * reload the last entry.
     */
    private List<MonthBean> mMonthList = new ArrayList<>();
    private RecyclerView mSignListRecyclerView;
    private SignListAdapter mAdapter;
    private TextView mSignDaysCountText;
    private TextView mWorkHoursCountText;
    /**
     * Index into mMonthList of the selected tab; every month-bound callback compares this month
     * with the one it asked for and ignores replies that no longer match.
     */
    private int mCurSelectedIndex;
    /**
     * The loading view is the empty view while a first page is awaited; the no-data view replaces
     * it when a past month has no records or a list request fails.
     */
    private View mLoadingView;
    private View mNoDataView;
    /**
     * Last page of records fetched for the selected month; each fresh list request resets it to 1,
     * each load-more raises it, and a failed load-more lowers it again.
     */
    private int mCurrentPage = 1;
    /**
     * Preferences file location_info, from which requestSign reads latitude, longitude and
     * address.
     */
    private SharedPreferences mSharedPreferences;
    private View mHeaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        new TitleBar.Builder(this)
                .setTitle(getString(R.string.sign))
                .enableOnBack()
                .addOnBackCallable(this)
                .build();
        // initView must run before initData, because initView calls initMagicIndicator, which
        // fills mMonthList, and initData reads the last entry of that list.
        initView();
        initData();
    }

    private void initView() {
        mSignListRecyclerView = (RecyclerView) findViewById(R.id.rv_sign_list);
        mSignListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no rows; setNewData supplies them when the first list reply arrives.
        mAdapter = new SignListAdapter(null);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        mHeaderView = layoutInflater.inflate(R.layout.layout_sign_list_header, null);
        mSignDaysCountText = (TextView) mHeaderView.findViewById(R.id.tv_sign_days_count);
        mWorkHoursCountText = (TextView) mHeaderView.findViewById(R.id.tv_work_hours_count);
        mAdapter.addHeaderView(mHeaderView);
        mAdapter.setHeaderAndEmpty(true);//设置空视图也能显示HeaderView
        mSignListRecyclerView.setAdapter(mAdapter);
        mLoadingView = layoutInflater.inflate(R.layout.layout_loading_view, null);
        mNoDataView = layoutInflater.inflate(R.layout.layout_load_no_data, null);
        TextView noDataText = (TextView) mNoDataView.findViewById(R.id.tv_no_data);
        noDataText.setText(R.string.no_sign_data);
        // The loading view stays as the empty view until the first reply brings rows or the
        // no-data view.
        mAdapter.setEmptyView(mLoadingView);
        mAdapter.setOnItemChildClickListener(this);
        mAdapter.setOnLoadMoreListener(this);
        // The empty view's height needs the header's measured height and screen position, and
        // these are only known after a layout pass, so the listener runs once and removes itself.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                setEmptyViewHeight();
                getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        initMagicIndicator();
    }

    /**
     * Stretches the current empty view from the header's bottom edge to the screen bottom, so the
     * loading and no-data messages fill the rest of the screen. For example, a 1920 px screen with
     * the header at y 300 and 200 px tall gives 1920 - (300 + 200) = 1420 px.
     */
    private void setEmptyViewHeight() {
        View emptyView = mAdapter.getEmptyView();
        int[] location = new int[2];
        mHeaderView.getLocationOnScreen(location);
        int headerViewY = location[1];
        int headerViewHeight = mHeaderView.getHeight();
        int screenHeight = ScreenUtils.getScreenHeight(this);
        int emptyViewHeight = screenHeight - (headerViewY + headerViewHeight);
        ViewGroup.LayoutParams params = emptyView.getLayoutParams();
        params.height = emptyViewHeight;
        emptyView.setLayoutParams(params);
    }

    private void initData() {
        mSharedPreferences = getSharedPreferences("location_info", MODE_PRIVATE);
        // The last month in the list is the one preselected in initMagicIndicator, so the first
        // load asks for that month and passes the selected-month check in the callbacks.
        int lastPosition = mMonthList.size() - 1;
        String curDate = mMonthList.get(lastPosition).getDate();
        requestMonthSignList(curDate);
        requestMonthCountData(curDate);
    }

    private void initMagicIndicator() {
        // Twelve month entries from SignUtils; the tab count, the tab titles and the preselected
        // index all come from this list.
        mMonthList = SignUtils.getMonthList(12, true, false);
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mMonthList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // The title fades between half-white and white as selection moves, and the line
                // indicator below marks the selected tab.
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(ResourceUtils.getColor(context, R.color.half_white));
                simplePagerTitleView.setSelectedColor(Color.WHITE);
                simplePagerTitleView.setText(mMonthList.get(index).getMonthChinese());
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking the tab that is already selected does nothing, so the month is
                        // not reloaded twice.
                        if (mCurSelectedIndex != index) {
                            mFragmentContainerHelper.handlePageSelected(index);
                            // mCurSelectedIndex is updated before refreshSignList so replies for
                            // the new month pass the date check in the callbacks, while late
                            // replies for the old month fail it.
                            mCurSelectedIndex = index;
                            String curDate = mMonthList.get(index).getDate();
                            refreshSignList(curDate);
                        }
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setColors(Color.WHITE);
                return indicator;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        mFragmentContainerHelper.attachMagicIndicator(magicIndicator);

        // Preselects the last month without animation. This index must point at the month initData
        // loads, otherwise its replies would be discarded by the date check.
        mCurSelectedIndex = mMonthList.size() - 1;
        mFragmentContainerHelper.handlePageSelected(mCurSelectedIndex, false);
    }

    /**
     * 刷新签到记录列表
     */
    private void refreshSignList(String date) {
        // Clears the rows and resets both totals to 0 at once, so the previous month's data never
        // shows under the new tab while the two requests are in flight.
        mAdapter.setNewData(null);
        mAdapter.setEmptyView(mLoadingView);
        mSignDaysCountText.setText("0");
        mWorkHoursCountText.setText("0");
        requestMonthSignList(date);
        requestMonthCountData(date);
    }

    /**
     * 请求月度签到记录
     */
    private void requestMonthSignList(final String date) {
        // A fresh month list always starts over at page 1 and sends no page parameter;
        // requestMonthSignListMore counts up from here.
        mCurrentPage = 1;
        StringHashMap parameter = new StringHashMap();
        User user = CommonVariable.currentUser;
        parameter.put("statisticsParamVo.userId", user.getId());
        // The month is sent with every hyphen removed.
        parameter.put("statisticsParamVo.month", date.replace("-", ""));
        HttpSender httpSender = new HttpSender(this, HttpFactory.getInstance().getHttpClient(),
                getString(R.string.action_sign_list), HttpUtils.constructParameter(parameter),
                null, false, true,
                new HttpCallback() {
                    @Override
                    public void onReceive(String s, int... i) {
                        // Ignores the reply if the user has switched to another month while it was
                        // loading.
                        if (mMonthList.get(mCurSelectedIndex).getDate().equals(date)) {
                            boolean isCurrentMonth = SignUtils.isCurrentMonth(date);
                            GridPage<MobileUserSign> mobileUserSignList = null;
                            try {
                                // Gson reads date fields in the yyyy-MM-dd HH:mm:ss form. A parse
                                // failure leaves the page null, which takes the empty-result
                                // branch below.
                                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                mobileUserSignList = gson.fromJson(s, new TypeToken<GridPage<MobileUserSign>>() {
                                }.getType());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (mobileUserSignList != null && mobileUserSignList.getRows().size() > 0) {
                                List<SignItem> signItemList = SignUtils.transformList(mobileUserSignList.getRows(), isCurrentMonth, true);
                                mAdapter.setNewData(signItemList);
                                // A first page with fewer than 20 rows is treated as the whole
                                // month, so paging is switched off.
                                if (mobileUserSignList.getRows().size() < 20) {
                                    mAdapter.setEnableLoadMore(false);
                                }
                                // In the current month, if the first row is not today, a blank
                                // today row is placed first so the clock-in button appears. Its
                                // work times are then filled in by requestCurrentDaySignConfig.
                                SignItem signItem = signItemList.get(0);
                                if (isCurrentMonth && !signItem.isCurrentDay()) {
                                    signItemList.add(0, SignUtils.getCurrentDayItem());
                                    mAdapter.notifyDataSetChanged();
                                    requestCurrentDaySignConfig();
                                }
                            } else {
                                // An empty or unreadable reply still shows a lone today row for
                                // the current month so the user can clock in; any other month
                                // shows the no-data view.
                                if (isCurrentMonth) {
                                    List<SignItem> signItemList = new ArrayList<>();
                                    signItemList.add(SignUtils.getCurrentDayItem());
                                    mAdapter.setNewData(signItemList);
                                    requestCurrentDaySignConfig();
                                } else {
                                    mAdapter.setNewData(null);
                                    mAdapter.setEmptyView(mNoDataView);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(String e, int... i) {
                        Utils.showTip("请求失败,请稍后重试", false);
                        // A failure only changes the list if the failed month is still the
                        // selected one.
                        if (mMonthList.get(mCurSelectedIndex).getDate().equals(date)) {
                            mAdapter.setNewData(null);
                            mAdapter.setEmptyView(mNoDataView);
                        }
                    }
                }, 0);
        HttpFactory.getDialogInstance(this).execRequestShowProgress(httpSender);
    }

    /**
     * 请求月签到统计数据
     * 返回中days为签到天数，hours为工作时长
     */
    private void requestMonthCountData(final String date) {
        StringHashMap parameter = new StringHashMap();
        User user = CommonVariable.currentUser;
        parameter.put("statisticsParamVo.userId", user.getId());
        parameter.put("statisticsParamVo.month", date.replace("-", ""));
        HttpSender httpSender = new HttpSender(this, HttpFactory.getInstance().getHttpClient(),
                getString(R.string.action_sign_count), HttpUtils.constructParameter(parameter),
                null, false, true,
                new HttpCallback() {
                    @Override
                    public void onReceive(String s, int... i) {
                        // Ignores totals for a month that is no longer selected.
                        if (mMonthList.get(mCurSelectedIndex).getDate().equals(date)) {
                            if (!TextUtils.isEmpty(s)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    // getString throws when days or hours is missing, and the
                                    // catch then leaves the header as it was.
                                    String days = jsonObject.getString("days");
                                    String hours = jsonObject.getString("hours");
                                    mSignDaysCountText.setText(days);
                                    mWorkHoursCountText.setText(hours);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(String e, int... i) {
                        Utils.showTip("请求失败,请稍后重试", false);
                        // On failure the totals fall back to 0 for the still-selected month.
                        if (mMonthList.get(mCurSelectedIndex).getDate().equals(date)) {
                            mSignDaysCountText.setText("0");
                            mWorkHoursCountText.setText("0");
                        }
                    }
                }, 0);
        HttpFactory.getDialogInstance(this).execRequestShowProgress(httpSender);
    }

    /**
     * 请求当天的签到配置
     */
    private void requestCurrentDaySignConfig() {
        StringHashMap parameter = new StringHashMap();
        User user = CommonVariable.currentUser;
        // Sends today's date with its hyphens removed. This request does not depend on the
        // selected month and has no stale-reply check.
        String curDate = DateUtils.getSimpleFormatDate(new Date());
        parameter.put("statisticsParamVo.userId", user.getId());
        parameter.put("statisticsParamVo.day", curDate.replace("-", ""));
        HttpSender httpSender = new HttpSender(this, HttpFactory.getInstance().getHttpClient(),
                getString(R.string.action_sign_day_config), HttpUtils.constructParameter(parameter),
                null, false, true,
                new HttpCallback() {
                    @Override
                    public void onReceive(String s, int... i) {
                        if (!TextUtils.isEmpty(s)) {
                            DaySignConfig daySignConfig = JsonUtils.jsonToObject(s, DaySignConfig.class);
                            // Writes the day's start time and the getWorkEnd2 end time into the
                            // first data row, where requestMonthSignList placed today's row before
                            // making this call.
                            if (daySignConfig != null && mAdapter != null && mAdapter.getData().size() > 0) {
                                SignItem signItem = mAdapter.getItem(0);
                                if (signItem != null) {
                                    signItem.setWorkStartTime(daySignConfig.getWorkStart());
                                    signItem.setWorkEndTime(daySignConfig.getWorkEnd2());
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(String e, int... i) {

                    }
                }, 0);
        HttpFactory.getDialogInstance(this).execRequestShowProgress(httpSender);
    }

    /**
     * Receives the clicks SignListAdapter registers: tv_clock_in and tv_clock_out on a today row
     * with no clock-in yet, and tv_clock_out_second on a today row that has a clock-in but no
     * clock-out.
     */
    @Override
    public void onItemChildClick(BaseRecyclerVewAdapter adapter, View view, int position) {
        if (view.getId() == R.id.tv_clock_in) {
            requestSign(R.string.action_sign_in_2020);
        } else if (view.getId() == R.id.tv_clock_out) {
            // A clock-out on a row with no clock-in is refused here with a tip, and nothing is
            // sent.
            Utils.showTip("请先打上班卡", false);
        } else if (view.getId() == R.id.tv_clock_out_second) {
            requestSign(R.string.action_sign_out_2020);
        }
    }

    /**
     * Sends a clock-in or clock-out to the action named by the given string resource, with the
     * position and address. On a true reply it reloads the current month.
     */
    private void requestSign(int actionStringID) {
        StringHashMap stringHashMap = new StringHashMap();
        // 获取地理位置
        String latitude = mSharedPreferences.getString("latitude", "0");
        String longitude = mSharedPreferences.getString("longitude", "0");
        String address = mSharedPreferences.getString("address", "");
        // A stored value of "0" for either coordinate, the default when nothing was saved, means
        // no fix is stored. In that case the map client's last known location is used and written
        // back for later signs.
        if ("0".equals(latitude) || "0".equals(longitude)) {
            AMapLocationClient client = LocationManager.getInstance().getmLocationClient();
            if (client != null && client.getLastKnownLocation() != null) {
                AMapLocation location = client.getLastKnownLocation();
                longitude = String.valueOf(location.getLongitude());
                latitude = String.valueOf(location.getLatitude());
                address = location.getAddress();
                CommonUtils.writeLocation2Sp(getApplicationContext(), longitude, latitude, address);
            } else {
                Utils.showTip("未获取到位置信息！", false);
            }
        }
        // The position is sent as latitude first, then longitude, joined by a comma.
        stringHashMap.put("position", latitude + "," + longitude);
        stringHashMap.put("address", address);
        // 签卡
        HttpSender httpSender = new HttpSender(this, HttpFactory.getInstance().getHttpClient(),
                getString(actionStringID), HttpUtils.constructParameter(stringHashMap),
                null, false, true,
                new HttpCallback() {
                    @Override
                    public void onReceive(String s, int... i) {
                        if (s != null) {
                            // The reply may arrive as a JSON string, so its quotes are stripped
                            // before comparing; for example "\"true\"" becomes true.
                            s = s.replace("\"", "");
                        }
                        if ("true".equals(s)) {
                            // On success the last month in the list is reloaded, because it holds
                            // today's row, so the new clock time shows.
                            int lastPosition = mMonthList.size() - 1;
                            String curDate = mMonthList.get(lastPosition).getDate();
                            refreshSignList(curDate);
                        } else {
                            if (s != null) {
                                // Any other non-null reply is shown to the user as the message.
                                Utils.showTip(s, false);
                            }
                        }
                    }

                    @Override
                    public void onFail(String e, int... i) {
                        Utils.showTip(e, false);
                    }
                }, 0);
        HttpFactory.getDialogInstance(this).execRequestShowProgress(httpSender);
    }

    @Override
    public void onLoadMoreRequested() {
        requestMonthSignListMore();
    }

    /**
     * Loads the next page of the selected month and appends it. The counter is raised before
     * sending, so after a first page at 1 the first load-more asks for page 2.
     */
    private void requestMonthSignListMore() {
        mCurrentPage++;
        final String date = mMonthList.get(mCurSelectedIndex).getDate();
        StringHashMap parameter = new StringHashMap();
        User user = CommonVariable.currentUser;
        parameter.put("page", mCurrentPage);
        parameter.put("statisticsParamVo.userId", user.getId());
        parameter.put("statisticsParamVo.month", date.replace("-", ""));
        HttpSender httpSender = new HttpSender(this, HttpFactory.getInstance().getHttpClient(),
                getString(R.string.action_sign_list), HttpUtils.constructParameter(parameter),
                null, false, true,
                new HttpCallback() {
                    @Override
                    public void onReceive(String s, int... i) {
                        // Drops a page that arrives after the user switched months, since a switch
                        // has already reset the list and the counter.
                        if (mMonthList.get(mCurSelectedIndex).getDate().equals(date)) {
                            GridPage<MobileUserSign> mobileUserSignList = null;
                            try {
                                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                mobileUserSignList = gson.fromJson(s, new TypeToken<GridPage<MobileUserSign>>() {
                                }.getType());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (mobileUserSignList != null && mobileUserSignList.getRows().size() > 0) {
                                // Later pages are converted with false for the current-month flag,
                                // unlike the first page, so no today row is added here.
                                List<SignItem> signItemList = SignUtils.transformList(mobileUserSignList.getRows(), false, false);
                                mAdapter.addData(signItemList);
                                // A page with fewer than 20 rows is the last one; any fuller page
                                // just finishes this load and allows the next.
                                if (signItemList.size() < 20) {
                                    noMore();
                                } else {
                                    mAdapter.loadMoreComplete();
                                }
                            } else {
                                noMore();
                            }
                        }
                    }

                    @Override
                    public void onFail(String e, int... i) {
                        Log.e(TAG, "requestMonthSignList onFailure: " + e);
                        Utils.showTip("请求失败,请稍后重试", false);
                        if (mMonthList.get(mCurSelectedIndex).getDate().equals(date)) {
                            // Lowers the counter so the next scroll retries the same page. This
                            // only happens while the month is still selected, because a switch has
                            // already reset it to 1.
                            mCurrentPage--;
                            mAdapter.loadMoreComplete();
                        }
                    }
                }, 0);
        HttpFactory.getDialogInstance(this).execRequestShowProgress(httpSender);
    }

    /**
     * Ends paging for this list: loadMoreEnd(true) marks the end of the data, and
     * setEnableLoadMore(false) stops onLoadMoreRequested from firing again.
     */
    private void noMore() {
        mAdapter.loadMoreEnd(true);
        mAdapter.setEnableLoadMore(false);
    }

    @Override
    public void onBack() {
        // The title bar's back action closes the activity.
        finish();
    }
}
