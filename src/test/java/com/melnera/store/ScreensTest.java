/*
 * Checks the guide screen's exit and the store page's URL, with no network answer needed for
 * either.
 */
package com.melnera.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.melnera.store.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreensTest extends AppTest {

    @Test
    public void guideStoresFirstOpenAndOpensLogin() throws Exception {
        WelcomeGuideActivity guide = Robolectric.buildActivity(WelcomeGuideActivity.class).setup().get();
        // The guide layout's root is the first child of the content view; the test relies on its
        // child at index 1 being the view that calls enter.
        ViewGroup layout = (ViewGroup) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        layout.getChildAt(1).performClick();
        assertTrue(SpUtils.getBoolean(app, "first_open"));
        assertEquals(LoginActivity.class.getName(), nextStarted());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void storePageCarriesStoredTokenId() {
        // tokenId must be stored before the activity is built, since onCreate reads it once.
        login(42);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        com.tencent.smtt.sdk.WebView webView = (com.tencent.smtt.sdk.WebView)
                ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        // The Tencent WebView wraps a system WebView here, whose shadow records the last loaded
        // URL.
        assertEquals(backend.url() + "/?tokenId=42",
                shadowOf((android.webkit.WebView) webView.getView()).getLastLoadedUrl());
    }
}
