/*
 * Shakes views and vibrates the device as one feedback effect. The constructor looks up the
 * vibrator service and builds a single horizontal translate animation, and each shake() call
 * reuses that shared animation on every view passed in, then fires one vibration.
 */
package com.aldelin.lib.util;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * @category 控件晃动工具
 */
public class ViewShakeUtil {

    private Animation shakeAnimation;
    private Vibrator shakeVibrator;

    public static ViewShakeUtil newInstance(Context context) {
        return new ViewShakeUtil(context);
    }

    public ViewShakeUtil(Context context) {
        shakeVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Moves the view from 0 to 20 pixels along x only; CycleInterpolator(8) turns this into 8
        // back-and-forth swings packed into the 300 ms duration.
        shakeAnimation = new TranslateAnimation(0, 20, 0, 0);
        shakeAnimation.setDuration(300);
        CycleInterpolator cycleInterpolator = new CycleInterpolator(8);
        shakeAnimation.setInterpolator(cycleInterpolator);
    }

    /**
     * 执行晃动动画以及震动效果
     */
    public void shake(View... views) {
        for (View view : views) {
            view.startAnimation(shakeAnimation);
        }
        // The pattern {0, 500} waits 0 ms and then vibrates for 500 ms; a repeat index of -1 plays
        // it once. The device vibrates even when no views are passed.
        shakeVibrator.vibrate(new long[]{0, 500}, -1);
    }

}
