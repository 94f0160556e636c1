/*
 * Drives NotificationService with battery broadcasts and checks three things: the temperature text
 * stored under "template", the notification with id 12342, and the cool-down. Readings come in
 * tenths of a degree, so 380 shows as 38.0℃. A reading of 38.0 posts the notification and its
 * click starts CleanActivity and then MainActivity; a reading of 30.0 removes it. With the
 * cool-down flags set and RANDOM at 25, the shown value drops by 25 tenths, from 380 to 355
 * (35.5℃), and nothing is posted. Thirteen minutes of looper time later the flags are cleared.
 */
package com.melvetro.coolerphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melvetro.coolerphone.service.NotificationService;
import com.mobileplus.coolerphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * The broadcast is only delivered when the main looper idles, so each reading is processed
     * before the caller's assertions.
     */
    private void battery(int tenths) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, tenths));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batteryReadingsNotifyAboveLimitAndRestInCoolDown() {
        // startCommand(0, 1) follows create, so the service is fully started before the first
        // broadcast.
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);

        battery(380);
        assertEquals("38.0℃", prefs.getString("template", null));
        Notification notification = shadowOf(manager).getNotification(12342);
        // contentView is a RemoteViews; applying it inflates real views whose text and click can
        // be checked.
        View content = notification.contentView.apply(app, null);
        assertEquals("38.0℃", ((TextView) content.findViewById(R.id.tv_nhietdo)).getText().toString());
        content.findViewById(R.id.layout_noti).performClick();
        // The two recorded starts are popped in order, so CleanActivity must be started before
        // MainActivity.
        assertEquals(CleanActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        battery(300);
        assertNull(shadowOf(manager).getNotification(12342));

        // commit writes synchronously, so the service sees these values on the next reading.
        prefs.edit().putString("COOL_DOWN", "1").putString("NOTI_ENABLE", "1").putString("DALAMMAT", "1").putInt("RANDOM", 25).commit();
        battery(380);
        assertEquals("35.5℃", prefs.getString("template", null));
        assertNull(shadowOf(manager).getNotification(12342));
        // Advancing the clock by 13 minutes runs every delayed task due within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(13));
        // Each flag must hold an empty string. A missing key would add "null" and fail.
        assertEquals("", prefs.getString("COOL_DOWN", null) + prefs.getString("NOTI_ENABLE", null) + prefs.getString("DALAMMAT", null));
    }
}
