/*
 * Runs the launch screen. After a two-second pause it either sends the user to the login screen or
 * logs in again with the name and password stored in SPUtils. After a successful login it binds
 * the channel ID, at once or later through a listener on ADClient. It then shows a cached ad image
 * with a five-second countdown if one exists, otherwise goes home, and starts downloading a fresh
 * ad image to the same cache file. The countdown, the skip button and the ad tap share the
 * adClicked flag, which stops the countdown from opening the home screen once the user has acted.
 */
package com.example.adsmartcommunity.BaseActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.Login.LoginActivity;
import com.example.adsmartcommunity.Main.MainActivity;
import com.example.adsmartcommunity.NetTool.RetrofitUtils;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Tools.AliyunOSSUpload;
import com.example.adsmartcommunity.Tools.MyApplication;
import com.example.adsmartcommunity.Tools.SPUtils;
import com.example.adsmartcommunity.Tools.ToolUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.Map;

/**
 * 启动界面
 */
public class BaseActivity extends AppCompatActivity{
    private  Animation animation;
    /**
     * Seconds left on the ad countdown. Each tick lowers it by one before showing it, so the label
     * reads 4, 3, 2, 1, 0.
     */
    private  int count = 5;
    private TextView textVclick;
    private TextView textView;
    /**
     * Set when the user skips or opens the ad. It stops further ticks from being queued and keeps
     * getCount from opening the home screen.
     */
    private  Boolean adClicked = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // The Retrofit helper is set up at once, so it is ready before the delayed task below
        // runs.
        RetrofitUtils.getRetrofitUtils().init();
        Handler handler = new Handler();
        // Waits 2000 ms on the main thread before deciding where to go. The OSS helper is set up
        // inside this task, so it is ready before guanggaoLoading downloads through it after
        // login.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AliyunOSSUpload.getInstance().init();
                // A stored name is taken as a previous login. Without it, the login screen opens
                // directly and this screen finishes.
                if (SPUtils.contains(getBaseContext(), "name")) {
                    autoLogin();
                } else {
                    startActivity(new Intent(BaseActivity.this, LoginActivity.class));
                    BaseActivity.this.finish();
                    // Drops the full-screen and no-limits window flags as this screen finishes;
                    // windowcig runs the same steps when leaving for the home screen.
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().setAttributes(attrs);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                }
            }
        }, 2000);
    }

    /**
     * 执行自动登录
     * */
    private void autoLogin() {
        // Logs in again with the stored name and pass. On failure the server's message is shown
        // and the login screen replaces this one.
        Map<String, ?> data = SPUtils.getAll(this);
        ADClient.getSharedInstance().getAuthClient().requestLoginWithName(data.get("name").toString(), data.get("pass").toString(), new ADClient.CallBackListener() {
            @Override
            public void success(String response) {
                // The channel ID may not exist yet when login succeeds. In that case a listener is
                // left on the shared ADClient so that bingChanleID runs once an ID arrives.
                if(!ToolUtils.isEmpty(ADClient.getSharedInstance().chanleID)){
                    //已有渠道ID，直接绑定
                    bingChanleID(ADClient.getSharedInstance().chanleID);
                }else {
                    //还没有渠道ID，等拿到ID后再调用接口绑定
                    ADClient.getSharedInstance().chanleIDListener = new ADClient.ChanleIDListener() {
                        @Override
                        public void getChanleID(String ChanleId) {
                            bingChanleID(ChanleId);
                        }
                    };
                }
                // isguanggao runs before guanggaoLoading, so it sees the ad file as an earlier
                // download left it, not the one started here.
                isguanggao();
                guanggaoLoading();
            }

            @Override
            public void fail(String errorCode, String errorMessage) {
                ToolUtils.toastShow(BaseActivity.this, errorMessage, Gravity.CENTER);
                startActivity(new Intent(BaseActivity.this, LoginActivity.class));
                BaseActivity.this.finish();
            }
        });
    }

    /**
     * 进入首页
     * */
    private  void  windowcig(){
        // Opens the home screen and finishes this one. It is called from the skip button, from
        // getCount when the countdown hits 0, and from isguanggao when no ad file exists.
        startActivity(new Intent(BaseActivity.this, MainActivity.class));
        BaseActivity.this.finish();
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Decodes the cached ad file, shows the ad layer and queues the first countdown tick for 1000
     * ms later. The handler field already exists here because instance fields are initialised at
     * construction.
     */
    private  void  creatGanggao(File file){
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        RelativeLayout Guangview = findViewById(R.id.guanggao_view);
        Guangview.setVisibility(View.VISIBLE);
        ImageView imageView = findViewById(R.id.guanggao_icon);
        imageView.setImageBitmap(bitmap);
        textVclick = findViewById(R.id.textV);
        textView = findViewById(R.id.textView);
        animation = AnimationUtils.loadAnimation(this, R.anim.animation_text);//加载动画
        handler.sendEmptyMessageDelayed(0,1000);
        //跳过广告，直接进入首页
        textVclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adClicked is set before windowcig, so a tick still queued neither reschedules
                // itself nor opens the home screen a second time.
                adClicked = true;
                animation.cancel();
                windowcig();
            }
        });
        //点击广告进入广告详情界面
        Guangview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, ?> data =  SPUtils.getAll(MyApplication.getContext());
                String url  = data.get("ad_resource_url").toString();
                // Tapping the ad does nothing unless a non-empty ad_resource_url is stored.
                // GuangGaoActivity loads its page from that same key.
                if(!ToolUtils.isEmpty(url)) {
                    adClicked = true;
                    animation.cancel();
                    // This screen is not finished here, so it stays beneath GuangGaoActivity in
                    // the back stack.
                    startActivity(new Intent(BaseActivity.this, GuangGaoActivity.class));
                    BaseActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.hold);
                }
            }
        });

    }

    /**
     * Each message 0 is one countdown second. It shows the lowered count, queues the next tick
     * while count is above 0 and no ad action has happened, and replays the text animation.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if(msg.what == 0){
                textView .setText(getCount()+"");
                // Example: with count starting at 5, ticks at 1 s to 5 s show 4, 3, 2, 1, 0. The
                // tick that shows 0 opens the home screen through getCount and queues no further
                // tick.
                if (count > 0 && !adClicked) {
                    handler.sendEmptyMessageDelayed(0,1000);
                }
                animation.reset();
                textView.startAnimation(animation);
            }
        }
    };
    /**
     * Lowers count and returns the new value for display. Only when it reaches exactly 0 with no
     * ad action does it leave for the home screen.
     */
    private  int getCount(){
        count--;
        if(count == 0){
            if(!adClicked) {
                windowcig();
            }
        }
        return count;
    }

    /**
     * 判断是否有广告
     * */
    private  void  isguanggao(){
        // The ad is read from a fixed path under the app's external cache, the same path
        // guanggaoLoading downloads to.
        File file  = new File(getExternalCacheDir().getPath()+"/pic/guanggao/ad.png");
        if(file.exists()){
            creatGanggao(file);
        }else {
            windowcig();
        }
    }

    /**
     * 下载广告
     * */
    private  void  guanggaoLoading(){
        // Asks the server for the current ad. When res_data has a non-empty img_2x, it downloads
        // that image into the cache file isguanggao checks. The launch flow goes on without
        // waiting for this request or the download.
        ADClient.getSharedInstance().getAnnouncementAndPayClient().requestWithAppPowerAdvertisement(new ADClient.CallBackListener() {
            @Override
            public void success(String response) {
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
                JsonObject resData = jsonObject.get("res_data").getAsJsonObject();
                String img2x = resData.get("img_2x").getAsString();
                if (!ToolUtils.isEmpty(img2x)) {
                    File file  = new File(getExternalCacheDir().getPath()+"/pic/guanggao/ad.png");
                    String filePat =getExternalCacheDir().getPath()+"/pic/"+ToolUtils.beforString("guanggao/ad.png");
                    // The download starts only when ToolUtils.creatFile reports success for the
                    // path built with ToolUtils.beforString.
                    if(ToolUtils.creatFile(filePat)){
                        AliyunOSSUpload.getInstance().downloadFile(img2x,file).resultCallBack(new AliyunOSSUpload.picResultCallback() {
                            @Override
                            public void getPicData(Boolean isSuccess, String msg) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        });
                    }
                }

            }

            @Override
            public void fail(String errorCode, String errorMessage) {
            }
        });
    }


    /**
     * Sends the channel ID to the server. It is called either right after login or from the
     * ADClient listener once an ID exists.
     */
    private  void  bingChanleID(String ChanleId){
        ADClient.getSharedInstance().getAuthClient().requestWithChannelId(ChanleId, new ADClient.CallBackListener() {
            @Override
            public void success(String response) {

            }

            @Override
            public void fail(String errorCode, String errorMessage) {
            }
        });
    }
}
