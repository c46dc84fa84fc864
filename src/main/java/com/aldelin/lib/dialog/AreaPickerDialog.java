/*
 * Shows an area picker inside a rounded alert dialog with a title strip and one confirm button,
 * and passes the picked area to a listener. onCreateView builds the views from an inflated layout
 * plus a title, a one-pixel divider and a button row made in code. setUiBeforShow then applies the
 * stored colours, sizes and texts to those views. The fluent setters only store values, so they
 * take effect the next time setUiBeforShow runs. The initData overloads and onClick use the picker
 * view, which exists only after onCreateView has run.
 */
package com.aldelin.lib.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.internal.BaseAlertDialog;
import com.aldelin.lib.widget.picker.AreaPickerView;

public class AreaPickerDialog extends BaseAlertDialog<AreaPickerDialog> implements View.OnClickListener {

    private TextView mTvBtnMiddle;

    private LinearLayout mTitleLay;

    private View mVLineHorizontal;

    /**
     * Default title text, shown by setUiBeforShow unless replaced before then.
     */
    private String mTitle = "请选择";

    private int mDividerColor = Color.LTGRAY;

    private String mBtnMiddleText = "确定";

    /**
     * Left unset here and filled in by init() from the constructor.
     */
    private int mMiddleBtnTextColor;

    /**
     * Button text size in sp, applied with COMPLEX_UNIT_SP in setUiBeforShow.
     */
    private float mMiddleBtnTextSize = 15;

    /**
     * Corner radius in dp. It is converted with dp2px at each use, so the button row, the button
     * selector, the container and the title strip all share one radius.
     */
    private float mCornerRadius = 5;

    // 背景色
    private int mBgColor = Color.parseColor("#ffffff");
    private int mTitleBgColor = Color.parseColor("#fffafafa");
    private int mTitleTextColor = Color.parseColor("#8a000000");
    private float mTitleTextSize = 16.5f;
    private AreaPickerView mAreaPickerView;
    private AreaPickerListener mAreaPickerListener;

    public AreaPickerDialog(Context context) {
        super(context);
        init();
    }

    private void init() {
        widthScale(0.85f);
        mMiddleBtnTextColor = Color.parseColor("#8a000000");
    }

    /**
     * Each overload passes the initial selection to the picker view. Call it only after
     * onCreateView, because mAreaPickerView is null until then.
     */
    public void initData(int[] index) {
        mAreaPickerView.init(index);
    }

    public void initData(String[] name) {
        mAreaPickerView.init(name);
    }

    public void initData() {
        mAreaPickerView.init();
    }

    @Override
    public View onCreateView() {
        LinearLayout container = new LinearLayout(mContext);//整个布局文件
        View pickerContainer = LayoutInflater.from(getContext()).inflate(R.layout.dialog_picker_area, null);//自定义区域
        LinearLayout pickerlay = (LinearLayout) pickerContainer.findViewById(R.id.ll_area_picker);//自定义区域布局
        mTitleLay = (LinearLayout) pickerContainer.findViewById(R.id.ll_title);
        mAreaPickerView = (AreaPickerView) pickerContainer.findViewById(R.id.area_view);
        // Clears whatever the inflated title container holds, so the title TextView built in code
        // is its only child.
        mTitleLay.removeAllViews();
        mTvTitle = new TextView(mContext);
        mTvTitle.setSingleLine(true);
        mTvTitle.setPadding(0, dp2px(10), 0, dp2px(10));
        mTvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        mTitleLay.addView(mTvTitle);
        LinearLayout btnLay = new LinearLayout(mContext);
        btnLay.setOrientation(LinearLayout.HORIZONTAL);
        mTvBtnMiddle = new TextView(mContext);
        // A width of zero with weight 1 makes the button fill the row; its height is 45dp.
        mTvBtnMiddle.setLayoutParams(new LinearLayout.LayoutParams(0, dp2px(45), 1));
        mTvBtnMiddle.setGravity(Gravity.CENTER);
        btnLay.addView(mTvBtnMiddle);
        mVLineHorizontal = new View(mContext);
        // A full-width divider one pixel high, added above the button row inside the picker
        // layout.
        mVLineHorizontal.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        pickerlay.addView(mVLineHorizontal);
        pickerlay.addView(btnLay);
        float radius = dp2px(mCornerRadius);
        btnLay.setBackgroundDrawable(CornerUtils.cornerDrawable(mBgColor, radius));
        // This selector is built again in setUiBeforShow from the current radius, so a
        // cornerRadius call made after the views exist still reaches the button.
        mTvBtnMiddle.setBackgroundDrawable(CornerUtils.btnSelector(radius, mBgColor, mBtnPressColor, -1));
        container.setBackgroundDrawable(CornerUtils.cornerDrawable(mBgColor, radius));
        container.addView(pickerContainer);
        // mLlControlHeight is inherited; both it and the outer container center their content.
        mLlControlHeight.setGravity(Gravity.CENTER);
        container.setGravity(Gravity.CENTER);
        return container;
    }

    @Override
    public void setUiBeforShow() {
        float radius = dp2px(mCornerRadius);
        // The first four radii are set to radius and the last four to zero, which in the usual
        // top-left, top-right, bottom-right, bottom-left pair order rounds only the top corners of
        // the title strip.
        mTitleLay.setBackgroundDrawable(CornerUtils.cornerDrawable(mTitleBgColor, new float[]{radius, radius, radius, radius, 0, 0, 0, 0}));
        mVLineHorizontal.setBackgroundColor(mDividerColor);
        mTvBtnMiddle.setText(mBtnMiddleText);
        mTvBtnMiddle.setTextColor(mMiddleBtnTextColor);
        mTvBtnMiddle.setTextSize(TypedValue.COMPLEX_UNIT_SP, mMiddleBtnTextSize);
        mTvBtnMiddle.setBackgroundDrawable(CornerUtils.btnSelector(radius, mBgColor, mBtnPressColor, -1));
        // The click listener is attached here rather than in onCreateView, so the button responds
        // only after the UI has been applied.
        mTvBtnMiddle.setOnClickListener(this);
        mTvTitle.setTextColor(mTitleTextColor);
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleTextSize);
        mTvTitle.setText(mTitle);
    }

    public AreaPickerDialog dividerColor(int dividerColor) {
        this.mDividerColor = dividerColor;
        return this;
    }

    /**
     * Overrides the base setter and stores the value in this class's field, which both
     * onCreateView and setUiBeforShow read.
     */
    @Override
    public AreaPickerDialog cornerRadius(float cornerRadius) {
        this.mCornerRadius = cornerRadius;
        return this;
    }

    public AreaPickerDialog titletextsizeSp(float titletextsizeSp) {
        this.mTitleTextSize = titletextsizeSp;
        return this;
    }

    @Override
    public AreaPickerDialog titleTextColor(int titleTextColor) {
        this.mTitleTextColor = titleTextColor;
        return this;
    }

    /**
     * 进入动画
     *
     * @param animatorSet 动画实例
     * @param duration    动画时长 (毫秒)
     * @return
     */
    public AreaPickerDialog showAnim(BaseAnimatorSet animatorSet, long duration) {
        // With a null animator the duration is skipped and null is passed to the one-argument
        // showAnim.
        if (animatorSet != null) {
            animatorSet.duration(duration);
        }
        return showAnim(animatorSet);
    }

    /**
     * 退出动画
     *
     * @param animatorSet 动画实例
     * @param duration    动画时长 (毫秒)
     * @return
     */
    public AreaPickerDialog dismissAnim(BaseAnimatorSet animatorSet, long duration) {
        if (animatorSet != null) {
            animatorSet.duration(duration);
        }
        return dismissAnim(animatorSet);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while the wheels are still scrolling, so the dialog stays open until
        // they settle.
        if (mAreaPickerView.isScrolling()) {
            return;
        }
        // The results are read only when a listener is set, but the dialog is dismissed either
        // way.
        if (mAreaPickerListener != null) {
            String fullName = mAreaPickerView.getFullNameResult();
            String[] names = mAreaPickerView.getResults();
            int[] indexs = mAreaPickerView.getIndexs();
            mAreaPickerListener.onAreaPickResult(fullName, names, indexs);
        }
        dismiss();
    }

    public void setOnAreaPickerListener(AreaPickerListener areaPickerListener) {
        mAreaPickerListener = areaPickerListener;
    }

    /**
     * The callback receives the joined name, the name chosen at each level, and the matching
     * indexes from the picker view.
     */
    public interface AreaPickerListener extends OptionListener {
        void onAreaPickResult(String result1, String[] results, int[] indexs);
    }
}
