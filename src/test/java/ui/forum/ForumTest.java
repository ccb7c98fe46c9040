/*
 * Robolectric tests for the forum screens (the ranking list, recording, message paging and the
 * prize dialog), run against a StubServer that StubServerRule starts with its seed data around
 * each test. go() builds a screen through its full lifecycle. Lists load over the app's request
 * threads, so checks poll with waitFor, which idles the main looper until the condition holds.
 * Ranking rows are also kept in a local database: cache() seeds it and db.getlist() reads it back,
 * which shows whether a screen used the cache or replaced it. Several checks read activity fields
 * directly instead of finding views by id.
 */
package ui.forum;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldevel.yanjiang.R;
import com.zaldevel.yanjiang.SettingActivity;

import data.database.LibrarylistDBUtil;
import data.entity.XmlLibraryList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import testsupport.StubServerRule;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.app.Activity.*;
import static android.content.pm.PackageManager.*;
import static android.view.MotionEvent.*;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaRecorder.*;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;
import static testsupport.StubServerRule.*;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    @Rule
    public StubServerRule stub = new StubServerRule();
    Application app = RuntimeEnvironment.getApplication();
    /**
     * The same database the ranking screen reads and writes, so the test can seed it and inspect
     * it afterwards.
     */
    LibrarylistDBUtil db = LibrarylistDBUtil.getInstance(app);

    static <T extends Activity> T go(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static ForumLibrarylistActivity rank() {
        return go(ForumLibrarylistActivity.class, null);
    }

    static int n(ListView l) {
        // -1 stands for no adapter yet, distinct from an adapter with 0 rows, so a wait on a row
        // count cannot pass before the first load.
        return l.getAdapter() == null ? -1 : l.getAdapter().getCount();
    }

    /**
     * Writes count rows with LibraryID c0 up to c(count-1) and every other field left unset; a
     * second call with an overlapping range reuses the same ids.
     */
    void cache(int count) {
        for (int i = 0; i < count; i++) {
            XmlLibraryList x = new XmlLibraryList();
            x.LibraryID = "c" + i;
            db.update(x);
        }
    }

    static void look(TextView on, TextView off, int onBg, int offBg) {
        // -1 is 0xFFFFFFFF, opaque white. The selected tab gets the _default drawable and the
        // other tab the _pressed one.
        assertEquals(-1, on.getCurrentTextColor());
        assertEquals(0xff3faadc, off.getCurrentTextColor());
        assertEquals(onBg, shadowOf(on.getBackground()).getCreatedFromResId());
        assertEquals(offBg, shadowOf(off.getBackground()).getCreatedFromResId());
    }

    @Test
    public void rankingListsAndCache() throws Exception {
        cache(20);
        var a = rank();
        // 20 cached rows do not stop the request: list 1 arrives with its 5 seed rows, and the
        // database then holds exactly those 5, so the fetch replaced the cache.
        waitFor(() -> n(a.lvDatalist) == 5);
        assertEquals(5, db.getlist().size());
        a.tvLong.performClick();
        // tvLong switches to the other list, whose 3 rows match the stub's second seed list.
        waitFor(() -> n(a.lvDatalist) == 3);
        look(a.tvLong, a.tvShort, R.drawable.round_buton_right_default, R.drawable.round_buton_left_pressed);
        a.tvShort.performClick();
        waitFor(() -> n(a.lvDatalist) == 5);
        look(a.tvShort, a.tvLong, R.drawable.round_buton_left_default, R.drawable.round_buton_right_pressed);
        // With list 2 emptied, the stub answers with a single noData item, which the screen shows
        // as the empty-state view while the list is hidden.
        stub.server.libraryList2.clear();
        a.tvLong.performClick();
        waitFor(() -> a.tvShowNoData.getVisibility() == VISIBLE);
        assertEquals(GONE, a.lvDatalist.getVisibility());
        // 9 + 12 cached rows show with no request (one would get noData)
        cache(12);
        stub.server.libraryList1.clear();
        var b = rank();
        assertEquals(21, n(b.lvDatalist));
        // The sleep and the idle give any request that was started time to come back with noData;
        // the empty view staying hidden and the count staying at 21 show that none was sent.
        Thread.sleep(300);
        idle(0);
        assertEquals(GONE, b.tvShowNoData.getVisibility());
        assertEquals(21, db.getlist().size());
    }

    @Test
    public void permissionPanel() {
        var a = rank();
        var panel = a.findViewById(R.id.layoutPermission);
        TextView msg = a.findViewById(R.id.tvShowMsg);
        // The explanation panel is visible right after creation, and the RECORD_AUDIO request goes
        // out with request code 10.
        assertEquals(VISIBLE, panel.getVisibility());
        assertTrue(msg.getText().toString().contains("获取录音权限说明"));
        var req = shadowOf(a).getLastRequestedPermission();
        assertEquals(10, req.requestCode);
        assertEquals(RECORD_AUDIO, req.requestedPermissions[0]);
        String[] p = {RECORD_AUDIO};
        a.onRequestPermissionsResult(10, p, new int[]{PERMISSION_GRANTED});
        // After a grant, the panel stays up for exactly 1000 ms of looper time: it is still
        // visible at 999 ms and gone at 1000 ms.
        idle(999);
        assertEquals(VISIBLE, panel.getVisibility());
        idle(1);
        assertEquals(GONE, panel.getVisibility());
        // A denial shows the panel again, with the not-granted message in place of the
        // explanation.
        a.onRequestPermissionsResult(10, p, new int[]{PERMISSION_DENIED});
        idle(1000);
        assertEquals(VISIBLE, panel.getVisibility());
        assertTrue(msg.getText().toString().contains("录音权限未授权"));
        // Android delivers empty arrays when a request is interrupted; the call only has to return
        // without throwing.
        a.onRequestPermissionsResult(10, new String[0], new int[0]);
    }

    @Test
    public void settingOpensRecording() {
        // Granting the permission in advance lets the recording screen start without a request, so
        // hasPermission is already true.
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        var a = rank();
        a.BtnSetting.performClick();
        // The setting button finishes the ranking screen and starts ForumRecordActivity with id
        // "0".
        assertTrue(a.isFinishing());
        var i = shadowOf(a).getNextStartedActivity();
        assertEquals(ForumRecordActivity.class, shadowOf(i).getIntentClass());
        assertEquals("0", i.getStringExtra("id"));
        var r = go(ForumRecordActivity.class, i);
        r.BtnRecord.performClick();
        var m = r.recorder;
        assertEquals(STATE_RECORDING, shadowOf(m).getState());
        // The output file is record_<id>.amr in the app's files directory, here record_0.amr.
        assertEquals(app.getFilesDir() + "/record_0.amr", shadowOf(m).getOutputPath());
        assertEquals("正在录音，再按一次停止", r.tvState.getText().toString());
        r.BtnRecord.performClick();
        // The second press stops and releases the recorder; it does not pause it.
        assertEquals(STATE_RELEASED, shadowOf(m).getState());
        assertEquals("录音已保存", r.tvState.getText().toString());
        // An interrupted (empty) permission result leaves the earlier grant in hasPermission.
        r.onRequestPermissionsResult(10, new String[0], new int[0]);
        assertTrue(r.hasPermission);
    }

    // a pull-up at the list's end, routed as the view group routes it once it takes the gesture
    static void pullUp(ForumMessageActivity a) {
        var v = a.prsDataList;
        // 1 << 20 is 1048576 px, far beyond the list's content, so the list sits at its end, where
        // a pull-up applies.
        v.getRefreshableView().scrollTo(0, 1 << 20);
        // DOWN at y 600, MOVEs to 560, 500 and 0, then UP at 0: the finger travels 600 px upward
        // in total.
        int[] ys = {600, 560, 500, 0, 0};
        boolean grabbed = false;
        for (int k = 0; k < 5; k++) {
            var e = obtain(0, 0, k == 0 ? ACTION_DOWN : k < 4 ? ACTION_MOVE : ACTION_UP, 9, ys[k], 0);
            // Events go to onInterceptTouchEvent until it returns true, and the rest go to
            // onTouchEvent, as a ViewGroup routes a gesture it has taken over.
            if (grabbed) v.onTouchEvent(e); else grabbed = v.onInterceptTouchEvent(e);
        }
    }

    @Test
    public void messagesPageOnPullUp() throws Exception {
        // Member 1001 has 12 seed messages, and the stub serves them in pages of 10.
        login("1001", true);
        var a = go(ForumMessageActivity.class, null);
        waitFor(() -> n(a.lvDatalist) == 10);
        pullUp(a);
        // The pull-up asks for the messages after SysID 10; the stub returns 11 and 12, and the
        // refresh indicator must be cleared as well.
        waitFor(() -> n(a.lvDatalist) == 12 && !a.prsDataList.isRefreshing());
        assertEquals("11", a.dataList.get(10).SysID);
        pullUp(a);
        assertTrue(a.prsDataList.isRefreshing());
        // Nothing follows SysID 12, so the stub answers noData; the list keeps its 12 rows and
        // MessageID stays on the last real id.
        waitFor(() -> !a.prsDataList.isRefreshing());
        assertEquals(12, n(a.lvDatalist));
        assertEquals("12", a.MessageID);
        a.tvBack.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void prizeLimitsAndResult() {
        var caller = go(SettingActivity.class, null);
        // The arguments come back as Position 3, a hint naming the maximum of 50, and request code
        // 7, as the asserts below confirm.
        ForumPrizeActivity.openForumPrize(caller, 3, 50, 7);
        var i = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(7, i.requestCode);
        var p = go(ForumPrizeActivity.class, i.intent);
        assertTrue(p.edtContext.getHint().toString().contains("50"));
        // Each pair is an input and its expected toast: above the maximum, empty, and zero. All
        // three leave the dialog open.
        String[][] bad = {{"51", "打赏积分不能超过:50"}, {"", "打赏积分不能为零"}, {"0", "打赏积分不能为零"}};
        for (String[] b : bad) {
            p.edtContext.setText(b[0]);
            p.btnEnter.performClick();
            assertEquals(b[1], getTextOfLatestToast());
            assertFalse(p.isFinishing());
        }
        // Exactly the maximum is accepted, since 50 is not above 50.
        p.edtContext.setText("50");
        p.btnEnter.performClick();
        assertTrue(p.isFinishing());
        assertEquals(RESULT_OK, shadowOf(p).getResultCode());
        var data = shadowOf(p).getResultIntent();
        assertEquals(3, data.getIntExtra("Position", -1));
        // The amount is returned as the entered string, not as an int.
        assertEquals("50", data.getStringExtra("SetValue"));
        shadowOf(caller).receiveResult(i.intent, RESULT_OK, data);
        var c = go(ForumPrizeActivity.class, i.intent);
        // A second dialog opened from the same intent and closed with btnClose finishes with
        // RESULT_CANCELED.
        c.btnClose.performClick();
        assertTrue(c.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(c).getResultCode());
    }
}
