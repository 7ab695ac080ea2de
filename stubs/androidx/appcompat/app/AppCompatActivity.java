// Stand-in for AndroidX AppCompat's AppCompatActivity, which comes only as AARs with resources that
// this Maven build can't use: a plain Activity, as MainActivity calls nothing beyond one.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
