/*
 * Gives screens a shared frame: a title bar above a content area, with a see-through status bar
 * whose icons are turned dark where the device allows. Subclasses call super.onCreate first and
 * then setContentView. This class redirects that call, so their layout is inflated into the
 * content frame instead of replacing the frame. Dark icons come from system flags on Android 6.0
 * and later, and below that from reflection into MIUI or Flyme window fields. It also keeps
 * currentPhotoPath when the activity is destroyed and recreated, and styles the title bar by
 * whether a user name is stored.
 */
package com.example.adsmartcommunity.BaseActivity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Tools.SPUtils;
import com.example.adsmartcommunity.Tools.StatusBarUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BaseAppCompatActivity extends AppCompatActivity {

    /**
     * Codes passed to setStatusBarFontIconDark to pick how dark icons are set.
     */
    private static final int MIUI = 0;
    private static final int FLYME = 1;
    private static final int COMMON = 2;
    /**
     * Content frame of the shell layout. It must be found before setContentView runs, which is why
     * subclasses need super.onCreate first.
     */
    private FrameLayout mFrameLayoutContent;
    public TitlebarView titleView;
    // the address a photo screen gives the camera; kept while the camera runs and the screen is
    // destroyed and created again
    protected Uri currentPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.setContentView installs the shell layout, because this class's own setContentView
        // only adds views into the frame.
        super.setContentView(R.layout.activity_status_bar);
        titleView = findViewById(R.id.title);
        mFrameLayoutContent = findViewById(R.id.frame_layout_content_place);
        setImmersiveStatusBar(true);
        setTitStyle();
        // Read back only when saved state exists; on a fresh start the Uri stays null.
        if (savedInstanceState != null) {
            currentPhotoPath = savedInstanceState.getParcelable("currentPhotoPath");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("currentPhotoPath", currentPhotoPath);
    }

    public void setTitStyle() {

        // A stored name counts as logged in. The title bar then gets the primary colour and size
        // 18; otherwise only its colour is set, to the window background colour.
        if (SPUtils.contains(getBaseContext(), "name")) {//如果用户有登录的状态，就改变标题的样式
            titleView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            titleView.setTitleSize(18);
        } else {
            titleView.setBackgroundColor(ContextCompat.getColor(this, R.color.windowBackg));
        }
    }

    /**
     * Each call inflates the layout and adds it to the frame without removing earlier views, so
     * two calls stack both layouts. With a null parent, the root's layout_ attributes from XML are
     * not applied.
     */
    @Override
    public void setContentView(int layoutResID) {
        View view = LayoutInflater.from(BaseAppCompatActivity.this).inflate(layoutResID, null);
        mFrameLayoutContent.addView(view);
    }

    /**
     * The checks run in order, so MIUI and Flyme reflection is tried only below Android 6.0. When
     * isImmersive is false, only the translucent setup is applied.
     */
    protected void setImmersiveStatusBar(boolean isImmersive) {
        setTranslucentStatus();
        if (isImmersive) {
            // 改变状态栏字体颜色为黑色，兼容MIUI、FlyMe和6.0以上版本，其他Android6.0以下版本没有区分样式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //6.0级以上手机
                setStatusBarFontIconDark(COMMON);
            } else if (StatusBarUtils.isMiui()) {
                //小米手机
                setStatusBarFontIconDark(MIUI);

            } else if (StatusBarUtils.isFlyme()) {
                //魅族手机
                setStatusBarFontIconDark(FLYME);
            } else {//其他手机
                setStatusBarPlaceColor(Color.LTGRAY);
            }
        }
    }

    public void setStatusBarFontIconDark(int type) {
        switch (type) {
            case MIUI:
                setMiuiUI(true);
                break;
            case FLYME:
                setFlymeUI(true);
                break;
            case COMMON:
                setCommonUI();
                break;
        }
    }

    /**
     * setSystemUiVisibility replaces the whole flag set, so the SYSTEM_UI_FLAG_LAYOUT_STABLE set
     * by setTranslucentStatus no longer holds after this call.
     */
    public void setCommonUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
        }
    }

    /**
     * Reads the Flyme bit from a static field and the window's flag word from meizuFlags, sets or
     * clears that bit, and writes the attributes back. Where these fields don't exist,
     * getDeclaredField throws and only the stack trace is printed.
     */
    public void setFlymeUI(boolean darkIcon) {
        try {
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (darkIcon) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            window.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the window's setExtraFlags(value, mask) with the MIUI dark-mode flag as the mask:
     * passing the flag as the value sets it, and passing 0 clears it. Any failure, such as the
     * class not existing, is printed and ignored.
     */
    public void setMiuiUI(boolean darkIcon) {
        try {
            Window window = getWindow();
            Class clazz = getWindow().getClass();
            @SuppressLint("PrivateApi") Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            if (darkIcon) {
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//设置黑色字体
            } else {
                extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setStatusBarPlaceColor(@ColorInt int color) {
    }

    /**
     * On Android 5.0 and later the app draws the status bar background and lays content out behind
     * it. On 4.4 the translucent flag is used instead, and older versions are left unchanged.
     */
    private void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Looks up the platform status_bar_height dimen by name and returns 0 when that resource is
     * not found.
     */
    public int getStatusBarHeight() {
        int height = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

}
