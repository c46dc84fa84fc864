// Stand-in for the FlycoDialog library (not served by Maven Central): only the members this project calls, written from its callers.
package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.flyco.animation.BaseAnimatorSet;

/**
 * A dialog whose content comes from {@link #onCreateView()}. The first show() builds the content once
 * (onCreateView, put into {@link #mLlControlHeight}, window set up); every show() then applies the
 * width/height scale, calls {@link #setUiBeforShow()} and plays the show animation. With a dismiss
 * animation set, dismiss() closes the window when that animation has ended.
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {
    protected Context mContext;
    /** Fills the window and centres the content; a tap on it (outside the content) cancels when allowed. */
    protected LinearLayout mLlTop;
    /** Holds the view from onCreateView; its width is widthScale of the screen, its height at most heightScale. */
    protected LinearLayout mLlControlHeight;

    private final boolean mIsPopupStyle;
    private float mWidthScale = 0.85f;
    private float mHeightScale;
    private int mMaxHeight;
    private BaseAnimatorSet mShowAnim;
    private BaseAnimatorSet mDismissAnim;
    private boolean mCancelable = true;
    private boolean mCanceledOnTouchOutside = true;
    private boolean mDismissing;

    public BaseDialog(Context context) {
        this(context, false);
    }

    /** isPopupStyle: the screen behind is not dimmed. */
    public BaseDialog(Context context, boolean isPopupStyle) {
        super(context);
        mContext = context;
        mIsPopupStyle = isPopupStyle;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLlTop = new LinearLayout(context);
        mLlTop.setGravity(Gravity.CENTER);
        mLlTop.setOnClickListener(v -> {
            if (mCancelable && mCanceledOnTouchOutside) {
                cancel();
            }
        });
        mLlControlHeight = new LinearLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                if (mMaxHeight > 0) {
                    int size = MeasureSpec.getSize(heightMeasureSpec);
                    int max = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? mMaxHeight : Math.min(size, mMaxHeight);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        mLlControlHeight.setOrientation(LinearLayout.VERTICAL);
        mLlControlHeight.setClickable(true);
        mLlTop.addView(mLlControlHeight);
    }

    public abstract View onCreateView();

    public abstract void setUiBeforShow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLlControlHeight.addView(onCreateView(), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(mLlTop, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (mIsPopupStyle) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int width = mWidthScale > 0 ? (int) (dm.widthPixels * mWidthScale) : ViewGroup.LayoutParams.WRAP_CONTENT;
        mLlControlHeight.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        mMaxHeight = mHeightScale > 0 ? (int) (dm.heightPixels * mHeightScale) : 0;
        setUiBeforShow();
        mLlControlHeight.setTranslationY(0);
        mLlControlHeight.setAlpha(1);
        if (mShowAnim != null) {
            mShowAnim.playOn(mLlControlHeight, null);
        }
    }

    @Override
    public void dismiss() {
        if (mDismissAnim == null || !isShowing()) {
            super.dismiss();
            return;
        }
        if (mDismissing) {
            return;
        }
        mDismissing = true;
        mDismissAnim.playOn(mLlControlHeight, () -> {
            mDismissing = false;
            closeNow();
        });
    }

    private void closeNow() {
        super.dismiss();
        mLlControlHeight.setTranslationY(0);
        mLlControlHeight.setAlpha(1);
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        mCancelable = flag;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        if (cancel) {
            mCancelable = true;
        }
        mCanceledOnTouchOutside = cancel;
    }

    /** Width as a fraction of the screen width (0 or less: wrap the content). */
    @SuppressWarnings("unchecked")
    public T widthScale(float widthScale) {
        mWidthScale = widthScale;
        return (T) this;
    }

    /** Maximum height as a fraction of the screen height (0: no limit). */
    @SuppressWarnings("unchecked")
    public T heightScale(float heightScale) {
        mHeightScale = heightScale;
        return (T) this;
    }

    /** Animation played on the content at each show (null: none). */
    @SuppressWarnings("unchecked")
    public T showAnim(BaseAnimatorSet showAnim) {
        mShowAnim = showAnim;
        return (T) this;
    }

    /** Animation played on the content before the window closes (null: close at once). */
    @SuppressWarnings("unchecked")
    public T dismissAnim(BaseAnimatorSet dismissAnim) {
        mDismissAnim = dismissAnim;
        return (T) this;
    }

    protected int dp2px(float dp) {
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
