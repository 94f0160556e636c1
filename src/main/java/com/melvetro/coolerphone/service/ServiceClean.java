/*
 * Scans the running processes on a worker thread, adds up memory per package for every package
 * other than this app's own, keeps only the non-system ones, and on request stops those packages.
 * A client binds, gets the instance through ServiceBinder, sets a listener, then calls startScan.
 * startClean then works on the items that the last finished scan stored, so it should come after a
 * scan has completed. The scanning and cleaning flags are set to true on the caller's thread.
 * Items, totalSize and the return of both flags to false happen in runnables posted to the main
 * looper, so listeners see them on the main thread.
 */
package com.melvetro.coolerphone.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.melvetro.coolerphone.model.AppInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bound service that scans the running apps and stops them. The work runs on its own thread; the
 * listener is called on the main thread.
 */
public class ServiceClean extends Service {

    /**
     * onCleanStarted runs on the thread that calls startScan; every other callback is posted
     * through the main-looper handler. After a clean, onCleanItemsReset gets the freed bytes and
     * is followed by onCleanStopped.
     */
    public interface CleanListener {
        void onCleanStarted(Context context);

        void onCleanProgress(Context context, int scanned, int total);

        void onCleanItemsReset(Context context, long totalSize);

        void onCleanFinished(Context context, List<AppInfo> items);

        void onCleanStopped(Context context);
    }

    /**
     * Returned from onBind, so a client in the same process can cast the IBinder and call the
     * service's methods directly.
     */
    public class ServiceBinder extends Binder {
        public ServiceClean getService() {
            return ServiceClean.this;
        }
    }

    private final ServiceBinder binder = new ServiceBinder();
    /**
     * Bound to the main looper so that listener calls and field updates made from the worker
     * threads run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * May be null; each call site checks it. It is read when a posted runnable runs, so a listener
     * set after a scan starts still gets the later callbacks.
     */
    private CleanListener listener;
    private boolean scanning;
    private boolean cleaning;
    /**
     * Bytes held by the items of the last scan; read as the freed amount after a clean, then set
     * to 0.
     */
    private long totalSize;
    /**
     * The non-system packages found by the latest scan, in first-seen process order. It is
     * replaced only on the main thread.
     */
    private final List<AppInfo> items = new ArrayList<AppInfo>();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setListener(CleanListener listener) {
        this.listener = listener;
    }

    public boolean isScanning() {
        return scanning;
    }

    public boolean isCleaning() {
        return cleaning;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void startScan() {
        scanning = true;
        if (listener != null) {
            listener.onCleanStarted(this);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                PackageManager packageManager = getPackageManager();
                List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
                // Bytes per package, summed over the processes that run it.
                final Map<String, Long> sizes = new LinkedHashMap<String, Long>();
                // Each process adds the same size to every package it hosts, so a process shared
                // by two packages counts in full towards both. This app's own package is left out
                // so a clean never stops itself.
                for (int i = 0; i < processes.size(); i++) {
                    ActivityManager.RunningAppProcessInfo process = processes.get(i);
                    // TotalPss is in KB.
                    long size = activityManager.getProcessMemoryInfo(new int[]{process.pid})[0].getTotalPss() * 1024L;
                    for (String packageName : process.pkgList) {
                        if (!packageName.equals(getPackageName())) {
                            Long sum = sizes.get(packageName);
                            sizes.put(packageName, sum == null ? size : sum + size);
                        }
                    }
                    // Copied into finals so the posted runnable can capture them; for example, the
                    // third of five processes posts (3, 5).
                    final int scanned = i + 1;
                    final int total = processes.size();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onCleanProgress(ServiceClean.this, scanned, total);
                            }
                        }
                    });
                }
                final List<AppInfo> found = new ArrayList<AppInfo>();
                long foundSize = 0;
                // A LinkedHashMap keeps packages in the order their processes were listed, so the
                // found list follows that order too.
                for (Map.Entry<String, Long> entry : sizes.entrySet()) {
                    try {
                        ApplicationInfo info = packageManager.getApplicationInfo(entry.getKey(), 0);
                        // Packages flagged as system apps are dropped from both the list and the
                        // size total.
                        if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            found.add(new AppInfo(entry.getKey(), packageManager.getApplicationLabel(info).toString(),
                                    packageManager.getApplicationIcon(info), entry.getValue()));
                            foundSize += entry.getValue();
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // The package went away while scanning.
                    }
                }
                final long scannedSize = foundSize;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Items are replaced on the main thread. The listener gets a copy, so it
                        // can keep it while a later scan clears the list.
                        items.clear();
                        items.addAll(found);
                        totalSize = scannedSize;
                        scanning = false;
                        if (listener != null) {
                            listener.onCleanFinished(ServiceClean.this, new ArrayList<AppInfo>(items));
                        }
                    }
                });
            }
        }).start();
    }

    public void startClean() {
        cleaning = true;
        // A copy of items taken now, on the caller's thread, so a rescan that replaces the list
        // cannot change which packages this clean stops.
        final List<AppInfo> cleaned = new ArrayList<AppInfo>(items);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                for (AppInfo item : cleaned) {
                    activityManager.killBackgroundProcesses(item.getPackageName());
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The freed amount is the last scan's total, read before totalSize is
                        // zeroed on the next line.
                        long freed = totalSize;
                        items.clear();
                        totalSize = 0;
                        cleaning = false;
                        if (listener != null) {
                            listener.onCleanItemsReset(ServiceClean.this, freed);
                            listener.onCleanStopped(ServiceClean.this);
                        }
                    }
                });
            }
        }).start();
    }
}
