package com.melvetro.coolerphone.waveview;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Moves a WaveView's phase round a full turn every two seconds, without end, from when it is made.
 */
public class WaveAnimator {
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));

    public WaveAnimator(final WaveView waveView) {
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                waveView.setPhase((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void pause() {
        animator.pause();
    }

    public void resume() {
        animator.resume();
    }
}
