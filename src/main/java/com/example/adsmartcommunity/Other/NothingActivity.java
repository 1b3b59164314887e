/*
 * Serves as the placeholder screen for features that are not available yet. It takes its title
 * from the title extra sent by the opener, such as LifePayActivity, and shows a fixed coming-soon
 * message; the back button closes it with the opener's slide-out animation.
 */
package com.example.adsmartcommunity.Other;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.example.adsmartcommunity.BaseActivity.BaseAppCompatActivity;
import com.example.adsmartcommunity.BaseActivity.TitlebarView;
import com.example.adsmartcommunity.R;

public class NothingActivity extends BaseAppCompatActivity {

    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nothing_datas);

        Intent intent = getIntent();
        // getStringExtra returns null when the caller sends no title extra.
        String title = intent.getStringExtra("title");
        titleView.setTitle(title);

        titleView.setLeftDrawable(R.drawable.back);
        titleView.setOnViewClick(new TitlebarView.onViewClick() {
            @Override
            public void leftClick() {
                finish();
                overridePendingTransition(R.anim.hold,R.anim.push_left_out);
            }

            @Override
            public void rightClick() {

            }
        });

        textView = findViewById(R.id.nothing_datas);
        textView.setText("页面即将上线，敬请期待");
    }
}
