/*
 * Signs a user in either with mobile and password or through WeChat, then opens BrowserActivity.
 * Password login posts a form to the backend's /login path. On status 1 it stores is_login and
 * tokenId through SpUtils, binds the push account and leaves; any other status shows the server's
 * msg. WeChat login only sends the auth request, then polls the same stored values every second
 * until they show a positive tokenId or the isDjs flag reads false. Toasts raised on network
 * threads go through the static toastText and showToast, so the text is set before each call.
 */
package com.melnera.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.melnera.store.utils.SpUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class LoginActivity extends AppCompatActivity  {

    //注册微信
    public static final String  APP_ID="YOUR_WECHAT_APP_ID";

    /**
     * Created anew on each wxLogin tap and read by no other method in this class.
     */
    private IWXAPI api;

    /**
     * One client shared by every login request made from this activity instance.
     */
    final OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * Shared message read by showToast. It must be assigned before showToast is called, because
     * the toast shows whatever value this holds when the toast runs on the UI thread.
     */
    public  static String toastText ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉顶部状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //去掉标题栏
        getSupportActionBar().hide();
        this.setContentView(R.layout.activity_login);
        // These views must be bound here before login or appendConsoleText runs, or those methods
        // meet null fields.
        mobile = findViewById(R.id.login_mobile);
        password = findViewById(R.id.login_password);
        tvConsoleText = findViewById(R.id.console_text);

        // Creates a com.tencent.smtt WebView with this activity as its context; the instance is
        // not kept.
        new WebView(this);
    }

    @Override
    protected void onDestroy() {
        // 页面关闭后停止轮询
        mHandler.removeCallbacks(loginPoll);
        super.onDestroy();
    }
    EditText mobile;
    EditText password;
    private int mTargetScene = 0;

    /**
     * Created while the activity is being constructed, so it uses the main thread's Looper and
     * loginPoll runs on the UI thread, where it may call startActivity and finish.
     */
    Handler mHandler =new Handler();

    /**
     * The WeChat result is not delivered to this activity. Instead, after 2 s, loginPoll starts checking
     * the stored login state. removeCallbacks comes first so that repeated taps keep a single poll
     * pending.
     */
    public void wxLogin(View view){
        Log.i("klhf", "微信登录开始");
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        // registerApp runs before sendReq so the request goes out under APP_ID.
        api.registerApp(APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "melnera_wx";
        api.sendReq(req);
        // While isDjs reads true, loginPoll keeps rescheduling itself and stops only when a login
        // is found.
        SpUtils.putBoolean(this,"isDjs",true);
        mHandler.removeCallbacks(loginPoll);
        mHandler.postDelayed(loginPoll, 2000);

    }

    public void login(View view){
        String klhfMobile = mobile.getText().toString();
        String klhfPassword = password.getText().toString();

        // Fields are sent exactly as typed; empty input goes out as empty strings and is not
        // checked here.
        okhttp3.FormBody formBody = new okhttp3.FormBody.Builder().add("mobile",klhfMobile)
                .add("password", klhfPassword).build();
        Log.i("klhf-http" ,"--okHTTP-001-klhf=" + klhfMobile);
         // The URL is built from the static SplashActivity.baseUrl on each call, so changing that
         // field affects every later login.
         final Request request = new Request.Builder().url(SplashActivity.baseUrl + "/login")
                .post(formBody)
                .build();

        Call call = okHttpClient.newCall(request);
        // enqueue runs these callbacks on an OkHttp worker thread, so toasts go through showToast
        // instead of being shown here.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.i("klhf-http" ,"--okHTTP-004-");
                toastText = "网络连接失败，请检查网络";
                showToast();

            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // Only HTTP 200 is parsed; any other code is logged and closed and the user sees
                // no message.
                if (response.code() == 200) {
                    // string() reads the whole body and closes it, so this branch needs no
                    // explicit close.
                    String  rsStr = response.body().string();
                    Log.i("klhf-http" ,"--okHTTP-005-rsStr=" + rsStr);

                    JSONObject result = (JSONObject) JSON.parse(rsStr);
                    // Read as a float, so 1 and 1.0 both match; a missing status reads as 0 and
                    // takes the failure branch.
                    float status = result.getFloatValue("status");
                    if (status == 1) {
                        // Any positive id works, because the splash screen and loginPoll accept a stored
                        // tokenId only when it is greater than 0. A missing data field reads as 0,
                        // so the user is treated as logged out on the next start.
                        int tokenId = result.getIntValue("data");

                        Log.i("klhf-http" ,"--okHTTP-002-msg=登录成功");
                        SpUtils.putBoolean(LoginActivity.this,"is_login",true);//存储数据
                        SpUtils.putInt(LoginActivity.this,"tokenId",tokenId);
                        // Read back only for the log line below.
                        int storedTokenId = SpUtils.getInt(LoginActivity.this, "tokenId");

                        // 绑定推送 用户账号
                        bindAccount(tokenId);

                        Log.i("klhf-http" ,"--tokenId2=" + storedTokenId);

                        toastText="登录成功";
                        showToast();

                        // Finishing after starting the browser removes the login screen from the
                        // back stack.
                        Intent it = new Intent(LoginActivity.this, BrowserActivity.class);//启动浏览器页面
                        startActivity(it);
                        finish();

                    } else {
                        // If msg is missing, toastText becomes null and the toast shows the text
                        // null, because showToast prefixes an empty string.
                        toastText = result.getString("msg");
                        Log.i("klhf-http" ,"--okHTTP-003-登录失败msg=" + toastText);
                        showToast();
                    }
                }else{
                    Log.i("klhf-http" ,"--okHTTP-005-msg=请求失败");
                    response.close();
                }

            }
        });


    }

    private TextView tvConsoleText;

    /**
     * Changes a TextView, so it has to be called on the UI thread.
     */
    public void appendConsoleText(String text) {
       tvConsoleText.append(text + "\n");
   }

    /**
     * Toast needs a Looper on the calling thread, so the toast is shown on the UI thread.
     */
    public void showToast(){

        runOnUiThread(new Runnable(){
            public  void  run(){
                Log.i("klhf-http" ,"--登录提示=" + toastText);
                Toast.makeText(LoginActivity.this ,""+toastText ,Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     *  绑定aliyun 推送服务，账户
     *
     * @param tokenId 用户 tokenId
     */
    public static void bindAccount(int tokenId){
        // For example, tokenId 42 binds the push account t42.
        String account = "t" + tokenId;
        Log.i("klhf-bindAccount" ,"account=" + account);
        // Binding is asynchronous; login goes on without waiting, and a failure is only logged.
        PushServiceFactory.getCloudPushService().bindAccount(account, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.i("klhf-bindAccount" ,"account2=onSuccess");
            }

            @Override
            public void onFailed(String s, String s1) {
                Log.i("klhf-bindAccount" ,"account3=onFailed"+"bind account " + account + " failed"+"errorCode: " + s + ", errorMsg:" + s1);
            }
        });

    }
    /**
     * Static so it can run without an activity instance; it unbinds whatever account the push
     * service holds and reads the device id only to log it.
     */
    public static void unBindAccount() {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        String deviceId = pushService.getDeviceId();
        Log.i("klhf" ,"deviceId=" + deviceId);

        pushService.unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.i("klhf" ,"解绑推送成功=" + s);

            }

            @Override
            public void onFailed(String s, String s1) {
                Log.i("klhf" ,"解绑推送失败, errorCode=" + s + ", errorMsg=" + s1);
            }
        });
    }

    // 轮询登录状态，已登录则进入浏览器页面
    Runnable loginPoll = new Runnable() {
        @Override
        public void run() {

            // The first run comes 2 s after the tap and later runs follow every 1 s, so checks
            // happen at 2 s, 3 s, 4 s and so on.
            Log.i("klhf","定时任务");
            boolean isLogin = SpUtils.getBoolean(LoginActivity.this,"is_login");
            int storedTokenId = SpUtils.getInt(LoginActivity.this,"tokenId");
            // Uses the same rule as the splash screen: the flag and a positive tokenId are both
            // needed.
            if(isLogin && storedTokenId > 0){
                Intent it = new Intent(getApplicationContext(), BrowserActivity.class);
                startActivity(it);
                finish();
                return;
            }
            if (SpUtils.getBoolean(LoginActivity.this,"isDjs")) {
                mHandler.postDelayed(this, 1000);
            }else{
                // The running callback is no longer queued, so the chain ends here simply because
                // nothing is posted again.
                mHandler.removeCallbacks(loginPoll);
            }
        }
    };
}
