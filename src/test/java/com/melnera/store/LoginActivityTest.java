/*
 * Drives LoginActivity under Robolectric against the BackendStandIn that AppTest starts. The tests
 * check mobile login success and failure, push binding and unbinding through log lines, and the
 * console text.
 */
package com.melnera.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.melnera.store.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    LoginActivity loginWith(String mobile, String password) {
        // setup() brings the activity to resumed before the fields are filled, and login is then
        // called directly with a null View.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.login(null);
        return login;
    }

    @Test
    public void mobileLoginStoresTokenBindsPushAndOpensBrowser() throws Exception {
        LoginActivity login = loginWith("13800000000", "secret");
        // The login answer arrives asynchronously, so nextStarted loops the main looper until a
        // start appears.
        assertEquals(BrowserActivity.class.getName(), nextStarted());
        await(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SpUtils.getBoolean(app, "is_login"));
        assertEquals(42, SpUtils.getInt(app, "tokenId"));
        // The push binding logs the account as "t" followed by the token id.
        assertTrue(logged("klhf-bindAccount", "account=t42"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyPasswordShowsServerMsgAndStoresNothing() throws Exception {
        loginWith("13800000000", "");
        // This message comes from BackendStandIn, which rejects an empty password before comparing
        // it.
        await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The toast leaves no thread of the login screen running.
        assertFalse(Thread.getAllStackTraces().keySet().stream()
                .anyMatch(thread -> thread.getClass().getName().startsWith(LoginActivity.class.getName())));
        // Absent values read false and 0, so these checks prove nothing was stored.
        assertFalse(SpUtils.getBoolean(app, "is_login"));
        assertEquals(0, SpUtils.getInt(app, "tokenId"));
    }

    @Test
    public void unbindDetachesTheBoundAccount() {
        // The push service here answers synchronously, so the log lines exist without waiting; the
        // unbind message carries the account that was bound.
        LoginActivity.bindAccount(42);
        LoginActivity.unBindAccount();
        assertTrue(logged("klhf-bindAccount", "account2=onSuccess"));
        assertTrue(logged("klhf", "解绑推送成功=t42"));
    }

    @Test
    public void consoleShowsLinesInOrder() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.appendConsoleText("one");
        login.appendConsoleText("two");
        // Each appended line ends with a newline, so two lines give "one\ntwo\n".
        assertEquals("one\ntwo\n", ((TextView) login.findViewById(R.id.console_text)).getText().toString());
    }
}
