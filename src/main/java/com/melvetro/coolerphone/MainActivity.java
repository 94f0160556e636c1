package com.melvetro.coolerphone;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import com.melvetro.coolerphone.service.NotificationService;
import com.mobileplus.coolerphone.R;

/**
 * The launcher: starts the battery-temperature service and opens the clean screen.
 */
public class MainActivity extends Activity {
    /** The cooling sound, shared with CleanActivity, which creates and releases it. */
    public static MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        startService(new Intent(this, NotificationService.class));
        findViewById(R.id.btn_cool).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, CleanActivity.class));
            }
        });
    }
}
