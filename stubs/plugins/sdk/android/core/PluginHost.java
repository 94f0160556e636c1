// Stand-in for the plug-in host that CleanActivity starts: it does nothing.
package plugins.sdk.android.core;

import android.app.Activity;

import com.plugins.kit.PluginKit;

public class PluginHost {
    public static void start(Activity activity, PluginKit kit) {
    }
}
