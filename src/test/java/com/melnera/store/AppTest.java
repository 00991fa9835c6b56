package com.melnera.store;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.melnera.store.backend.BackendStandIn;
import com.melnera.store.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

/** Runs each test against a fresh backend stand-in that knows 13800000000 / secret as id 42. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    BackendStandIn backend;
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        backend = new BackendStandIn(3).account("13800000000", "secret", 42);
        SplashActivity.baseUrl = backend.url();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until done holds, for 10 s at most. */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The class name of the next activity that the app started, after waiting for it. */
    String nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    /** Whether the app has logged exactly this message under this tag. */
    static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(msg));
    }

    void login(int tokenId) {
        SpUtils.putBoolean(app, "is_login", true);
        SpUtils.putInt(app, "tokenId", tokenId);
    }
}
