/*
 * Shows the home tab as a web page in a WebView whose start URL is formatted from the app config's
 * system ID, the app's version name and the market version. The header back button steps through
 * the WebView history. The search button opens login, a refusal toast or the search screen,
 * depending on membership state. A link-routing client sends app schemes to other apps, ad links
 * to ShowAdActivity and other pages into the same WebView. A login broadcast rebuilds the URL and
 * reloads it, through a receiver that each onCreateView registers and the matching onDestroyView
 * removes.
 */
package ui.mainfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.commclass.AppConstants;
import app.commclass.BackKeyFragment;
import app.commclass.GlobalApp;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.yanjiang.LoginActivity;
import com.zaldevel.yanjiang.R;
import com.zaldevel.yanjiang.ShowAdActivity;

import ui.gaojian.GaojianSearchActivity;

public class FragmentHome extends BackKeyFragment {

	/**
	 * Set in onCreateView; the click handlers and the login receiver read it, so they rely on
	 * onCreateView having run first.
	 */
	private WebView wvContext;
	private ProgressBar pgBar;
	private TextView tvBack, tvTitle, tvMenu;
	/**
	 * vername is read once in onCreateView and reused by the login receiver, so a reload after
	 * login keeps the same version in the URL.
	 */
	private String mainUrl,vername;

	//接收登录广播
	LoginReceiver loginReceiver;

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The fragment manager adds the returned view to the container itself, so it is inflated
		// without attaching.
		View rootView = inflater.inflate(R.layout.mainfragment_html,
				container, false);
		GlobalApp xApp = GlobalApp.getGlobalApp();
		BaseAppConfig InConfig = xApp.GetBaseAppConfig();
		vername=CommFunClass.getAppVerName(getContext(),getContext().getPackageName());
		// The format takes three values in this order: system ID, version name, market version.
		mainUrl = String.format(AppConstants.App_MainUrl,InConfig.getSysID(),vername,xApp.getMarketver());
		// fragmenttype is inherited from BackKeyFragment; this fragment marks itself "home".
		fragmenttype="home";

		pgBar = (ProgressBar) rootView.findViewById(R.id.pgBar);

		tvBack = (TextView) rootView.findViewById(R.id.tvBack);
		tvBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both branches go back one step in history. Leaving an item page (URL containing
				// "GaojianItem") hides the back button, and any other page keeps it visible.
				if (wvContext.getUrl().indexOf("GaojianItem") > -1) {
					wvContext.goBack();
					tvBack.setVisibility(View.GONE);
				} else {
					wvContext.goBack();
					tvBack.setVisibility(View.VISIBLE);
				}
			}
		});

		tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
		tvTitle.setText(FragmentHome.this.getString(R.string.main_title_home));
		tvMenu=(TextView)rootView.findViewById(R.id.tvMenu);
		Drawable img_search = getResources().getDrawable(com.zaldevel.utils.R.drawable.nav_ic_search);
		tvMenu.setCompoundDrawablesWithIntrinsicBounds(img_search, null, null, null);
		tvMenu.setVisibility(View.VISIBLE);
		tvMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ifMember() is called again for each branch; a value other than the three listed
				// leaves the tap doing nothing.
				if (GlobalApp.getGlobalApp().ifMember().equals("NoLogin"))
				{
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
				else if (GlobalApp.getGlobalApp().ifMember().equals("NoMember"))
				{
					CommFunClass.showLongToast("不是会员，不能搜索课程！");
				}
				else if (GlobalApp.getGlobalApp().ifMember().equals("YesMember"))
				{
					Intent intent = new Intent(getActivity(), GaojianSearchActivity.class);
					startActivity(intent);
				}
			}
		});


		wvContext = (WebView) rootView.findViewById(R.id.wvContext); // 内容
		wvContext.getSettings().setJavaScriptEnabled(true);
		wvContext.getSettings().setSupportZoom(true);
		wvContext.getSettings().setSavePassword(false);
		wvContext.getSettings().setBuiltInZoomControls(true);
		wvContext.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView webView,
					String url) {
				webView.loadUrl(url);
				return true;
			}

		});
		wvContext.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long length) { // 接收文件
				// Only http and https downloads are handed to another app through ACTION_VIEW;
				// other schemes are ignored.
				if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(url)));
				}
			}
		});
		wvContext.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView webView, int percent) {
				// The bar never shows less than 4, e.g. 2 shows 4 and 37 shows 37. At 100 it is
				// hidden, and shown again when a later load reports progress.
				if (percent < 5) {
					pgBar.setProgress(4);
				} else {
					pgBar.setProgress(percent);
				}

				if (percent == 100) {
					pgBar.setVisibility(View.GONE);
				} else {
					pgBar.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(webView, percent);
			}
		});

		// Decides per link whether this WebView loads it or another screen takes it; returning
		// true tells the WebView this code has handled the link.
		WebViewClient wvClient = new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false for a null URL leaves the load to the WebView itself.
				if (url == null) {
					return false;
				}
				try {
					// These schemes are not web pages, so they go through ACTION_VIEW to whichever
					// app handles them.
					if (url.startsWith("weixin://")
							|| url.startsWith("aliplays://")
							|| url.startsWith("tmast://")
							|| url.startsWith("mailto:")
							|| url.startsWith("tel:")
							|| url.startsWith("taobao://")) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(intent);
						return true;
					}
					if (url.startsWith("zhappurl://"))// 广告点击
					{
						if (url.indexOf("yanjiang_openad.com") > -1) {
							String strPid = CommFunClass
									.readValueFromUrlStrByParamName(url, "pid");
							ShowAdActivity.openAd(FragmentHome.this.getActivity(),
									strPid);
						} else {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							startActivity(intent);
						}
						return true;
					}
				} catch (Exception e) {
					// If starting an activity throws, e.g. when no app handles the scheme,
					// returning false lets the WebView try the URL itself.
					return false;
				}
				// For web pages the back button is hidden on the index page (URL containing
				// "GaojianIndex") and shown elsewhere, then the page loads in this same WebView.
				if (url.indexOf("GaojianIndex") > -1) {
					tvBack.setVisibility(View.GONE);
				} else {
					tvBack.setVisibility(View.VISIBLE);
				}
				view.loadUrl(url);

				return true;
			}
		};
		wvContext.setWebViewClient(wvClient);

		// Loaded only after the routing client is set, so links on the first page already go
		// through it.
		wvContext.loadUrl(mainUrl);

		//监听登录广播
		loginReceiver = new LoginReceiver();
		IntentFilter filterlogin = new IntentFilter();
		// The receiver reacts only to broadcasts carrying this action string.
		filterlogin.addAction("android.intent.action.AppLogin");
		// Registered on the application context each time the view is created, so onDestroyView
		// must unregister it or it outlives the view.
		BaseApplication.getInstance().registerReceiver(loginReceiver, filterlogin);

		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Pairs with the registration in onCreateView, so each created view adds and removes one
		// receiver.
		BaseApplication.getInstance().unregisterReceiver(loginReceiver);
	}

	/**
	 * On each login broadcast, re-reads the config's system ID and market version rather than
	 * reusing the old URL. It stores the result in mainUrl and loads it over whatever page was
	 * showing.
	 */
	class LoginReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			GlobalApp xApp = GlobalApp.getGlobalApp();
			BaseAppConfig InConfig = xApp.GetBaseAppConfig();
			mainUrl = String.format(AppConstants.App_MainUrl,InConfig.getSysID(),vername,xApp.getMarketver());
			wvContext.loadUrl(mainUrl);
		}
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}


}
