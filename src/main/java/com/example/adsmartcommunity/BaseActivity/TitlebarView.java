/*
 * A custom title bar that inflates R.layout.titlebar into itself and shows a left icon, a centred
 * title and a right-hand text. Taps on the icon and on the right text both go to one onViewClick
 * listener set through setOnViewClick. Until a listener is set, those taps do nothing.
 * setLeftDrawable and setRightText also force their view to VISIBLE, so the layout may keep them
 * hidden until a screen supplies content.
 */
package com.example.adsmartcommunity.BaseActivity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.adsmartcommunity.R;

/**
 * 标题栏：左边图标、中间标题、右边文字
 */
public class TitlebarView extends RelativeLayout {
    private ImageView iv_left;
    private TextView tv_title;
    /**
     * Public so that screens can style the right text directly, for example by changing its
     * colour.
     */
    public TextView tv_right;
    private onViewClick mClick;

    public TitlebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this view (attachToRoot true) makes the layout's children ours, which is
        // why the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.titlebar, this, true);
        iv_left = findViewById(R.id.titlebar_left);
        tv_title = findViewById(R.id.titlebar_title);
        tv_right = findViewById(R.id.titlebar_right);
        iv_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is usually set after construction, so a tap that comes before
                // setOnViewClick is ignored here instead of throwing.
                if (mClick != null) {
                    mClick.leftClick();
                }
            }
        });
        tv_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClick != null) {
                    mClick.rightClick();
                }
            }
        });
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void setTitleSize(int size) {
        // TextView.setTextSize(float) treats the value as sp, so 16 means 16 scaled pixels.
        tv_title.setTextSize(size);
    }

    public void setLeftDrawable(int resId) {
        iv_left.setImageResource(resId);
        iv_left.setVisibility(VISIBLE);
    }

    public void setRightText(String text) {
        tv_right.setText(text);
        tv_right.setVisibility(VISIBLE);
    }

    public void setRightTextSize(int size) {
        tv_right.setTextSize(size);
    }

    public void setOnViewClick(onViewClick click) {
        this.mClick = click;
    }

    public interface onViewClick {
        void leftClick();

        void rightClick();
    }
}
