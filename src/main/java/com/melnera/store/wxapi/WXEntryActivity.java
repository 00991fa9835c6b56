/*
 * The WeChat SDK turns the launching intent back into a request or an answer and hands it to this
 * handler; the activity finishes straight away and never shows anything. An accepted answer goes
 * out as an asynchronous OkHttp POST, so its callback runs on an OkHttp worker thread after the
 * activity has finished, and it uses the activity only as a Context for SpUtils. Each path through
 * onResp ends by writing isDjs false.
 */
package com.melnera.store.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnera.store.LoginActivity;
import com.melnera.store.SplashActivity;
import com.melnera.store.utils.SpUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Receives WeChat's answer to LoginActivity.wxLogin. An accepted SendAuth answer has its code
 * traded at the backend, which stores is_login and tokenId for LoginActivity's poll; every ending
 * stores isDjs false so that the poll stops.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * A new client comes with each activity instance, and each answer from WeChat starts a new
     * instance.
     */
    final OkHttpClient okHttpClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() follows right away, so the screen never shows.
        WXAPIFactory.createWXAPI(this, LoginActivity.APP_ID, true).handleIntent(getIntent(), this);
        finish();
    }

    /**
     * Requests that WeChat starts are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.i("klhf-wx", "errCode=" + baseResp.errCode);
        // Three cases are rejected: an answer that is not a SendAuth.Resp, an errCode other than
        // ERR_OK (a user cancel, for example), or a state other than "melnera_wx". The instanceof
        // test comes first, so the casts after it cannot fail.
        if (!(baseResp instanceof SendAuth.Resp) || baseResp.errCode != BaseResp.ErrCode.ERR_OK
                || !"melnera_wx".equals(((SendAuth.Resp) baseResp).state)) {
            // No login is stored here, only the flag that stops the poll.
            SpUtils.putBoolean(this, "isDjs", false);
            return;
        }
        okhttp3.FormBody formBody = new okhttp3.FormBody.Builder()
                .add("code", ((SendAuth.Resp) baseResp).code).build();
        final Request request = new Request.Builder().url(SplashActivity.baseUrl + "/login/wxLogin")
                .post(formBody)
                .build();
        // enqueue returns at once, and one of the two callbacks below runs later on an OkHttp
        // thread.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.i("klhf-wx", "--wxLogin-");
                // A network failure stores nothing but isDjs false.
                SpUtils.putBoolean(WXEntryActivity.this, "isDjs", false);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // A non-200 answer is not parsed, but the response is still closed and isDjs is
                // still cleared.
                if (response.code() == 200) {
                    String rsStr = response.body().string();
                    Log.i("klhf-wx", "--wxLogin-rsStr=" + rsStr);
                    JSONObject result = (JSONObject) JSON.parse(rsStr);
                    // Status is compared as a float, so 1 and 1.0 both count. For
                    // {"status":1,"data":43}, is_login becomes true and tokenId becomes 43.
                    if (result.getFloatValue("status") == 1) {
                        int tokenId = result.getIntValue("data");
                        SpUtils.putBoolean(WXEntryActivity.this, "is_login", true);
                        SpUtils.putInt(WXEntryActivity.this, "tokenId", tokenId);
                        // 绑定推送 用户账号
                        LoginActivity.bindAccount(tokenId);
                    }
                }
                response.close();
                // is_login and tokenId are written before isDjs is cleared, so a poll that stops
                // on isDjs false already sees them.
                SpUtils.putBoolean(WXEntryActivity.this, "isDjs", false);
            }
        });
    }
}
