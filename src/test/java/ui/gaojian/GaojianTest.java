package ui.gaojian;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.yanjiang.LoginActivity;
import com.zaldevel.yanjiang.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import testsupport.StubServerRule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StubServerRule.login;
import static testsupport.StubServerRule.waitFor;

@RunWith(RobolectricTestRunner.class)
public class GaojianTest {
    static final String HOME = BaseConstants.App_HomePage;
    @Rule
    public StubServerRule stub = new StubServerRule();

    static ShadowWebView web(Activity a) {
        // Every screen here keeps its WebView under R.id.wvContext; the shadow records the loaded
        // URLs and the extra headers.
        return shadowOf((WebView) a.findViewById(R.id.wvContext));
    }

    static ShowGaojianActivity show(Intent i) {
        return Robolectric.buildActivity(ShowGaojianActivity.class, i).setup().get();
    }

    static ShowGaojianActivity show() {
        // Default extras: pid 2, which has an article in the stub's seed data, and its title.
        return show(new Intent().putExtra("pid", "2").putExtra("ptitle", "春晓"));
    }

    static int icon(Activity a) {
        // The resource id of the image inside BtnCollect tells collected (icon_collect_true) from
        // not collected.
        ImageView v = (ImageView) ((ViewGroup) a.findViewById(R.id.BtnCollect)).getChildAt(0);
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    static ClipboardManager clip(Activity a) {
        return (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Fails unless the click opened a showing SweetAlertDialog; it then presses that dialog's
     * confirm button.
     */
    static void confirm(Activity a, int btn) {
        a.findViewById(btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof SweetAlertDialog && d.isShowing());
        d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    @Test
    public void searchLoadsPageSharesAndGoesBack() {
        login("1001", true);
        GaojianSearchActivity a = Robolectric.buildActivity(GaojianSearchActivity.class).setup().get();
        // The search URL carries type=0 and the logged-in user's id, and it is loaded with the
        // home page as Referer.
        assertEquals(HOME + "indexrun.php?s=/AppSaas/Yanjiang/GaojianSearch&type=0&userid=1001", web(a).getLastLoadedUrl());
        assertEquals(HOME, web(a).getLastAdditionalHttpHeaders().get("Referer"));
        a.findViewById(R.id.tvMenu).performClick();
        // On this screen tvMenu shares through a chooser.
        Intent c = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, s.getAction());
        assertEquals("朗诵口才【邀请加入】", s.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = s.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(a.getString(R.string.app_share)));
        assertTrue(text.contains(HOME + "indexrun.php?s=/AppSaas/Yanjiang/ShareUser&userid=1001"));
        a.findViewById(R.id.tvBack).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void showOpensByExtrasAndByLink() {
        login("1002", false);
        // The link carries the same pid and title as query parameters, with the title
        // percent-encoded.
        Uri link = Uri.parse("zhappurl://x?pid=2&ptitle=" + Uri.encode("春晓"));
        Intent view = new Intent(Intent.ACTION_VIEW, link);
        // The manifest has to route this VIEW intent to ShowGaojianActivity; otherwise show(view)
        // would test a path the system never takes.
        assertEquals(ShowGaojianActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // Both ways of opening the screen must give the same URL, Referer and title.
        for (ShowGaojianActivity a : Arrays.asList(show(), show(view))) {
            assertEquals(HOME + "indexrun.php?s=/AppSaas/Yanjiang/GaojianItem&pid=2&userid=1002", web(a).getLastLoadedUrl());
            assertEquals(HOME, web(a).getLastAdditionalHttpHeaders().get("Referer"));
            assertEquals("春晓", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
        }
    }

    @Test
    public void memberCollectStartsStoredAndToggles() throws Exception {
        // The key order is RelateID, RelateType, UserID: article 2, type 3, user 1001, the same
        // layout the stub's set uses.
        List<String> key = Arrays.asList("2", "3", "1001");
        stub.server.collected.add(key);
        login("1001", true);
        ShowGaojianActivity a = show();
        // Seeded as collected, so the screen switches to the filled icon once the server has
        // answered.
        waitFor(() -> icon(a) == R.mipmap.icon_collect_true);
        a.findViewById(R.id.BtnCollect).performClick();
        waitFor(() -> icon(a) == R.mipmap.icon_collect_false);
        // Each setCollect call toggles: a present key is removed and an absent one is added.
        assertFalse(stub.server.collected.contains(key));
        a.findViewById(R.id.BtnCollect).performClick();
        waitFor(() -> icon(a) == R.mipmap.icon_collect_true);
        assertTrue(stub.server.collected.contains(key));
    }

    @Test
    public void memberCopyPutsArticleOnClipboard() throws Exception {
        login("1001", true);
        ShowGaojianActivity a = show();
        a.findViewById(R.id.BtnCopy).performClick();
        waitFor(() -> "文章已经拷贝，粘贴就可以了".equals(ShadowToast.getTextOfLatestToast()));
        // The clipboard gets exactly the stub's article text for id 2.
        assertEquals(stub.server.articles.get("2"), clip(a).getText().toString());
    }

    @Test
    public void nonMemberSpendsPointsOrIsRefused() throws Exception {
        // Guest 1002 starts with 120 seed points.
        login("1002", false);
        ShowGaojianActivity a = show();
        List<String> key = Arrays.asList("2", "3", "1002");
        confirm(a, R.id.BtnCollect);
        waitFor(() -> icon(a) == R.mipmap.icon_collect_true);
        assertTrue(stub.server.collected.contains(key));
        confirm(a, R.id.BtnCopy);
        waitFor(() -> "文章已经拷贝，粘贴就可以了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(stub.server.articles.get("2"), clip(a).getText().toString());
        // Two paid actions at 50 points each: 120, then 70, then 20.
        assertEquals(20, stub.server.users.get("1002").points);
        // Marks the clipboard so the test can show that a refused copy leaves it untouched.
        clip(a).setText("x");
        // 20 points is under 50, so the stub answers noIntegral and the refusal toast appears.
        confirm(a, R.id.BtnCopy);
        waitFor(() -> "您的积分不够，不能操作！".equals(ShadowToast.getTextOfLatestToast()));
        confirm(a, R.id.BtnCollect);
        // Both refusals have the same text, so the wait counts toasts instead: copy success, copy
        // refusal and collect refusal make 3, which means a successful collect shows no toast.
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("您的积分不够，不能操作！", ShadowToast.getTextOfLatestToast());
        assertEquals("x", clip(a).getText().toString());
        // The refused collect neither toggled the key nor spent points.
        assertTrue(stub.server.collected.contains(key));
        assertEquals(20, stub.server.users.get("1002").points);
        login("", false);
        a.findViewById(R.id.BtnCollect).performClick();
        // With the login cleared, collect opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
