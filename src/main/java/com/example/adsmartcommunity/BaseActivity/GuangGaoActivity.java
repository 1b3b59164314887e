/*
 * Shows the ad page in a WebView, loading the ad_resource_url stored in SPUtils inside the shared
 * title-bar frame. The title bar's back arrow opens the home screen. The back key first walks back
 * through the page history and finishes only when there is none.
 */
package com.example.adsmartcommunity.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.adsmartcommunity.Main.MainActivity;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Tools.MyApplication;
import com.example.adsmartcommunity.Tools.SPUtils;

import java.util.Map;

//广告详情
public class GuangGaoActivity extends BaseAppCompatActivity  {
    private WebView mWebView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guang_gao_activity);
        titleView.setTitle("网页链接");
        titleView.setLeftDrawable(R.drawable.back);
        // The left button starts MainActivity and finishes this screen, the same way the launch
        // screen exits to home.
        titleView.setOnViewClick(new TitlebarView.onViewClick() {
            @Override
            public void leftClick() {
                startActivity(new Intent(GuangGaoActivity.this, MainActivity.class));
                finish();
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attrs);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
            @Override
            public void rightClick() {

            }
        });
        mWebView = findViewById(R.id.guanggao_webView);
        // Returning false keeps every link inside this WebView instead of handing it to another
        // app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAppCacheEnabled(true);
        // Cached copies are used whenever present, even if stale; the network is used only when
        // nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setDisplayZoomControls(true);
        settings.setDefaultFontSize(12);
        // Reads the key the launch screen checked as non-empty before opening this screen.
        Map<String, ?> data =  SPUtils.getAll(MyApplication.getContext());
        String url= data.get("ad_resource_url").toString();
        mWebView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here. Any other key returns false without reaching
        // super.onKeyDown.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(mWebView.canGoBack()){
                mWebView.goBack();
                return true;
            }else{
                finish();
                return true;
            }
        }
        return false;
    }
}
