/*
 * Robolectric tests for the settings screen: each test gets a SettingActivity built through its
 * full lifecycle, clicks a row or button, and checks the Intent that the activity starts through
 * the shadow's started-activity queue. click() performs the click and takes the next started
 * intent. open() takes the intent already queued, asserts its target class and builds that
 * activity from it, so it must follow a call that started one. The web-page and ad tests launch
 * their screens through the static helpers of those activities instead of through a settings row.
 */
package com.zaldevel.yanjiang;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.zaldevel.baseclass.BaseConstants;

import app.commclass.AppConstants;
import testsupport.StubServerRule;
import ui.baseform.WeburlActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * JUnit 4 creates a new test-class instance for each test method, so every test starts with
     * its own freshly set-up activity.
     */
    SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

    Intent click(int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so consecutive clicks
        // each see their own intent; it returns null when the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void permissionAndShareRowsOpenSettingsPageAndShareChooser() {
        Intent intent = click(R.id.LayoutPermission);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings intent points at this app's own package through a package: URI.
        assertEquals("package:com.zaldevel.yanjiang", intent.getDataString());

        // The activity was set up before this login, so the share text that passes the check below
        // has read the stored SysID after setup.
        StubServerRule.login("1001", true);
        intent = click(R.id.LayoutShare);
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        assertEquals("朗诵口才【邀请加入】", intent.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the actual SEND intent inside EXTRA_INTENT.
        Intent send = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(activity.getString(R.string.app_share))
                && text.contains(String.format(AppConstants.App_ShareUserUrl, "1001")));
    }

    @Test
    public void agreementAndPrivacyRowsOpenTheirPagesAndBackFinishes() {
        Intent intent = click(R.id.LayoutXieyi);
        assertEquals(WeburlActivity.class.getName(), intent.getComponent().getClassName());
        // The agreement and privacy rows open the same WeburlActivity, told apart only by the page
        // id in the url extra (12 and 6) and by the title extra.
        assertEquals(String.format(AppConstants.App_ShownewsUrl, "12"), intent.getStringExtra("url"));
        assertEquals("软件服务协议", intent.getStringExtra("title"));
        intent = click(R.id.LayoutYinsi);
        assertEquals(String.format(AppConstants.App_ShownewsUrl, "6"), intent.getStringExtra("url"));
        assertEquals("隐私政策", intent.getStringExtra("title"));
        activity.findViewById(R.id.tvBack).performClick();
        // tvBack finishes the settings screen instead of starting another one.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webPageScreenShowsTitleLoadsUrlAndBackCloses() {
        String url = "http://h/p";
        WeburlActivity.openUrl(activity, url, "标题");
        // Building the activity from the started intent lets its onCreate read the url and title
        // extras that openUrl put there.
        WeburlActivity web = open(WeburlActivity.class);
        assertEquals("标题", ((TextView) web.findViewById(R.id.tvTitle)).getText().toString());
        WebView view = web.findViewById(R.id.wvContext);
        // The WebView shadow only records the last loadUrl call; nothing is fetched.
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        web.findViewById(R.id.tvBack).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void adScreenLoadsTheAdPage() {
        ShowAdActivity.openAd(activity, "7");
        WebView view = open(ShowAdActivity.class).findViewById(R.id.wvContext);
        // The ad URL is the home page, a fixed path and the pid appended last, here 7.
        assertEquals(BaseConstants.App_HomePage + "indexrun.php?s=/AppSaas/Index/ShowAd&pid=7",
                shadowOf(view).getLastLoadedUrl());
    }
}
