/*
 * Opens the launcher activity the way the system would and saves its screen as target/main.png. It
 * then checks that MainActivity starts NotificationService and that the cool button opens
 * CleanActivity. Robolectric records started services and activities instead of running them, so
 * both checks read those records. saveScreen is shared with FinishCleanerActivityTest.
 */
package com.melvetro.coolerphone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.melvetro.coolerphone.service.NotificationService;
import com.mobileplus.coolerphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/** The start: opens the launcher as the system would and saves its screen as target/main.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void launcherStartsServiceAndOpensCleanScreen() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the manifest, so the next assertion proves
        // MainActivity is the declared launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        saveScreen(activity, "main");

        // getNextStartedService removes and returns the oldest recorded service start.
        assertEquals(NotificationService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // performClick runs the click listener at once, so the activity start is recorded before
        // the next check.
        activity.findViewById(R.id.btn_cool).performClick();
        assertEquals(CleanActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Draws the whole window into an ARGB_8888 bitmap of the laid-out size and writes it as a PNG
     * under target/. The view must already be laid out, because zero width or height makes
     * createBitmap throw. The target directory must exist, or opening the stream throws.
     */
    static void saveScreen(Activity activity, String name) throws IOException {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
