/*
 * Robolectric tests for the shared helpers: XML replies filling one model or a list, request XML
 * encoded as a single path segment, HttpargHandler's routing, membership read from the stored
 * config, the record permission helper, and exitApp. Each test calls the helper directly and runs
 * posted messages by idling the main looper.
 */
package com.zaldevel;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.commhandler.HandlerargCallback;
import com.zaldevel.commhandler.HttpargHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.xmlparser.XmlGetAppver;
import com.zaldevel.xmlparser.XmlUtils;
import com.zaldevel.yanjiang.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.*;

import app.commclass.GlobalApp;
import app.commclass.PermissionNewUtils;
import data.entity.XmlLibraryList;
import testsupport.StubServerRule;

import static java.nio.charset.StandardCharsets.UTF_8;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonLibraryTest {
    /**
     * Req's public fields name the elements the request XML should hold, so streamText2Model can
     * read an encoded request back into it.
     */
    public static class Req {
        public String UserName, Password;
    }

    static InputStream in(String s) { return new ByteArrayInputStream(s.getBytes(UTF_8)); }

    /**
     * Runs every message already queued on the main looper, so callbacks posted by the code under
     * test have run before the asserts.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    @Test
    public void xmlRepliesFillModelsAndLists() throws Exception {
        XmlGetAppver ver = new XmlGetAppver();
        // The entity &amp; must be decoded to & in the field value, and the Chinese text must be
        // kept as it is.
        XmlUtils.streamText2Model(in("<root><VerName>二版 a&amp;b</VerName><X>y</X></root>"), ver);
        assertEquals("二版 a&b", ver.VerName);
        // Two item elements must give two rows, each filled only from the elements it contains;
        // the newlines between items must not add rows.
        List<XmlLibraryList> rows = XmlUtils.streamText2ModelList(in(
                "<root>\n<item><LibraryID>1</LibraryID><Title>春&amp;秋</Title></item>\n"
                        + "<item><LibraryID>2</LibraryID><UserName>李四</UserName></item></root>"), new XmlLibraryList());
        assertEquals(2, rows.size());
        assertEquals("春&秋", rows.get(0).Title);
        assertEquals("2", rows.get(1).LibraryID);
        assertEquals("李四", rows.get(1).UserName);
        assertEquals(0, XmlUtils.streamText2ModelList(in("<root></root>"), new XmlLibraryList()).size());
    }

    @Test
    public void requestXmlIsOnePathSegmentThatReadsBack() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        // The values hold a space, &, <, /, ?, #, quotes, % and +, so both XML escaping and URL
        // encoding are exercised.
        params.put("UserName", "张三 & <b>/c?#d");
        params.put("Password", "a'\"%+");
        String seg = CommFunClass.getHttpRequestXML(params);
        // None of these characters may survive encoding, so the result can sit in a request path
        // as one segment.
        assertFalse(seg, seg.matches(".*[/?#&<> ].*"));
        Req req = new Req();
        XmlUtils.streamText2Model(in(URLDecoder.decode(seg, UTF_8)), req);
        assertEquals(params.get("UserName"), req.UserName);
        assertEquals(params.get("Password"), req.Password);
    }

    @Test
    public void argHandlerRoutesSuccessWithArg1AndFailures() {
        List<String> log = new ArrayList<>();
        HttpargHandler h = new HttpargHandler(new HandlerargCallback() {
            public void mHandlerSuccess(Object data, int id, int arg1, int arg2) { log.add(data + ":" + arg1); }

            public void mHandlerFair(boolean retry) { log.add("fair"); }
        });
        // Message what 1 carries the reply and arg1 5. Codes -1, -3 and -4 must each reach
        // mHandlerFair, and the log must follow the order the messages were sent.
        h.sendMessage(h.obtainMessage(1, 5, 0, "reply"));
        for (int code : new int[]{-1, -3, -4}) h.sendEmptyMessage(code);
        idle();
        assertEquals(Arrays.asList("reply:5", "fair", "fair", "fair"), log);
    }

    @Test
    public void membershipFollowsStoredConfigAcrossRestart() {
        GlobalApp app = GlobalApp.getGlobalApp();
        assertEquals("NoLogin", app.ifMember());
        StubServerRule.login("1002", false);
        assertEquals("NoMember", app.ifMember());
        StubServerRule.login("1001", true);
        assertEquals("YesMember", app.ifMember());
        // A new BaseAppConfig over the same application stands for a restart: it must read the
        // stored SysID and member flag, and clearing SysID through it must be seen by GlobalApp.
        BaseAppConfig fresh = new BaseAppConfig(app);
        assertEquals("1001", fresh.getSysID());
        assertTrue(fresh.getMember());
        fresh.setSysID("");
        assertEquals("NoLogin", app.ifMember());
    }

    @Test
    public void recordPermissionSendsGrantedOrRequests() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> got = new ArrayList<>();
        Handler h = new Handler(Looper.getMainLooper(), m -> got.addAll(Arrays.asList(m.what, m.obj)));
        // With RECORD_AUDIO granted, the helper must send what 11, the request code plus one, and
        // request nothing. Once the permission is denied, it sends 10 and requests it with code
        // 10.
        shadowOf(a.getApplication()).grantPermissions(RECORD_AUDIO);
        PermissionNewUtils.settingPermissionNew(a, 10, h);
        idle();
        assertNull(shadowOf(a).getLastRequestedPermission());
        shadowOf(a.getApplication()).denyPermissions(RECORD_AUDIO);
        PermissionNewUtils.settingPermissionNew(a, 10, h);
        idle();
        assertEquals(Arrays.asList(11, a, 10, a), got);
        assertEquals(10, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(RECORD_AUDIO, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void exitAppFinishesEveryOpenActivity() {
        Activity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Activity b = Robolectric.buildActivity(Activity.class).setup().get();
        // Called from b alone, exitApp must also finish a, the SettingActivity opened earlier.
        GlobalApp.getGlobalApp().exitApp(b);
        assertTrue(a.isFinishing() && b.isFinishing());
    }
}
