/*
 * Hosts the app's four-tab main screen and runs its startup sequence. onCreate prepares the local
 * database, builds a TabHost whose tabs are switched by four radio buttons, opens the welcome
 * screen for a result, and schedules a version check six seconds later. Each tab click records the
 * chosen tab in openFragment. Child fragments register themselves through setSelectedFragment, so
 * onBackPressed can first offer the back key to the current tab's fragment. The version check and
 * the usage report each do their network work on a new thread; the version result goes to an
 * HttpHandler callback, which updates the stored new-version flag and may show an upgrade dialog.
 */
package com.zaldevel.yanjiang;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import app.commclass.AppConstants;
import app.commclass.BackKeyFragment;
import app.commclass.BackKeyInterface;
import app.commclass.GlobalApp;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.AppWarnHelper;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.xmlparser.XmlGetAppver;
import com.zaldevel.xmlparser.XmlUtils;

import data.database.InitDBUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements BackKeyInterface so that tab fragments can hand themselves to this activity for
 * back-key routing.
 */
public class MainActivity extends FragmentActivity implements BackKeyInterface {

    private TabHost tabHost;
    private RadioButton rbTabHome, rbTabJiaoch, rbTabForum, rbTabMyself;

    /**
     * Each stays null until its fragment calls setSelectedFragment. No field exists for the
     * "myself" tab, so a back press there goes straight to the double-press exit check.
     */
    private BackKeyFragment mHomeFragment, mJiaochFragment, mForumFragment;

    /**
     * Time in milliseconds of the last back press that showed the exit toast. Because it starts at
     * 0, the first press always gives a gap over 2000 and so shows the toast.
     */
    long firstTime = 0;

    //当前选中的页面：1首页，2教程，3论坛，0我的
    int openFragment = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The database is set up before super.onCreate and before any view is built. initDataBase
        // prints and swallows its exceptions, so a failed setup does not stop the activity.
        initDataBase();   //初始化数据库处理

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        initView();
        initClick();

        // Opens the welcome screen with request code 102. The privacy check and the usage report
        // run only after it returns RESULT_OK (see onActivityResult); the report only once the
        // privacy policy has been accepted.
        initMain();

        Handler handler = new Handler();
        // The Handler is created on the UI thread, so runAppNewVer runs there after 6000 ms; it
        // only starts the worker thread inside initAppNewVer.
        handler.postDelayed(runAppNewVer, 6000);

        initMainWarn();
    }

    @Override
    public void setSelectedFragment(BackKeyFragment selectedFragment, String tag) {
        // The tags match the ones given to the tabs in initView. Any other tag, such as "myself",
        // is ignored and leaves every field unchanged.
        if (tag.equals("home"))
            this.mHomeFragment = selectedFragment;
        else if (tag.equals("jiaoch"))
            this.mJiaochFragment = selectedFragment;
        else if (tag.equals("forum"))
            this.mForumFragment = selectedFragment;

    }

    @Override
    public void onBackPressed() {
        // openFragment picks the fragment that gets the key: 1 home, 2 jiaoch, 3 forum. With 0
        // (the myself tab), none of these branches run. A fragment's onBackPressed returning true
        // means it handled the key, and nothing more happens in that branch. Otherwise, if the
        // fragment back stack is empty, the activity's default back runs; if not, the fragment's
        // onBackPressed is called again.
        if (openFragment == 1) {
            if (mHomeFragment == null || !mHomeFragment.onBackPressed()) {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    super.onBackPressed();
                } else {
                    mHomeFragment.onBackPressed();
                }
            }
        } else if (openFragment == 2) {
            if (mJiaochFragment == null || !mJiaochFragment.onBackPressed()) {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    super.onBackPressed();
                } else {
                    mJiaochFragment.onBackPressed();
                }
            }
        } else if (openFragment == 3) {
            if (mForumFragment == null || !mForumFragment.onBackPressed()) {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    super.onBackPressed();
                } else {
                    mForumFragment.onBackPressed();
                }
            }
        }

        // The exit check runs on every back press, after the routing above. Example: a press at
        // 10000 ms with firstTime 0 gives a gap over 2000, so the toast shows and firstTime
        // becomes 10000; a press at 11500 gives a gap of 1500, so the activity finishes.
        long secondTime = System.currentTimeMillis();

        if (secondTime - firstTime > 2000) {// 如果两次按键时间间隔大于2秒，则不退出
            CommFunClass.showShortToast(MainActivity.this, "再按一次退出程序");
            firstTime = secondTime;// 更新firstTime
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        initMainWarn();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from request 102 (the welcome screen started in initMain) leads on. Any
        // other result skips both the privacy screen and the report.
        if (resultCode==RESULT_OK && requestCode==102){
            // The privacy screen opens only while the stored config says the policy has not been
            // accepted; until then no usage report (it carries device identifiers) is sent.
            if (!BaseApplication.getInstance().GetBaseAppConfig().getYinsi()){  //判断是否同意隐私政策
                initYinsi();
            } else {
                Handler handler = new Handler();
                // The report is posted to run 200 ms later; its Runnable then starts its own
                // thread for the network call.
                handler.postDelayed(updateUserStat, 200);
            }
        }
    }

    //初始化接收隐私政策界面
    public void initYinsi(){
        Intent intent = new Intent(MainActivity.this, YinsiActivity.class);
        startActivity(intent);
    }

    //初始化本地数据库，数据表等
    public void initDataBase() {
        try {
            // The database helper is obtained as an instance bound to the base context, and its
            // tables are created or checked by initDB.
            InitDBUtil initDB = InitDBUtil.getInstance(getBaseContext());
            initDB.initDB();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initView() {

        rbTabHome = (RadioButton) findViewById(R.id.rbTabHome);
        rbTabJiaoch = (RadioButton) findViewById(R.id.rbTabJiaoch);
        rbTabForum = (RadioButton) findViewById(R.id.rbTabForum);
        rbTabMyself = (RadioButton) findViewById(R.id.rbTabMyself);

        Resources res = getResources();

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() must come before addTab when the TabHost is looked up with findViewById rather
        // than hosted by a TabActivity.
        tabHost.setup();

        // These tags ("home", "jiaoch", "forum", "myself") are the same strings used by the click
        // listeners and setSelectedFragment. The jiaoch and forum tabs share one icon.
        tabHost.addTab(tabHost.newTabSpec("home").setIndicator(res.getText(R.string.main_button_home), res.getDrawable(R.drawable.main_button_home)).setContent(R.id.TabHome));
        tabHost.addTab(tabHost.newTabSpec("jiaoch").setIndicator(res.getText(R.string.main_button_jiaoch), res.getDrawable(R.drawable.main_button_langsong)).setContent(R.id.TabJiaoch));
        tabHost.addTab(tabHost.newTabSpec("forum").setIndicator(res.getText(R.string.main_button_forum), res.getDrawable(R.drawable.main_button_langsong)).setContent(R.id.TabForum));
        tabHost.addTab(tabHost.newTabSpec("myself").setIndicator(res.getText(R.string.main_button_myself), res.getDrawable(R.drawable.main_button_myself)).setContent(R.id.TabMyself));

        // Starting on "home" agrees with the initial openFragment value of 1.
        tabHost.setCurrentTabByTag("home");
    }

    public void initClick() {

        // Each listener switches the tab by tag and sets the checked state of all four buttons by
        // hand, so only its own button is checked. It then stores the tab code read by
        // onBackPressed (home 1, jiaoch 2, forum 3, myself 0).
        rbTabHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabHost.setCurrentTabByTag("home");
                rbTabHome.setChecked(true);
                rbTabJiaoch.setChecked(false);
                rbTabForum.setChecked(false);
                rbTabMyself.setChecked(false);

                openFragment = 1;
            }
        });
        rbTabJiaoch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabHost.setCurrentTabByTag("jiaoch");
                rbTabHome.setChecked(false);
                rbTabJiaoch.setChecked(true);
                rbTabForum.setChecked(false);
                rbTabMyself.setChecked(false);

                openFragment = 2;
            }
        });

        rbTabForum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabHost.setCurrentTabByTag("forum");
                rbTabHome.setChecked(false);
                rbTabJiaoch.setChecked(false);
                rbTabForum.setChecked(true);
                rbTabMyself.setChecked(false);

                openFragment = 3;
            }
        });

        rbTabMyself.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabHost.setCurrentTabByTag("myself");
                rbTabHome.setChecked(false);
                rbTabJiaoch.setChecked(false);
                rbTabForum.setChecked(false);
                rbTabMyself.setChecked(true);

                openFragment = 0;
            }
        });
    }

    public void initMain() {
        Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
        // Request code 102 must match the check in onActivityResult.
        startActivityForResult(intent,102);
    }

    public void initMainWarn() {
        try {
            // The tab icon is changed only for a logged-in user. Otherwise it keeps whatever icon
            // it already has.
            if (BaseApplication.getInstance().ifLogin()) {
                Boolean flag = false;

                if (!flag)
                    flag = AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.newver);

                if (flag) {
                    Drawable topDrawable = getResources().getDrawable(R.drawable.main_button_myself_new);
                    // setCompoundDrawables uses the drawable's existing bounds. Without this line,
                    // the drawable would have empty bounds and would not appear.
                    topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                    rbTabMyself.setCompoundDrawables(null, topDrawable, null, null);
                } else {
                    Drawable topDrawable = getResources().getDrawable(R.drawable.main_button_myself);
                    topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                    rbTabMyself.setCompoundDrawables(null, topDrawable, null, null);
                }
            }
        } catch (Exception e) {
        }
    }

    Runnable runAppNewVer = new Runnable() {

        @Override
        public void run() {
            initAppNewVer();
        }
    };

    /**
     * A worker thread fetches the version XML. It posts a Message whose what field holds a status
     * code and whose obj holds the response text. The handler's callback parses that text on the
     * handler's thread and acts on the result.
     */
    private void initAppNewVer() {

        HttpHandler settinghandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object data, int handlerID) {

                try {

                    XmlGetAppver model = new XmlGetAppver();

                    // The response text is turned back into bytes with the platform default
                    // charset, then parsed into the XmlGetAppver fields by XmlUtils.
                    byte[] bt = data.toString().getBytes();
                    InputStream inputStream = new ByteArrayInputStream(bt);
                    XmlUtils.streamText2Model(inputStream, model);

                    String AppNowVer = CommFunClass.getAppVerName(MainActivity.this, getPackageName());
                    // Plain string equality with the installed version name: any difference counts
                    // as needing an upgrade. Example: server "2.1" and installed "2.0" store the
                    // newver flag.
                    if (model.VerName.equals(AppNowVer)) {  //两个版本号一致，不用升级
                        AppWarnHelper.DeleteAppWarn(AppWarnHelper.AppWarnEnum.newver);
                    } else { //升级
                        AppWarnHelper.InsetAppWarn(AppWarnHelper.AppWarnEnum.newver);

                        final String downUrl = model.DownUrl;
                        // Only UpdateType "1" shows the dialog. Other values just leave the newver
                        // flag set, which initMainWarn shows as the badge icon.
                        if (model.UpdateType.equals("1")) { //弹窗提醒
                            String overdue_title = "升级";
                            String overdue_content = "你的程序版本比较低，需要去应用市场下载最新版本，才可以使用？";
                            final SweetAlertDialog pDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText(overdue_title)
                                    .setContentText(overdue_content)
                                    .setCancelText("取消")
                                    .setConfirmText("升级")
                                    .showCancelButton(true)
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            // Cancelling exits the whole app through
                                            // BaseApplication, not just this screen.
                                            BaseApplication.getInstance().exitApp(getBaseContext());    //退出App
                                            sDialog.dismiss();
                                        }
                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {

                                            // The market: URI with this package name opens the
                                            // app's store listing. FLAG_ACTIVITY_NEW_TASK starts
                                            // the store in its own task.
                                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);

                                            finish();
                                            sDialog.dismiss();
                                        }
                                    });
                            pDialog.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean iscanretry) {
                // On failure nothing changes: the stored newver flag keeps its previous value.
                return;
            }
        });

        new Thread() {
            @Override
            public void run() {
                String content = null;

                String url = "";
                // Status codes sent as msg.what: 1 on success, -4 for a non-200 response, -1 when
                // there is no network, and -3 on any exception. content stays null unless the
                // request succeeded.
                int connect = -1;

                try {

                    // Uses the cached network state rather than probing the connection.
                    if (NetworkUtils.getCacheNetState()) { //有网络

                        Map<String, Object> mapTid = new HashMap<String, Object>();
                        mapTid.put("AppID", BaseConstants.ServerAppID);

                        // Parameters are encoded into the URL path by getHttpRequestXML; the POST
                        // itself sends no body.
                        url = AppConstants.App_AppComUrl + "Main/GetAppVer/" + CommFunClass.getHttpRequestXML(mapTid);
                        URL realUrl = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();  //强转

                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        connect = conn.getResponseCode();
                        if (connect == HttpURLConnection.HTTP_OK) {    //已取得数据
                            content = CommFunClass.getUTF8String(conn.getInputStream());
                            // HTTP 200 is replaced by 1, so the handler sees one success code.
                            connect = 1;
                        } else {
                            connect = -4;
                        }
                        conn.disconnect();
                    } else {
                        connect = -1;    //网络连接异常，只能提现有网络才能操作
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    connect = -3;   //通讯异常，请确认你的网络可正常使用
                }

                //给handle传递数据。
                Message msg = settinghandler.obtainMessage();
                // The message is sent on every path, whatever the outcome, with what holding the
                // status code.
                msg.what = connect;  //消息的标识
                msg.obj = content;
                settinghandler.sendMessage(msg);

            }
        }.start();
    }

    /**
     * Posted from onActivityResult only when the privacy policy is already accepted.
     */
    Runnable updateUserStat = new Runnable() {

        @Override
        public void run() {
            getPostUserStat();
        }
    };

    /**
     * Usage report carrying device identifiers, sent only after privacy consent. The response is
     * never read (the connection is closed at once), the read timeout is 1000 ms, and errors are
     * only printed.
     */
    private void getPostUserStat() {

        new Thread() {
            @Override
            public void run() {
                try {
                    if (NetworkUtils.getCacheNetState()) { //有网络
                        // Device fields come from the phoneinfo object held statically by
                        // BaseApplication.
                        CommFunClass.PhoneInfo phoneinfo = BaseApplication.phoneinfo;

                        //缓存APP配置
                        GlobalApp appsetting = GlobalApp.getGlobalApp();

                        Map<String, Object> mapPost = new HashMap<String, Object>();

                        mapPost.put("LoginType", "安卓朗诵");   //登陆来源
                        mapPost.put("IMEI", phoneinfo.IMEI);
                        mapPost.put("IMSI", phoneinfo.IMSI);
                        mapPost.put("MAC", phoneinfo.MAC);
                        mapPost.put("SDK", phoneinfo.SDK);
                        mapPost.put("Model", phoneinfo.Model);
                        mapPost.put("Release", phoneinfo.Release);
                        // CreateID is the SysID from the app's stored config.
                        mapPost.put("CreateID", appsetting.GetBaseAppConfig().getSysID());
                        String AppNowVer = CommFunClass.getAppVerName(MainActivity.this, getPackageName());
                        mapPost.put("AppVer", AppNowVer);
                        mapPost.put("Remark", "作文登陆");

                        String url = AppConstants.App_AppComUrl + "Main/UserStat/" + CommFunClass.getHttpRequestXML(mapPost);
                        URL realUrl = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();  //强转

                        //设置参数
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(1000);
                        //发送请求，不处理返回结果
                        conn.getResponseCode();
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }
}
