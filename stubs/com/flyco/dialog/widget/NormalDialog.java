// Stand-in for the FlycoDialog library (not served by Maven Central): only the members this project calls, written from its callers.
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.internal.BaseAlertDialog;

/**
 * Title, content text and one to three buttons. Style 0: title at the left with a coloured line
 * under it; style 1: title centred, no line. A button calls its OnBtnClickL, or dismisses if it has none.
 */
public class NormalDialog extends BaseAlertDialog<NormalDialog> {
    private final TextView mTvContent;
    private final View mVLineTitle;
    private final View mVLineHorizontal;
    private final View mVLineVertical;
    private final View mVLineVertical2;
    private int mStyle;
    /**
     * This stub always uses these default colours for the title line and dividers, and the title
     * line is always 1 dp high; the library's NormalDialog has titleLineColor, titleLineHeight and
     * dividerColor setters for them.
     */
    private int mTitleLineColor = Color.parseColor("#61AEDC");
    private int mDividerColor = Color.parseColor("#DCDCDC");

    public NormalDialog(Context context) {
        super(context);
        mTvContent = new TextView(context);
        mVLineTitle = new View(context);
        mVLineHorizontal = new View(context);
        mVLineVertical = new View(context);
        mVLineVertical2 = new View(context);
    }

    public NormalDialog style(int style) {
        mStyle = style;
        return this;
    }

    @Override
    public View onCreateView() {
        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        mLlContainer.addView(mTvTitle, new LinearLayout.LayoutParams(match, wrap));
        mLlContainer.addView(mVLineTitle, new LinearLayout.LayoutParams(match, dp2px(1)));
        mLlContainer.addView(mTvContent, new LinearLayout.LayoutParams(match, wrap));
        mLlContainer.addView(mVLineHorizontal, new LinearLayout.LayoutParams(match, 1));
        mLlBtns.addView(mTvBtnLeft, new LinearLayout.LayoutParams(0, dp2px(45), 1));
        mLlBtns.addView(mVLineVertical, new LinearLayout.LayoutParams(1, match));
        mLlBtns.addView(mTvBtnMiddle, new LinearLayout.LayoutParams(0, dp2px(45), 1));
        mLlBtns.addView(mVLineVertical2, new LinearLayout.LayoutParams(1, match));
        mLlBtns.addView(mTvBtnRight, new LinearLayout.LayoutParams(0, dp2px(45), 1));
        mLlContainer.addView(mLlBtns, new LinearLayout.LayoutParams(match, wrap));
        return mLlContainer;
    }

    @Override
    public void setUiBeforShow() {
        float radius = dp2px(mCornerRadius);
        mLlContainer.setBackgroundDrawable(CornerUtils.cornerDrawable(mBgColor, radius));

        mTvTitle.setText(mTitle);
        mTvTitle.setTextColor(mTitleTextColor);
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleTextSize);
        mTvTitle.setGravity(mStyle == 1 ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
        mTvTitle.setPadding(dp2px(15), dp2px(mStyle == 1 ? 15 : 20), dp2px(15), dp2px(mStyle == 1 ? 0 : 10));
        mTvTitle.setVisibility(mIsTitleShow ? View.VISIBLE : View.GONE);
        mVLineTitle.setBackgroundColor(mTitleLineColor);
        mVLineTitle.setVisibility(mIsTitleShow && mStyle == 0 ? View.VISIBLE : View.GONE);

        mTvContent.setText(mContent);
        mTvContent.setGravity(mContentGravity);
        mTvContent.setTextColor(mContentTextColor);
        mTvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, mContentTextSize);
        mTvContent.setMinHeight(dp2px(68));
        mTvContent.setPadding(dp2px(15), dp2px(10), dp2px(15), dp2px(10));

        mVLineHorizontal.setBackgroundColor(mDividerColor);
        mVLineVertical.setBackgroundColor(mDividerColor);
        mVLineVertical2.setBackgroundColor(mDividerColor);

        setupButton(mTvBtnLeft, mBtnLeftText, mLeftBtnTextColor, mLeftBtnTextSize,
                CornerUtils.btnSelector(radius, mBgColor, mBtnPressColor, 0), mBtnNum != 1, () -> mOnBtnLeftClickL);
        setupButton(mTvBtnRight, mBtnRightText, mRightBtnTextColor, mRightBtnTextSize,
                CornerUtils.btnSelector(radius, mBgColor, mBtnPressColor, 1), mBtnNum != 1, () -> mOnBtnRightClickL);
        setupButton(mTvBtnMiddle, mBtnMiddleText, mMiddleBtnTextColor, mMiddleBtnTextSize,
                CornerUtils.btnSelector(mBtnNum == 1 ? radius : 0, mBgColor, mBtnPressColor, -1), mBtnNum != 2, () -> mOnBtnMiddleClickL);
        mVLineVertical.setVisibility(mBtnNum == 3 ? View.VISIBLE : View.GONE);
        mVLineVertical2.setVisibility(mBtnNum != 1 ? View.VISIBLE : View.GONE);
    }

    private interface ListenerSource {
        OnBtnClickL get();
    }

    private void setupButton(TextView btn, String text, int color, float sizeSp, android.graphics.drawable.Drawable bg,
                             boolean visible, final ListenerSource listener) {
        btn.setText(text);
        btn.setTextColor(color);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        btn.setBackgroundDrawable(bg);
        btn.setVisibility(visible ? View.VISIBLE : View.GONE);
        btn.setOnClickListener(v -> {
            OnBtnClickL l = listener.get();
            if (l != null) {
                l.onBtnClick();
            } else {
                dismiss();
            }
        });
    }
}
