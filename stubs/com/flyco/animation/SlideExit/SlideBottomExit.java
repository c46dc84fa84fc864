// Stand-in for the FlycoDialog library (not served by Maven Central): only the members this project calls, written from its callers.
package com.flyco.animation.SlideExit;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.flyco.animation.BaseAnimatorSet;

/** Slides down out of the screen while fading out. */
public class SlideBottomExit extends BaseAnimatorSet {
    @Override
    protected Animator[] createAnimators(View view) {
        float to = view.getResources().getDisplayMetrics().heightPixels;
        ObjectAnimator move = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, to);
        move.setInterpolator(new AccelerateInterpolator());
        return new Animator[]{move, ObjectAnimator.ofFloat(view, View.ALPHA, 1, 0)};
    }
}
