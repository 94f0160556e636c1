package com.melvetro.coolerphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The device readings Robolectric lacks: each process uses as many KB as its pid, and the packages
 * stopped are recorded.
 */
@Implements(ActivityManager.class)
public class ShadowRunningApps extends ShadowActivityManager {
    static final List<String> stopped = new ArrayList<>();

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            infos[i].otherPss = pids[i];
        }
        return infos;
    }

    @Override
    @Implementation
    protected void killBackgroundProcesses(String packageName) {
        stopped.add(packageName);
    }

    /** Runs this app's own process and one process per label, in com.example.<label>, pid 1000 per place. */
    static void run(Context context, boolean systemApp, String... labels) {
        stopped.clear();
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(new ActivityManager.RunningAppProcessInfo(context.getPackageName(), 1, new String[]{context.getPackageName()}));
        for (int i = 0; i < labels.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example." + labels[i].toLowerCase();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = labels[i];
            info.applicationInfo.flags = systemApp && i == labels.length - 1 ? ApplicationInfo.FLAG_SYSTEM : 0;
            shadowOf(context.getPackageManager()).installPackage(info);
            processes.add(new ActivityManager.RunningAppProcessInfo(info.packageName, 1000 * (i + 1), new String[]{info.packageName}));
        }
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    /** Lets the service's thread and the main looper, ten ms a step, run until the work is done. */
    static void await(BooleanSupplier busy) throws InterruptedException {
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        } while (busy.getAsBoolean());
    }
}
