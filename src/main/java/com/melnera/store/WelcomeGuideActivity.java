package com.melnera.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.melnera.store.utils.SpUtils;

/**
 * First-run guide. Leaving it stores first_open true, which SplashActivity reads, and opens the
 * login screen.
 */
public class WelcomeGuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉顶部状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //去掉标题栏
        getSupportActionBar().hide();
        this.setContentView(R.layout.activity_welcome_guide);
    }

    public void enter(View view){
        SpUtils.putBoolean(this,"first_open",true);
        Intent it = new Intent(this, LoginActivity.class);//启动登录页面
        startActivity(it);
        finish();//关闭当前页面
    }
}
