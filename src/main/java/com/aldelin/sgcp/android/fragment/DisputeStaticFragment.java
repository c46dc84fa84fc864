/*
 * Shows dispute statistics for the organization that is current in CommonVariable.CURRENTORGLIST,
 * using two charts. A monthly trend line chart is first drawn from the "trendNum" and "trendMonth"
 * arrays in the fragment arguments, and a pie chart of four category totals is loaded by
 * GetPieDataTask for the current month when the fragment is created. Tapping either chart's time
 * label opens a year and month picker; the chosen text is sent with the current org id to the
 * matching server action, the JSON reply is parsed with Gson into DisputeStatistic items, and that
 * chart is redrawn. A snapshot of the org list taken in onAttach is written back into the shared
 * global in onResume if the current org there has changed. Action bar buttons and menu items
 * toggle the org drawer, open DisputeTypeStaticActivity or finish the activity.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.apache.http.message.BasicNameValuePair;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.DisputeTypeStaticActivity;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.bean.issue.DisputeStatistic;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.dialog.YearDatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DisputeStaticFragment extends BaseFragment implements
		View.OnClickListener {

	private TextView  issue_static, issue_back;
	private View mContentView;
	private Menu mMenu;
	private TextView actionBarTitle;
	private ImageView issue_logImg;
	private LineChart mLineChart;
	private PieChart mPieChart;
	private TextView tv_pie_titleTv, tv_trend_titleTv;
	private TextView trendSelectTimeTv;
	private TextView pieSelectTimeTv;
	/**
	 * Picked year and month. mMonth is one-based (1 to 12) because both date listeners add one to
	 * the picker's zero-based month; only the trend listener sets mYear.
	 */
	private int mYear, mMonth;
	/**
	 * Separate holder built in onAttach from the global list's children and current org, so
	 * onResume can compare its current org id with the global one.
	 */
	private OrganizationList attachOrg;
	private IssueEditFragment mIssueEditFragment;
	/**
	 * Trend counts and month labels drawn by generateLineData in initView. Index i of trendNum is
	 * the count for trendMonth[i], so trendNum must be at least as long as trendMonth.
	 */
	private int[] trendNum;
	private String[] trendMonth;
	/**
	 * Pie values and slice names, filled by GetPieDataTask in the background and drawn in its
	 * onPostExecute. pieData holds four numbers as strings.
	 */
	private String[] pieData;
	private String[] pieName;
	private GetPieDataTask mGetDataTask;
	/**
	 * Gives the dateStr sent by GetPieDataTask, the same year, dash, two-digit month shape that
	 * the pickers write into the time labels.
	 */
	private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM");
	/**
	 * Org id sent by GetDataTask. It starts as the logged-in user's organization and is replaced
	 * with the global current org each time the drawer closes.
	 */
	private String currentOrgId = null;
	private boolean isZoom = true;


	@Override
	public void onAttach(Activity activity) {
		actionBarActivity = (GridActivity) activity;
		attachOrg = new OrganizationList();
		attachOrg.setChildOrgList(CommonVariable.CURRENTORGLIST
				.getChildOrgList());
		attachOrg.setCurrentOrg(CommonVariable.CURRENTORGLIST.getCurrentOrg());
		// The arguments bundle must hold both trend arrays. onAttach runs before onCreateView, so
		// initView can draw the trend chart from them without a request.
		Bundle bundle = getArguments();
		trendNum = (int[]) bundle.getSerializable("trendNum");
		trendMonth = (String[]) bundle.getSerializable("trendMonth");
		currentOrgId = CommonVariable.currentUser.getOrganization().getId();
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The pie task starts here, before any view exists. Its constructor shows a progress
		// dialog at once, and its onPostExecute draws into mPieChart, which initView sets.
		mGetDataTask = new GetPieDataTask(getActivity());
		mGetDataTask.execute((Void) null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout attributes are not resolved against
		// the container.
		mContentView = inflater.inflate(
				R.layout.fragment_dispute_static_layout, null);
		// A new view holds a new chart that has not been zoomed yet.
		isZoom = true;
		initView();
		return mContentView;
	}

	private void initView() {
		// The charts and labels must be looked up first, because setPieChart, setChartLine and
		// generateLineData all use these fields.
		mLineChart = (LineChart) mContentView.findViewById(R.id.lineChartView);
		mPieChart = (PieChart) mContentView
				.findViewById(R.id.chart_pie_float);
		tv_trend_titleTv = (TextView) mContentView
				.findViewById(R.id.tv_trend_title);
		tv_pie_titleTv = (TextView) mContentView.findViewById(R.id.tv_pie_title);

		tv_trend_titleTv.setText(R.string.dispute_trend);
		tv_pie_titleTv.setText(R.string.dispute_pie);

		trendSelectTimeTv = (TextView) mContentView
				.findViewById(R.id.tv_trend_select_time);
		pieSelectTimeTv = (TextView) mContentView
				.findViewById(R.id.tv_pie_select_time);

		setPieChart();
		pieSelectTimeTv.setOnClickListener(this);
		trendSelectTimeTv.setOnClickListener(this);

		// 初始化趋势图表
		setChartLine();
		// Draws the trend chart from the arrays read in onAttach. A null trendMonth would throw
		// here, since generateLineData reads its length.
		generateLineData(trendMonth, trendNum);

		// The action bar layout supplies the title, the statistics button, the back button and the
		// org icon. Each button gets its own ViewMenuClickListener, which tells them apart by view
		// id.
		View actionBarView = setActionBarLayout(R.layout.activity_issue_static_layout);
		actionBarTitle = (TextView) actionBarView
				.findViewById(R.id.issuestatic_title);
		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(getString(R.string.dispute_static));
        
		issue_static = (TextView) actionBarView
				.findViewById(R.id.issuestatic_static);
		
		
		issue_back = (TextView) actionBarView.findViewById(R.id.issuestatic_back);
		
		
		
		issue_static.setVisibility(View.VISIBLE);
		
		issue_back.setVisibility(View.VISIBLE);
		
		issue_logImg = (ImageButton) actionBarView
				.findViewById(R.id.issuestatic_icon);
		issue_logImg.setImageResource(R.drawable.org_normal);
		issue_logImg.setOnClickListener(new ViewMenuClickListener());
		issue_logImg.setVisibility(View.VISIBLE);
		issue_static.setOnClickListener(new ViewMenuClickListener());
		issue_back.setOnClickListener(new ViewMenuClickListener());
	}

	@Override
	public void onResume() {
		super.onResume();
		// 当前网格改变,要重新刷新
		if (!TextUtils.equals(attachOrg.getCurrentOrg().getId(), CommonVariable.CURRENTORGLIST
				.getCurrentOrg().getId())) {
			// Runs when the global current org id differs from the snapshot taken in onAttach; the
			// snapshot is put back into the global and the activity is refreshed. TextUtils.equals
			// treats two null ids as equal, so nulls on both sides do not trigger a refresh. After
			// this check, a new drawer toggle is handed to the activity on every resume.
			CommonVariable.CURRENTORGLIST = attachOrg;
			((GridActivity) getActivity()).refresh();
		}
		((GridActivity) getActivity())
				.setDrawerListener(new ActionBarDrawerToggle(getActivity(),
						((GridActivity) getActivity()).getContentLayout(),
						R.drawable.org_normal, R.string.pass, R.string.cancel) {

					// After the drawer closes, the org chosen in the drawer becomes currentOrgId.
					// An org whose level internal id is 0 replaces the content with
					// IssueEditFragment in Add mode, pushed onto the back stack so Back returns
					// here.
					public void onDrawerClosed(View view) {

						int currentOrgLevle = CommonVariable.CURRENTORGLIST.getCurrentOrg()
								.getOrgLevel().getInternalId();
						currentOrgId = CommonVariable.CURRENTORGLIST.getCurrentOrg().getId();
						if (currentOrgLevle == 0) {
							mIssueEditFragment = new IssueEditFragment();
							FragmentTransaction fragmentTransaction = getActivity()
									.getSupportFragmentManager()
									.beginTransaction();
							fragmentTransaction.replace(R.id.content_frame,
									mIssueEditFragment);
							Bundle bundle = new Bundle();
							bundle.putSerializable("action", Action.Add);
							mIssueEditFragment.setArguments(bundle);
							fragmentTransaction.addToBackStack(null);
							fragmentTransaction.commit();
						}
					}

					public void onDrawerOpened(View drawerView) {
					}
				});
	}

	// 趋势图表个性化
	private void setChartLine() {

		// setDrawYValues prints each point's value on the line, and setUnit adds " 件" to the
		// printed values.
		mLineChart.setDrawYValues(true);
		mLineChart.setDescription("");
		mLineChart.setDrawVerticalGrid(false);
		mLineChart.setDrawGridBackground(false);
		mLineChart.setUnit(" 件");
		XLabels xLabels = mLineChart.getXLabels();
		xLabels.setCenterXLabelText(false);
		xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);

		YLabels yLabels = mLineChart.getYLabels();
		// Asks for about four labels on the y axis.
		yLabels.setLabelCount(4);
		// zoom scales relative to the current zoom, so the flag limits the 2x horizontal zoom to
		// once per chart; onCreateView sets it again for each new view.
		if (isZoom) {
			mLineChart.zoom(2f, 1f, 1f, 1f);
			isZoom = false;
		}
		// Plays a one-second draw-in along the x axis each time this runs, which is once per
		// created view.
		mLineChart.animateX(1000);

	}

	/**
	 * 设置趋势折线图数据
	 */
	public LineData generateLineData(String[] month, int[] num) {

		// Each month becomes an x label and each count an Entry whose x index is its position;
		// months {m0, m1} with counts {5, 8} give entries (5, 0) and (8, 1). num needs at least
		// month.length items or num[i] throws ArrayIndexOutOfBoundsException, and an empty month
		// array gives an empty chart.
		ArrayList<String> xValues = new ArrayList<String>();

		ArrayList<Entry> yValues = new ArrayList<Entry>();
		ArrayList<Integer> generalTypeNum = new ArrayList<Integer>();
		for (int i = 0; i < month.length; i++) {
			xValues.add(month[i]);
			generalTypeNum.add(num[i]);
			yValues.add(new Entry(generalTypeNum.get(i), i));
		}

		LineDataSet set1 = new LineDataSet(yValues, "人口趋势");

		// 线宽
		set1.setLineWidth(3f);
		// 圆
		set1.setCircleSize(5f);
		set1.setHighLightColor(Color.rgb(244, 117, 117));
		// 颜色
		set1.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
		// 圆颜色
		set1.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[0]);
		// 初始化数据

		LineData lineData = new LineData(xValues, set1);
		// Setting data replaces the previous series, and invalidate redraws now. The returned
		// LineData is the same object set on the chart.
		mLineChart.setData(lineData);
		mLineChart.invalidate();
		return lineData;
	}

	// 饼状图表个性化
	private void setPieChart() {
		// The transparent hole covers 60 percent of the radius. Percent values make each slice
		// show its share of the total rather than its raw number; values 1, 1, 2 and 0 show 25,
		// 25, 50 and 0 percent.
		mPieChart.setHoleColorTransparent(true);
		mPieChart.setHoleRadius(60f);
		mPieChart.setDescription("");
		mPieChart.setDrawYValues(true);
		mPieChart.setDrawCenterText(true);
		mPieChart.setDrawHoleEnabled(true);
		mPieChart.setRotationAngle(0);
		mPieChart.setDrawXValues(true);
		// enable rotation of the chart by touch
		mPieChart.setRotationEnabled(true);
		mPieChart.setUsePercentValues(true);
		mPieChart.animateXY(1500, 1500);
	}

	/**
	 * 设置饼状图数据
	 */
	private void generatePieData(String[] data, String[] name) {

		// data and name are walked in parallel, so name needs at least data.length entries.
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<String> pieData = new ArrayList<String>();
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		for (int i = 0; i < data.length; i++) {
			pieData.add(data[i]);
			xVals.add(name[i]);
		}
		// Each string is parsed with Float.valueOf, so a non-numeric value throws
		// NumberFormatException out of this method.
		for (int i = 0; i < pieData.size(); i++)
			yVals1.add(new Entry(Float.valueOf(pieData.get(i)), i));

		// create pie data set
		PieDataSet set1 = new PieDataSet(yVals1, "");
		set1.setSliceSpace(3f);

		// Five library palettes plus holo blue are appended in this order, so slice colors start
		// with the first VORDIPLOM color.
		ArrayList<Integer> colors = new ArrayList<Integer>();

		// add colors
		for (int c : ColorTemplate.VORDIPLOM_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.JOYFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.COLORFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.LIBERTY_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.PASTEL_COLORS)
			colors.add(c);

		colors.add(ColorTemplate.getHoloBlue());

		set1.setColors(colors);

		PieData data1 = new PieData(xVals, set1);
		mPieChart.setData(data1);
		// Passing null clears any highlighted slice left from the previous data.
		mPieChart.highlightValues(null);
		mPieChart.invalidate();

	}

	@Override
	public void onClick(View v) {
		// Both time labels share this handler. The branches differ only in the label they update,
		// mYear, and the request they send afterwards.
		switch (v.getId()) {
		case R.id.tv_trend_select_time:
			// The picker opens on today's year, month and day.
			Calendar trendcalendar = Calendar.getInstance();
			YearDatePickerDialog trenddialog = new YearDatePickerDialog(
					getActivity(), new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// 更新日期
							trendcalendar.set(Calendar.YEAR, year);
							trendcalendar.set(Calendar.MONTH, monthOfYear + 1);
							mYear = year;
							// monthOfYear is zero-based, so adding one gives the calendar month
							// for the label. For year Y, monthOfYear 2 gives mMonth 3 and the text
							// "Y-03", while monthOfYear 10 gives "Y-11" with no padding. This
							// label text is then the dateStr that getDiaputeTotalData sends.
							mMonth = monthOfYear + 1;
							if (mMonth < 10) {
								trendSelectTimeTv.setText(year + "-0" + mMonth);
							} else {
								trendSelectTimeTv.setText(year + "-" + mMonth);
							}

							getDiaputeTotalData();
						}
					}, trendcalendar.get(Calendar.YEAR),
					trendcalendar.get(Calendar.MONTH),
					trendcalendar.get(Calendar.DATE));
			// show comes before the lookup because the dialog builds its content the first time it
			// is shown.
			trenddialog.show();

			// 获取日期控件
			DatePicker trenddp = trenddialog.findDatePicker((ViewGroup) trenddialog
					.getWindow().getDecorView());
			// If no DatePicker is found, the full picker stays. Otherwise the picker's first
			// child's first child is taken as the row of spinners. Walking it in order, every view
			// after the NumberPicker with maximum 11 (the zero-based month spinner) is hidden,
			// which removes a day spinner placed after it. If the row puts day before month it
			// stays visible, and if no spinner has maximum 11, nothing is hidden.
			if (trenddp != null) {
				// 获取年月日控件
				ViewGroup group = (ViewGroup) ((ViewGroup) trenddp.getChildAt(0))
						.getChildAt(0);
				boolean flag = false;
				// 隐藏月份选择器之后的控件
				for (int i = 0; i < group.getChildCount(); i++) {
					// 获取子控件
					View view = group.getChildAt(i);
					view.getClass().getName();
					if (flag) {
						view.setVisibility(View.GONE);
					} else if (view instanceof NumberPicker
							&& ((NumberPicker) view).getMaxValue() == 11) {
						flag = true;
					}
				}
			}

			break;

		case R.id.tv_pie_select_time:
			Calendar piecalendar = Calendar.getInstance();
			YearDatePickerDialog piedialog = new YearDatePickerDialog(
					getActivity(), new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// 更新日期
							piecalendar.set(Calendar.YEAR, year);
							piecalendar.set(Calendar.MONTH, monthOfYear + 1);
							// The pie branch sets mMonth but not mYear. The label built here is
							// the dateStr that getDisputePieData sends.
							mMonth = monthOfYear + 1;
							if (mMonth < 10) {
								pieSelectTimeTv.setText(year + "-0" + mMonth);
							} else {
								pieSelectTimeTv.setText(year + "-" + mMonth);
							}

							getDisputePieData();
						}
					}, piecalendar.get(Calendar.YEAR),
					piecalendar.get(Calendar.MONTH), piecalendar
							.get(Calendar.DATE));
			piedialog.show();
			// 获取日期控件
			DatePicker piedp = piedialog.findDatePicker((ViewGroup) piedialog.getWindow()
					.getDecorView());
			// Same spinner-hiding walk as in the trend branch.
			if (piedp != null) {
				// 获取年月日控件
				ViewGroup group = (ViewGroup) ((ViewGroup) piedp.getChildAt(0))
						.getChildAt(0);
				boolean flag = false;
				for (int i = 0; i < group.getChildCount(); i++) {
					// 获取子控件
					View view = group.getChildAt(i);
					view.getClass().getName();
					if (flag) {
						view.setVisibility(View.GONE);
					} else if (view instanceof NumberPicker
							&& ((NumberPicker) view).getMaxValue() == 11) {
						flag = true;
					}
				}
			}
			break;

		default:
			break;
		}
	}

	public void getDiaputeTotalData() {

		// Both parameters are read at call time: the org id from the shared global list rather
		// than currentOrgId, and the date from the label just set by the picker. The request runs
		// through HttpFactory's dialog instance with a progress indicator, and the callback below
		// gets the reply.
		Map<String, String> trendParams = new HashMap<String, String>();
		trendParams.put("orgId",
				CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
		trendParams.put("dateStr", trendSelectTimeTv.getText().toString());
		HttpFactory
				.getDialogInstance(getActivity())
				.execRequestShowProgress(
						new HttpSender(getActivity(), HttpFactory.getInstance()
								.getHttpClient(),
								getActivity().getString(
										R.string.action_get_dispute_static_trend),
								HttpUtils.constructParameter(trendParams),
								null, false, true, new HttpCallback() {
									@Override
									public void onReceive(String result, int... tags) {
										// Any parse or conversion failure in the try block is
										// printed and leaves the chart unchanged. An empty list
										// gives zero-length arrays and so an empty chart.
										Gson gson = new GsonBuilder()
												.setDateFormat("yyyy-MM-dd")
												.create();
										List<DisputeStatistic> issueStaticList = new ArrayList<DisputeStatistic>();
										try {
											issueStaticList = gson
													.fromJson(
															result,
															new TypeToken<List<DisputeStatistic>>() {
															}.getType());
											int size = issueStaticList.size();
											int lineNum[] = new int[size];
                                            String lineMonth[] = new String[size];
											for (int i = 0; i < size; i++) {
												lineMonth[i] = issueStaticList
														.get(i).getMonth();
												// Concatenating with "" turns getNum's value into
												// text before parsing, so the count must print as a
												// plain integer such as "12". A value printing as
												// "12.0" throws NumberFormatException, which is
												// caught below.
												lineNum[i] = Integer
														.parseInt(""
																+ issueStaticList
																		.get(i)
																		.getNum());
											}
											generateLineData(lineMonth, lineNum);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFail(String result, int... tags) {
										// The failure text is shown as a tip, and the chart keeps
										// its old data.
										Utils.showTip(result, false);
									}
								}, 0));
	}

	public void getDisputePieData() {
		Map<String, String> pieParams = new HashMap<String, String>();
		pieParams.put("orgId",
				CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
		pieParams.put("dateStr", pieSelectTimeTv.getText()
				.toString());
		HttpFactory
				.getDialogInstance(getActivity())
				.execRequestShowProgress(
						new HttpSender(getActivity(), HttpFactory.getInstance()
								.getHttpClient(),
								getActivity().getString(
										R.string.action_get_dispute_static_pie),
								HttpUtils.constructParameter(pieParams),
								null, false, true, new HttpCallback() {
									@Override
									public void onReceive(String result, int... tags) {
										Gson pieGson = new GsonBuilder()
												.setDateFormat("yyyy-MM-dd")
												.create();
										// A parse failure, a null result or an empty list returns
										// without touching the pie chart.
										List<DisputeStatistic> issueStaticList = new ArrayList<DisputeStatistic>();
										try {
											issueStaticList = pieGson
													.fromJson(
															result,
															new TypeToken<List<DisputeStatistic>>() {
															}.getType());
										} catch (Exception e) {
											e.printStackTrace();
											return;
										}
										if (issueStaticList == null || issueStaticList.isEmpty()) {
											return;
										}
										String data[];
										// Only the first list item is used. Its four fields become
										// the slice values in the order assisthandle, completed,
										// score, supervise, matched by index to the names in
										// R.array.dispute_pie_name, which must have at least four
										// entries.
										data = new String[] {
												String.valueOf(issueStaticList
														.get(0).getAssisthandle()),
												String.valueOf(issueStaticList
														.get(0).getCompleted()),
												String.valueOf(issueStaticList
														.get(0).getScore()),
												String.valueOf(issueStaticList
														.get(0).getSupervise()) };
										String name[];
										name = getResources().getStringArray(
												R.array.dispute_pie_name);
										generatePieData(data, name);
									}

									@Override
									public void onFail(String result, int... tags) {
										Utils.showTip(result, false);
									}
								}, 0));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_dispute_static, menu);
		mMenu = menu;

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Return ends the hosting activity, and the statistics item opens
		// DisputeTypeStaticActivity. In every case the item is still passed to the superclass,
		// whose result is returned.
		switch (item.getItemId()) {
		case R.id.dispute_menu_return:
			getActivity().finish();
			break;
		case R.id.dispute_menu_static:
			Intent intent = new Intent();
			intent.setClass(getActivity(), DisputeTypeStaticActivity.class);
			startActivity(intent);

			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Background loader for the trend series. Using currentOrgId and an empty dateStr, it sends
	 * the trend action synchronously and parses the reply into trendNum and trendMonth. Success
	 * comes from HttpSender's error flag alone, so a parse failure still returns true when the
	 * request itself worked.
	 */
	public class GetDataTask extends AsyncTask<Void, Void, Boolean> {

		private String result;
		private Dialog mDialog;

		public GetDataTask(Context context) {
			// The progress dialog appears as soon as the task is built. Dismissing it, by the user
			// or by the task itself, calls cancel(true), which has no effect once the task has
			// finished.
			mDialog = Utils.showProgressDialog(context);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					GetDataTask.this.cancel(true);

				}
			});
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			List<BasicNameValuePair> staticParams = new ArrayList<BasicNameValuePair>();
			staticParams.add(new BasicNameValuePair("orgId", currentOrgId));
			staticParams.add(new BasicNameValuePair("dateStr", ""));
			HttpSender httpSender = new HttpSender(getActivity(),
					HttpFactory.getInstance().getHttpClient(),
					getString(R.string.action_get_dispute_static_trend),
					staticParams, null, false, false, null, 0);
			result = httpSender.access();
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
			List<DisputeStatistic> trendStaticList = new ArrayList<DisputeStatistic>();
			try {
				trendStaticList = gson.fromJson(result,
						new TypeToken<List<DisputeStatistic>>() {
						}.getType());
				int size = trendStaticList.size();
				// The fields get new arrays only after the list parses. If an item fails to
				// convert, they stay partly filled: three items with the second failing leave
				// trendNum {n0, 0, 0} and trendMonth {m0, m1, null}.
				trendNum = new int[size];
				trendMonth = new String[size];
				for (int i = 0; i < size; i++) {
					trendMonth[i] = trendStaticList.get(i).getMonth();
					trendNum[i] = Integer.parseInt(""
							+ trendStaticList.get(i).getNum());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return !httpSender.isErrorCaught();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mGetDataTask = null;
			mDialog.dismiss();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
				}
			}).start();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mGetDataTask = null;
			mDialog.dismiss();
		}
	}

	/**
	 * Handles the action bar views from initView by id. The org icon toggles the start drawer, the
	 * statistics button opens DisputeTypeStaticActivity, and the back button finishes the
	 * activity.
	 */
	private class ViewMenuClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			actionBarActivity.getSupportFragmentManager().beginTransaction();
			Intent intent;
			switch (v.getId()) {
			case R.id.issuestatic_icon:
				// Whether the drawer opens or closes depends on its state at tap time. A new
				// drawer toggle is then handed to the activity, so choosing an org whose level
				// internal id is 0 opens IssueEditFragment in Add mode.
				if (((GridActivity) getActivity()).mContentLayout
						.isDrawerOpen(Gravity.START)) {
					((GridActivity) getActivity()).mContentLayout
							.closeDrawer(Gravity.START);
				} else {
					((GridActivity) getActivity()).mContentLayout
							.openDrawer(Gravity.START);
				}
				Utils.showTip("moodlog_icon", true);
				((GridActivity) getActivity())
						.setDrawerListener(new ActionBarDrawerToggle(
								getActivity(),
								((GridActivity) getActivity())
										.getContentLayout(),
								R.drawable.org_normal, R.string.pass,
								R.string.cancel) {
							// Same logic as onResume's toggle: it updates currentOrgId from the
							// global current org and, for internal id 0, pushes IssueEditFragment
							// onto the back stack.
							public void onDrawerClosed(View view) {

								int currentOrgLevle = CommonVariable.CURRENTORGLIST
										.getCurrentOrg().getOrgLevel()
										.getInternalId();
								currentOrgId = CommonVariable.CURRENTORGLIST
										.getCurrentOrg().getId();
								if (currentOrgLevle == 0) {
									mIssueEditFragment = new IssueEditFragment();
									FragmentTransaction fragmentTransaction = getActivity()
											.getSupportFragmentManager()
											.beginTransaction();
									fragmentTransaction.replace(
											R.id.content_frame,
											mIssueEditFragment);
									Bundle bundle = new Bundle();
									bundle.putSerializable("action", Action.Add);
									mIssueEditFragment.setArguments(bundle);
									fragmentTransaction.addToBackStack(null);
									fragmentTransaction.commit();
								}

							}

							public void onDrawerOpened(View drawerView) {
							}
						});
				break;
			case R.id.issuestatic_static:
				intent = new Intent();
				intent.setClass(getActivity(), DisputeTypeStaticActivity.class);
				startActivity(intent);

				break;
				
			case R.id.issuestatic_back:
				getActivity().finish();
				break;
				
			default:
				break;
			}
		}
	}

	/**
	 * Loads the pie data for the current month and the org current in the shared list. The request
	 * runs synchronously on the background thread, and the result is kept in pieData and pieName
	 * for onPostExecute.
	 */
	public class GetPieDataTask extends AsyncTask<Void, Void, Boolean> {

		private String result;
		private Dialog mDialog;

		public GetPieDataTask(Context context) {
			// As in GetDataTask, the dialog shows at once, and dismissing it cancels the task.
			mDialog = Utils.showProgressDialog(context);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					GetPieDataTask.this.cancel(true);

				}
			});
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			List<BasicNameValuePair> staticParams = new ArrayList<BasicNameValuePair>();
			staticParams.add(new BasicNameValuePair("orgId",
					CommonVariable.CURRENTORGLIST.getCurrentOrg().getId()));
			// sf formats the current time as year and month, the same shape the pie label gets
			// from the picker, so the first load and later picks ask for data the same way.
			staticParams.add(new BasicNameValuePair("dateStr", sf.format(Calendar.getInstance().getTime())));
			HttpSender httpSender = new HttpSender(getActivity(),
					HttpFactory.getInstance().getHttpClient(),getString(
                    R.string.action_get_dispute_static_pie), staticParams, null,
                    false, false, null, 0);
			result = httpSender.access();
			
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
			List<DisputeStatistic> pieStaticList = new ArrayList<DisputeStatistic>();
			try {
				pieStaticList = gson.fromJson(result,
						new TypeToken<List<DisputeStatistic>>() {
						}.getType());
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			// A parse failure or an empty reply returns false and leaves pieData as it was;
			// onPostExecute checks pieData before drawing.
			if (pieStaticList == null || pieStaticList.isEmpty()) {
				return false;
			}

			pieData = new String[] {
					String.valueOf(pieStaticList.get(0).getAssisthandle()),
					String.valueOf(pieStaticList.get(0).getCompleted()),
					String.valueOf(pieStaticList.get(0).getScore()),
					String.valueOf(pieStaticList.get(0).getSupervise()) };
			pieName = getResources().getStringArray(R.array.dispute_pie_name);

			// From here, success depends only on HttpSender's error flag.
			return !httpSender.isErrorCaught();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Dismissing here triggers the dialog's listener, whose cancel does nothing because
			// the task has already finished.
			mGetDataTask = null;
			mDialog.dismiss();
			// The check is on the field, not on result, so data filled by this run is drawn even
			// when the error flag made result false.
			if (pieData != null) {
				generatePieData(pieData, pieName);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled task, including one cancelled by dismissing the progress dialog, skips
			// onPostExecute, so the pie chart is not drawn.
			mGetDataTask = null;
			mDialog.dismiss();
		}
	}

}
