/*
 * Shows a static screen built from the about_activity layout, with a title and a back icon in the
 * inherited title bar; tapping back finishes the activity with a slide-out animation.
 */
package com.example.adsmartcommunity.Myself;

import android.os.Bundle;

import com.example.adsmartcommunity.BaseActivity.BaseAppCompatActivity;
import com.example.adsmartcommunity.BaseActivity.TitlebarView;
import com.example.adsmartcommunity.R;

/**
 * @description：关于
 */
public class AboutActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        titleView.setTitle("关于");
        titleView.setLeftDrawable(R.drawable.back);
        titleView.setOnViewClick(new TitlebarView.onViewClick() {
            @Override
            public void leftClick() {
                finish();
                // Runs right after finish() so that the exit uses hold for the screen underneath
                // and push_left_out for this one instead of the default transition.
                overridePendingTransition(R.anim.hold, R.anim.push_left_out);
            }

            // No right-side action is set on the title bar, so this stays empty.
            @Override
            public void rightClick() {

            }
        });
    }
}
