/*
 * Shows a phone-and-password sign-in screen. It checks both fields on the device and, only if they
 * pass, asks the shared auth client to log in while a loading dialog is shown. On success it binds
 * a channel ID through the auth client, starts an advertisement-image request, opens MainActivity
 * and finishes every activity registered with the app manager. The channel ID is sent at once if
 * the shared client already holds one; otherwise it is sent through a listener placed on that
 * client. Text watchers recolor the underline under each field, and a touch override hides the
 * soft keyboard when a tap lands outside the focused input.
 */
package com.example.adsmartcommunity.Login;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.example.adsmartcommunity.BaseActivity.BaseAppCompatActivity;
import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.Main.MainActivity;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Tools.AliyunOSSUpload;
import com.example.adsmartcommunity.Tools.AppManager;
import com.example.adsmartcommunity.Tools.ToolUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;

public class LoginActivity extends BaseAppCompatActivity {
    private Button loginBtn,forgetBtn,serverBtn;
    private EditText phone,pass;
    /**
     * Underline views drawn under each field; their background color is switched by the text
     * watchers depending on whether the field above is empty.
     */
    private View phoneLine,passLine;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there reads from it
        // and would return null otherwise.
        setContentView(R.layout.activity_login);
        initView();
    }
    private void initView(){
        phone=findViewById(R.id.editText1);
        pass=findViewById(R.id.editText2);
        phoneLine=findViewById(R.id.line1);
        passLine=findViewById(R.id.line2);
        loginBtn=findViewById(R.id.loginBtn);
        forgetBtn=findViewById(R.id.forgetPass);
        serverBtn=findViewById(R.id.serverBtn);
        // Registering this screen lets the finishAllActivity call in the login success path close
        // it along with the other registered screens.
        AppManager.getAppManager().addActivity(this);
        listenEdit();
        loginBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                checkCode();
            }
        });
        forgetBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(LoginActivity.this,RetrievePasswordActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.hold);
            }
        });
        serverBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(LoginActivity.this,ServeAndPrivacyActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.hold);
            }
        });
    }
    private void listenEdit(){
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so deleting the last character puts the underline back to
                // the empty-state color at once, and typing the first character switches it.
                if(!ToolUtils.isEmpty(phone.getText().toString())){
                    phoneLine.setBackgroundColor(Color.parseColor("#FFA577"));
                }else{
                    phoneLine.setBackgroundColor(Color.parseColor("#EAEAEA"));
                }
            }
        });
        pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if(!ToolUtils.isEmpty(pass.getText().toString())){
                    passLine.setBackgroundColor(Color.parseColor("#FFA577"));
                }else{
                    passLine.setBackgroundColor(Color.parseColor("#EAEAEA"));
                }
            }
        });
    }
    /**
     * Checks run in order and stop at the first failure, so one tap shows at most one toast: empty
     * phone, then phone format through ToolUtils.isPhoneNumber, then empty password. The
     * password's format is not checked here.
     */
    private void checkCode(){
        if(ToolUtils.isEmpty(phone.getText().toString())){
            ToolUtils.toastShow(LoginActivity.this,"手机号不能为空", Gravity.CENTER);
            return;
        }else if(!ToolUtils.isPhoneNumber(phone.getText().toString())){
            ToolUtils.toastShow(LoginActivity.this,"账号格式不正确，请重新输入",Gravity.CENTER);
            return;
        }else if(ToolUtils.isEmpty(pass.getText().toString())){
            ToolUtils.toastShow(LoginActivity.this,"密码不能为空", Gravity.CENTER);
            return;
        }
        loginOperation();
    }
    private void loginOperation(){
        // The dialog is kept in a local that both callbacks close, so it is dismissed whichever
        // way the login request ends.
        Dialog dia=ToolUtils.showTextLoadingDialog(this,"登录中...");
        ADClient.getSharedInstance().getAuthClient().requestLoginWithName(phone.getText().toString(), pass.getText().toString(), new ADClient.CallBackListener() {
            @Override
            public void success(String response) {
                dia.dismiss();
               // If the shared client already holds a channel ID it is bound now. Otherwise a
               // listener is left on the shared client so binding runs when the client reports an
               // ID through getChanleID.
               if(!ToolUtils.isEmpty(ADClient.getSharedInstance().chanleID)){
                   bingChanleID(ADClient.getSharedInstance().chanleID);
               }else {
                   ADClient.getSharedInstance().chanleIDListener=new ADClient.ChanleIDListener(){
                       @Override
                       public void getChanleID(String chanleID) {
                           bingChanleID(chanleID);
                       }
                   };
               }
                // The ad request is started and not awaited, so the main screen opens before its
                // response arrives.
                guanggaoLoading();
                Intent intent=new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                // The main screen is started first, then every registered activity is finished,
                // this one included since initView registered it.
                AppManager.getAppManager().finishAllActivity();
            }
            @Override
            public void fail(String code, String message) {
                dia.dismiss();
                ToolUtils.toastShow(LoginActivity.this, message, Gravity.CENTER);
            }
        });
    }
    /**
     * Requests the advertisement, reads res_data.img_2x from the JSON reply and, when that URL is
     * not empty, downloads the image into the external cache at pic/guanggao/ad.png.
     */
    private void guanggaoLoading(){
        ADClient.getSharedInstance().getAnnouncementAndPayClient().requestWithAppPowerAdvertisement(new ADClient.CallBackListener() {
            @Override
            public void success(String response) {
                JsonObject json=new Gson().fromJson(response, JsonObject.class);
                // Expects res_data to be a JSON object with a string img_2x field.
                JsonObject obj=json.get("res_data").getAsJsonObject();
                String url=obj.get("img_2x").getAsString();
                if(!ToolUtils.isEmpty(url)){
                    String imagePath = getExternalCacheDir().getPath()+"/pic/guanggao/ad.png";
                    File file=new File(imagePath);
                    // The target directory is prepared from a path built with
                    // ToolUtils.beforString, and the download starts only when creatFile returns
                    // true.
                    if(ToolUtils.creatFile(getExternalCacheDir().getPath()+"/pic/"+
                            ToolUtils.beforString("guanggao/ad.png"))){
                        AliyunOSSUpload.getInstance().downloadFile(url,file).resultCallBack(new AliyunOSSUpload.picResultCallback() {
                            @Override
                            public void getPicData(Boolean result, String msg) {
                               // The download result is handed to runOnUiThread, so any reaction
                               // to it runs on the main thread.
                               runOnUiThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        if(result){

                                        }else {

                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            }
            @Override
            public void fail(String code, String message) {

            }
        });
    }
    /**
     * Sends the channel ID to the auth client. Neither outcome changes the screen.
     */
    private void bingChanleID(String chankelID){
        ADClient.getSharedInstance().getAuthClient().requestWithChannelId(chankelID, new ADClient.CallBackListener() {
            @Override
            public void success(String response) {
            }
            @Override
            public void fail(String code, String message) {

            }
        });
    }
/***************** 点击非编辑框隐藏键盘****************/
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is examined, so the decision is made when the finger first touches. The
        // event is always passed on to the superclass, so taps still reach their views.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // isHideInput returns true only for a non-null EditText, so v is dereferenced here
            // only in that case.
            if (isHideInput(v, ev)) {
                HideSoftInput(v.getWindowToken());
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
     */
    private boolean isHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            // Example: a field at left 40, top 300, 600 wide and 120 high gives right 640 and
            // bottom 420. A tap at (50, 350) keeps the keyboard, while (50, 450) or exactly (40,
            // 350) hides it, because every edge uses a strict comparison.
            int left = leftTop[0];
            int top =  leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // Focus on a view that is not an EditText, or no focus at all, never hides the keyboard.
        return false;
    }
    /**
     * 获取InputMethodManager，隐藏软键盘
     */
    private void HideSoftInput(IBinder token) {
        // A view without a window token is skipped. HIDE_NOT_ALWAYS leaves a keyboard that was
        // forced open still showing.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
