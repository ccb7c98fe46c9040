package com.zaldevel.yanjiang;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine. Robolectric is the Android host here: this launcher starts the
 * stub server, lets Robolectric create the real MainActivity, hands the welcome screen's result
 * back as Android would, and prints what the main screen shows. Run it with the README's start
 * command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(18765);
        server.start();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowActivity shadow = shadowOf(main);
            ShadowActivity.IntentForResult welcome = shadow.getNextStartedActivityForResult();
            shadow.receiveResult(welcome.intent, Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();

            int[] tabs = {R.id.rbTabHome, R.id.rbTabJiaoch, R.id.rbTabForum, R.id.rbTabMyself};
            StringBuilder labels = new StringBuilder();
            for (int id : tabs) {
                RadioButton button = (RadioButton) main.findViewById(id);
                labels.append(button.getText()).append(button.isChecked() ? "(*) " : " ");
            }
            View home = main.findViewById(R.id.TabHome);
            WebView homeWeb = (WebView) home.findViewById(R.id.wvContext);
            System.out.println("== " + main.getString(R.string.app_name) + " ==");
            System.out.println("Tabs:         " + labels.toString().trim());
            System.out.println("Selected tab: " + ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
            System.out.println("Home URL:     " + shadowOf(homeWeb).getLastLoadedUrl());
            System.out.println("Next screen:  " + shadow.getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }
}
