// Stand-in for the FlycoDialog library (not served by Maven Central): only the members this project calls, written from its callers.
package com.flyco.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

/** An enter or exit animation for a dialog's content; keeps its duration (ms). */
public abstract class BaseAnimatorSet {
    protected long mDuration = 500;

    public BaseAnimatorSet duration(long duration) {
        mDuration = duration;
        return this;
    }

    /** The property animators that move the given view. */
    protected abstract Animator[] createAnimators(View view);

    /** Plays on the view; onEnd (may be null) runs once the animation has ended or was cancelled. */
    public void playOn(View view, final Runnable onEnd) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(createAnimators(view));
        set.setDuration(mDuration);
        if (onEnd != null) {
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onEnd.run();
                }
            });
        }
        set.start();
    }
}
