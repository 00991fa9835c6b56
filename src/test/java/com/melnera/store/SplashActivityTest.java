/*
 * Launches the app through the package's launch intent and checks where SplashActivity routes,
 * based on first_open, is_login and tokenId. It also checks whether the version answer from
 * BackendStandIn produces an update toast.
 */
package com.melnera.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.melnera.store.backend.BackendStandIn;
import com.melnera.store.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SplashActivityTest extends AppTest {

    /** Launches the app as the launcher does and returns the screen it routes to. */
    String launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher entry must be SplashActivity.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        String next = nextStarted();
        // A launch counts as done only once the splash has finished.
        await(splash::isFinishing);
        return next;
    }

    @Test
    public void launchRoutesByFirstRunAndLogin() throws Exception {
        // Preferences start empty, so first_open reads false and the guide opens.
        assertEquals(WelcomeGuideActivity.class.getName(), launch());
        SpUtils.putBoolean(app, "first_open", true);
        assertEquals(LoginActivity.class.getName(), launch());
        // is_login true with tokenId 0 still routes to login, so a zero token counts as not logged
        // in.
        login(0);
        assertEquals(LoginActivity.class.getName(), launch());
        login(42);
        assertEquals(BrowserActivity.class.getName(), launch());
    }

    @Test
    public void newerVersionShowsUpdateToast() throws Exception {
        // The old server is stopped first, and reassigning the field lets @After stop the new one.
        backend.stop();
        backend = new BackendStandIn(4);
        SplashActivity.baseUrl = backend.url();
        // first_open true keeps the guide out of the way.
        SpUtils.putBoolean(app, "first_open", true);
        launch();
        await(() -> "有新版本哦，请及时更新".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sameVersionShowsNoToast() throws Exception {
        SpUtils.putBoolean(app, "first_open", true);
        launch();
        // The default server reports newest version 3, for which no toast is expected. The test
        // waits for the log line of a successful fetch, then allows 300 ms for any late toast.
        await(() -> logged("klhf-http", "--isUpdate-002-msg=获取版本号成功"));
        Thread.sleep(300);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
