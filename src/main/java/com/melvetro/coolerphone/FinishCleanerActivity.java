package com.melvetro.coolerphone;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.mobileplus.coolerphone.R;

import java.text.DecimalFormat;
import java.util.Random;

/**
 * Shows what a clean freed, from the extras "process" (the amount) and "suffix" (its unit). Opened
 * without them, after an empty scan, it says there was nothing to cool.
 */
public class FinishCleanerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
        TextView result = findViewById(R.id.tv_result);
        if (getIntent().hasExtra("process")) {
            result.setText(getString(R.string.freed,
                    new DecimalFormat("0.0").format(getIntent().getFloatExtra("process", 0)),
                    getIntent().getStringExtra("suffix")));
            // Starts NotificationService's cool-down: readings drop by RANDOM tenths of a degree
            // (2 to 5 degrees) and the notification stays off until the service clears the flags.
            getSharedPreferences("MyPreferences", MODE_PRIVATE).edit()
                    .putString("COOL_DOWN", "1")
                    .putString("NOTI_ENABLE", "1")
                    .putString("DALAMMAT", "1")
                    .putInt("RANDOM", 20 + new Random().nextInt(31))
                    .commit();
        } else {
            result.setText(R.string.nothing_to_cool);
        }
    }
}
