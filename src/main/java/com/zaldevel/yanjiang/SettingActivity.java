/*
 * Settings screen that ties each row to one action. The back label finishes the screen, and the
 * permission row opens permission settings through PermissionNewUtils. The share row builds an
 * invitation link from the user's SysID and passes the title, share text, link and image to
 * GlobalApp.setOneKeyShare. The agreement and privacy rows each format App_ShownewsUrl with a
 * different id and open the result in WeburlActivity.
 */
package com.zaldevel.yanjiang;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.commclass.AppConstants;
import app.commclass.GlobalApp;
import app.commclass.PermissionNewUtils;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;

import ui.baseform.WeburlActivity;

public class SettingActivity extends BaseActivity{
    TextView tvBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        tvBack = (TextView)findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //权限设置
        LinearLayout LayoutPermission = (LinearLayout)findViewById(R.id.LayoutPermission);
        LayoutPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionNewUtils.settingAllPermission(SettingActivity.this);
            }
        });


        //初始化分享
        LinearLayout LayoutShare = (LinearLayout)findViewById(R.id.LayoutShare);
        LayoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalApp AppSetting = GlobalApp.getGlobalApp();
                BaseAppConfig userConfig = AppSetting.GetBaseAppConfig();

                String imageurl = AppConstants.App_ShareImageUrl;
                String title = getString(R.string.app_name) + "【邀请加入】";
                // App_ShareUserUrl is a format string, and the user's SysID is put into its
                // placeholder.
                String linkurl = String.format(AppConstants.App_ShareUserUrl, userConfig.getSysID());
                AppSetting.setOneKeyShare(title,getString(R.string.app_share), linkurl, imageurl);
            }
        });

        LinearLayout LayoutXieyi = (LinearLayout)findViewById(R.id.LayoutXieyi);
        LayoutXieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The id string "12" fills App_ShownewsUrl's placeholder. The page opens under the
                // title given as the third argument.
                String url = String.format(AppConstants.App_ShownewsUrl, "12");
                WeburlActivity.openUrl(SettingActivity.this, url, "软件服务协议");
            }
        });

        LinearLayout LayoutYinsi = (LinearLayout)findViewById(R.id.LayoutYinsi);
        LayoutYinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same as the agreement row, but with id "6" and the privacy policy title.
                String url = String.format(AppConstants.App_ShownewsUrl, "6");
                WeburlActivity.openUrl(SettingActivity.this, url, "隐私政策");
            }
        });
    }
}
