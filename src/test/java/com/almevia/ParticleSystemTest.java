/*
 * Robolectric tests, with native graphics, of the particle code: systems emitting onto overlays
 * added to a laid-out parent, origins placed by gravity, restarting and detaching, and the maths
 * of Particle, DpVelocityInitializer and AnimatedParticle. The system tests sleep in real time
 * while the system ticks off the main thread. They then render an overlay into a bitmap and
 * measure the box of its drawn pixels.
 */
package com.almevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.almevia.initializers.DpVelocityInitializer;
import com.almevia.system.modifiers.Modifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParticleSystemTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private FrameLayout parent;
    private View child;

    /** A 100 x 100 parent in a window, holding a 40 x 40 child at (20, 40). */
    @Before
    public void layOut() {
        // The activity puts the parent in a window so layout runs, and idle() lets the posted
        // layout pass finish. The child then spans x 20 to 59 and y 40 to 79, with its centre at
        // (40, 60).
        Activity activity = Robolectric.setupActivity(Activity.class);
        parent = new FrameLayout(activity);
        child = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(40, 40);
        params.setMargins(20, 40, 0, 0);
        parent.addView(child, params);
        activity.setContentView(parent, new ViewGroup.LayoutParams(100, 100));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opaque red, so every particle pixel has a non-zero alpha and counts in drawn().
     */
    private static Bitmap square(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    private ParticleSystem system(int maxParticles, long timeToLive) {
        return new ParticleSystem(parent, maxParticles, new BitmapDrawable(context.getResources(), square(4)), timeToLive);
    }

    /** The box of the pixels the overlay draws. */
    private static Rect drawn(View overlay) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(bitmap));
        // Starts inside out (left 100, right 0), so the first pixel sets all four sides and the
        // box stays empty if nothing is drawn. Right and bottom are inclusive pixel indices.
        Rect box = new Rect(100, 100, 0, 0);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    box.set(Math.min(box.left, x), Math.min(box.top, y), Math.max(box.right, x), Math.max(box.bottom, y));
                }
            }
        }
        return box;
    }

    @Test
    public void emitsMovingParticlesOnOverlayAndReusesThem() throws Exception {
        // 100 a second living 100 ms: 20 particles last only 200 ms unless expired ones return.
        system(20, 100).addVelocity(0.1f, 0.1f, 90, 90).emitFromView(child, Gravity.CENTER, 100);
        // The overlay is added after the existing child, at index 1.
        assertTrue(parent.getChildAt(1) instanceof ParticleView);
        Thread.sleep(1000);
        Rect box = drawn(parent.getChildAt(1));
        // An angle of 90 degrees points straight down, so x stays at the 4 px column around 40.
        // Top 58 comes from a particle at the centre (40, 60). Bottom beyond 66 shows a particle
        // that has fallen more than 6 px; at 0.1 px/ms it can fall at most 10 px in its 100 ms
        // life.
        assertEquals(38, box.left);
        assertEquals(41, box.right);
        assertEquals(58, box.top);
        assertTrue(box.bottom > 66);
    }

    @Test
    public void gravityPlacesOrigin() throws Exception {
        system(1, 10000).emitFromView(child, Gravity.LEFT | Gravity.TOP, 100);
        system(1, 10000).emitFromView(child, Gravity.RIGHT | Gravity.BOTTOM, 100);
        system(1, 10000).emitCentered(child, 100);
        system(1, 10000).emitFromView(child, Gravity.NO_GRAVITY, 100);
        Thread.sleep(500);
        // Each system adds its own overlay, in order. A 4 px square sits from 2 px before its
        // origin to 1 px after it, so the left-top origin (20, 40) draws 18 to 21 and 38 to 41,
        // and the right-bottom origin (60, 80) draws 58 to 61.
        assertEquals(new Rect(18, 38, 21, 41), drawn(parent.getChildAt(1)));
        assertEquals(new Rect(58, 78, 61, 81), drawn(parent.getChildAt(2)));
        assertEquals(new Rect(38, 58, 41, 61), drawn(parent.getChildAt(3)));
        Rect anywhere = drawn(parent.getChildAt(4));
        // NO_GRAVITY may put the origin anywhere within the child's bounds.
        assertTrue(anywhere.left >= 18 && anywhere.right < 61 && anywhere.top >= 38 && anywhere.bottom < 81);
    }

    @Test
    public void secondStartReplacesFirstAndLeavingStopsTicks() throws Exception {
        ParticleSystem system = system(1, 10000).addVelocity(0.02f, 0.02f, 90, 90);
        system.emitCentered(child, 100);
        system.emitCentered(child, 100);
        // The second start reuses the overlay of the first, so the parent still has one child plus
        // one overlay.
        assertEquals(2, parent.getChildCount());
        View overlay = parent.getChildAt(1);
        Thread.sleep(200);
        parent.removeView(overlay);
        // This wait lets any tick already under way finish before the first capture.
        Thread.sleep(100);
        Rect stopped = drawn(overlay);
        assertFalse(stopped.isEmpty());
        Thread.sleep(300);
        // At 0.02 px/ms, 300 ms more of ticking would move the particle 6 px, so an unchanged box
        // shows that detaching stopped the updates.
        assertEquals(stopped, drawn(overlay));
    }

    @Test
    public void updateMovesUntilLifetimeEnds() {
        Particle particle = new Particle(square(4));
        particle.velocityX = 1;
        particle.accelerationY = 0.5f;
        particle.setOrigin(100, 10, 20);
        particle.init(1000, new ArrayList<Modifier>());
        assertTrue(particle.update(1010));
        // x and y are the bitmap's corner, 2 px left and up of the particle's position: 10 + 1 ×
        // 10 - 2 = 18 and 20 + 0.5 × 10² - 2 = 68.
        assertEquals(18f, particle.x, 1e-4f);
        assertEquals(68f, particle.y, 1e-4f);
        // The 100 passed to setOrigin is the particle's life from init at 1000: it is alive at
        // 1100 and gone at 1101.
        assertTrue(particle.update(1100));
        assertFalse(particle.update(1101));
    }

    @Test
    public void dpVelocityStaysInItsRanges() {
        Particle particle = new Particle(square(4));
        Random random = new Random(7);
        for (int i = 0; i < 200; i++) {
            new DpVelocityInitializer(1, 2, 0, 90).initialize(particle, random);
            double speed = Math.hypot(particle.velocityX, particle.velocityY);
            double angle = Math.toDegrees(Math.atan2(particle.velocityY, particle.velocityX));
            // Speed stays in [1, 2) and the angle in [0, 90) degrees; the tolerances allow for
            // float rounding.
            assertTrue(speed >= 0.9999 && speed < 2);
            assertTrue(angle >= -1e-3 && angle < 89.001);
        }
        new DpVelocityInitializer(3, 3, 180, 180).initialize(particle, random);
        assertEquals(-3f, particle.velocityX, 1e-4f);
        assertEquals(0f, particle.velocityY, 1e-4f);
        // The dp variant sets velocity only, so both accelerations stay 0.
        assertEquals(0f, particle.accelerationX + particle.accelerationY, 0f);
    }

    @Test
    public void animatedParticleShowsFrameDueAtItsAge() {
        // Frames of different sizes make distinct bitmaps, so assertSame can tell which frame is
        // shown.
        Bitmap first = square(2);
        Bitmap second = square(6);
        AnimationDrawable animation = new AnimationDrawable();
        animation.addFrame(new BitmapDrawable(context.getResources(), first), 100);
        animation.addFrame(new BitmapDrawable(context.getResources(), second), 200);
        AnimatedParticle particle = new AnimatedParticle(animation);
        assertSame(first, particle.bitmap);
        particle.setOrigin(1000, 0, 0);
        particle.init(0, new ArrayList<Modifier>());
        // Age 100 is not under the first frame's end at 100, so the second frame shows. Age 350
        // wraps to 350 % 300 = 50, back into the first frame.
        particle.update(100);
        assertSame(second, particle.bitmap);
        particle.update(299);
        assertSame(second, particle.bitmap);
        particle.update(350);
        assertSame(first, particle.bitmap);
    }
}
