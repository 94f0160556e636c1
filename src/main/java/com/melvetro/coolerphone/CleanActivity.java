/*
 * Shows the result of a cleaning scan and drives the cooling animation that follows. It binds to
 * ServiceClean in initViews, registers itself as the service's CleanListener on connection, and
 * starts a scan unless one is running or has already finished here. The finished callback fills
 * the list or, if nothing was found, jumps straight to FinishCleanerActivity. The clear button
 * asks the service to clean, swaps the list for a spinning icon, three particle emitters and a
 * looping sound, then after 4.5 seconds opens FinishCleanerActivity with the formatted size. The
 * service is unbound in onDestroy, and the wave animation follows onPause and onResume.
 */
package com.melvetro.coolerphone;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvetro.coolerphone.adapter.CleanAdapter;
import com.melvetro.coolerphone.model.AppInfo;
import com.melvetro.coolerphone.model.StatsRecord;
import com.melvetro.coolerphone.service.ServiceClean;
import com.melvetro.coolerphone.utils.ShimmerFrameLayout;
import com.melvetro.coolerphone.utils.SizeFormatter;
import com.melvetro.coolerphone.waveview.WaveAnimator;
import com.melvetro.coolerphone.waveview.WaveView;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.mobileplus.coolerphone.R;
import com.almevia.ParticleSystem;

import java.util.ArrayList;
import java.util.List;

public class CleanActivity extends Activity implements ServiceClean.CleanListener {
    LinearLayout toolbar;
    ListView listView;
    Button clearButton;
    View progressView;
    TextView templateText;
    TextView cpuText;
    LinearLayout shimmerBottom;
    ImageView backButton;
    ImageView settingButton;
    LinearLayout listContainer;
    LinearLayout shimmerTop;

    AppEventsLogger analytics;
    SharedPreferences prefs;

    private WaveAnimator waveAnimator;
    private ShimmerFrameLayout shimmerView;

    Typeface typeface;
    private ServiceClean cleanService;
    Resources resources;

    CleanAdapter adapter;
    StatsRecord summary;
    long totalSize;

    /**
     * Set by the first finished scan, so that a later reconnection does not start another scan.
     */
    private boolean hasScanned = false;
    private int overlayColor = Color.parseColor("#44FFFFFF");
    /**
     * Layer count for the wave view; initViews configures 10 layers and then drops the count to 1.
     */
    private int waveLayers = 10;

    List<AppInfo> items = new ArrayList<>();
    /**
     * -1 differs from the 0 passed in initViews, so the first applyShimmer call always configures
     * the view.
     */
    private int shimmerAngle = -1;
    private Handler handler = new Handler();

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service is lost unexpectedly; afterwards cleanService is null, which
            // the clear button checks for.
            cleanService.setListener(null);
            cleanService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            cleanService = ((ServiceClean.ServiceBinder) binder).getService();
            cleanService.setListener(CleanActivity.this);

            if (!cleanService.isScanning() && !hasScanned) {
                cleanService.startScan();
            }

        }
    };

    /**
     * The argument only decides whether to reconfigure; the settings applied are the same each
     * time. The shimmer is stopped while they change and restarted only if it was running.
     */
    private void applyShimmer(int shimmerAngle) {
        if (this.shimmerAngle != shimmerAngle) {
            this.shimmerAngle = shimmerAngle;

            boolean isShimmering = shimmerView.isShimmering();
            shimmerView.stopShimmer();
            shimmerView.setDuration(3000);
            shimmerView.setDropoff(0.1F);
            shimmerView.setTilt(0.0F);
            shimmerView.setIntensity(0.75F);
            shimmerView.setAngle(ShimmerFrameLayout.Angle.CW_270);

            if (isShimmering) {
                shimmerView.startShimmer();
            }

        }
    }

    private void setProgressVisible(boolean visible) {
        if (visible) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            // Hiding plays a fade animation on the view before setting it GONE.
            progressView.startAnimation(
                    AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.tutorail_alpha_common));
            progressView.setVisibility(View.GONE);
        }
    }

    private boolean isProgressVisible() {
        return this.progressView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onCleanStarted(Context context) {
        setProgressVisible(true);
    }

    @Override
    public void onCleanProgress(Context context, int scanned, int total) {
    }

    @Override
    public void onCleanItemsReset(Context context, long totalSize) {
        items.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCleanFinished(Context context, List<AppInfo> items) {
        setProgressVisible(false);
        // Copies into the existing list instead of reassigning it, because the adapter was built
        // around this list object.
        this.items.clear();
        this.items.addAll(items);
        this.adapter.notifyDataSetChanged();
        if (items.size() > 0) {
            this.toolbar.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.VISIBLE);
            this.clearButton.setVisibility(View.VISIBLE);
            this.listContainer.setVisibility(View.VISIBLE);
            // Falls back to 0 if the service has disconnected; summary is read later by the clear
            // button's delayed step.
            this.totalSize = this.cleanService != null ? this.cleanService.getTotalSize() : 0;
            this.summary = SizeFormatter.format(totalSize);
        } else {
            // Nothing to clean, so this goes straight to the finish screen and closes this one.
            startActivity(new Intent(this, FinishCleanerActivity.class));
            finish();
        }
        if (!this.hasScanned) {
            this.hasScanned = true;
        }
    }

    @Override
    public void onCleanStopped(Context context) {
        if (this.isProgressVisible()) {
            this.setProgressVisible(false);
        }

    }

    public void initViews() {

        plugins.sdk.android.core.PluginHost.start(this, new com.plugins.kit.PluginKit());

        setContentView(R.layout.activity_clean);
        FacebookSdk.sdkInitialize(getApplicationContext());

        analytics = AppEventsLogger.newLogger(this);
        prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);

        // The view is configured with 10 layers and the animator is built; then the shape is set
        // to square and the view is reconfigured with 1 layer, which is the setting it keeps.
        final WaveView waveView = findViewById(R.id.wave);
        waveView.configure(waveLayers, overlayColor);
        waveAnimator = new WaveAnimator(waveView);
        waveView.setShapeType(WaveView.ShapeType.SQUARE);
        waveLayers = 1;
        waveView.configure(waveLayers, overlayColor);

        toolbar = findViewById(R.id.toolbar);
        listContainer = findViewById(R.id.linearLayout2);
        shimmerView = findViewById(R.id.shimmer_ultil);
        // Configures the shimmer before starting it, since applyShimmer restarts only a shimmer
        // that is already running.
        applyShimmer(0);
        shimmerView.startShimmer();
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Tabitha.ttf");
        backButton = findViewById(R.id.btn_back);
        shimmerTop = findViewById(R.id.shimmer);
        shimmerBottom = findViewById(R.id.shimmer1);
        listView = findViewById(R.id.listview);
        cpuText = findViewById(R.id.dangquetcpu_);
        cpuText.setTypeface(typeface);
        progressView = findViewById(R.id.progressBar);
        settingButton = findViewById(R.id.setting);
        templateText = findViewById(R.id.tv_template);
        templateText.setTypeface(typeface);
        // Shows the stored template text, or empty text if none was saved.
        templateText.setText(prefs.getString("template", ""));
        clearButton = findViewById(R.id.clear_button);
        clearButton.setTypeface(typeface);
        resources = getResources();

        // The adapter also handles item clicks.
        adapter = new CleanAdapter(getApplicationContext(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        // BIND_AUTO_CREATE starts the service if needed; cleanService stays null until
        // onServiceConnected arrives, so code that uses it checks for null.
        bindService(new Intent(getApplicationContext(), ServiceClean.class), serviceConnection, Context.BIND_AUTO_CREATE);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.logEvent("CleanScreen_ButtonCooler_Clicked");

                // Cleans only when connected, idle and with something to clean; the animation
                // below runs in every case.
                if (cleanService != null && !cleanService.isScanning() && !cleanService.isCleaning() && cleanService.getTotalSize() > 0) {
                    cleanService.startClean();
                }

                progressView.setVisibility(View.GONE);
                shimmerTop.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
                listContainer.setVisibility(View.GONE);

                final ImageView icon = findViewById(R.id.imageView);
                // withEndAction needs API 16 (Jelly Bean); older devices skip the spin.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Keeps spinning by restarting the rotation from its own end action.
                    icon.animate().rotationBy(360).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                icon.animate().rotationBy(360).withEndAction(this).setDuration(200).setInterpolator(new LinearInterpolator()).start();
                            }

                        }
                    }).setDuration(200).setInterpolator(new LinearInterpolator()).start();
                }

                // Three emitters, each with 120 particles living 10 s, emit at 25, 26 and 50 per
                // second; at 50 per second the pool runs dry after 2.4 s and refills only as
                // particles expire. A rotation speed of 144 degrees per second makes one turn
                // every 2.5 s.
                new ParticleSystem(CleanActivity.this, 120, R.drawable.sao2, 10000)
                        .addVelocity(0f, 0.45f, 0, 80)
                        .addFixedRotationSpeed(144).addFixedVelocity(0.000017f, 90)
                        .emitCentered(findViewById(R.id.emiter_top_right),25);

                // VelocityInitializer writes its fixed value into acceleration: at 90 degrees
                // nearly all of 0.000017 goes to y, so this term alone moves a particle down by
                // 0.000017·t², which is 17 px after 1000 ms.
                new ParticleSystem(CleanActivity.this, 120, R.drawable.sao2, 10000)
                        .addVelocity(0f, 0.45f, 32, 90)
                        .addFixedRotationSpeed(144).addFixedVelocity(0.000017f, 90)
                        .emitCentered(findViewById(R.id.emiter_top_left), 26);

                // Each emitter adds its own overlay view to the activity's content view.
                new ParticleSystem(CleanActivity.this, 120, R.drawable.sao2, 10000)
                        .addVelocity(0f, 0.45f, 11, 90)
                        .addFixedRotationSpeed(144).addFixedVelocity(0.000017f, 90)
                        .emitCentered(findViewById(R.id.center_top), 50);

                // The player is a static field on MainActivity; a new one is created only when
                // none exists, so a sound already playing is not started twice.
                if (MainActivity.mediaPlayer == null) {
                    MainActivity.mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.lammat);
                    MainActivity.mediaPlayer.setVolume(0.25f, 0.25f);
                    MainActivity.mediaPlayer.setLooping(true);
                    MainActivity.mediaPlayer.start();
                }

                // Runs on the main thread 4.5 s after the click; onBackPressed cancels it by
                // clearing the handler's queue.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // If no scan has finished, summary is null and reading it throws; the
                        // catch prints the exception and this screen stays open.
                        try {
                            if (MainActivity.mediaPlayer != null && MainActivity.mediaPlayer.isPlaying()) {
                                MainActivity.mediaPlayer.stop();
                                MainActivity.mediaPlayer.release();
                                MainActivity.mediaPlayer = null;
                            }

                            Intent intent = new Intent(getApplicationContext(), FinishCleanerActivity.class);
                            intent.putExtra("process", summary.ratio);
                            intent.putExtra("suffix", summary.label);

                            startActivity(intent);

                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, 4500L);


            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.logEvent("CleanScreen_IconBack_Clicked");
                // Returns to MainActivity explicitly rather than relying on the back stack, then
                // closes this screen.
                startActivity(new Intent(CleanActivity.this, MainActivity.class));
                finish();
            }
        });
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.logEvent("CleanScreen_IconSetting_Clicked");
                startActivity(new Intent(CleanActivity.this, SettingActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Drops the pending finish screen, and stops and releases the shared player so the
        // looping sound does not outlive this screen.
        handler.removeCallbacksAndMessages(null);
        if (MainActivity.mediaPlayer != null && MainActivity.mediaPlayer.isPlaying()) {
            MainActivity.mediaPlayer.stop();
            MainActivity.mediaPlayer.release();
            MainActivity.mediaPlayer = null;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void onDestroy() {
        // Pairs with the bindService call in initViews.
        unbindService(this.serviceConnection);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The wave animation runs only while the activity is in the foreground.
        waveAnimator.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        waveAnimator.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
