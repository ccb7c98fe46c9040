/*
 * Displays one manuscript in a WebView and lets the user collect it or copy its text to the
 * clipboard, with each action gated by the membership state from GlobalApp. The manuscript id and
 * title come from intent extras or, failing that, from the intent's data URI, and the page URL is
 * built from them. Each server call runs on its own thread and posts its reply to a handler, whose
 * callback updates the collect icon, the clipboard or a toast. A non-member can spend points
 * first, and a successful points reply resumes the chosen action. initHandler must run before
 * initData, because initData may start getCollect, which uses getCollecthandler.
 */
package ui.gaojian;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HandlerargCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhandler.HttpargHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.views.ImageTextButton;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;
import com.zaldevel.yanjiang.LoginActivity;
import com.zaldevel.yanjiang.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ShowGaojianActivity extends BaseActivity {
	/**
	 * Read once, when the activity object is built; its system ID goes into the page URL, the
	 * share link and every request.
	 */
	private BaseAppConfig appcon = GlobalApp.getGlobalApp().GetBaseAppConfig(); 
	
	// 界面控件定义
	private ProgressBar pgBar;
	private TextView tvBack;
	private TextView tvMenu;
	private TextView tvTitle;
	private WebView wvContext;
	private ImageTextButton BtnCollect;
	private ImageTextButton BtnCopy;
    
	private String opentitle;
	private String openurl;
	private String pid;
	
	/**
	 * Each handler gets the Message from its worker thread. The what field is 1 after an HTTP 200
	 * reply, -4 after any other status, -1 when no network is reported, and stays -3 if the
	 * request throws. The obj field holds the reply text or null.
	 */
	private HttpHandler setCollecthandler = null;
	private HttpHandler getCollecthandler = null;
	private HttpHandler getNContexthandler = null;
	private HttpargHandler expendIntegralhandler = null;

	@Override 
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.gaojian_showgaojian);
        
        getParam();
        initView();
        initClick();
        initHandler();
        initData();
    }
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back closes the screen rather than stepping back through WebView history; other keys
		// return false.
		if (keyCode == KeyEvent.KEYCODE_BACK){
		   finish();
		   return true; 
		} else 
		   return false; 
    } 
	
	// 获取跳转传递过来的参数
	private void getParam(){
		// 获取稿件pid
		pid = this.getIntent().getStringExtra("pid");
		
		// 设置标题栏名字
		opentitle = this.getIntent().getStringExtra("ptitle");
		
		// When the screen is opened by a link rather than with extras, pid and title are both read
		// from the query of the intent's data URI, replacing the extras values.
		if (CommFunClass.IsEmpty(pid)){
			Uri data = this.getIntent().getData();
			pid = data.getQueryParameter("pid");
			opentitle = data.getQueryParameter("ptitle");
		}
		
		// 获取要显示的URL地址
		openurl = String.format(AppConstants.App_GaojianUrl, pid,appcon.getSysID());
		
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
		BtnCollect = (ImageTextButton) findViewById(R.id.BtnCollect);
		BtnCopy = (ImageTextButton) findViewById(R.id.BtnCopy);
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
				// The share title is the app name plus an invitation suffix, and the link is
				// App_ShareUserUrl with the user's system ID.
				String title = ShowGaojianActivity.this.getString(com.zaldevel.utils.R.string.app_name) + "【邀请加入】";
				String context = String.format(AppConstants.App_ShareUserUrl, cfg.getSysID());
				
				globalApp.setOneKeyShare(title, ShowGaojianActivity.this.getString(R.string.app_share), context, imgurl);
			}
		});
	
		// 加载web页面
		wvContext.getSettings().setJavaScriptEnabled(true);//设置可以运行JS脚本
		wvContext.getSettings().setSupportZoom(true);//设置可以支持缩放
		wvContext.getSettings().setBuiltInZoomControls(true); // 设置出现缩放工具
		// Replaced by webClient below before any page loads.
		wvContext.setWebViewClient(new WebViewClient() {//防止webview直接启动浏览器
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		
		wvContext.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition,String mimetype, long contentLength) {
				// Only http and https download links go to the system as a view intent; others are
				// ignored.
				if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}
			}
		});

		wvContext.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Values under 5 are drawn as 4, so progress 0 shows a sliver; the bar hides at
				// 100.
				if (progress < 5){
					pgBar.setProgress(4);
				}
				else{
					pgBar.setProgress(progress);
				}
				
				if (progress == 100){
					pgBar.setVisibility(View.GONE);
				}
				else{
					pgBar.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, progress);
			}
		});

		WebViewClient webClient = new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String urlString) {
				if (urlString == null){
					return false;
				}
				try {
					// Schemes a WebView cannot show go to another app; if none handles them, the
					// catch returns false so the WebView tries the URL.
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

				// Other links reload here with the home page as Referer, and returning true stops
				// a second load without it.
				Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("Referer", BaseConstants.App_HomePage);

				view.loadUrl(urlString, extraHeaders);
				return true;
			}
		};

		wvContext.setWebViewClient(webClient);
		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("Referer", BaseConstants.App_HomePage);
		wvContext.loadUrl(openurl, extraHeaders);
		
		// 收藏
		BtnCollect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The three membership states lead to the login screen, a paid prompt or the
				// collect request; any other ifMember value makes the tap do nothing.
				if (GlobalApp.getGlobalApp().ifMember().equals("NoLogin")) {
					Intent intent = new Intent(ShowGaojianActivity.this, LoginActivity.class);  
					ShowGaojianActivity.this.startActivity(intent);
				}
				else if (GlobalApp.getGlobalApp().ifMember().equals("NoMember")) {
					// Confirming spends points through expendIntegral(1), whose reply then runs
					// setCollect; cancelling only closes the dialog.
					new SweetAlertDialog(ShowGaojianActivity.this, SweetAlertDialog.NORMAL_TYPE)
		            .setTitleText("提醒")
		            .setContentText("您不是会员，不能进行【收藏】操作。\n\r如果想【收藏】内容，需要消耗50积分？")
		            .setCancelText("取消")
		            .setConfirmText("消耗")
		            .showCancelButton(true)
		            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
		                @Override
		                public void onClick(SweetAlertDialog sDialog) {
		                    sDialog.dismiss();
		                }
		            })
		            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
		                @Override
		                public void onClick(SweetAlertDialog sDialog) {
		                     expendIntegral(1);
		                     sDialog.dismiss();
		                }
		            })
		            .show();
                }
				else if (GlobalApp.getGlobalApp().ifMember().equals("YesMember")) {
					// Members toggle the collection directly.
					setCollect();
				}
		    }
		});
		
		// 拷贝
		BtnCopy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (GlobalApp.getGlobalApp().ifMember().equals("NoLogin")) {
					Intent intent = new Intent(ShowGaojianActivity.this, LoginActivity.class);  
					ShowGaojianActivity.this.startActivity(intent);
				}
				else if (GlobalApp.getGlobalApp().ifMember().equals("NoMember")) {
					// Confirming calls expendIntegral(2). Any code other than 1 counts as copying,
					// so a successful reply then runs getNContext.
					new SweetAlertDialog(ShowGaojianActivity.this, SweetAlertDialog.NORMAL_TYPE)
		            .setTitleText("提醒")
		            .setContentText("您不是会员，不能进行【拷贝】操作。\n\r如果想【拷贝】内容，需要消耗50积分？")
		            .setCancelText("取消")
		            .setConfirmText("消耗")
		            .showCancelButton(true)
		            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
		                @Override
		                public void onClick(SweetAlertDialog sDialog) {
		                    sDialog.dismiss();
		                }
		            })
		            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
		                @Override
		                public void onClick(SweetAlertDialog sDialog) {
		                     expendIntegral(2);
		                     sDialog.dismiss();
		                }
		            })
		            .show();
                }
				else if (GlobalApp.getGlobalApp().ifMember().equals("YesMember")) {
					// Members fetch the text to copy directly.
					getNContext();
				}
		    }
		});
	}
	
	/**
	 * 初始化HTTP连接线程的处理函数
	 */
	private void initHandler(){
	    setCollecthandler = new HttpHandler(new HandlerCallback() {
			
			@Override
			public void mHandlerSuccess(Object oText,int handlerID) {
				try {
					XmlGetReturn xgru = new XmlGetReturn();
					// The reply is parsed as XML into xgru, and its Return field picks the
					// outcome; parse errors are only printed.
					XmlUtils.streamText2Model(new ByteArrayInputStream(oText.toString().getBytes()),xgru);
					if (xgru.Return.equals("false")){
						CommFunClass.showLongToast("收藏失败");
					}
					else if (xgru.Return.equals("add")){
						BtnCollect.setShowImage(R.mipmap.icon_collect_true);
					}
					else if (xgru.Return.equals("del")){
						BtnCollect.setShowImage(R.mipmap.icon_collect_false);
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void mHandlerFair(boolean isOpr) {
			}
		});
	    
	    getCollecthandler = new HttpHandler(new HandlerCallback() {
			
			@Override
			public void mHandlerSuccess(Object oText,int handlerID) {
				try {
					XmlGetReturn xgru = new XmlGetReturn();
					XmlUtils.streamText2Model(new ByteArrayInputStream(oText.toString().getBytes()),xgru);
					// Any reply other than "false", including a missing one, shows the collected
					// icon.
					if (xgru.Return.equals("false")){
						BtnCollect.setShowImage(R.mipmap.icon_collect_false);
					}
					else{
						BtnCollect.setShowImage(R.mipmap.icon_collect_true);
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void mHandlerFair(boolean isOpr) {
			}
		});
	    
	    getNContexthandler = new HttpHandler(new HandlerCallback() {
			
			@Override
			public void mHandlerSuccess(Object oText,int handlerID)
			{
				try {
					// The reply text goes onto the clipboard unparsed.
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(oText.toString());
					CommFunClass.showShortToast("文章已经拷贝，粘贴就可以了");
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			
			@Override
			public void mHandlerFair(boolean isOpr){
			}
		});
	    
	    expendIntegralhandler = new HttpargHandler(new HandlerargCallback() {
			
			@Override
			public void mHandlerSuccess(Object oText, int handlerID, int oprType, int arg2)
			{
				try {
					XmlGetReturn xgru = new XmlGetReturn();
					XmlUtils.streamText2Model(new ByteArrayInputStream(oText.toString().getBytes()),xgru);
					// oprType picks the follow-up: 1 repeats the collect, and anything else fetches
					// the text for copying. "noIntegral" and "false" only show a toast, and other
					// replies are ignored.
					if (xgru.Return.equals("true")){
						if (oprType == 1){
							setCollect();
						}
						else{
							getNContext();
						}
					}
					else if (xgru.Return.equals("noIntegral")){
						CommFunClass.showLongToast("您的积分不够，不能操作！");
					}
					else if (xgru.Return.equals("false")){
						CommFunClass.showLongToast("出现未知错误，不能操作！");
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			
			@Override
			public void mHandlerFair(boolean isOpr){
			}
		});
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		tvTitle.setText(opentitle);
		
		// Only members ask for the collect state; for anyone else the icon stays as the layout
		// defines it.
		if (GlobalApp.getGlobalApp().ifMember().equals("YesMember")){
		    // 获取是否收藏文章
		    getCollect();
	    }
	}
	
	/**
	 * 获取是否收藏文章
	 */
	private void getCollect(){
		new Thread(){
			public void run()
			{
				// Network work runs off the main thread, and the result goes to getCollecthandler
				// instead of touching views here.
				Message msg = getCollecthandler.obtainMessage();
				int msgwhat = -3;
				String strReturn = null;
				
				try {
			    	if (NetworkUtils.getCacheNetState()){
					    // Sends the manuscript id, a fixed relation type and the user ID, which
					    // getHttpRequestXML encodes into the URL path after the action name.
					    Map<String, Object> map = new HashMap<String, Object>();
					    // 参数设置
						map.put("RelateID", pid);
						map.put("RelateType", "3");
						map.put("UserID", appcon.getSysID());
			            
						// 提交数据
				        String pathUrl = AppConstants.App_AppOprUrl + "Yanjiang/getCollect/"+CommFunClass.getHttpRequestXML(map);
			            URL url = new URL(pathUrl);

			            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			            connection.setRequestMethod("POST");
			            // A read that stalls for over 5 seconds throws, which leaves msgwhat at -3
			            // and obj null.
			            connection.setReadTimeout(5000);
			            if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
			            	InputStream inputStream = connection.getInputStream();
							strReturn = CommFunClass.getUTF8String(inputStream);

			            	msgwhat = 1;
			            }
			            else{
			            	msgwhat = -4;	
			            }
			        }
					else{
						msgwhat = -1;
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
				
				// The message is sent whether or not the request worked.
				msg.what = msgwhat;
				msg.obj = strReturn;
				getCollecthandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 收藏文章
	 */
	private void setCollect(){
		new Thread(){
			public void run()
			{
				Message msg = setCollecthandler.obtainMessage();
				int msgwhat = -3;
				String strReturn = null;
				
				try {
			    	if (NetworkUtils.getCacheNetState()){
					    // Same request shape as getCollect, but on the setCollect action;
					    // setCollecthandler reads the reply as add, del or false.
					    Map<String, Object> map = new HashMap<String, Object>();
					    // 参数设置
						map.put("RelateID", pid);
						map.put("RelateType", "3");
						map.put("UserID", appcon.getSysID());
			            
						// 提交数据
				        String pathUrl = AppConstants.App_AppOprUrl + "Yanjiang/setCollect/"+CommFunClass.getHttpRequestXML(map);
			            URL url = new URL(pathUrl);

			            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			            connection.setRequestMethod("POST");
			            connection.setReadTimeout(5000);
			            if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
			            	InputStream inputStream = connection.getInputStream();
							strReturn = CommFunClass.getUTF8String(inputStream);

			            	msgwhat = 1;
			            }
			            else{
			            	msgwhat = -4;	
			            }
			        }
					else{
						msgwhat = -1;
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
				
				msg.what = msgwhat;
				msg.obj = strReturn;
				setCollecthandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 获取稿件原文
	 */
	private void getNContext(){
		new Thread(){
			public void run()
			{
				Message msg = getNContexthandler.obtainMessage();
				int msgwhat = -3;
				String strReturn = null;
				
				try {
			    	if (NetworkUtils.getCacheNetState()){
					    // Only the manuscript id is sent, under the key SysID.
					    Map<String, Object> map = new HashMap<String, Object>();
					    // 参数设置
						map.put("SysID", pid);
			            
						// 提交数据
				        String pathUrl = AppConstants.App_AppOprUrl + "Yanjiang/getGaojianDetail/"+CommFunClass.getHttpRequestXML(map);
			            URL url = new URL(pathUrl);

			            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			            connection.setRequestMethod("POST");
			            connection.setReadTimeout(5000);
			            if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
			            	InputStream inputStream = connection.getInputStream();
							// This text becomes the clipboard content in getNContexthandler.
							strReturn = CommFunClass.getUTF8String(inputStream);

			            	msgwhat = 1;
			            }
			            else{
			            	msgwhat = -4;	
			            }
			        }
					else{
						msgwhat = -1;
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
				
				msg.what = msgwhat;
				msg.obj = strReturn;
				getNContexthandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 消耗积分
	 * @param oprType 1 为收藏，其他为拷贝
	 */
	private void expendIntegral(final int oprType){
		new Thread(){
			public void run()
			{
				int msgwhat = -3;
				String strReturn = null;
				
				try {
			    	if (NetworkUtils.getCacheNetState()){
					    Map<String, Object> map = new HashMap<String, Object>();
					    // 参数设置
						map.put("UserID", appcon.getSysID());
						// The action reaches the server as a text label, one for collecting and
						// one for copying.
						if (oprType == 1){
							map.put("OprType", "收藏作文");
						}
						else{
							map.put("OprType", "拷贝作文");
						}
						
						// 提交数据
				        String pathUrl = AppConstants.App_AppComUrl + "Main/ExpendIntegral/"+CommFunClass.getHttpRequestXML(map);
			            URL url = new URL(pathUrl);

			            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			            connection.setRequestMethod("POST");
			            connection.setReadTimeout(5000);
			            if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
			            	// msgwhat is set to 1 before the body is read, so if the read fails,
			            	// the catch puts it back to -3.
			            	msgwhat = 1;
			            	
			            	InputStream inputStream = connection.getInputStream();
							strReturn = CommFunClass.getUTF8String(inputStream);
			            }
			            else{
			            	msgwhat = -4;	
			            }
			        }
					else{
						msgwhat = -1;
					}
				}
				catch(Exception e){
					msgwhat = -3;
					e.printStackTrace();
				}
				
				// The message is obtained only after the request, and arg1 carries oprType so the
				// reply can resume the right action.
				Message msg = expendIntegralhandler.obtainMessage();
				msg.what = msgwhat;
				msg.obj = strReturn;
				msg.arg1 = oprType;
				expendIntegralhandler.sendMessage(msg);
			}
		}.start();
	}
}
