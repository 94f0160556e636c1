/*
 * Checks the screen shown after a clean. When the intent carries a freed amount, the result text
 * reports it and the cool-down flags are written to the shared preferences. When the intent has no
 * extras, the text says there was nothing to cool and no flag is written. Both cases go through
 * shown, which renders the activity, saves its screenshot and reads the result text.
 */
package com.melvetro.coolerphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.mobileplus.coolerphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinishCleanerActivityTest {
    /**
     * These are the preferences the activity writes; mode 0 is MODE_PRIVATE.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", 0);

    /**
     * setup() runs create, start and resume, so the layout is drawn before the screenshot. The
     * file is named "finish" or "finish-empty" depending on whether the "process" extra is
     * present.
     */
    private String shown(Intent intent) throws Exception {
        FinishCleanerActivity activity = Robolectric.buildActivity(FinishCleanerActivity.class, intent).setup().get();
        MainActivityTest.saveScreen(activity, intent.hasExtra("process") ? "finish" : "finish-empty");
        return ((TextView) activity.findViewById(R.id.tv_result)).getText().toString();
    }

    @Test
    public void showsFreedAmountAndStartsCoolDown() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinishCleanerActivity.class)
                .putExtra("process", 1.5f).putExtra("suffix", "MB");
        assertEquals("Cooled down: 1.5 MB freed", shown(intent));
        // If the key is missing, the default 0 falls outside 20..50, so the check fails.
        int drop = prefs.getInt("RANDOM", 0);
        assertTrue(drop >= 20 && drop <= 50);
        // Each of the three flags must be "1". A missing key adds an empty string and shortens the
        // result below "111".
        assertEquals("111", prefs.getString("COOL_DOWN", "") + prefs.getString("NOTI_ENABLE", "") + prefs.getString("DALAMMAT", ""));
    }

    @Test
    public void withoutExtrasSaysNothingToCool() throws Exception {
        assertEquals("Nothing to cool: no app was running.", shown(new Intent()));
        // The empty default means this passes only if COOL_DOWN was never written.
        assertEquals("", prefs.getString("COOL_DOWN", ""));
    }
}
