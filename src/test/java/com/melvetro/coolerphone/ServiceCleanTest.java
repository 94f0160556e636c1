/*
 * Runs ServiceClean's scan and then its clean against the fake device from ShadowRunningApps. That
 * device runs the app's own process plus Alpha, Beta and a system app named System. Each process
 * reports as many KB as its pid, so Alpha (pid 1000) and Beta (pid 2000) give (1000 + 2000) × 1024
 * = 3072000 bytes. Both phases run off the main thread, so ShadowRunningApps.await pumps the
 * thread and the looper until the busy flag clears.
 */
package com.melvetro.coolerphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melvetro.coolerphone.model.AppInfo;
import com.melvetro.coolerphone.service.ServiceClean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRunningApps.class)
public class ServiceCleanTest {

    @Test
    public void scanListsRunningAppsAndCleanStopsThem() throws Exception {
        final ServiceClean service = Robolectric.setupService(ServiceClean.class);
        // true marks the last label, System, as a system app.
        ShadowRunningApps.run(service, true, "Alpha", "Beta", "System");
        final List<String> calls = new ArrayList<>();
        // Each callback is recorded as text, so one list comparison checks both the order and the
        // values.
        service.setListener(new ServiceClean.CleanListener() {
            public void onCleanStarted(Context context) {
                calls.add("started");
            }

            public void onCleanProgress(Context context, int scanned, int total) {
                calls.add(scanned + "/" + total);
            }

            public void onCleanItemsReset(Context context, long totalSize) {
                calls.add("reset " + totalSize);
            }

            public void onCleanFinished(Context context, List<AppInfo> items) {
                for (AppInfo item : items) {
                    calls.add(item.getName() + " " + item.getSize() + " " + item.getPackageName());
                }
            }

            public void onCleanStopped(Context context) {
                calls.add("stopped");
            }
        });

        service.startScan();
        // The flag is already true on return, which shows the scan continues in the background.
        assertTrue(service.isScanning());
        ShadowRunningApps.await(service::isScanning);
        assertEquals(3072000L, service.getTotalSize());

        service.startClean();
        assertTrue(service.isCleaning());
        ShadowRunningApps.await(service::isCleaning);
        // Progress counts all four processes, including the app's own process and System, but only
        // Alpha and Beta are reported and counted in the reset total.
        assertEquals(Arrays.asList("started", "1/4", "2/4", "3/4", "4/4",
                "Alpha 1024000 com.example.alpha", "Beta 2048000 com.example.beta",
                "reset 3072000", "stopped"), calls);
        // Only the two reported packages are stopped, in the order they were reported.
        assertEquals(Arrays.asList("com.example.alpha", "com.example.beta"), ShadowRunningApps.stopped);
        assertEquals(0L, service.getTotalSize());
    }
}
