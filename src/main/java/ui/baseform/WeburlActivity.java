/*
 * Displays one web page in a WebView beneath a title bar whose menu item is hidden and whose back
 * item finishes the screen. openUrl puts the url and title into extras that onCreate reads back.
 * Links that are followed load inside the same view, and a progress bar tracks loading until it
 * reaches 100.
 */
package ui.baseform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.yanjiang.R;

/**
 * Shows one web page (extras "url" and "title") under the title bar of the other screens.
 */
public class WeburlActivity extends BaseActivity {
	private ProgressBar pgBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This layout must contain pgBar, tvTitle, tvMenu, tvBack and wvContext, because all five
		// are looked up below.
		setContentView(R.layout.gaojian_gaojiansearch);

		pgBar = (ProgressBar) findViewById(R.id.pgBar);
		((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.tvMenu).setVisibility(View.GONE);
		findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		WebView wvContext = (WebView) findViewById(R.id.wvContext);
		wvContext.getSettings().setJavaScriptEnabled(true);
		wvContext.setWebViewClient(new WebViewClient() {//防止webview直接启动浏览器
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		wvContext.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The bar never shows less than 4, so a load that has just started still shows a
				// sliver. At 100 the bar hides, and any later progress below 100 shows it again.
				pgBar.setProgress(Math.max(progress, 4));
				if (progress == 100) {
					pgBar.setVisibility(View.GONE);
				} else {
					pgBar.setVisibility(View.VISIBLE);
				}
			}
		});
		wvContext.loadUrl(getIntent().getStringExtra("url"));
	}

	public static void openUrl(Activity activity, String url, String title) {
		Intent intent = new Intent(activity, WeburlActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		activity.startActivity(intent);
	}
}
