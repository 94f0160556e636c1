/*
 * Draws its children as usual, then, while a repeating ValueAnimator runs, lays a translucent
 * white gradient band over them. The band's place comes from the animator's progress, from 0 to 1
 * in each cycle. startShimmer replaces any running animator, and stopShimmer cancels it and
 * redraws without the band. The duration setter takes effect at the next startShimmer, while
 * angle, tilt, dropoff and intensity are read on every draw.
 */
package com.melvetro.coolerphone.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that, while shimmering, sweeps a light band over its children once per duration.
 */
public class ShimmerFrameLayout extends FrameLayout {

    /** The sweep's direction, clockwise from left to right. */
    public enum Angle {
        /**
         * At 270 degrees, cos is 0 and sin is -1, so as progress grows the band moves from below
         * the bottom edge up past the top, because screen y grows downwards.
         */
        CW_270(270);

        final int degrees;

        Angle(int degrees) {
            this.degrees = degrees;
        }
    }

    private final Paint paint = new Paint();
    private ValueAnimator animator;
    private int duration = 1000;
    private float dropoff = 0.5f;
    private float tilt;
    private float intensity = 0.5f;
    private Angle angle = Angle.CW_270;
    private float progress;

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * True from startShimmer until stopShimmer.
     */
    public boolean isShimmering() {
        return animator != null;
    }

    public void startShimmer() {
        // Stopping first means that only one animator ever writes progress.
        stopShimmer();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopShimmer() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Redraws so that the last band drawn is erased.
        invalidate();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** The band's width, as a share of the view along the sweep. */
    public void setDropoff(float dropoff) {
        this.dropoff = dropoff;
    }

    public void setTilt(float tilt) {
        this.tilt = tilt;
    }

    /** The band's brightness, from 0 to 1. */
    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setAngle(Angle angle) {
        this.angle = angle;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (animator == null) {
            return;
        }
        // Tilt adds degrees to the angle of the enum.
        double radians = Math.toRadians(angle.degrees + tilt);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        // The band enters from one side of the view and leaves by the other along (cos, sin).
        float half = (Math.abs(cos) * getWidth() + Math.abs(sin) * getHeight()) / 2;
        // For example, dropoff 0.5 on a 100 x 200 view at 270 degrees gives half 100 and a band
        // 100 px long.
        float band = dropoff * 2 * half;
        // Start runs from -half - band, with the band wholly outside the near edge, to +half, at
        // the far edge; with half 100 and band 100, progress 0, 0.5 and 1 give -200, -50 and 100.
        float start = -half - band + progress * (2 * half + band);
        float x = getWidth() / 2f + cos * start;
        float y = getHeight() / 2f + sin * start;
        // Intensity 0.5 gives alpha 127.
        int light = Color.argb((int) (intensity * 255), 255, 255, 255);
        // The gradient is transparent at both ends and brightest in the middle of the band. CLAMP
        // repeats the transparent end colours, so the rest of the view is left uncovered.
        paint.setShader(new LinearGradient(x, y, x + cos * band, y + sin * band,
                new int[]{Color.TRANSPARENT, light, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
