/*
 * Robolectric tests of CleanActivity against a real ServiceClean, bound through the shadow
 * application so that the test can poll the same instance the activity uses. ShadowRunningApps
 * provides the apps a scan finds and records the packages stopped. Each test scans through scan(),
 * then moves the paused main looper's clock by hand. It sleeps in real time where the service's
 * worker threads must run. The tests cover the list contents, the redirect after an empty scan,
 * row taps, the full clear flow with its animation, sound and finish-screen extras, releasing the
 * sound on back, toolbar navigation, and animations stopping on pause.
 */
package com.melvetro.coolerphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.almevia.ParticleView;
import com.melvetro.coolerphone.service.ServiceClean;
import com.mobileplus.coolerphone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRunningApps.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CleanActivityTest {
    private Application app;
    private ServiceClean service;

    @Before
    public void bindService() {
        app = RuntimeEnvironment.getApplication();
        // setupService creates the service, and the next line makes the activity's bindService
        // receive its binder.
        service = Robolectric.setupService(ServiceClean.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceClean.class), service.onBind(null));
        // Gives every media source a 1000 ms duration and no preparation delay, so the cooling
        // sound can be prepared and played under the shadows.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The static player outlives each test, so it is reset here for the null checks later on.
        MainActivity.mediaPlayer = null;
        // Frames run only as the clock moves: else idle() never ends while the icon keeps spinning.
        ShadowChoreographer.setPaused(true);
    }

    private ActivityController<CleanActivity> scan(String... labels) throws Exception {
        ShadowRunningApps.run(app, false, labels);
        // The activity shows this stored temperature in tv_template, as scanListsAppsWithSizes
        // checks.
        app.getSharedPreferences("MyPreferences", 0).edit().putString("template", "38.0℃").commit();
        ActivityController<CleanActivity> controller = Robolectric.buildActivity(CleanActivity.class).setup();
        // Waits on the service's scanning flag, then lets 100 ms of main-looper time run the
        // posted progress and finish callbacks.
        ShadowRunningApps.await(service::isScanning);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return controller;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scanListsAppsWithSizes() throws Exception {
        CleanActivity activity = scan("Alpha", "Beta").get();
        MainActivityTest.saveScreen(activity, "clean-list");
        ListView list = activity.findViewById(R.id.listview);
        assertEquals("38.0℃", ((TextView) activity.findViewById(R.id.tv_template)).getText().toString());
        assertEquals(2, list.getChildCount());
        assertEquals("Alpha", text(list.getChildAt(0), R.id.name));
        // SizeFormatter divides by 1024 until the value is under 1024, so 1048576 bytes show as
        // 1.0 MB.
        assertEquals("1.0 MB", text(list.getChildAt(0), R.id.size));
        assertEquals("Beta", text(list.getChildAt(1), R.id.name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clear_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void emptyScanOpensFinishScreen() throws Exception {
        CleanActivity activity = scan().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinishCleanerActivity.class.getName(), next.getComponent().getClassName());
        // No "process" extra means the finish screen shows its nothing-to-cool text.
        assertFalse(next.hasExtra("process"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rowTapOpensAppDetails() throws Exception {
        ListView list = scan("Alpha", "Beta").get().findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", next.getAction());
        // The tapped second row opens system settings for Beta's package through a package: URI.
        assertEquals("package:com.example.beta", next.getDataString());
    }

    @Test
    public void clearStopsAppsAnimatesAndOpensFinishScreen() throws Exception {
        CleanActivity activity = scan("Alpha", "Beta").get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        activity.findViewById(R.id.clear_button).performClick();
        ShadowRunningApps.await(service::isCleaning);
        // The real-time sleep lets the worker thread stop the packages and post its result;
        // idleFor then moves the animations 1500 ms on.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        MainActivityTest.saveScreen(activity, "clean-cooling");

        assertEquals("[com.example.alpha, com.example.beta]", ShadowRunningApps.stopped.toString());
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout2).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shimmer).getVisibility());
        // The particle overlay is added as the last child of the activity's content view.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof ParticleView);
        assertEquals(4, content.getChildCount());
        assertTrue(MainActivity.mediaPlayer.isPlaying());

        // Another 3000 ms ends the cooling: the sound is released and the finish screen opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(MainActivity.mediaPlayer);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FinishCleanerActivity.class.getName(), next.getComponent().getClassName());
        // The freed amount arrives as a float in MB: 3072000 bytes is 3072000 / 1048576, about
        // 2.93.
        assertEquals(3072000 / 1048576f, next.getFloatExtra("process", 0), 0.0001f);
        assertEquals("MB", next.getStringExtra("suffix"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void systemBackReleasesSound() throws Exception {
        CleanActivity activity = scan("Alpha").get();
        activity.findViewById(R.id.clear_button).performClick();
        assertNotNull(MainActivity.mediaPlayer);
        // Going back while the sound plays must release it and clear the static field.
        activity.onBackPressed();
        assertNull(MainActivity.mediaPlayer);
    }

    @Test
    public void toolbarOpensLauncherAndSettings() throws Exception {
        CleanActivity activity = scan("Alpha").get();
        activity.findViewById(R.id.setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void waveAndShimmerMoveWhileResumed() throws Exception {
        ActivityController<CleanActivity> controller = scan("Alpha");
        View wave = controller.get().findViewById(R.id.wave);
        View shimmer = controller.get().findViewById(R.id.shimmer_ultil);
        // While resumed, frames 300 ms apart must differ for both views; after pause the wave's
        // frames must match.
        assertFalse(snapshot(wave).sameAs(later(wave)));
        assertFalse(snapshot(shimmer).sameAs(later(shimmer)));
        controller.pause();
        assertTrue(snapshot(wave).sameAs(later(wave)));
    }

    private Bitmap later(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return snapshot(view);
    }

    /**
     * Draws the view at its own size so that sameAs can compare the two renders pixel by pixel.
     */
    private static Bitmap snapshot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
