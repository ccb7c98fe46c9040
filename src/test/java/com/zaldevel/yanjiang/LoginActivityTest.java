/*
 * Drives LoginActivity against a stub server. A member login must store the user, broadcast
 * AppLogin and make the home and jiaoch tabs reload with the user id. Empty fields and a wrong
 * password must be refused without storing anything.
 */
package com.zaldevel.yanjiang;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.StubServerRule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();
    BaseAppConfig config = BaseApplication.getInstance().GetBaseAppConfig();

    /**
     * Builds a new login screen, fills both fields and clicks login. The server reply arrives
     * asynchronously, so callers wait for its effect.
     */
    Activity login(String user, String pwd) {
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edtUserName)).setText(user);
        ((EditText) a.findViewById(R.id.edtPassword)).setText(pwd);
        a.findViewById(R.id.btnLogin).performClick();
        return a;
    }

    @Test
    public void loginStoresUserAndTabsReload() throws Exception {
        // MainActivity is built first so that its tabs exist to receive the login broadcast.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity a = login("member", "123456");
        StubServerRule.waitFor(a::isFinishing);
        assertEquals("1001", config.getSysID());
        assertTrue(config.getMember());
        assertEquals("android.intent.action.AppLogin",
                shadowOf(BaseApplication.getInstance()).getBroadcastIntents().get(0).getAction());
        for (int tab : new int[] {R.id.TabHome, R.id.TabJiaoch}) {
            WebView wv = main.findViewById(tab).findViewById(R.id.wvContext);
            // Each tab's WebView must have reloaded a url carrying userid=1001, which shows the
            // broadcast reached it.
            assertTrue(shadowOf(wv).getLastLoadedUrl().contains("userid=1001&"));
        }
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
        login("", "x");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        login("member", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        login("member", "bad");
        StubServerRule.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // a request from the empty fields would have added a toast
        assertEquals(3, ShadowToast.shownToastCount());
        // After all three refusals, SysID must still be empty.
        assertEquals("", config.getSysID());
    }
}
