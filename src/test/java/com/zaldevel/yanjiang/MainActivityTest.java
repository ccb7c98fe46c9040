/*
 * Robolectric tests of MainActivity against a stub server: start-up with the database, four tabs
 * and the welcome screen, privacy consent gating the usage report, tab buttons and the double back
 * press, and the version check's dialog, badge and warning flag. idle advances the main looper for
 * delayed work, and waitFor polls for replies handled off the main thread.
 */
package com.zaldevel.yanjiang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhelper.AppWarnHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import testsupport.StubServerRule;

import static com.zaldevel.commhelper.AppWarnHelper.AppWarnEnum.newver;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StubServerRule.idle;
import static testsupport.StubServerRule.waitFor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void startSetsUpDbTabsAndWelcome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Start-up must already have opened yanjiang.db, which creates its file.
        assertTrue(main.getDatabasePath("yanjiang.db").exists());
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        for (String t : new String[]{"home", "jiaoch", "forum", "myself"}) assertNotNull(shadowOf(tabs).getSpecByTag(t));
        assertEquals("home", tabs.getCurrentTabTag());
        ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
        // Welcome is started for result with code 102. After 2000 ms of idle it must have set
        // RESULT_OK and finished on its own.
        assertEquals(102, r.requestCode);
        Intent i = r.intent;
        assertEquals(WelcomeActivity.class.getName(), i.getComponent().getClassName());
        Activity w = Robolectric.buildActivity(WelcomeActivity.class, i).setup().get();
        ArrayList<View> found = new ArrayList<>();
        // Exactly one view of the welcome screen shows the app name.
        w.getWindow().getDecorView().findViewsWithText(found, w.getString(R.string.app_name), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        idle(2000);
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
        assertTrue(w.isFinishing());
    }

    @Test
    public void welcomeResultOpensPrivacyUntilAcceptedAndReportsUsageAfterConsent() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent welcome = shadowOf(main).getNextStartedActivity();
        // While consent is missing, the welcome result must open YinsiActivity and send no usage
        // report. The sleep gives the server time to receive a report if one were sent.
        shadowOf(main).receiveResult(welcome, Activity.RESULT_OK, null);
        idle(200);
        Thread.sleep(300);
        assertTrue(stub.server.userStats.isEmpty());
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(YinsiActivity.class.getName(), i.getComponent().getClassName());
        YinsiActivity y = Robolectric.buildActivity(YinsiActivity.class, i).setup().get();
        y.findViewById(R.id.btnAgree).performClick();
        assertTrue(BaseApplication.getInstance().GetBaseAppConfig().getYinsi());
        assertTrue(y.isFinishing());
        // Once Agree has stored consent, the same result opens nothing and exactly one usage
        // report arrives.
        shadowOf(main).receiveResult(welcome, Activity.RESULT_OK, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        idle(200);
        waitFor(() -> stub.server.userStats.size() == 1);
        y = Robolectric.buildActivity(YinsiActivity.class, i).setup().get();
        // Disagree must finish both the privacy screen and MainActivity.
        y.findViewById(R.id.btnDisagree).performClick();
        assertTrue(y.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void tabButtonsAndBackPress() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        int[] ids = {R.id.rbTabHome, R.id.rbTabJiaoch, R.id.rbTabForum, R.id.rbTabMyself};
        String[] tags = {"home", "jiaoch", "forum", "myself"};
        // The tabs are clicked out of order so that each switch leaves a different tab. After
        // every click, only the matching radio button may be checked.
        for (int k : new int[]{3, 1, 0, 2}) {
            main.findViewById(ids[k]).performClick();
            assertEquals(tags[k], tabs.getCurrentTabTag());
            for (int j = 0; j < 4; j++) assertEquals(j == k, ((RadioButton) main.findViewById(ids[j])).isChecked());
        }
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // The first press only warns. A second press 1500 ms later still counts as the repeat and
        // finishes the activity.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        idle(1500);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Makes the server report version 1.0.1 with update type 1, optionally logs in, and waits for
     * the version check to show its dialog and set the newver warning. For a logged-in user, a
     * pause and resume must switch the myself tab icon to its badged drawable.
     */
    private MainActivity newerVersion(boolean login) throws Exception {
        stub.server.verName = "1.0.1";
        stub.server.updateType = "1";
        if (login) StubServerRule.login("1001", true);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle(6000);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(AppWarnHelper.getAppWarn(newver));
        if (login) {
            c.pause().resume();
            RadioButton me = c.get().findViewById(R.id.rbTabMyself);
            assertEquals(R.drawable.main_button_myself_new, shadowOf(me.getCompoundDrawables()[1]).getCreatedFromResId());
        }
        return c.get();
    }

    @Test
    public void newerForcedVersionWarnsBadgesAndConfirmOpensMarket() throws Exception {
        MainActivity main = newerVersion(true);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // Confirm must open the store page for the app's package and finish MainActivity.
        assertEquals("market://details?id=com.zaldevel.yanjiang", i.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void upgradeDialogCancelExitsApp() throws Exception {
        MainActivity main = newerVersion(false);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void sameVersionDeletesWarning() throws Exception {
        // A stored newver warning must be removed when the server reports the installed version,
        // and no dialog may appear.
        AppWarnHelper.InsetAppWarn(newver);
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(6000);
        waitFor(() -> !AppWarnHelper.getAppWarn(newver));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
