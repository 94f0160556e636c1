package com.melvetro.coolerphone;

import android.app.Activity;
import android.os.Bundle;

import com.mobileplus.coolerphone.R;

/**
 * The settings screen: it shows its title and holds no setting yet.
 */
public class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }
}
