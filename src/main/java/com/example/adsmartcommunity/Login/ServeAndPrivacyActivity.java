/*
 * Shows the service agreement and privacy policy from a fixed layout, with a back arrow in the
 * shared title bar that closes the screen.
 */
package com.example.adsmartcommunity.Login;

import android.os.Bundle;

import com.example.adsmartcommunity.BaseActivity.BaseAppCompatActivity;
import com.example.adsmartcommunity.BaseActivity.TitlebarView;
import com.example.adsmartcommunity.R;

/**
 * 服务协议和隐私政策
 */
public class ServeAndPrivacyActivity extends BaseAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.serve_privacy_activity);
        titleView.setTitle("服务协议和隐私政策");
        titleView.setLeftDrawable(R.drawable.back);
        titleView.setOnViewClick(new TitlebarView.onViewClick() {
            @Override
            public void leftClick() {
                finish();
                // overridePendingTransition must follow finish() so that this close uses
                // hold/push_left_out instead of the default exit animation.
                overridePendingTransition(R.anim.hold, R.anim.push_left_out);
            }

            @Override
            public void rightClick() {
            }
        });
    }
}
