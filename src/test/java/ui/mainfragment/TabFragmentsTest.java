package ui.mainfragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;

import com.zaldevel.yanjiang.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.commclass.AppConstants;
import testsupport.StubServerRule;
import ui.forum.*;
import ui.gaojian.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabFragmentsTest {
    @Rule
    public StubServerRule stub = new StubServerRule();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    <T extends View> T v(int tab, int id) {
        // The lookup is scoped to the tab's container because tabs reuse ids such as wvContext.
        return main.findViewById(tab).findViewById(id);
    }

    Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    void click(int tab, int id, Class<?> cls) {
        v(tab, id).performClick();
        // Each call consumes one started intent, so successive click() calls are checked in order.
        assertEquals(cls.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void homeTab() {
        WebView wv = v(R.id.TabHome, R.id.wvContext);
        // With no one logged in, the first URL argument is empty; the other two are fixed here as
        // 1.0.0 and official.
        assertEquals(String.format(AppConstants.App_MainUrl, "", "1.0.0", "official"), shadowOf(wv).getLastLoadedUrl());
        click(R.id.TabHome, R.id.tvMenu, LoginActivity.class);
        // Clears the intents left over from earlier clicks, so the assertNull below sees only what
        // the non-member click starts.
        shadowOf(main).clearNextStartedActivities();
        StubServerRule.login("1002", false);
        v(R.id.TabHome, R.id.tvMenu).performClick();
        assertEquals("不是会员，不能搜索课程！", ShadowToast.getTextOfLatestToast());
        // A non-member gets a toast and no new screen.
        assertNull(next(main));
        StubServerRule.login("1001", true);
        click(R.id.TabHome, R.id.tvMenu, GaojianSearchActivity.class);

        // Calls the client as the WebView would for a link; an openad link starts ShowAdActivity,
        // whose page ends with the same pid.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "zhappurl://yanjiang_openad.com?pid=7");
        Activity ad = Robolectric.buildActivity(ShowAdActivity.class, next(main)).setup().get();
        assertTrue(shadowOf((WebView) ad.findViewById(R.id.wvContext)).getLastLoadedUrl().endsWith("pid=7"));
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "zhappurl://gaojian?pid=3&ptitle=xx");
        Intent i = next(main);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(ShowGaojianActivity.class.getName(), main.getPackageManager().resolveActivity(i, 0).activityInfo.name);
        // tel: links are handed on as VIEW intents carrying the same URI.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "tel:123");
        i = next(main);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("tel:123", i.getDataString());
        // A download starts a VIEW of the file URL; the other listener arguments are left empty.
        shadowOf(wv).getDownloadListener().onDownloadStart("https://x/a.apk", "", "", "", 1);
        assertEquals("https://x/a.apk", next(main).getDataString());
    }

    @Test
    public void webTabsAddedByTransactionKeepOneLoginReceiverEach() {
        FragmentManager fm = main.getSupportFragmentManager();
        // The receiver count on the application before any fragment is added by hand.
        int before = shadowOf(main.getApplication()).getRegisteredReceivers().size();
        // A support fragment's view is torn down on detach and rebuilt on attach, yet the count
        // must rise by exactly 2, one receiver per fragment and not one per view.
        for (Fragment f : new Fragment[]{new FragmentHome(), new FragmentJiaoch()}) {
            fm.beginTransaction().add(R.id.TabHome, f).commit();
            // executePendingTransactions runs each commit at once, so the detach really follows
            // the add and the attach follows the detach.
            fm.executePendingTransactions();
            fm.beginTransaction().detach(f).commit();
            fm.executePendingTransactions();
            fm.beginTransaction().attach(f).commit();
            fm.executePendingTransactions();
        }
        assertEquals(before + 2, shadowOf(main.getApplication()).getRegisteredReceivers().size());
    }

    @Test
    public void jiaochBackFromCourseReadLoadsListOfItsUser() {
        WebView wv = v(R.id.TabJiaoch, R.id.wvContext);
        assertEquals(String.format(AppConstants.App_JiaochenUrl, "", "official"), shadowOf(wv).getLastLoadedUrl());
        // Puts the tab on a CourseRead page that belongs to user 555.
        wv.loadUrl(AppConstants.App_AppComUrl + "x?s=/AppSaas/Yanjiang/CourseRead&id=2&userid=555");
        // Back from CourseRead loads the course list again with that page's userid, 555, in place
        // of the empty first argument.
        v(R.id.TabJiaoch, R.id.tvBack).performClick();
        assertEquals(String.format(AppConstants.App_JiaochenUrl, "555", "official"), shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void forumAndMyselfRowsOpenTheirScreens() {
        click(R.id.TabForum, R.id.LayoutLibrarylist, ForumLibrarylistActivity.class);
        click(R.id.TabForum, R.id.LayoutMessage, ForumMessageActivity.class);
        click(R.id.TabMyself, R.id.LayoutLogin, LoginActivity.class);
        click(R.id.TabMyself, R.id.LayoutSetting, SettingActivity.class);
    }
}
