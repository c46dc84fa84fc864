/*
 * Shows a module's statistics as a monthly trend line chart and a per-type pie chart. Arguments
 * read in onAttach supply the first trend series. onCreateView builds the view, sets up both
 * charts, starts GetPieStaticDataTask for the previous month's pie and draws the trend from those
 * arguments. Tapping either month label opens a year-month picker, whose choice sends an
 * orgId/type/yearMonth request: trend replies reach generateLineData through staticHandler, and
 * pie replies go straight to generatePieData. The background task hands its slices to
 * onPostExecute through the shared pieData and pieName fields.
 */
package com.aldelin.sgcp.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.StatisticsBaseInfoAddCountVo;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SimpleDateFormat instances below use the default locale, and this annotation silences lint's
 * warning about that.
 */
@SuppressLint("SimpleDateFormat")
public class HouseStaticFragment extends Fragment implements View.OnClickListener {
	/**
	 * Inflated in onCreateView; every findViewById in initView goes through it, so initView must
	 * run after inflation.
	 */
	private View mContentView;
	private TextView pieSelectTimeTv;
	private TextView tv_trend_titleTv, tv_pie_titleTv;
	private TextView trendSelectTimeTv;
	private Menu mMenu;
	private LineChart mLineChart;
	private PieChart mPieChart;
	/**
	 * Written by the pickers as a 1-based month; both pickers share mMonth, so it holds whichever
	 * month was picked last.
	 */
	private int mYear, mMonth;
	/**
	 * Set in initView and cleared to null again in onPostExecute or onCancelled.
	 */
	private GetPieStaticDataTask mGetDataTask;
	private Button showLineBtn;
	private Button showPieBtn;
	/**
	 * Parallel arrays filled by the background task, where index i of both describes one slice;
	 * they stay null while no non-empty reply has arrived, and onPostExecute checks for that.
	 */
	String[] pieData;
	String[] pieName;
	// 当前用户所在的组织Id
	private String currentOrgId = null;
	private boolean isLeader;
	/**
	 * Initial trend series from the "trendNum" and "trendMonth" arguments; generateLineData walks
	 * lineMonth's length, so lineData must have at least that many values.
	 */
	private int[] lineData;
	private String[] lineMonth;

	/**
	 * Message codes for staticHandler; getLineStaticData posts LOAD_LINECHART_DATA_SUC with the
	 * parsed series.
	 */
	private static final int LOAD_LINECHART_DATA_SUC = 0;
	private static final int LOAD_LINECHART_DATA_FAILE = 1;
	private static final int LOAD_PIECHART_DATA_SUC = 2;
	private static final int LOAD_PIECHART_DATA_FAILE = 3;
	/**
	 * moduleName is sent as the "type" request parameter, while moudleType only picks the chart
	 * titles in initView.
	 */
	private String moduleName;
	private String moudleType;

	/**
	 * A Handler made with no Looper argument binds to the Looper of the thread that constructs the
	 * fragment, and handleMessage runs there.
	 */
	private Handler staticHandler = new StaticHandler();

	/**
	 * Keeps the 1.5x horizontal zoom in setChartLine to one application per chart.
	 */
	private boolean isZoom = true;

	/**
	 * 读取传入的参数
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Arguments must be set, and must carry trendMonth, because initView reads
		// lineMonth.length; a missing boolean reads as false.
		Bundle bundle = getArguments();
		isLeader = bundle.getBoolean("isLeader");
		moduleName = bundle.getString("moduleName");
		moudleType = bundle.getString("moudleType");
		lineData = (int[]) bundle.getSerializable("trendNum");
		lineMonth = (String[]) bundle.getSerializable("trendMonth");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 创建当前项布局
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the container's layout params are not applied; the fragment
		// manager attaches the returned view.
		mContentView = inflater.inflate(
				R.layout.fragment_dispute_static_layout, null);
		// A new view holds a new chart that has not been zoomed yet.
		isZoom = true;
		initView();
		// Read after initView; only the picker requests use it, and those need a tap after the
		// view is shown.
		currentOrgId = CommonVariable.currentUser.getOrganization().getId();
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called.
		setHasOptionsMenu(true);
		return mContentView;
	}

	/**
	 * 初始化各元素控件
	 */
	private void initView() {
		mLineChart = (LineChart) mContentView.findViewById(R.id.lineChartView);
		mPieChart = (PieChart) mContentView.findViewById(R.id.chart_pie_float);
		tv_trend_titleTv = (TextView) mContentView
				.findViewById(R.id.tv_trend_title);
		tv_pie_titleTv = (TextView) mContentView
				.findViewById(R.id.tv_pie_title);
		// A null, empty or unmatched moudleType leaves the titles defined in the layout.
		if (moudleType != null && !moudleType.equals("")) {
			if (moudleType.equals("house")) {
				tv_trend_titleTv.setText("房屋总数趋势图");
				tv_pie_titleTv.setText("房屋总数饼状图");
			} else if (moudleType.equals("longBan")) {
				tv_trend_titleTv.setText("楼栋长总数趋势图");
				tv_pie_titleTv.setText("楼栋长总数饼状图");
			} else if (moudleType
					.equals("newEconomicOrganizations")) {
				tv_trend_titleTv.setText("组织总数趋势图");
				tv_pie_titleTv.setText("组织总数饼状图");
			} else if (moudleType.equals("peopleNum")) {
				tv_trend_titleTv.setText(R.string.collection_trend);
				tv_pie_titleTv.setText(R.string.collection_piechart);
			}
		}
		trendSelectTimeTv = (TextView) mContentView
				.findViewById(R.id.tv_trend_select_time);
		pieSelectTimeTv = (TextView) mContentView
				.findViewById(R.id.tv_pie_select_time);

		// Chart styling is applied before any data arrives; each later setData keeps it.
		setPieChart();
		pieSelectTimeTv.setOnClickListener(this);
		trendSelectTimeTv.setOnClickListener(this);
		setChartLine();
		// The constructor shows a progress dialog at once, and the request runs in the background.
		mGetDataTask = new GetPieStaticDataTask(getActivity());
		mGetDataTask.execute((Void) null);
		// One month back from now; in January, Calendar.add rolls back to December of the prior
		// year.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.add(Calendar.MONTH, -1);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
		String monthInfo = format.format(cal.getTime());
		// Both labels show the month the background task requests, and later picker requests send
		// the label text as yearMonth, so its yyyy-MM form is also the request format.
		trendSelectTimeTv.setText(monthInfo);
		pieSelectTimeTv.setText(monthInfo);
		// Draws the series passed in the arguments, so a trend is visible before any request.
		generateLineData(lineMonth, lineData);
	}

	/**
	 * 设置折线图
	 */
	private void setChartLine() {
		// Prints each point's value above it.
		mLineChart.setDrawYValues(true);
		mLineChart.setDescription("");
		mLineChart.setDrawVerticalGrid(false);
		mLineChart.setDrawGridBackground(false);
		mLineChart.setUnit(" ");

		XLabels xl = mLineChart.getXLabels();
		xl.setCenterXLabelText(false);
		// Places the month labels inside the chart along its top edge.
		xl.setPosition(XLabels.XLabelPosition.TOP_INSIDE);

		mLineChart.getYLabels().setLabelCount(4);
		// Stretches only the x axis by 1.5 (y scale 1), so about two thirds of the points are
		// visible at once, e.g. 8 of 12, and the rest need scrolling.
		if (isZoom) {
			mLineChart.zoom(1.5f,
					1f,
					1f,
					1f);

			isZoom = false;
		}
		// Animates the line drawing left to right over 1000 ms.
		mLineChart.animateX(1000);
	}

	public LineData generateLineData() {
		ArrayList<String> labels = new ArrayList<String>(); // x轴label
		ArrayList<Entry> entries = new ArrayList<Entry>(); // data
		ArrayList<Integer> data = new ArrayList<Integer>();
		for (int i = 0; i < 5; i++) {
			labels.add(i + "月");
			int data1[] = { 10, 15, 30, 45, 67 };
			data.add(data1[i]);
			Log.e("TAG", "" + (data1[0] + data1[1]));
			entries.add(new Entry(data.get(i), i));
		}
		// create a dataset and give it a type
		LineDataSet d = new LineDataSet(entries, "事件总数趋势");
		d.setLineWidth(3f);
		d.setCircleSize(5f);
		d.setHighLightColor(Color.rgb(244, 117, 117));
		d.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
		d.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[0]);
		// create a data object with the datasets
		LineData cd = new LineData(labels, d);
		mLineChart.setData(cd);
		mLineChart.invalidate();
		return cd;
	}

	/**
	 * Label i comes from month[i] and point i is Entry(num[i], i), so month {"A","B","C"} with num
	 * {4,7,2} gives points (0,4), (1,7), (2,2); setData plus invalidate redraws the chart, and the
	 * same data object is returned.
	 */
	public LineData generateLineData(String[] month, int[] num) {
		ArrayList<String> labels = new ArrayList<String>(); // x轴label
		ArrayList<Entry> entries = new ArrayList<Entry>(); // data
		ArrayList<Integer> data = new ArrayList<Integer>();
		for (int i = 0; i < month.length; i++) {
			labels.add(month[i]);
			int data1[] = { 10, 15, 30, 45, 67 };
			data.add(num[i]);
			Log.e("TAG", "" + (data1[0] + data1[1]));
			entries.add(new Entry(data.get(i), i));
		}
		// create a dataset and give it a type
		LineDataSet d = new LineDataSet(entries, "人口趋势");
		d.setLineWidth(3f);
		d.setCircleSize(5f);
		d.setHighLightColor(Color.rgb(244, 117, 117));
		d.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
		d.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[0]);
		// create a data object with the datasets
		LineData cd = new LineData(labels, d);
		mLineChart.setData(cd);
		mLineChart.invalidate();
		return cd;
	}

	/**
	 * 设置饼状图
	 */
	private void setPieChart() {
		// With a transparent hole of 60% of the radius the pie is drawn as a ring, and the center
		// text shows in the hole.
		mPieChart.setHoleColorTransparent(true);
		mPieChart.setHoleRadius(60f);
		mPieChart.setDescription("");
		mPieChart.setDrawYValues(true);
		mPieChart.setDrawCenterText(true);
		mPieChart.setDrawHoleEnabled(true);
		mPieChart.setRotationAngle(0);
		mPieChart.setDrawXValues(true);
		mPieChart.setRotationEnabled(true);
		//是否显示百分比
		mPieChart.setUsePercentValues(true);
		// Runs a 1500 ms animation on both axes when the chart is set up, before data is set.
		mPieChart.animateXY(1500, 1500);
	}

	/**
	 * data[i] is the value and name[i] the label of slice i; each value is parsed with
	 * Float.valueOf, so non-numeric text throws NumberFormatException, and name must be at least
	 * as long as data.
	 */
	private void generatePieData(String[] data, String[] name) {
		ArrayList<String> type = new ArrayList<String>();
		ArrayList<String> piedata = new ArrayList<String>();
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		for (int i = 0; i < data.length; i++) {
			piedata.add(data[i]);
			type.add(name[i]);
		}
		for (int i = 0; i < piedata.size(); i++) {
			// Entry index i pairs each value with label i in xVals.
			yVals1.add(new Entry(Float.valueOf(piedata.get(i)), i));
		}

		ArrayList<String> xVals = new ArrayList<String>();
		xVals.addAll(type);
		PieDataSet set1 = new PieDataSet(yVals1, "");
		set1.setSliceSpace(3f);
		// Five palettes and holo blue are joined so that neighbouring slices take different colors
		// in this list's order.
		ArrayList<Integer> colors = new ArrayList<Integer>();
		// 给每块饼状图设置颜色
		for (int c : ColorTemplate.VORDIPLOM_COLORS) {
			colors.add(c);
		}
		for (int c : ColorTemplate.JOYFUL_COLORS) {
			colors.add(c);
		}
		for (int c : ColorTemplate.COLORFUL_COLORS) {
			colors.add(c);
		}
		for (int c : ColorTemplate.LIBERTY_COLORS) {
			colors.add(c);
		}
		for (int c : ColorTemplate.PASTEL_COLORS) {
			colors.add(c);
		}
		colors.add(ColorTemplate.getHoloBlue());
		set1.setColors(colors);

		PieData piedata1 = new PieData(xVals, set1);
		mPieChart.setData(piedata1);
		// undo all highlights
		mPieChart.highlightValues(null);
		mPieChart.invalidate();
	}

	@Override
	public void onClick(View v) {
		// Both labels open the same picker, and only the label written and the request sent
		// differ.
		switch (v.getId()) {
		case R.id.tv_trend_select_time:
			// The picker opens on today's year, month and day.
			final Calendar trendcalendar = Calendar.getInstance();
			YearDatePickerDialog trenddialog = new YearDatePickerDialog(
					getActivity(), new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							trendcalendar.set(Calendar.YEAR, year);
							trendcalendar.set(Calendar.MONTH, monthOfYear + 1);
							mYear = year;
							// DatePicker months start at 0, so monthOfYear 8 becomes 9 and gets a
							// zero pad (label ends "-09"), while monthOfYear 10 becomes 11 with no
							// pad.
							mMonth = monthOfYear + 1;
							if (mMonth < 10) {
								trendSelectTimeTv.setText(year + "-" + "0"
										+ mMonth);
							} else {
								trendSelectTimeTv.setText(year + "-" + mMonth);
							}
							// Must come after the label update, because the request reads
							// yearMonth from the label text.
							getLineStaticData();
						}
					}, trendcalendar.get(Calendar.YEAR), trendcalendar
							.get(Calendar.MONTH), trendcalendar
							.get(Calendar.DAY_OF_MONTH));
			// The dialog is shown first so that its window's view tree exists for findDatePicker.
			trenddialog.show();
			DatePicker trenddp = trenddialog.findDatePicker((ViewGroup) trenddialog
					.getWindow().getDecorView());
			// The day column is found by its position among the picker's inner children; when no
			// picker is found it stays visible.
			if (trenddp != null) {
				// 隐藏日期选择，只保留年月
				((ViewGroup) ((ViewGroup) trenddp.getChildAt(0)).getChildAt(0))
						.getChildAt(2).setVisibility(View.GONE);
			}
			break;
		case R.id.tv_pie_select_time:
			final Calendar piecalendar = Calendar.getInstance();
			YearDatePickerDialog piedialog = new YearDatePickerDialog(
					getActivity(), new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							piecalendar.set(Calendar.YEAR, year);
							piecalendar.set(Calendar.MONTH, monthOfYear + 1);
							// Unlike the trend picker, this one leaves mYear unchanged.
							mMonth = monthOfYear + 1;
							if (mMonth < 10) {
								pieSelectTimeTv.setText(year + "-" + "0"
										+ mMonth);
							} else {
								pieSelectTimeTv.setText(year + "-" + mMonth);
							}
							// Reads pieSelectTimeTv, which was just set above.
							getPieStsaticData();
						}
					}, piecalendar.get(Calendar.YEAR), piecalendar
							.get(Calendar.MONTH), piecalendar
							.get(Calendar.DAY_OF_MONTH));
			piedialog.show();
			DatePicker piedp = piedialog.findDatePicker((ViewGroup) piedialog
					.getWindow().getDecorView());
			if (piedp != null) {
				((ViewGroup) ((ViewGroup) piedp.getChildAt(0)).getChildAt(0))
						.getChildAt(2).setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	private void generatePieData() {
		ArrayList<String> type = new ArrayList<String>();
		ArrayList<String> piedata = new ArrayList<String>();
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		String[] mdata = { "20", "10", "30", "50", "60" };
		String[] mtype = { "常住", "流动", "境外", "特殊", "三无" };
		for (int i = 0; i < 5; i++) {
			piedata.add(mdata[i]);
			type.add(mtype[i]);
		}
		for (int i = 0; i < piedata.size(); i++) {
			yVals1.add(new Entry(Float.valueOf(piedata.get(i)), i));
		}

		ArrayList<String> xVals = new ArrayList<String>();
		xVals.addAll(type);
		PieDataSet set1 = new PieDataSet(yVals1, "");
		set1.setSliceSpace(3f);
		ArrayList<Integer> colors = new ArrayList<Integer>();
		// 添加每块饼状图的颜色
		for (int c : ColorTemplate.VORDIPLOM_COLORS) {
			colors.add(c);
		}
		for (int c : ColorTemplate.JOYFUL_COLORS) {
			colors.add(c);
		}

		for (int c : ColorTemplate.COLORFUL_COLORS) {
			colors.add(c);
		}
		for (int c : ColorTemplate.LIBERTY_COLORS) {
			colors.add(c);
		}
		for (int c : ColorTemplate.PASTEL_COLORS) {
			colors.add(c);
		}
		colors.add(ColorTemplate.getHoloBlue());
		set1.setColors(colors);
		PieData data = new PieData(xVals, set1);
		mPieChart.setData(data);
		// undo all highlights
		mPieChart.highlightValues(null);
		mPieChart.invalidate();
	}

	/**
	 * Requests the trend for the month on the trend label, showing a progress dialog; each reply
	 * element's statisticsType becomes an x label and its thisMonthCount a y value.
	 */
	public void getLineStaticData() {
		Map<String, String> trendParams = new HashMap<String, String>();
		trendParams.put("orgId", currentOrgId);
		trendParams.put("type", moduleName);
		trendParams.put("yearMonth", trendSelectTimeTv.getText().toString());
		HttpFactory
				.getDialogInstance(getActivity())
				.execRequestShowProgress(
						new HttpSender(getActivity(), HttpFactory.getInstance()
								.getHttpClient(), getActivity().getString(
								R.string.action_get_line_static_data),
								HttpUtils.constructParameter(trendParams),
								null, false, true, new HttpCallback() {
									@Override
									public void onReceive(String result,
											int... tags) {
										// A null or empty reply does nothing and the chart keeps
										// its old line.
										if (result != null
												&& !result.equals("")) {
											Gson gson = new GsonBuilder()
													.setDateFormat(
															"yyyy-MM-dd")
													.create();
											List<StatisticsBaseInfoAddCountVo> lineStaticList = new ArrayList<StatisticsBaseInfoAddCountVo>();
											try {
												lineStaticList = gson
														.fromJson(
																result,
																new TypeToken<List<StatisticsBaseInfoAddCountVo>>() {
																}.getType());

												int size = lineStaticList
														.size();
												int[] trendNum = new int[size];
												String[] trendMonth = new String[size];
												for (int i = 0; i < size; i++) {
													trendMonth[i] = lineStaticList
															.get(i)
															.getStatisticsType();
													// The count is turned into text and parsed as an
													// int, so a non-integer count throws; that, or any
													// other failure in this block, is caught below and
													// shows a parse-failure tip.
													trendNum[i] = Integer
															.parseInt(""
																	+ lineStaticList
																	.get(i)
																	.getThisMonthCount());
												}
												Bundle bundle = new Bundle();
												bundle.putStringArray(
														"trendMonth",
														trendMonth);
												bundle.putIntArray("trendNum",
														trendNum);
												// The arrays go to staticHandler in a Bundle under
												// the same keys handleMessage reads, and the chart
												// is updated there.
												staticHandler.obtainMessage(
														LOAD_LINECHART_DATA_SUC,
														bundle).sendToTarget();
											} catch (Exception e) {
												e.printStackTrace();
												Utils.showTip("数据解析失败", false);
											}
										}
									}

									@Override
									public void onFail(String result,
											int... tags) {
										// Shows the failure text the HTTP layer passes in.
										Utils.showTip(result, false);
									}
								}, new int[] { 0 }));
	}

	/**
	 * Like getLineStaticData but for the pie label and endpoint; its reply goes straight to
	 * generatePieData with no handler step.
	 */
	public void getPieStsaticData() {
		Map<String, String> pieParams = new HashMap<String, String>();
		pieParams.put("orgId", currentOrgId);
		pieParams.put("type", moduleName);
		pieParams.put("yearMonth", pieSelectTimeTv.getText().toString());
		HttpFactory
				.getDialogInstance(getActivity())
				.execRequestShowProgress(
						new HttpSender(getActivity(), HttpFactory.getInstance()
								.getHttpClient(), getActivity().getString(
								R.string.action_get_pie_static_data),
								HttpUtils.constructParameter(pieParams), null,
								false, true, new HttpCallback() {

									@Override
									public void onReceive(String result,
											int... tags) {
										Gson pieGson = new GsonBuilder()
												.setDateFormat("yyyy-MM-dd")
												.create();
										List<StatisticsBaseInfoAddCountVo> pieStaticList = new ArrayList<StatisticsBaseInfoAddCountVo>();
										try {
											pieStaticList = pieGson.fromJson(
													result,
													new TypeToken<List<StatisticsBaseInfoAddCountVo>>() {
													}.getType());
										} catch (Exception e) {
											e.printStackTrace();
											Utils.showTip("数据解析失败", false);
											// On a parse failure the old pie stays on screen.
											return;
										}
										// An empty body gives an empty list, and the pie is
										// redrawn with no slices.
										if (pieStaticList == null) {
											pieStaticList = new ArrayList<StatisticsBaseInfoAddCountVo>();
										}
										int size = pieStaticList.size();
										String[] data = new String[size];
										String[] name = new String[size];
										for (int i = 0; i < size; i++) {
											name[i] = pieStaticList.get(i)
													.getStatisticsType();
											// Counts become strings here, and generatePieData
											// parses them back with Float.valueOf.
											data[i] = String
													.valueOf(pieStaticList
															.get(i)
															.getThisMonthCount());
										}
										generatePieData(data, name);
									}

									@Override
									public void onFail(String result,
											int... tags) {
										Utils.showTip(result, false);
									}
								}, new int[] { 0 }));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_dispute_static, menu);
		mMenu = menu;
		// The menu resource must have at least two items; the one at index 1 is hidden.
		mMenu.getItem(1).setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.dispute_menu_return:
			// Finishes the host activity; the super call below still runs.
			getActivity().finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 饼状统计图请求数据
	 */
	public class GetPieStaticDataTask extends AsyncTask<Void, Void, Boolean> {
		private String result;
		private Dialog mDialog;

		/**
		 * 显示进度条
		 * 
		 * @param context
		 */
		public GetPieStaticDataTask(Context context) {
			// The dialog appears on the constructing thread before execute; dismissing it cancels
			// the task with interruption.
			mDialog = Utils.showProgressDialog(context);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					GetPieStaticDataTask.this.cancel(true);
				}
			});
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			List<BasicNameValuePair> staticParams = new ArrayList<BasicNameValuePair>();
			// The org id here comes from CommonVariable.CURRENTORGLIST and not from currentOrgId.
			staticParams.add(new BasicNameValuePair("orgId",
					CommonVariable.CURRENTORGLIST.getCurrentOrg().getId()));
			staticParams
					.add(new BasicNameValuePair("type", moduleName));
			// Same previous-month value initView puts on both labels, so the first pie matches its
			// label.
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			cal.add(Calendar.MONTH, -1);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
			String monthInfo = format.format(cal.getTime());
			staticParams.add(new BasicNameValuePair("yearMonth", monthInfo));
			// The request runs synchronously through access() with no callback, since this already
			// runs off the UI thread.
			HttpSender httpSender = new HttpSender(getActivity(),
					HttpFactory.getInstance().getHttpClient(),
					getString(R.string.action_get_pie_static_data),
					staticParams, null, false, false, null, new int[] { 0 });
			result = httpSender.access();
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
			List<StatisticsBaseInfoAddCountVo> pieStaticList = new ArrayList<StatisticsBaseInfoAddCountVo>();
			// A null or empty reply leaves pieData and pieName unchanged, so onPostExecute draws
			// nothing the first time.
			if (result != null && !result.equals("")) {
				try {
					pieStaticList = gson.fromJson(result,
							new TypeToken<List<StatisticsBaseInfoAddCountVo>>() {
							}.getType());
				} catch (Exception e) {
					// After a parse exception the list is still the empty one, so zero-length
					// arrays are stored and an empty pie is drawn.
					e.printStackTrace();
				}
				int size = pieStaticList.size();
				pieData = new String[size];
				pieName = new String[size];
				for (int i = 0; i < size; i++) {
					pieName[i] = pieStaticList.get(i).getStatisticsType();
					pieData[i] = String.valueOf(pieStaticList.get(i)
							.getThisMonthCount());
				}
			}
			// Always true; onPostExecute decides from the arrays, not from this value.
			return true;

		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			// The task runs only once, so the reference is cleared when it ends.
			mGetDataTask = null;
			// 关闭进度条
			mDialog.dismiss();
			// 请求无结果时没有可显示的数据
			if (pieData != null && pieName != null) {
				generatePieData(pieData, pieName);
			}
		}

		@Override
		protected void onCancelled() {
			// Called instead of onPostExecute after cancel, for example when the progress dialog
			// is dismissed, so no pie is drawn.
			super.onCancelled();
			mGetDataTask = null;
			// 关闭进度条
			mDialog.dismiss();
		}
	}

	/**
	 * Runs generateLineData on the handler's thread for LOAD_LINECHART_DATA_SUC, using the keys
	 * getLineStaticData wrote.
	 */
	private class StaticHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_LINECHART_DATA_SUC:
				Bundle bundle = (Bundle) msg.obj;
				generateLineData(bundle.getStringArray("trendMonth"),
						bundle.getIntArray("trendNum"));
				break;
			case LOAD_LINECHART_DATA_FAILE:

				break;
			case LOAD_PIECHART_DATA_SUC:

				break;
			case LOAD_PIECHART_DATA_FAILE:

				break;
			default:
				break;
			}
		}
	}
}
