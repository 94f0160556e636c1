package com.melvetro.coolerphone;

import android.os.Bundle;
import android.support.v7.app.c_2;

import com.mobileplus.coolerphone.R;

/**
 * The settings screen: it shows its title and holds no setting yet.
 */
public class SettingActivity extends c_2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }
}
