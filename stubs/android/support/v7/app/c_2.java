// Stand-in for the support library's base activity that CleanActivity extends: a plain Activity.
package android.support.v7.app;

import android.app.Activity;

public class c_2 extends Activity {
}
