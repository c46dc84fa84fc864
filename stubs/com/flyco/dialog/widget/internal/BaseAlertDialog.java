// Stand-in for the FlycoDialog library (not served by Maven Central): only the members this project calls, written from its callers.
package com.flyco.dialog.widget.internal;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.base.BaseDialog;

/**
 * Base of alert-style dialogs. The constructor creates the title, the three buttons and their row
 * and the container, with default texts, colours and sizes; the views are not yet put together,
 * so a subclass arranges them in onCreateView and applies the settings in setUiBeforShow.
 * Buttons: with 1 button only the middle one is shown, with 2 the left and right ones, with 3 all.
 */
public abstract class BaseAlertDialog<T extends BaseAlertDialog<T>> extends BaseDialog<T> {
    protected LinearLayout mLlContainer;
    protected TextView mTvTitle;
    protected String mTitle = "温馨提示";
    protected int mTitleTextColor = Color.parseColor("#DE000000");
    protected float mTitleTextSize = 17.5f;
    protected boolean mIsTitleShow = true;
    protected String mContent = "";
    protected int mContentGravity = Gravity.CENTER_VERTICAL;
    protected int mContentTextColor = Color.parseColor("#8a000000");
    protected float mContentTextSize = 15f;
    protected LinearLayout mLlBtns;
    protected TextView mTvBtnLeft;
    protected TextView mTvBtnRight;
    protected TextView mTvBtnMiddle;
    protected int mBtnNum = 2;
    protected String mBtnLeftText = "取消";
    protected String mBtnRightText = "确定";
    protected String mBtnMiddleText = "确定";
    protected int mLeftBtnTextColor = Color.parseColor("#8a000000");
    protected int mRightBtnTextColor = Color.parseColor("#8a000000");
    protected int mMiddleBtnTextColor = Color.parseColor("#8a000000");
    protected float mLeftBtnTextSize = 15f;
    protected float mRightBtnTextSize = 15f;
    protected float mMiddleBtnTextSize = 15f;
    protected int mBtnPressColor = Color.parseColor("#E3E3E3");
    protected int mBgColor = Color.parseColor("#ffffff");
    /** In dp. */
    protected float mCornerRadius = 3;
    protected OnBtnClickL mOnBtnLeftClickL;
    protected OnBtnClickL mOnBtnRightClickL;
    protected OnBtnClickL mOnBtnMiddleClickL;

    public BaseAlertDialog(Context context) {
        super(context);
        mLlContainer = new LinearLayout(context);
        mLlContainer.setOrientation(LinearLayout.VERTICAL);
        mTvTitle = new TextView(context);
        mLlBtns = new LinearLayout(context);
        mLlBtns.setOrientation(LinearLayout.HORIZONTAL);
        mTvBtnLeft = newButton(context);
        mTvBtnRight = newButton(context);
        mTvBtnMiddle = newButton(context);
    }

    private static TextView newButton(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        return tv;
    }

    @SuppressWarnings("unchecked")
    public T title(String title) {
        mTitle = title;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T titleTextColor(int titleTextColor) {
        mTitleTextColor = titleTextColor;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T isTitleShow(boolean isTitleShow) {
        mIsTitleShow = isTitleShow;
        return (T) this;
    }

    /** Corner radius in dp. */
    @SuppressWarnings("unchecked")
    public T cornerRadius(float cornerRadius) {
        mCornerRadius = cornerRadius;
        return (T) this;
    }

    /** 1 to 3 buttons; other values are ignored. */
    @SuppressWarnings("unchecked")
    public T btnNum(int btnNum) {
        if (btnNum >= 1 && btnNum <= 3) {
            mBtnNum = btnNum;
        }
        return (T) this;
    }

    /** One text: the single (middle) button, also the left one; two: left, right; three: left, right, middle. */
    @SuppressWarnings("unchecked")
    public T btnText(String... btnTexts) {
        if (btnTexts.length == 1) {
            mBtnMiddleText = btnTexts[0];
            mBtnLeftText = btnTexts[0];
        } else if (btnTexts.length >= 2) {
            mBtnLeftText = btnTexts[0];
            mBtnRightText = btnTexts[1];
            if (btnTexts.length >= 3) {
                mBtnMiddleText = btnTexts[2];
            }
        }
        return (T) this;
    }

    /** Text sizes in sp, in the same order as {@link #btnText}. */
    @SuppressWarnings("unchecked")
    public T btnTextSize(float... btnTextSizes) {
        if (btnTextSizes.length == 1) {
            mMiddleBtnTextSize = btnTextSizes[0];
            mLeftBtnTextSize = btnTextSizes[0];
        } else if (btnTextSizes.length >= 2) {
            mLeftBtnTextSize = btnTextSizes[0];
            mRightBtnTextSize = btnTextSizes[1];
            if (btnTextSizes.length >= 3) {
                mMiddleBtnTextSize = btnTextSizes[2];
            }
        }
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T content(String content) {
        mContent = content;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T contentGravity(int contentGravity) {
        mContentGravity = contentGravity;
        return (T) this;
    }

    /** Listeners in the same order as {@link #btnText}; a button without one just dismisses. */
    public void setOnBtnClickL(OnBtnClickL... onBtnClickLs) {
        if (onBtnClickLs.length == 1) {
            mOnBtnMiddleClickL = onBtnClickLs[0];
            mOnBtnLeftClickL = onBtnClickLs[0];
        } else if (onBtnClickLs.length >= 2) {
            mOnBtnLeftClickL = onBtnClickLs[0];
            mOnBtnRightClickL = onBtnClickLs[1];
            if (onBtnClickLs.length >= 3) {
                mOnBtnMiddleClickL = onBtnClickLs[2];
            }
        }
    }
}
