package com.melnera.store;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.melnera.store.utils.SpUtils;
import com.tencent.smtt.sdk.WebView;

/**
 * The store's web page for the stored tokenId, in an X5 WebView filling the screen.
 */
public class BrowserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉顶部状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //去掉标题栏
        getSupportActionBar().hide();
        WebView webView = new WebView(this);
        this.setContentView(webView);
        webView.loadUrl(SplashActivity.baseUrl + "/?tokenId=" + SpUtils.getInt(this, "tokenId"));
    }
}
