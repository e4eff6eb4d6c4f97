// Stand-in for the JPush SDK's InstrumentedActivity (the real SDK is not served by any registry):
// a plain Activity base, as BaseActivity uses it.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
