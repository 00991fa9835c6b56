/*
 * Simulates a full WeChat login. The test taps WeChat login and lets the poll tick, then packs a
 * SendAuth.Resp into a bundle and sends it through the SDK's MMessageActV2 the way the WeChat app
 * does, which starts WXEntryActivity. It then checks the token trade and what the poll does
 * afterwards.
 */
package com.melnera.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.melnera.store.utils.SpUtils;
import com.melnera.store.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

public class WxLoginTest extends AppTest {

    /** Taps WeChat login, lets the poll run twice, then answers as the WeChat app does. */
    void wxLoginAnswered(int errCode) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.wxLogin(null);
        // idleFor advances the paused main looper's clock by 3 s, running the poll tasks due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Earlier starts are cleared so that the next started activity is the answer's
        // WXEntryActivity.
        shadowOf(app).clearNextStartedActivities();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "wx-code";
        // onResp rejects any state other than "melnera_wx".
        resp.state = "melnera_wx";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // WXEntryActivity finishes inside onCreate, so it is already finishing after setup().
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        // Each ending of onResp clears isDjs, so this wait covers both success and rejection.
        await(() -> !SpUtils.getBoolean(app, "isDjs"));
    }

    @Test
    public void wxAnswerIsTradedAndPollOpensBrowser() throws Exception {
        wxLoginAnswered(BaseResp.ErrCode.ERR_OK);
        // One more second lets the poll see is_login and start the browser.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BrowserActivity.class.getName(), nextStarted());
        // BackendStandIn gives a new WeChat code the next id above its largest account: account 42
        // sets nextId to 43, so "wx-code" gets 43.
        assertEquals(43, SpUtils.getInt(app, "tokenId"));
    }

    @Test
    public void cancelledAnswerStoresNoLoginAndStopsPoll() throws Exception {
        wxLoginAnswered(BaseResp.ErrCode.ERR_USER_CANCEL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(SpUtils.getBoolean(app, "is_login"));
        // Three ticks over all 8 s of looper time; any tick after isDjs was cleared would raise
        // the count.
        assertEquals(3, ShadowLog.getLogsForTag("klhf").stream().filter(log -> log.msg.equals("定时任务")).count());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
