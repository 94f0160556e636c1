/*
 * Runs as a sticky background service that listens to battery broadcasts, stores a temperature
 * string under "template" in "MyPreferences", and shows or cancels a temperature notification that
 * opens CleanActivity. When COOL_DOWN is non-empty, the stored RANDOM value is subtracted from the
 * reading first. While NOTI_ENABLE is non-empty, the notification stays cancelled and a delayed
 * reset clears DALAMMAT, COOL_DOWN and NOTI_ENABLE. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.melvetro.coolerphone.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.melvetro.coolerphone.CleanActivity;
import com.mobileplus.coolerphone.R;

import java.text.DecimalFormat;

public class NotificationService extends Service {
    private NotificationManager notificationManager;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    @Override
    public void onCreate() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering also delivers the current
        // battery state at once.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        super.onCreate();
    }

    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Preferences and editor are fetched again on every broadcast; resetRunnable uses the
            // editor set here, so it needs at least one broadcast to have run first.
            preferences = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            // Get a SharedPreferences editor
            editor = preferences.edit();

            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int nhiet_do = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0); // Nhận nhiệt độ pin gốc
                DecimalFormat df = new DecimalFormat("0.0");

                if (preferences.getString("COOL_DOWN", "").equalsIgnoreCase("")) {
                    nhiet_do = nhiet_do + 0;
                    // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so a reading of 372
                    // becomes "37.2℃".
                    editor.putString("template", df.format(nhiet_do * 0.1) + "℃"); // Set nhiệt độ vào template
                    editor.commit();
                } else {
                    // Example: a reading of 372 with RANDOM 50 gives 322, stored as "32.2℃"; the
                    // threshold check below also uses this lowered value.
                    nhiet_do = nhiet_do - preferences.getInt("RANDOM", 0);
                    editor.putString("template", df.format(nhiet_do * 0.1) + "℃"); // Set nhiệt độ fake vào template
                    editor.commit();
                }

                if (!preferences.getString("NOTI_ENABLE", "").equalsIgnoreCase("")) {
                    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // 12342 is the one notification id used for both notify and cancel, so this
                    // removes the notification that showNotification posts.
                    notificationManager.cancel(12342);
                    // Each broadcast while the flag is set posts another copy of the runnable; the
                    // first to run clears the flags, and its removeCallbacks drops the copies
                    // still pending.
                    handler.postDelayed(resetRunnable, 780000); //13 phút
                } else {
                    // With 372 the notification shows "37.2℃"; a value of exactly 365 takes the
                    // cancel branch.
                    if (nhiet_do > 365) { //nếu nhiệt độ pin lớn hơn 36.5 độ
                        showNotification(df.format(nhiet_do * 0.1) + "℃");//hiển thị noti báo nhiệt độ
                    } else {
                        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.cancel(12342);
                    }
                }
            }
        }
    };

    Handler handler = new Handler();
    Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            // Each put is committed separately, and commit writes synchronously.
            editor.putString("DALAMMAT", "");
            editor.commit();
            editor.putString("COOL_DOWN", "");
            editor.commit();
            editor.putString("NOTI_ENABLE", "");
            editor.commit();
            handler.removeCallbacks(resetRunnable);
        }
    };

    public void showNotification(String nhietdo) {
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification);
        Notification.Builder mBuilder = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher).setContent(views)
                ;

        //intent cho noti
        Intent resultIntent = new Intent(this, CleanActivity.class);
        //intend cho ứng dụng
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        //Thêm vào back stack
        stackBuilder.addParentStack(CleanActivity.class);
        //Thêm vào intend
        stackBuilder.addNextIntent(resultIntent);

        // With FLAG_UPDATE_CURRENT, an existing PendingIntent with request code 0 is updated
        // instead of a new one being created.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.layout_noti,resultPendingIntent);

        views.setTextViewText(R.id.tv_nhietdo, nhietdo); //chỉnh noti
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(12342, mBuilder.build()); //run noti
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and registers the receiver again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(batteryReceiver);
    }
}
