// Stand-in for the FlycoDialog library (not served by Maven Central): only the members this project calls, written from its callers.
package com.flyco.animation.BounceEnter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.flyco.animation.BaseAnimatorSet;

/** Rises from below the screen centre, overshoots a little and fades in. */
public class BounceBottomEnter extends BaseAnimatorSet {
    @Override
    protected Animator[] createAnimators(View view) {
        float from = view.getResources().getDisplayMetrics().heightPixels / 2f;
        ObjectAnimator move = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, from, 0);
        move.setInterpolator(new OvershootInterpolator(1.2f));
        return new Animator[]{move, ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1)};
    }
}
