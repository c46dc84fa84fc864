/*
 * Base for dialogs whose body comes from a subclass layout. onCreateView inflates
 * getContentViewResId at 0.8 width scale. setUiBeforShow sets a bounce-in and slide-out animation,
 * lets the subclass bind its views in initView, and then gives the body a rounded background.
 * Subclasses look up their views through findView, which returns null until onCreateView has run.
 */
package com.aldelin.lib.dialog;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.view.View;

import com.flyco.animation.BounceEnter.BounceBottomEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;

public abstract class CustomBaseDialog extends BaseDialog<CustomBaseDialog> {
    private View mCustomView;

    // 背景色
    private
    @ColorInt
    int mBackgroundColor = Color.parseColor("#ffffff");

    public CustomBaseDialog(Context context) {
        super(context);
    }

    @Override
    public View onCreateView() {
        widthScale(0.8f);
        mCustomView = View.inflate(mContext, getContentViewResId(), null);
        return mCustomView;
    }

    @Override
    public void setUiBeforShow() {
        showAnim(new BounceBottomEnter());
        dismissAnim(new SlideBottomExit());
        initView();
        // The background is set after initView, so any background the subclass puts on the root
        // view is replaced; the corners are 5dp.
        mCustomView.setBackgroundDrawable(CornerUtils.cornerDrawable(mBackgroundColor, dp2px(5)));
    }

    protected abstract int getContentViewResId();

    protected abstract void initView();

    protected <T extends View> T findView(int id) {
        // The cast is unchecked: T comes from the call site, so a type mismatch fails where the
        // result is assigned.
        return mCustomView == null ? null : (T) mCustomView.findViewById(id);
    }

    /**
     * Only stores the colour; it reaches the view when setUiBeforShow next runs.
     */
    public CustomBaseDialog backgroundColor(@ColorInt int backgroundColor) {
        this.mBackgroundColor = backgroundColor;
        return this;
    }
}
