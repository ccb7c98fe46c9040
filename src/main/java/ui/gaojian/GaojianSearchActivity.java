/*
 * Shows a web-based manuscript search page inside a WebView. onCreate sets the title and a page
 * URL made of the home page plus a search path with the user's system ID. It then looks up the
 * views, wires the buttons and web callbacks, and puts the title in the header. getParam must run
 * before initClick, which starts loading openurl, and initView before both, since they use the
 * views. Page links stay in the WebView with a Referer header, a fixed set of schemes goes to
 * other apps, downloads go to the system, and a progress bar follows each load.
 */
package ui.gaojian;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.commclass.AppConstants;
import app.commclass.GlobalApp;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.yanjiang.R;

import java.util.HashMap;
import java.util.Map;

public class GaojianSearchActivity extends BaseActivity {
	/**
	 * Read once, when the activity object is built; its system ID goes into the page URL and the
	 * share link.
	 */
	private BaseAppConfig appcon = GlobalApp.getGlobalApp().GetBaseAppConfig(); 
	
	// 界面控件定义
	private ProgressBar pgBar;
	private TextView tvBack;
	private TextView tvMenu;
	private TextView tvTitle;
	private WebView wvContext;
    
	private String opentitle;
	private String openurl;

	@Override 
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.gaojian_gaojiansearch);
        
        getParam();
        initView();
        initClick();
        initData();
    }
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back closes the screen rather than stepping back through WebView history; other keys
		// return false, so they count as unhandled here.
		if (keyCode == KeyEvent.KEYCODE_BACK){
		   finish();
		   return true; 
		} else 
		   return false; 
    } 
	
	// 获取跳转传递过来的参数
	private void getParam(){
		// 设置标题栏名字
		opentitle = "稿件搜索";
		// 获取要显示的URL地址
		openurl = BaseConstants.App_HomePage + "indexrun.php?s=/AppSaas/Yanjiang/GaojianSearch&type=0&userid="+appcon.getSysID();
	}
	
	/********************************************  界面初始化部分  *****************************************************************/
	/**
	 * 初始化控件
	 */
	private void initView(){
		pgBar = (ProgressBar) findViewById(R.id.pgBar);
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvMenu = (TextView) findViewById(R.id.tvMenu);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		wvContext = (WebView) findViewById(R.id.wvContext);
	}
	
	/**
	 * 初始化点击事件
	 */
	private void initClick(){
		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v){
				finish();
			}
		});
		
		tvMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GlobalApp globalApp = GlobalApp.getGlobalApp();
				BaseAppConfig cfg = globalApp.GetBaseAppConfig();
				String imgurl = AppConstants.App_ShareImageUrl;
				// The share title is the app name plus an invitation suffix, and the shared link
				// is App_ShareUserUrl with the user's system ID formatted in.
				String title = GaojianSearchActivity.this.getString(com.zaldevel.utils.R.string.app_name) + "【邀请加入】";
				String context = String.format(AppConstants.App_ShareUserUrl, cfg.getSysID());
				
				globalApp.setOneKeyShare(title, GaojianSearchActivity.this.getString(R.string.app_share), context, imgurl);
			}
		});
	
		// 加载web页面
		wvContext.getSettings().setJavaScriptEnabled(true);//设置可以运行JS脚本
		wvContext.getSettings().setSupportZoom(true);//设置可以支持缩放
		wvContext.getSettings().setBuiltInZoomControls(true); // 设置出现缩放工具
		// Replaced by webClient below before any page loads, so link handling is decided there.
		wvContext.setWebViewClient(new WebViewClient() {//防止webview直接启动浏览器
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		wvContext.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {
				// Only http and https download links go to the system as a view intent; null and
				// other schemes are ignored.
				if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}
			}
		});
		wvContext.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Values under 5 are drawn as 4, so a load that has just started still shows a
				// sliver; for example, progress 0 draws 4. The bar hides at 100 and shows for any
				// other value.
				if (progress < 5) {
					pgBar.setProgress(4);
				} else {
					pgBar.setProgress(progress);
				}

				if (progress == 100) {
					pgBar.setVisibility(View.GONE);
				} else {
					pgBar.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, progress);
			}
		});

		WebViewClient webClient = new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String urlString) {
				// Returning false on null lets the WebView handle the load itself.
				if (urlString == null){
					return false;
				}
				try {
					// A WebView cannot show these schemes, so they go to whatever app handles
					// them. If no app does, startActivity throws, and returning false from the
					// catch lets the WebView try the URL instead.
					if ((urlString.startsWith("weixin://"))
							|| (urlString.startsWith("aliplays://"))
							|| (urlString.startsWith("tmast://"))
							|| (urlString.startsWith("mailto:"))
							|| (urlString.startsWith("tel:"))
							|| (urlString.startsWith("taobao://"))
							|| (urlString.startsWith("zhappurl://"))){
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
						startActivity(intent);

						return true;
					}
				}catch(Exception e){
					return false;
				}

				// Every other link is loaded here with the home page as Referer. Returning true
				// stops the WebView from also loading it without that header.
				Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("Referer", BaseConstants.App_HomePage);

				view.loadUrl(urlString, extraHeaders);
				return true;
			}
		};

		wvContext.setWebViewClient(webClient);
		// The first page gets the same Referer header as later links.
		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("Referer", BaseConstants.App_HomePage);
		wvContext.loadUrl(openurl, extraHeaders);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		tvTitle.setText(opentitle);
	}
}
