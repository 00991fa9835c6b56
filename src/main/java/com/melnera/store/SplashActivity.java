/*
 * Shows the splash layout, waits one second on a background thread and then picks the next screen.
 * Without the first_open flag the user goes to WelcomeGuideActivity. Otherwise an update check is
 * fired off, and the user goes to BrowserActivity when is_login is set and tokenId is positive, or
 * to LoginActivity if not. The check posts versionCode and versionName to /login/isUpdate and
 * shows a toast when the reply's data is a higher version code. LoginActivity also builds its URL
 * from the static baseUrl.
 */
package com.melnera.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnera.store.utils.SpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class SplashActivity extends AppCompatActivity {

    /**
     * Separate from LoginActivity.toastText; showToast here reads this field when its Runnable
     * runs.
     */
    public  static String toastText ="";
    /**
     * Compared with the server's data field: a reply of 4 is greater than 3 and shows the update
     * toast, while 3 or lower shows nothing.
     */
    public static int versionCode = 3;
    public static String versionName= "1.0.3";
    /** The backend that every request goes to; tests and the start point it at the stand-in. */
    public static String baseUrl = "https://api.store-backend.example";
    final OkHttpClient okHttpClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉顶部状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //去掉标题栏
        getSupportActionBar().hide();
        this.setContentView(R.layout.activity_splash);


        //开启一个线程，睡一秒 跳转
        new Thread(){
            public  void run(){
                try {
                     // Sleeping on this worker thread keeps the splash visible for a second
                     // without blocking the UI thread.
                     sleep(1000);

                    boolean guideShown= SpUtils.getBoolean(SplashActivity.this,"first_open");

                     // The guide path returns before checkUpdate, so no update check runs on that
                     // launch.
                     if(!guideShown){
                          Intent it = new Intent(SplashActivity.this,WelcomeGuideActivity.class);//启动引导页面
                         startActivity(it);
                         finish();//关闭当前页面
                        return ;}
                    // 判断是否是登录状态，是，进入定制页面，否，进入登录页面

                    checkUpdate();

                    // checkUpdate only enqueues its request and returns, so routing goes ahead
                    // without waiting for the answer.
                    boolean isLogin = SpUtils.getBoolean(SplashActivity.this,"is_login");
                    int storedTokenId = SpUtils.getInt(SplashActivity.this,"tokenId");
                    if(isLogin && storedTokenId >0){
                        // 跳转定制页面
                        Intent it = new Intent(getApplicationContext(), BrowserActivity.class);//启动浏览器页面
                        startActivity(it);

                    } else {
                        // 跳转登录页面
                        Intent it = new Intent(getApplicationContext(), LoginActivity.class);//启动登录页面
                        startActivity(it);
                    }

                    // Finishing after either branch keeps the back button from returning to the
                    // splash.
                    finish();//关闭当前页面

                }catch (Exception e){
                    // If anything throws before startActivity, the thread ends here and the splash
                    // stays open with no next screen.
                    e.printStackTrace();
                }

            }
        }.start();

    }

    private void checkUpdate() {

        okhttp3.FormBody formBody = new okhttp3.FormBody.Builder()
                .add("versionCode",  versionCode +"")
                .add("versionName", versionName).build();
        Log.i("klhf-http", "--isUpdate=vc" + versionCode +"sn"+versionName);
        final Request request = new Request.Builder().url(baseUrl + "/login/isUpdate")
                .post(formBody)
                .build();

        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.i("klhf-http" ,"--isUpdate-");

            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // Failures and non-200 answers are only logged or ignored, so startup never
                // depends on this call.
                if (response.code() == 200) {
                    String rsStr = response.body().string();
                    Log.i("klhf-http", "--isUpdate-rsStr=" + rsStr);
                    JSONObject result = (JSONObject) JSON.parse(rsStr);
                    float status = result.getFloatValue("status");
                    if (status == 1) {
                        // A missing data field reads as 0, which is never above the current
                        // versionCode of 3, so no toast is shown.
                        int newVersionCode = result.getIntValue("data");
                        Log.i("klhf-http" ,"--isUpdate-002-msg=获取版本号成功");
                        if(newVersionCode>versionCode){
                            toastText="有新版本哦，请及时更新";
                            showToast();
                        }
                    }

                }
                // Closes the response on every path; on the 200 path string() has already read and
                // closed the body.
                response.close();
            }
        });


    }

    public void showToast(){

        runOnUiThread(new Runnable(){
            public  void  run(){
                Log.i("klhf-http" ,"--登录提示=" + toastText);
                Toast.makeText(SplashActivity.this ,""+toastText ,Toast.LENGTH_LONG).show();
            }
        });
    }


}
