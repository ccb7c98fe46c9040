package com.zaldevel.yanjiang;

import android.app.Activity;
import android.content.Intent;

import com.zaldevel.baseclass.BaseConstants;

import ui.baseform.WeburlActivity;

/**
 * Shows the server's page of one ad, opened from the home page's ad links: the web page screen
 * with the ad's URL.
 */
public class ShowAdActivity extends WeburlActivity {

	public static void openAd(Activity activity, String pid) {
		Intent intent = new Intent(activity, ShowAdActivity.class);
		intent.putExtra("url", BaseConstants.App_HomePage + "indexrun.php?s=/AppSaas/Index/ShowAd&pid=" + pid);
		intent.putExtra("title", activity.getString(R.string.app_name));
		activity.startActivity(intent);
	}
}
