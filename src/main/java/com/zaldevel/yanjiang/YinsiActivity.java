package com.zaldevel.yanjiang;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.commclass.AppConstants;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseApplication;

import ui.baseform.WeburlActivity;

/**
 * Privacy consent, opened by MainActivity while it has not been accepted. Agreeing stores the
 * consent so the screen does not open again; disagreeing exits the app.
 */
public class YinsiActivity extends BaseActivity {
	TextView tvXieyi, tvYinsi;
	Button btnAgree, btnDisagree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yinsi);

		tvXieyi = (TextView) findViewById(R.id.tvXieyi);
		tvYinsi = (TextView) findViewById(R.id.tvYinsi);
		btnAgree = (Button) findViewById(R.id.btnAgree);
		btnDisagree = (Button) findViewById(R.id.btnDisagree);

		// The same pages as SettingActivity's rows: id "12" the service agreement, id "6" the
		// privacy policy.
		tvXieyi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = String.format(AppConstants.App_ShownewsUrl, "12");
				WeburlActivity.openUrl(YinsiActivity.this, url, "软件服务协议");
			}
		});

		tvYinsi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = String.format(AppConstants.App_ShownewsUrl, "6");
				WeburlActivity.openUrl(YinsiActivity.this, url, "隐私政策");
			}
		});

		btnAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseApplication.getInstance().GetBaseAppConfig().setYinsi(true);
				finish();
			}
		});

		btnDisagree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseApplication.getInstance().exitApp(YinsiActivity.this);
			}
		});
	}
}
