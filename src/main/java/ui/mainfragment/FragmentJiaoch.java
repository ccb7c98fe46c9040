/*
 * Shows a course listing in a WebView whose start URL is formatted from the app config's system ID
 * and the market version. The header back button does not walk history. On a reading page (URL
 * containing "CourseRead") it rebuilds the start URL from that page's userid parameter; on any
 * other page it reloads the start URL. Both branches hide the button. A link-routing client sends
 * app schemes to other apps and loads web pages in place, showing the back button everywhere but
 * the list page. A login broadcast rebuilds the URL and reloads it, through a receiver registered
 * in onCreateView and removed in onDestroyView.
 */
package ui.mainfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.zaldevel.yanjiang.R;

public class FragmentJiaoch extends BackKeyFragment {

    //接收登录广播
    LoginReceiver loginReceiver;

    private WebView wvContext;
    private ProgressBar pgBar;
    private TextView tvBack, tvTitle, tvMenu;
    /**
     * Holds the start URL; the back button's fallback branch and the login receiver both load it,
     * and the receiver replaces it.
     */
    private String mainUrl;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The fragment manager adds the returned view to the container itself, so it is inflated
        // without attaching.
        View rootView = inflater.inflate(R.layout.mainfragment_html,
                container, false);
        GlobalApp xApp = GlobalApp.getGlobalApp();
        BaseAppConfig InConfig = xApp.GetBaseAppConfig();
        // The format takes two values in this order: system ID, market version.
        mainUrl = String.format(AppConstants.App_JiaochenUrl,InConfig.getSysID(),xApp.getMarketver());
        // fragmenttype is inherited from BackKeyFragment; this fragment marks itself "jiaoch".
        fragmenttype = "jiaoch";

        pgBar = (ProgressBar) rootView.findViewById(R.id.pgBar);
        tvBack = (TextView) rootView.findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = wvContext.getUrl();
                // For .../CourseRead?userid=42, the value "42" takes the system ID's place in the
                // format, so the list reloads for that user rather than the config's ID. Any other
                // page goes straight back to mainUrl.
                if (url.indexOf("CourseRead") > -1) {
                    Uri uri = Uri.parse(url);
                    String userId = uri.getQueryParameter("userid");
                    GlobalApp xApp = GlobalApp.getGlobalApp();
                    url = String.format(AppConstants.App_JiaochenUrl, userId,xApp.getMarketver());
                    wvContext.loadUrl(url);
                    tvBack.setVisibility(View.GONE);
                } else {
                    wvContext.loadUrl(mainUrl);
                    tvBack.setVisibility(View.GONE);
                }
            }
        });

        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        tvTitle.setText(FragmentJiaoch.this.getString(R.string.main_title_jiaoch));

        tvMenu = (TextView) rootView.findViewById(R.id.tvMenu);
        // This tab has no header menu action, so the menu view stays hidden.
        tvMenu.setVisibility(View.GONE);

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
                // Only http and https downloads are passed to another app through ACTION_VIEW;
                // other schemes are dropped.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url)));
                }
            }
        });
        wvContext.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView webView, int percent) {
                // Progress under 5 shows as 4, e.g. 0 shows 4 and 60 shows 60. At 100 the bar is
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

        WebViewClient wvClient = new WebViewClient() {
            // Returning true tells the WebView this code handled the link; a null URL returns
            // false to leave the load to the WebView.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) {
                    return false;
                }
                try {
                    // Here zhappurl and tbopen links also go straight out through ACTION_VIEW,
                    // with no branch that opens an ad screen.
                    if (url.startsWith("weixin://")
                            || url.startsWith("aliplays://")
                            || url.startsWith("tmast://")
                            || url.startsWith("mailto:")
                            || url.startsWith("tel:")
                            || url.startsWith("tbopen://")
                            || url.startsWith("taobao://")
                            || url.startsWith("zhappurl://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    // If no activity can take the intent, startActivity throws, and returning
                    // false lets the WebView try the URL itself.
                    return false;
                }
                // The list page (URL containing "CourseList") hides the back button and any other
                // page shows it. Either way, the page then loads in this WebView.
                if (url.indexOf("CourseList") > -1) {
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
        // Registered on the application context each time the view is created and unregistered
        // in onDestroyView.
        BaseApplication.getInstance().registerReceiver(loginReceiver, filterlogin);

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Matches the registration in onCreateView, so the receiver does not stay on the
        // application context after the view is gone.
        BaseApplication.getInstance().unregisterReceiver(loginReceiver);
    }

    /**
     * On each login broadcast, re-reads the config's system ID and market version and stores the
     * new start URL in mainUrl. The back button's fallback branch then uses the new URL too. It
     * loads the URL over the current page.
     */
    class LoginReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            GlobalApp xApp = GlobalApp.getGlobalApp();
            BaseAppConfig InConfig = xApp.GetBaseAppConfig();
            mainUrl = String.format(AppConstants.App_JiaochenUrl,InConfig.getSysID(),xApp.getMarketver());
            wvContext.loadUrl(mainUrl);
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
