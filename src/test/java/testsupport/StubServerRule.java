package testsupport;

import android.os.Looper;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;

import org.junit.rules.ExternalResource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts a fresh stub server (seed data) on the app's port around each test. */
public class StubServerRule extends ExternalResource {
    public StubServer server;

    @Override
    protected void before() throws Throwable {
        server = new StubServer(18765);
        server.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper's tasks due within ms, moving its clock on. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the app's request threads finish: idles the main looper until cond holds. */
    public static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Stores a logged-in user as the login screen does. */
    public static void login(String sysId, boolean member) {
        BaseAppConfig config = BaseApplication.getInstance().GetBaseAppConfig();
        config.setSysID(sysId);
        config.setMember(member);
    }
}
