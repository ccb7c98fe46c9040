package com.zaldevel.yanjiang;

import android.os.Bundle;
import android.os.Handler;

import com.zaldevel.baseclass.BaseActivity;

/**
 * Start screen: shows the app's name for a moment, then returns RESULT_OK to MainActivity
 * (request code 102), which goes on with the privacy check and the usage report.
 */
public class WelcomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setResult(RESULT_OK);
				finish();
			}
		}, 2000);
	}
}
