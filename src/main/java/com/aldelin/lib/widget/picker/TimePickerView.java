/*
 * A time-of-day wheel picker made of three NumberPickerView columns for hours, minutes and
 * seconds, built from an inflated layout. Construction reads optional XML attributes into fields,
 * then pushes those sizes, row count, divider flag and colors onto every column. One of the init
 * methods must then be called to set each column's range and starting value, taken from a given
 * Calendar or the current time, and to cache a formatted start string. getSelectTime rebuilds the
 * result from the columns' visibility, so which columns are hidden decides whether it returns
 * "HH:mm:ss", "mm:ss" or "HH:mm".
 */
package com.aldelin.lib.widget.picker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.aldelin.lib.widget.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * <p/>
 * 时间滚轮选择器
 * <br>
 */
public class TimePickerView extends LinearLayout implements NumberPickerView.OnValueChangeListener {

    /**
     * 选中项字体颜色，不易过浅
     */
    private static final int DEFAULT_SELECT_COLOR = 0xFFEE5544;

    /**
     * 正常显示字体颜色 不易过深
     */
    private static final int DEFAULT_NORMAL_TEXT_COLOR = 0xFF555555;

    /**
     * 默认选中项的颜色
     */
    private int mSelectedTextColor = DEFAULT_SELECT_COLOR;

    /**
     * 默认正常显示字体颜色
     */
    private int mNormalTextColor = DEFAULT_NORMAL_TEXT_COLOR;

    /**
     * 正常显示字体大小
     */
    private int mNormalTextSize = 0;

    /**
     * 选中项的文字大小
     */
    private int mSelectTextSize = 0;

    /**
     * 提示文字的字体大小
     */
    private int mHintTextSize = 0;


    /**
     * 滚轮选择器显示的行数
     */
    private int mShowCount;

    /**
     * 是否显示分割线
     */
    private boolean mShowDivider;

    /**
     * Hour column, found by id in the inflated layout; it and the two columns below are non-null
     * once a constructor returns.
     */
    private NumberPickerView mHourPickerView;

    private NumberPickerView mMinutePickerView;

    private NumberPickerView mSecondPickerView;

    /**
     * Last formatted time, set by the init methods and updated by getSelectTime; it is returned
     * unchanged when the view is GONE or when no visibility pattern matches.
     */
    private String mResultTime;

    public TimePickerView(Context context) {
        super(context);
        // With no AttributeSet, initAttr is skipped, so every column gets the field initial
        // values: sizes 0, show count 0, no divider, default colors.
        initInternal(context);
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initAttr must run before initInternal, because initInternal copies the fields onto the
        // columns only once.
        initAttr(context, attrs);
        initInternal(context);
    }

    public TimePickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttr(context, attrs);
        initInternal(context);
    }

    private void initInternal(Context context) {
        // Inflated with no parent and then added with explicit MATCH_PARENT params, so the child
        // fills this LinearLayout and is centered horizontally.
        View contentView = inflate(context, R.layout.layout_picker_time, null);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        addView(contentView, lp);

        mHourPickerView = (NumberPickerView) contentView.findViewById(R.id.picker_hour);
        mMinutePickerView = (NumberPickerView) contentView.findViewById(R.id.picker_minute);
        mSecondPickerView = (NumberPickerView) contentView.findViewById(R.id.picker_second);

        mHourPickerView.setOnValueChangedListener(this);
        mMinutePickerView.setOnValueChangedListener(this);
        mSecondPickerView.setOnValueChangedListener(this);

        mHourPickerView.setNormalTextSize(mNormalTextSize);
        mMinutePickerView.setNormalTextSize(mNormalTextSize);
        mSecondPickerView.setNormalTextSize(mNormalTextSize);

        mHourPickerView.setSelectTextSize(mSelectTextSize);
        mMinutePickerView.setSelectTextSize(mSelectTextSize);
        mSecondPickerView.setSelectTextSize(mSelectTextSize);

        mHourPickerView.setHintTextSize(mHintTextSize);
        mMinutePickerView.setHintTextSize(mHintTextSize);
        mSecondPickerView.setHintTextSize(mHintTextSize);

        mHourPickerView.setShowCount(mShowCount);
        mMinutePickerView.setShowCount(mShowCount);
        mSecondPickerView.setShowCount(mShowCount);

        mHourPickerView.setShowDivider(mShowDivider);
        mMinutePickerView.setShowDivider(mShowDivider);
        mSecondPickerView.setShowDivider(mShowDivider);

        // Colors are applied last, as setColor needs the columns found above.
        setColor(mSelectedTextColor, mNormalTextColor);
    }

    private void initAttr(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.TimePickerView);
            // Only the attributes actually present in the XML are visited, so any attribute not
            // set keeps the field's declared initial value rather than the fallback passed to the
            // getter.
            int indexCount = typedArray.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int itemId = typedArray.getIndex(i);
                if (itemId == R.styleable.TimePickerView_time_NormalTextColor) {
                    mNormalTextColor = typedArray.getColor(itemId, DEFAULT_NORMAL_TEXT_COLOR);
                } else if (itemId == R.styleable.TimePickerView_time_SelectedColor) {
                    mSelectedTextColor = typedArray.getColor(itemId, DEFAULT_SELECT_COLOR);
                } else if (itemId == R.styleable.TimePickerView_time_NormalTextSize) {
                    mNormalTextSize = typedArray.getDimensionPixelSize(itemId, 0);
                } else if (itemId == R.styleable.TimePickerView_time_SelectedTextSize) {
                    mSelectTextSize = typedArray.getDimensionPixelSize(itemId, 0);
                } else if (itemId == R.styleable.TimePickerView_time_HintTextSize) {
                    mHintTextSize = typedArray.getDimensionPixelSize(itemId, 0);
                } else if (itemId == R.styleable.TimePickerView_time_ShowCount) {
                    mShowCount = typedArray.getInt(itemId, 3);
                } else if (itemId == R.styleable.TimePickerView_time_ShowDivider) {
                    mShowDivider = typedArray.getBoolean(itemId, true);
                }
            }
            // The TypedArray is recycled once all indexes have been read.
            typedArray.recycle();
        }
    }

    /**
     * 初始化时分秒时间
     */
    public void initHMSTime() {
        // Null makes the overload below use the current time.
        initHMSTime(null);
    }

    /**
     * 初始化时分秒时间
     *
     * @param time 指定初始化时间，为空时使用当前时间
     */
    public void initHMSTime(Calendar time) {
        // The current time is always read first and then overwritten when a Calendar is given, so
        // a non-null time wins.
        GregorianCalendar currentGC = (GregorianCalendar) GregorianCalendar.getInstance();
        int sourceHour = currentGC.get(Calendar.HOUR_OF_DAY);
        int sourceMinute = currentGC.get(Calendar.MINUTE);
        int sourceSecond = currentGC.get(Calendar.SECOND);

        if (time != null) {
            sourceHour = time.get(Calendar.HOUR_OF_DAY);
            sourceMinute = time.get(Calendar.MINUTE);
            sourceSecond = time.get(Calendar.SECOND);
        }

        setData(mHourPickerView, 0, 23, sourceHour);
        setData(mMinutePickerView, 0, 59, sourceMinute);
        setData(mSecondPickerView, 0, 59, sourceSecond);
        // Each part is zero-padded to two digits, for example 9:05:30 becomes "09:05:30".
        mResultTime = (sourceHour < 10 ? String.valueOf("0" + sourceHour) : String.valueOf(sourceHour))
                + ":"
                + (sourceMinute < 10 ? String.valueOf("0" + sourceMinute) : String.valueOf(sourceMinute))
                + ":"
                + (sourceSecond < 10 ? String.valueOf("0" + sourceSecond) : String.valueOf(sourceSecond));
    }

    /**
     * 初始化时分时间
     */
    public void initHMTime() {
        // Null makes the overload below use the current time.
        initHMTime(null);
    }

    /**
     * 初始化时分时间
     *
     * @param time 指定初始化时间，为空时使用当前时间
     */
    public void initHMTime(Calendar time) {
        GregorianCalendar currentGC = (GregorianCalendar) GregorianCalendar.getInstance();
        int sourceHour = currentGC.get(Calendar.HOUR_OF_DAY);
        int sourceMinute = currentGC.get(Calendar.MINUTE);
        if (time != null) {
            sourceHour = time.get(Calendar.HOUR_OF_DAY);
            sourceMinute = time.get(Calendar.MINUTE);
        }

        // The second column is left unset here; hide it with setPickerSecondVisibility(View.GONE)
        // so that getSelectTime takes its "HH:mm" branch.
        setData(mHourPickerView, 0, 23, sourceHour);
        setData(mMinutePickerView, 0, 59, sourceMinute);

        // Zero-padded like initHMSTime, for example 7:03 becomes "07:03".
        mResultTime = (sourceHour < 10 ? String.valueOf("0" + sourceHour) : String.valueOf(sourceHour))
                + ":"
                + (sourceMinute < 10 ? String.valueOf("0" + sourceMinute) : String.valueOf(sourceMinute));
    }

    /**
     * 初始化分秒时间
     */
    public void initMSTime() {
        // Null makes the overload below use the current time.
        initMSTime(null);
    }

    /**
     * 初始化分秒时间
     *
     * @param time 指定初始化时间，为空时使用当前时间
     */
    public void initMSTime(Calendar time) {
        GregorianCalendar currentGC = (GregorianCalendar) GregorianCalendar.getInstance();
        int sourceMinute = currentGC.get(Calendar.MINUTE);
        int sourceSecond = currentGC.get(Calendar.SECOND);

        if (time != null) {
            sourceMinute = time.get(Calendar.MINUTE);
            sourceSecond = time.get(Calendar.SECOND);
        }

        // The hour column is left unset; hide it so that getSelectTime takes its "mm:ss" branch.
        setData(mMinutePickerView, 0, 59, sourceMinute);
        setData(mSecondPickerView, 0, 59, sourceSecond);

        // Zero-padded, for example minute 4 and second 9 give "04:09".
        mResultTime = (sourceMinute < 10 ? String.valueOf("0" + sourceMinute) : String.valueOf(sourceMinute))
                + ":"
                + (sourceSecond < 10 ? String.valueOf("0" + sourceSecond) : String.valueOf(sourceSecond));
    }

    /**
     * Sets the column's range and then its value; callers pass Calendar fields, which stay within
     * 0 to 23 for hours and 0 to 59 for minutes and seconds.
     */
    private void setData(NumberPickerView pickerView, int minValue, int maxValue, int value) {
        pickerView.setMinValue(minValue);
        pickerView.setMaxValue(maxValue);
        pickerView.setValue(value);
    }

    /**
     * 获取选中的时间，控件隐藏时返回初始化的时间
     */
    public String getSelectTime() {
        // While the whole picker is GONE the columns are not read, and the cached init string
        // comes back as is.
        if (getVisibility() == View.GONE) {
            return mResultTime;
        }
        // Each column supplies its displayed text for the current value, so the padding comes from
        // the column, not from this class.
        String hour = mHourPickerView.getContentByCurrValue();
        String minute = mMinutePickerView.getContentByCurrValue();
        String second = mSecondPickerView.getContentByCurrValue();

        // Only three visibility patterns are handled; any other, such as an INVISIBLE column or
        // only minutes shown, leaves mResultTime as it was before.
        if (mHourPickerView.getVisibility() == View.VISIBLE
                && mMinutePickerView.getVisibility() == View.VISIBLE
                && mSecondPickerView.getVisibility() == View.VISIBLE) {
            mResultTime = hour + ":" + minute + ":" + second;
        }

        // Hours GONE with minutes and seconds shown gives, for example, "05:30".
        if (mHourPickerView.getVisibility() == View.GONE
                && mMinutePickerView.getVisibility() == View.VISIBLE
                && mSecondPickerView.getVisibility() == View.VISIBLE) {
            mResultTime = minute + ":" + second;
        }

        // Seconds GONE with hours and minutes shown gives, for example, "14:05".
        if (mHourPickerView.getVisibility() == View.VISIBLE
                && mMinutePickerView.getVisibility() == View.VISIBLE
                && mSecondPickerView.getVisibility() == View.GONE) {
            mResultTime = hour + ":" + minute;
        }
        return mResultTime;
    }

    /**
     * 设置滚轮颜色
     * <p/>
     *
     * @param selectColor 被选中的项的颜色
     * @param normalColor 正常项的颜色
     */
    public void setColor(int selectColor, int normalColor) {
        // Selected color goes on first, then the normal text color; the two calls touch different
        // properties, so they do not override each other.
        setThemeColor(selectColor);
        setNormalColor(normalColor);
    }

    /**
     * 设置被选中时的颜色
     */
    public void setThemeColor(int selectedColor) {
        // The selected color also sets the hint text and divider color, so one value themes all
        // three on every column.
        mHourPickerView.setSelectedTextColor(selectedColor);
        mHourPickerView.setHintTextColor(selectedColor);
        mHourPickerView.setDividerColor(selectedColor);

        mMinutePickerView.setSelectedTextColor(selectedColor);
        mMinutePickerView.setHintTextColor(selectedColor);
        mMinutePickerView.setDividerColor(selectedColor);

        mSecondPickerView.setSelectedTextColor(selectedColor);
        mSecondPickerView.setHintTextColor(selectedColor);
        mSecondPickerView.setDividerColor(selectedColor);
    }

    /**
     * 设置正常颜色
     */
    public void setNormalColor(int normalColor) {
        // Affects only the non-selected rows of each column.
        mHourPickerView.setNormalTextColor(normalColor);
        mMinutePickerView.setNormalTextColor(normalColor);
        mSecondPickerView.setNormalTextColor(normalColor);
    }

    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {

    }

    /**
     * 获取滚轮选择器（小时）
     */
    public NumberPickerView getNumberPickerHour() {
        // Returns the live column, so changes made through it act on this picker directly.
        return mHourPickerView;
    }

    /**
     * 获取滚轮选择器（分钟）
     */
    public NumberPickerView getNumberPickerMinute() {
        return mMinutePickerView;
    }

    /**
     * 获取滚轮选择器（秒）
     */
    public NumberPickerView getNumberPickerSecond() {
        return mSecondPickerView;
    }

    /**
     * 设置选择器时间（小时）可视性
     *
     * @param visible 选择器是否显示
     */
    public void setPickerHourVisibility(int visible) {
        // visible takes View.VISIBLE, INVISIBLE or GONE; note that getSelectTime checks only
        // VISIBLE and GONE.
        setNumberPickerVisibility(mHourPickerView, visible);
    }

    /**
     * 设置选择器时间（分钟）可视性
     *
     * @param visible 选择器是否显示
     */
    public void setPickerMinuteVisibility(int visible) {
        setNumberPickerVisibility(mMinutePickerView, visible);
    }

    /**
     * 设置选择器时间（秒）可视性
     *
     * @param visible 选择器是否显示
     */
    public void setPickerSecondVisibility(int visible) {
        setNumberPickerVisibility(mSecondPickerView, visible);
    }

    /**
     * Shared by the three per-column setters and public, so any column passed in is handled the
     * same way.
     */
    public void setNumberPickerVisibility(NumberPickerView numberPickerView, int visible) {
        // Returns early when the column already has the requested visibility.
        if (numberPickerView.getVisibility() == visible) {
            return;
        }
        // Any value other than GONE, VISIBLE or INVISIBLE is ignored, leaving the column
        // unchanged.
        if (visible != View.GONE && visible != View.VISIBLE && visible != View.INVISIBLE) {
            return;
        }
        numberPickerView.setVisibility(visible);
    }
}
