package com.zaldevel.baseclass;

import android.app.Activity;

/**
 * Base of the app's plain screens. The application tracks every open activity itself (see
 * BaseApplication), so this class adds nothing to Activity.
 */
public class BaseActivity extends Activity {
}
