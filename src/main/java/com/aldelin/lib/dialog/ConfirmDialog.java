/*
 * Extends the library's normal dialog with animation helpers that take a duration, plus a shortcut
 * that switches it to one button, which closes the dialog and then notifies the caller's listener.
 */
package com.aldelin.lib.dialog;

import android.content.Context;
import android.view.View;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;

public class ConfirmDialog extends NormalDialog {

    public ConfirmDialog(Context context) {
        super(context);
    }

    /**
     * Sets the enter animation's duration when an animator is given, then installs it through the
     * one-argument showAnim.
     */
    public NormalDialog showAnim(BaseAnimatorSet animatorSet, long duration) {
        if (animatorSet != null) {
            animatorSet.duration(duration);
        }
        return showAnim(animatorSet);
    }

    /**
     * 退出动画
     * @param animatorSet 动画实例
     * @param duration 动画时长 (毫秒)
     * @return
     */
    public NormalDialog dismissAnim(BaseAnimatorSet animatorSet, long duration) {
        if (animatorSet != null) {
            animatorSet.duration(duration);
        }
        return dismissAnim(animatorSet);
    }

    /**
     * 显示单个按钮并设置其点击监听
     *
     * @param listener 按钮点击后回调，可为 null
     */
    public void setShowOneBtn(final View.OnClickListener listener) {
        btnNum(1);
        // Runs setUiBeforShow right after btnNum(1), so the new button count is applied without
        // waiting for the next show.
        setUiBeforShow();
        setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                // Clears the exit animation before dismissing. The caller's listener runs after
                // dismissal and receives a null View.
                dismissAnim(null);
                dismiss();
                if (listener != null) {
                    listener.onClick(null);
                }
            }
        });
    }
}
