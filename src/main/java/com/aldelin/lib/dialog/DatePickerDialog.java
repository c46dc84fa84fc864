/*
 * A configurable confirm dialog that picks a date, a time or both, and reports the result through
 * a listener after checking it against optional date limits. The pick type, set before the view is
 * built, decides the inflated layout, the title strip and which columns are shown. onCreateView
 * creates the picker views, initData seeds them, and setUiBeforShow applies colors, sizes and the
 * click handler. Tapping the confirm button runs onClick, which turns the picker state into
 * strings and a Date, checks it in checkNotAllowDate, calls the listener and closes the dialog.
 */
package com.aldelin.lib.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.internal.BaseAlertDialog;
import com.aldelin.lib.util.DateUtils;
import com.aldelin.lib.util.ResourceUtils;
import com.aldelin.lib.util.ToastUtils;
import com.aldelin.lib.widget.picker.CalendarPickerView;
import com.aldelin.lib.widget.picker.CalendarUtils;
import com.aldelin.lib.widget.picker.TimePickerView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * @Description: 日期选择弹出框
 */
public class DatePickerDialog extends BaseAlertDialog<DatePickerDialog> implements View.OnClickListener {
    /**
     * 控件*
     */
    private CalendarPickerView mDatePickerView;
    /**
     * Assigned only in onCreateView, and only on the date layout for mDatePickerView, so both
     * pickers are null until the view is built.
     */
    private TimePickerView mTimePickerView;
    private LinearLayout mTitleLay;
    private View mVLineHorizontal;
    private TextView mTvBtnMiddle;
    /**
     * Created only for tabbed pick types, and used to move the tab indicator when a title is
     * clicked.
     */
    private FragmentContainerHelper mFragmentContainerHelper;
    /**
     * 配置*
     */
    private String[] mDateTitles = {"公历", "农历"};
    /**
     * Tab titles are read by index: 0 maps to Gregorian or date view, 1 to lunar or time view in
     * the mode switchers below.
     */
    private String[] mTimeTitles = {"日期", "时间"};
    private String mDateTitle = "请选择日期";
    private String mTimeTitle = "请选择时间";
    /**
     * Holds one of the PickerType values; the default 0 is TYPE_DATE_ALL.
     */
    private int mPickType = 0;
    private int mDividerColor = 0xffcccccc;
    private String mBtnMiddleText = "确定";
    private float mMiddleBtnTextSize = 15;
    /**
     * Filled in init because it has no field initializer.
     */
    private int mMiddleBtnTextColor;
    //dialog的圆角
    private float mCornerRadius = 5;
    //dialog的背景色
    private int mBgColor = Color.parseColor("#ffffff");
    //dialog的标题背景色
    private int mTitleBgColor = Color.parseColor("#fffafafa");
    //titileText的颜色
    private int mTitleTextColor = Color.parseColor("#8a000000");
    //title text 的字体大小
    private float mTitleTextSize = 16.5f;
    /**
     * 私有的日期判断和监听
     **/
    private Date mMustBeforeTargetDate;
    /**
     * Each limit below pairs a Date with a flag; checkNotAllowDate applies a target-day limit only
     * when its flag is true and its date is non-null.
     */
    private Date mMustAfterTargetDate;
    private boolean mMustBeforeTargetDay;
    private boolean mMustAfterTargetDay;
    private Date mAllowAfterTargetDate;
    private Date mAllowBeforeTargetDate;
    private boolean mNotAllowAfterToday;
    private boolean mNotAllowBeforeToday;
    private boolean mNotAllowAfterTargetDay;
    private boolean mNotAllowBeforeTargetDay;
    private DatePickerListener mDatePickerListener;

    /**
     * Runs init right after the base constructor, so the defaults it sets can be overridden by
     * later builder calls.
     */
    public DatePickerDialog(Context context) {
        super(context);
        init();
    }

    /**
     * Gives the dialog a width scale of 0.85 and the default confirm-button text color.
     */
    private void init() {
        //set default
        widthScale(0.85f);
        mMiddleBtnTextColor = Color.parseColor("#8a000000");
    }

    /**
     * Seeds the pickers from currentDate, or lets each picker use its own default when it is null.
     * It reads the picker fields set in onCreateView, so it must run after the view is built.
     * Types that show both pickers pass the same Calendar to both.
     */
    public void initData(Date currentDate) {
        switch (mPickType) {
            case PickerType.TYPE_DATE_ALL:
            case PickerType.TYPE_DATE_GREGORIAN:
                if (currentDate != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(currentDate);
                    mDatePickerView.init(calendar);
                } else {
                    mDatePickerView.init();
                }
                break;
            case PickerType.TYPE_DATE_TIME_HMS:
                if (currentDate != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(currentDate);
                    mDatePickerView.init(calendar);
                    mTimePickerView.initHMSTime(calendar);
                } else {
                    mDatePickerView.init();
                    mTimePickerView.initHMSTime();
                }
                break;
            case PickerType.TYPE_DATE_TIME_HM:
                if (currentDate != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(currentDate);
                    mDatePickerView.init(calendar);
                    mTimePickerView.initHMTime(calendar);
                } else {
                    mDatePickerView.init();
                    mTimePickerView.initHMTime();
                }
                break;
            case PickerType.TYPE_TIME_HMS:
                if (currentDate != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(currentDate);
                    mTimePickerView.initHMSTime(calendar);
                } else {
                    mTimePickerView.initHMSTime();
                }
                break;
            case PickerType.TYPE_TIME_HM:
                if (currentDate != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(currentDate);
                    mTimePickerView.initHMTime(calendar);
                } else {
                    mTimePickerView.initHMTime();
                }
                break;
            // Minutes-and-seconds mode seeds only the time picker, through its MS variant.
            case PickerType.TYPE_TIME_MS:
                if (currentDate != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(currentDate);
                    mTimePickerView.initMSTime(calendar);
                } else {
                    mTimePickerView.initMSTime();
                }
                break;
        }
    }

    @Override
    public View onCreateView() {
        LinearLayout mRlContent = new LinearLayout(mContext);
        View mVPick;
        LinearLayout mLlDatePick;
        // The four date-bearing types share the date layout, which holds both a calendar and a
        // time view; the other three types inflate the time-only layout, where mDatePickerView
        // stays unassigned.
        if (mPickType == PickerType.TYPE_DATE_ALL || mPickType == PickerType.TYPE_DATE_GREGORIAN || mPickType == PickerType.TYPE_DATE_TIME_HM || mPickType == PickerType.TYPE_DATE_TIME_HMS) {
            mVPick = LayoutInflater.from(getContext()).inflate(R.layout.dialog_picker_date, null);
            mLlDatePick = (LinearLayout) mVPick.findViewById(R.id.ll_date_picker);
            mTitleLay = (LinearLayout) mVPick.findViewById(R.id.ll_title);
            //日期
            mDatePickerView = (CalendarPickerView) mVPick.findViewById(R.id.calendar_view);
            //时间
            mTimePickerView = (TimePickerView) mVPick.findViewById(R.id.time_view);
            // Hour-and-minute mode hides the seconds column of the shared time view.
            if (mPickType == PickerType.TYPE_DATE_TIME_HM) {
                mTimePickerView.setPickerSecondVisibility(View.GONE);
            }
            if (mPickType == PickerType.TYPE_DATE_TIME_HMS) {

            }
        } else {
            // Time-only types keep just the time picker; HM hides seconds, MS hides hours, HMS
            // shows all three columns.
            mVPick = LayoutInflater.from(getContext()).inflate(R.layout.dialog_picker_time, null);
            mLlDatePick = (LinearLayout) mVPick.findViewById(R.id.ll_time_picker);
            mTitleLay = (LinearLayout) mVPick.findViewById(R.id.ll_title);
            //时间
            mTimePickerView = (TimePickerView) mVPick.findViewById(R.id.time_view);
            if (mPickType == PickerType.TYPE_TIME_HM) {
                mTimePickerView.setPickerSecondVisibility(View.GONE);
            }
            if (mPickType == PickerType.TYPE_TIME_MS) {
                mTimePickerView.setPickerHourVisibility(View.GONE);
            }
        }
        //控制标题展示
        if (mPickType == PickerType.TYPE_DATE_ALL || mPickType == PickerType.TYPE_DATE_TIME_HM || mPickType == PickerType.TYPE_DATE_TIME_HMS) {
            // TYPE_DATE_ALL tabs switch calendar systems; the date-time types use date/time tabs
            // instead.
            String[] mTitles = mPickType == PickerType.TYPE_DATE_ALL ? mDateTitles : mTimeTitles;
            mFragmentContainerHelper = new FragmentContainerHelper();
            MagicIndicator magicIndicator = (MagicIndicator) mVPick.findViewById(R.id.magic_indicator);
            CommonNavigator commonNavigator = new CommonNavigator(mContext);
            commonNavigator.setScrollPivotX(0.65f);
            commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    return mTitles.length;
                }

                @Override
                public IPagerTitleView getTitleView(Context context, final int index) {
                    //使用自定义的ColorFlipPagerTitleView
                    final SimplePagerTitleView simplePagerTitleView = new ColorFlipPagerTitleView(context);
                    simplePagerTitleView.setText(mTitles[index]);
                    simplePagerTitleView.setTextSize(18);
                    simplePagerTitleView.setPadding(dp2px(15f), 0, dp2px(15f), 0);
                    simplePagerTitleView.setGravity(Gravity.CENTER_VERTICAL);
                    //设置文字正常颜色与选中颜色
                    simplePagerTitleView.setNormalColor(ResourceUtils.getColor(context, R.color.color_9e9e9e));
                    simplePagerTitleView.setSelectedColor(ResourceUtils.getColor(context, R.color.color_3f51b5));
                    simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Moves the indicator to the tapped tab first, then switches the
                            // picker mode to match the same index.
                            mFragmentContainerHelper.handlePageSelected(index);
                            if (mPickType == PickerType.TYPE_DATE_ALL) {
                                changeDateMode(index);
                            }
                            if (mPickType == PickerType.TYPE_DATE_TIME_HM) {
                                changeDateTimeMode(index);
                            }
                            if (mPickType == PickerType.TYPE_DATE_TIME_HMS) {
                                changeDateTimeMode(index);
                            }
                        }
                    });
                    return simplePagerTitleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                    // MODE_EXACTLY uses the fixed line width set below instead of the title width.
                    indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                    indicator.setLineHeight(dp2px(5f));
                    indicator.setLineWidth(dp2px(10f));
                    indicator.setRoundRadius(dp2px(3f));
                    indicator.setStartInterpolator(new AccelerateInterpolator());
                    indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                    indicator.setColors(ResourceUtils.getColor(context, R.color.color_3f51b5));
                    return indicator;
                }
            });
            magicIndicator.setNavigator(commonNavigator);
            mFragmentContainerHelper.attachMagicIndicator(magicIndicator);
        } else {
            // Clears the title container so the single TextView replaces whatever the layout put
            // there; setUiBeforShow styles this view later.
            mTitleLay.removeAllViews();
            mTvTitle = new TextView(mContext);
            mTvTitle.setSingleLine(true);
            mTvTitle.setPadding(0, dp2px(10f), 0, dp2px(10f));
            mTvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            mTitleLay.addView(mTvTitle);
        }
        LinearLayout mLlBtn = new LinearLayout(mContext);
        mLlBtn.setOrientation(LinearLayout.HORIZONTAL);
        mTvBtnMiddle = new TextView(mContext);
        // Zero width with weight 1 lets the confirm button fill the row.
        mTvBtnMiddle.setLayoutParams(new LinearLayout.LayoutParams(0, dp2px(45f), 1));
        mTvBtnMiddle.setGravity(Gravity.CENTER);
        mLlBtn.addView(mTvBtnMiddle);
        mVLineHorizontal = new View(mContext);
        // Full-width, one-pixel-high line separating the pickers from the button row.
        mVLineHorizontal.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
        //顺序不能修改
        mLlDatePick.addView(mVLineHorizontal);
        mLlDatePick.addView(mLlBtn);
        float mRadius = dp2px(mCornerRadius);
        // The row, button and outer container share the same corner radius, converted from dp.
        ResourceUtils.setBackground(mLlBtn, CornerUtils.cornerDrawable(mBgColor, mRadius));
        ResourceUtils.setBackground(mTvBtnMiddle, CornerUtils.btnSelector(mRadius, mBgColor, mBtnPressColor, -1));
        ResourceUtils.setBackground(mRlContent, CornerUtils.cornerDrawable(mBgColor, mRadius));
        mRlContent.addView(mVPick);
        // The base dialog's control container centers the content it holds.
        mLlControlHeight.setGravity(Gravity.CENTER);
        mRlContent.setGravity(Gravity.CENTER);
        return mRlContent;
    }


    /**
     * 切换公历/农历模式
     *
     * @param index
     */
    private void changeDateMode(int index) {
        if (index == 0) {
            toGregorianMode();
        } else if (index == 1) {
            toLunarMode();
        }
    }

    /**
     * 切换日期/时间选择
     *
     * @param index
     */
    private void changeDateTimeMode(int index) {
        if (index == 0) {
            mDatePickerView.setVisibility(View.VISIBLE);
            mTimePickerView.setVisibility(View.GONE);
        } else if (index == 1) {
            mDatePickerView.setVisibility(View.GONE);
            mTimePickerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 公历
     */
    private void toGregorianMode() {
        mDatePickerView.toGregorianMode();
    }


    /**
     * 农历
     */
    private void toLunarMode() {
        mDatePickerView.toLunarMode();
    }

    /**
     * dialog init  设置主题*
     */
    @Override
    public void setUiBeforShow() {
        //切边
        float mRadius = dp2px(mCornerRadius);
        // Of the eight radius values, the first four get the dialog radius and the rest are zero.
        ResourceUtils.setBackground(mTitleLay, CornerUtils.cornerDrawable(mTitleBgColor, new float[]{mRadius, mRadius, mRadius, mRadius, 0, 0, 0, 0}));
        mVLineHorizontal.setBackgroundColor(mDividerColor);
        mTvBtnMiddle.setText(mBtnMiddleText);
        mTvBtnMiddle.setTextColor(mMiddleBtnTextColor);
        mTvBtnMiddle.setTextSize(TypedValue.COMPLEX_UNIT_SP, mMiddleBtnTextSize);
        // Sets the pressed-state background again with the current radius and colors, then wires
        // the confirm click to onClick.
        ResourceUtils.setBackground(mTvBtnMiddle, CornerUtils.btnSelector(mRadius, mBgColor, mBtnPressColor, -1));
        mTvBtnMiddle.setOnClickListener(this);
        //=======titley begin==========//
        if (mTvTitle != null) {
            mTvTitle.setTextColor(mTitleTextColor);
            mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleTextSize);
            // TYPE_DATE_GREGORIAN shows the date title; the three time-only types show the time
            // title.
            if (mPickType == PickerType.TYPE_DATE_GREGORIAN) {
                mTvTitle.setText(mDateTitle);
            }
            if (mPickType == PickerType.TYPE_TIME_HMS || mPickType == PickerType.TYPE_TIME_HM || mPickType == PickerType.TYPE_TIME_MS) {
                mTvTitle.setText(mTimeTitle);
            }
        }
        //=======title end ==========//
    }

    /**
     * Fluent setters store a value for setUiBeforShow and return this for chaining.
     */
    public DatePickerDialog dividerColor(int color) {
        this.mDividerColor = color;
        return this;
    }

    @Override
    public DatePickerDialog cornerRadius(float radius) {
        this.mCornerRadius = radius;
        return this;
    }

    public DatePickerDialog titleTextSizeSP(float size) {
        this.mTitleTextSize = size;
        return this;
    }

    @Override
    public DatePickerDialog titleTextColor(int color) {
        this.mTitleTextColor = color;
        return this;
    }

    /**
     * Sets the duration on the animator before handing it to the base class; a null animator is
     * passed through unchanged.
     */
    public DatePickerDialog showAnim(BaseAnimatorSet showAnim, long duration) {
        if (showAnim != null) {
            showAnim.duration(duration);
        }
        return super.showAnim(showAnim);
    }

    public DatePickerDialog dismissAnim(BaseAnimatorSet dismissAnim, long duration
    ) {
        if (dismissAnim != null) {
            dismissAnim.duration(duration);
        }
        return super.dismissAnim(dismissAnim);
    }

    /**
     * Confirm handler: builds the Gregorian string for date types, the lunar string for
     * TYPE_DATE_ALL, the time string for time types, then a Date from them, and fires the listener
     * only when the Date passes the limits.
     */
    @Override
    public void onClick(View v) {
        String gregorian = null;
        String lunar = null;
        String time = null;
        Date date = null;
        if (mPickType == PickerType.TYPE_DATE_ALL || mPickType == PickerType.TYPE_DATE_GREGORIAN || mPickType == PickerType.TYPE_DATE_TIME_HM || mPickType == PickerType.TYPE_DATE_TIME_HMS) {
            //日期
            CalendarPickerView.CalendarData data = mDatePickerView.getCalendarData();
            Calendar calendar = data.getCalendar();
            int month = calendar.get(Calendar.MONTH) + 1;
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            // Month and day are padded to two digits; for example a calendar month index of 2 and
            // day 7 give month 3 and the segment "-03-07".
            gregorian = calendar.get(Calendar.YEAR) + "-" + (month < 10 ? "0" + month : String.valueOf(month)) +
                    "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : String.valueOf(dayOfMonth));
            if (mPickType == PickerType.TYPE_DATE_ALL) {
                // 农历的年、月、日字段（闰月为负数）
                int year = calendar.get(801);
                int monthOfYear = calendar.get(802);
                int dayOfMonth1 = calendar.get(803);
                // A month value of -4 sets isLeap and becomes 4, so the text reads with the leap
                // marker before month 4.
                boolean isLeap = monthOfYear < 0;
                monthOfYear = isLeap ? -monthOfYear : monthOfYear;
                String mSTDYear = CalendarUtils.getLunarNameOfYear(year);
                String mStdMonth = CalendarUtils.getLunarNameOfMonth(monthOfYear);
                String mSTDDay = CalendarUtils.getLunarNameOfDay(dayOfMonth1);
                lunar = mSTDYear + "年" + (isLeap ? ("闰" + mStdMonth + "月") : (mStdMonth + "月")) + mSTDDay;
            }
        }
        // Every type except the two date-only ones reads the formatted time string from the time
        // picker.
        if (mPickType == PickerType.TYPE_TIME_HMS || mPickType == PickerType.TYPE_TIME_HM || mPickType == PickerType.TYPE_TIME_MS || mPickType == PickerType.TYPE_DATE_TIME_HM || mPickType == PickerType.TYPE_DATE_TIME_HMS) {
            //时间
            time = mTimePickerView.getSelectTime();
        }
        // Date-only types parse the Gregorian string at day precision; the date-time types join
        // date and time with a space and parse with the matching seconds or minutes pattern.
        if (mPickType == PickerType.TYPE_DATE_ALL || mPickType == PickerType.TYPE_DATE_GREGORIAN) {
            date = DateUtils.getFormatDate("yyyy-MM-dd", gregorian);
        }
        if (mPickType == PickerType.TYPE_DATE_TIME_HMS) {
            date = DateUtils.getFormatDate("yyyy-MM-dd HH:mm:ss", gregorian + " " + time);
        }
        if (mPickType == PickerType.TYPE_DATE_TIME_HM) {
            date = DateUtils.getFormatDate("yyyy-MM-dd HH:mm", gregorian + " " + time);
        }
        // Time-only types start from the current moment and overwrite only the chosen fields, so
        // the date, milliseconds and any field not set below keep the current values; for example
        // HM keeps the current seconds.
        if (mPickType == PickerType.TYPE_TIME_HMS) {
            int hour = mTimePickerView.getNumberPickerHour().getValue();
            int minute = mTimePickerView.getNumberPickerMinute().getValue();
            int second = mTimePickerView.getNumberPickerSecond().getValue();
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
            date = calendar.getTime();
        }
        if (mPickType == PickerType.TYPE_TIME_HM) {
            int hour = mTimePickerView.getNumberPickerHour().getValue();
            int minute = mTimePickerView.getNumberPickerMinute().getValue();
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            date = calendar.getTime();
        }
        if (mPickType == PickerType.TYPE_TIME_MS) {
            int minute = mTimePickerView.getNumberPickerMinute().getValue();
            int second = mTimePickerView.getNumberPickerSecond().getValue();
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
            date = calendar.getTime();
        }
        // A missing listener or a failed limit check skips the callback; checkNotAllowDate has
        // already shown the error toast in the failed case.
        if (mDatePickerListener != null && checkNotAllowDate(date)) {
            mDatePickerListener.onDatePickResult(gregorian, lunar, time, date);
        }
        // The dialog closes on every confirm click, whether or not the result was delivered.
        dismiss();
    }

    /**
     * Returns true when the Date is null or passes every enabled limit; checks run in a fixed
     * order and the first failure shows a toast and returns false.
     */
    private boolean checkNotAllowDate(Date chooseDate) {
        if (chooseDate != null) {
            // The bound is today at 23:59:59 with the current milliseconds left in place, so
            // anything on a later day is rejected.
            if (mNotAllowAfterToday) {
                Calendar todayDate = Calendar.getInstance();
                todayDate.set(Calendar.HOUR_OF_DAY, 23);
                todayDate.set(Calendar.MINUTE, 59);
                todayDate.set(Calendar.SECOND, 59);
                if (chooseDate.after(todayDate.getTime())) {
                    ToastUtils.showToast(getContext(), R.string.remind_day_after_error, false);
                    return false;
                }
            }
            // The bound is today at exactly midnight, so any earlier moment fails and any time
            // today passes.
            if (mNotAllowBeforeToday) {
                Calendar todayDate = Calendar.getInstance();
                todayDate.set(Calendar.HOUR_OF_DAY, 0);
                todayDate.set(Calendar.MINUTE, 0);
                todayDate.set(Calendar.SECOND, 0);
                todayDate.set(Calendar.MILLISECOND, 0);
                if (chooseDate.before(todayDate.getTime())) {
                    ToastUtils.showToast(getContext(), R.string.remind_day_before_error, false);
                    return false;
                }
            }
            // The target day itself is allowed; only picks past 23:59:59 on that day are rejected.
            if (mNotAllowAfterTargetDay && mAllowAfterTargetDate != null) {
                Calendar targetAfterDate = Calendar.getInstance();
                targetAfterDate.setTime(mAllowAfterTargetDate);
                targetAfterDate.set(Calendar.HOUR_OF_DAY, 23);
                targetAfterDate.set(Calendar.MINUTE, 59);
                targetAfterDate.set(Calendar.SECOND, 59);
                if (chooseDate.after(targetAfterDate.getTime())) {
                    ToastUtils.showToast(getContext(), "所选日期不能在" + DateUtils.getSimpleFormatDate(mAllowAfterTargetDate) + "之后", false);
                    return false;
                }
            }
            // The target day itself is allowed from midnight onward; earlier moments are rejected.
            if (mNotAllowBeforeTargetDay && mAllowBeforeTargetDate != null) {
                Calendar specificDate = Calendar.getInstance();
                specificDate.setTime(mAllowBeforeTargetDate);
                specificDate.set(Calendar.HOUR_OF_DAY, 0);
                specificDate.set(Calendar.MINUTE, 0);
                specificDate.set(Calendar.SECOND, 0);
                specificDate.set(Calendar.MILLISECOND, 0);
                if (chooseDate.before(specificDate.getTime())) {
                    ToastUtils.showToast(getContext(), "所选日期不能在" + DateUtils.getSimpleFormatDate(mAllowBeforeTargetDate) + "之前", false);
                    return false;
                }
            }
            // 必需在某天之前
            if (mMustBeforeTargetDay && mMustBeforeTargetDate != null) {
                Calendar specificDate = Calendar.getInstance();
                specificDate.setTime(mMustBeforeTargetDate);
                specificDate.set(Calendar.HOUR_OF_DAY, 0);
                specificDate.set(Calendar.MINUTE, 0);
                specificDate.set(Calendar.SECOND, 0);
                specificDate.set(Calendar.MILLISECOND, 0);
                // A pick at or later than 00:00:00.000 on the target day is rejected. A date-only
                // pick parsed at midnight therefore fails on the target day itself and passes only
                // up to the day before.
                if (!chooseDate.before(specificDate.getTime())) {
                    ToastUtils.showToast(getContext(), "所选日期必须在" + DateUtils.getSimpleFormatDate(mMustBeforeTargetDate) + "之前", false);
                    return false;
                }
            }
            // The bound is 23:59:59 on the target day, so a date-only pick parsed at midnight
            // fails on the target day and passes from the next day on.
            if (mMustAfterTargetDay && mMustAfterTargetDate != null) {
                Calendar specificDate = Calendar.getInstance();
                specificDate.setTime(mMustAfterTargetDate);
                specificDate.set(Calendar.HOUR_OF_DAY, 23);
                specificDate.set(Calendar.MINUTE, 59);
                specificDate.set(Calendar.SECOND, 59);
                if (chooseDate.before(specificDate.getTime())) {
                    ToastUtils.showToast(getContext(), "所选日期必须在" + DateUtils.getSimpleFormatDate(mMustAfterTargetDate) + "之后", false);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 是否不允许选择今天之后的日期
     *
     * @param notAllowAfterToday
     */
    public void setNotAllowAfterToday(boolean notAllowAfterToday) {
        // Takes effect at the next confirm click, since the flag is read only in
        // checkNotAllowDate.
        this.mNotAllowAfterToday = notAllowAfterToday;
    }

    /**
     * 是否不允许选择今天之前的日期
     *
     * @param notAllowBeforeToday
     */
    public void setNotAllowBeforeToday(boolean notAllowBeforeToday) {
        this.mNotAllowBeforeToday = notAllowBeforeToday;
    }

    /**
     * 是否不允许选择某一天之后的日期
     *
     * @param targetDay
     * @param notAllowAfterDay
     */
    public void setNotAllowAfterTargetDay(Date targetDay, boolean notAllowAfterDay) {
        // Stores both the day and the flag; the limit applies only when the flag is true and the
        // day is non-null.
        mAllowAfterTargetDate = targetDay;
        mNotAllowAfterTargetDay = notAllowAfterDay;
    }

    /**
     * 是否不允许选择某一天之前的日期
     *
     * @param targetDay
     * @param notAllowBeforeDay
     */
    public void setNotAllowBeforeTargetDay(Date targetDay, boolean notAllowBeforeDay) {
        // Same pairing as above, for the lower bound that still admits the target day.
        mAllowBeforeTargetDate = targetDay;
        mNotAllowBeforeTargetDay = notAllowBeforeDay;
    }

    /**
     * 所选日期必需在某一天之前
     *
     * @param targetDate
     * @param mustBeforeTargetDay
     */
    public void setMustBeforeTargetDay(Date targetDate, boolean mustBeforeTargetDay) {
        // Unlike setNotAllowAfterTargetDay, this limit also excludes the target day itself.
        mMustBeforeTargetDay = mustBeforeTargetDay;
        mMustBeforeTargetDate = targetDate;
    }

    /**
     * 所选日期必需在某一天之后
     *
     * @param targetDate
     * @param mustAfterTargetDay
     */
    public void setMustAfterTargetDay(Date targetDate, boolean mustAfterTargetDay) {
        // Unlike setNotAllowBeforeTargetDay, this limit also excludes the target day itself.
        mMustAfterTargetDay = mustAfterTargetDay;
        mMustAfterTargetDate = targetDate;
    }

    /**
     * 设置点击确定时触发
     *
     * @param listener
     */
    public void setOnDatePickerListener(DatePickerListener listener) {
        // Called only from onClick after the limit check passes.
        mDatePickerListener = listener;
    }

    /**
     * 设置picker 控件类型
     *
     * @param type
     */
    public void setPickType(int type) {
        // Values outside 0 to 6 are ignored and the previous type is kept; call this before the
        // view is built, since onCreateView reads it.
        if (type >= PickerType.TYPE_DATE_ALL && type <= PickerType.TYPE_TIME_MS) {
            this.mPickType = type;
        }
    }

    /**
     * The constants run from 0 to 6 without gaps, which the range check in setPickType relies on.
     */
    public interface PickerType {
        /**
         * 日期（默认）公历农历都有
         */
        int TYPE_DATE_ALL = 0;
        /**
         * 日期（只有公历）
         */
        int TYPE_DATE_GREGORIAN = 1;
        /**
         * 时间+年月日（精确到秒）
         */
        int TYPE_DATE_TIME_HMS = 2;
        /**
         * 时间+年月日（精确到分钟）
         */
        int TYPE_DATE_TIME_HM = 3;
        /**
         * 时间（到时分秒）
         */
        int TYPE_TIME_HMS = 4;
        /**
         * 时间（到时分）
         */
        int TYPE_TIME_HM = 5;
        /**
         * 时间（到分秒）
         */
        int TYPE_TIME_MS = 6;
    }

    /**
     * The lunar string is non-null only for TYPE_DATE_ALL, and the time string is null for the two
     * date-only types.
     */
    public interface DatePickerListener extends OptionListener {
        /**
         * 日期选择后的结果
         *
         * @param gregorianDateStr 公历日期  如：yyyy-MM-dd
         * @param lunarDateStr     农历日期  如：x年y月z，仅TYPE_DATE_ALL时返回
         * @param time             时间      pickType为TYPE_DATE_ALL和TYPE_DATE_GREGORIAN时候返回为空
         * @param date
         */
        void onDatePickResult(String gregorianDateStr, String lunarDateStr, String time, Date date);
    }

    /**
     * 滑动过半时切换文字颜色的标题控件
     **/
    private class ColorFlipPagerTitleView extends SimplePagerTitleView {

        /**
         * Fraction of the swipe at which the text color flips; the default is halfway.
         */
        private float mChangePercent = 0.5f;

        public ColorFlipPagerTitleView(Context context) {
            super(context);
        }

        @Override
        public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
            // For example, a leavePercent of 0.6 is at least 0.5, so the leaving tab switches to
            // the normal color.
            if (leavePercent >= mChangePercent) {
                setTextColor(mNormalColor);
            } else {
                setTextColor(mSelectedColor);
            }
        }

        @Override
        public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
            // The entering tab takes the selected color once it is at least mChangePercent of the
            // way in.
            if (enterPercent >= mChangePercent) {
                setTextColor(mSelectedColor);
            } else {
                setTextColor(mNormalColor);
            }
        }

        /**
         * Left empty, so text color follows only onLeave and onEnter.
         */
        @Override
        public void onSelected(int index, int totalCount) {
        }

        @Override
        public void onDeselected(int index, int totalCount) {

        }

        public float getChangePercent() {
            return mChangePercent;
        }

        /**
         * 设置文字变色的百分比位置
         *
         * @param changePercent 为0.0--1.0，0为离开或者进入，1.0为离开完成或者进入完成，默认为0.5
         */
        public void setChangePercent(float changePercent) {
            // No range check is done here; the value is compared directly against the enter and
            // leave fractions.
            this.mChangePercent = changePercent;
        }
    }
}
