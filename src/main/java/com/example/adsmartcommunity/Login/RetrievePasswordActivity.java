/*
 * Collects a phone number to start a password reset or change. The number is checked on the device
 * and then through two chained server calls before the user moves on to code entry. The title
 * reads as change-password when a token key exists in shared preferences, and as retrieve-password
 * otherwise. One loading dialog covers both requests: the phone is first sent to
 * requestChekResidentPhone, and only on success is a code requested with requestSendCode. That
 * second call starts InputVerificationCode with the phone number and the server's res_data value.
 * Underline coloring and keyboard hiding work as on the login screen.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.example.adsmartcommunity.BaseActivity.BaseAppCompatActivity;
import com.example.adsmartcommunity.BaseActivity.TitlebarView;
import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Tools.AppManager;
import com.example.adsmartcommunity.Tools.SPUtils;
import com.example.adsmartcommunity.Tools.ToolUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class RetrievePasswordActivity extends BaseAppCompatActivity {
    private EditText phone;
    private Button codeBtn;
    private TextView title;
    private View phoneLine;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.retrieve_password);
        initView();
    }
    private void initView(){
        // titleView is inherited from BaseAppCompatActivity and is styled here before this
        // screen's own views are looked up.
        titleView.setBackgroundColor(ContextCompat.getColor(RetrievePasswordActivity.this, R.color.windowBackg));
        title=findViewById(R.id.retrievePasswordLab);
        // Only whether the token key exists is tested, not its value, so any stored token selects
        // the change-password title.
        if(SPUtils.contains(getBaseContext(), "token")){
            title.setText("修改密码");
        }else {
            title.setText("找回密码");
        }
        phone=findViewById(R.id.retrievePasswordeditText);
        codeBtn=findViewById(R.id.retrievePasswordBtn);
        phoneLine=findViewById(R.id.line3);
        // Registered so that SetPasswordActivity can later finish this screen by class through the
        // app manager.
        AppManager.getAppManager().addActivity(this);
        listenEdit();
        codeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    checkCode();
            }
        });
        titleView.setLeftDrawable(R.drawable.back);
        titleView.setOnViewClick(new TitlebarView.onViewClick() {
            @Override
            public void leftClick() {
                // Back closes only this screen. The exit animation pair is the reverse of the
                // push_left_in and hold pair used when screens are opened.
                AppManager.getAppManager().finishActivity(RetrievePasswordActivity.class);
                RetrievePasswordActivity.this.finish();
                overridePendingTransition(R.anim.hold, R.anim.push_left_out);
            }
            @Override
            public void rightClick() {
            }
        });
    }
    private void listenEdit(){
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if(!ToolUtils.isEmpty(phone.getText().toString())){
                    phoneLine.setBackgroundColor(Color.parseColor("#FFA577"));
                }else{
                    phoneLine.setBackgroundColor(Color.parseColor("#EAEAEA"));
                }
            }
        });
    }
    /**
     * The phone is checked for emptiness, then format, stopping at the first failure with a toast.
     * No server call is made unless both checks pass.
     */
    private void checkCode(){
        if(ToolUtils.isEmpty(phone.getText().toString())){
            ToolUtils.toastShow(RetrievePasswordActivity.this,"手机号不能为空", Gravity.CENTER);
            return;
        }else if(!ToolUtils.isPhoneNumber(phone.getText().toString())){
            ToolUtils.toastShow(RetrievePasswordActivity.this,"账号格式不正确，请重新输入",Gravity.CENTER);
            return;
        }
        phoneOperation();
    }
    private void phoneOperation(){
        // The dialog is passed to codeOperation on success, so it stays visible across both
        // requests and is dismissed by whichever callback ends the chain.
        Dialog dia=ToolUtils.showLoadingDialog(this );
        ADClient.getSharedInstance().getAuthClient().requestChekResidentPhone(phone.getText().toString(), new ADClient.CallBackListener() {
            @Override
            public void success(String response) {
                // The code request starts only after the phone check succeeds. A failure there
                // stops the flow and shows the server's message.
                codeOperation(dia);
            }
            @Override
            public void fail(String code, String message) {
                dia.dismiss();
                ToolUtils.toastShow(RetrievePasswordActivity.this, message, Gravity.CENTER);
            }
        });
    }
    private void codeOperation(Dialog dia){
        ADClient.getSharedInstance().getAuthClient().requestSendCode(phone.getText().toString(), new ADClient.CallBackListener() {
            @Override
            public void success(String response) {
                dia.dismiss();
                JsonObject json=new Gson().fromJson(response, JsonObject.class);
                // Expects res_data to be a plain string. It is forwarded unchanged as the code
                // extra.
                String data=json.get("res_data").getAsString();
                Intent intent=new Intent(RetrievePasswordActivity.this, InputVerificationCode.class);
                // The field is read again when the response arrives, so the number passed on is
                // whatever the field holds at that moment.
                intent.putExtra("phoneText", phone.getText().toString());
                intent.putExtra("code", data);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.hold);
            }
            @Override
            public void fail(String code, String message) {
                dia.dismiss();
                ToolUtils.toastShow(RetrievePasswordActivity.this, message, Gravity.CENTER);
            }
        });
    }
    /***************** 点击非编辑框隐藏键盘****************/
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // getCurrentFocus may return null, and isHideInput returns false for null, so v is
            // only used below when it is a focused EditText.
            View v = getCurrentFocus();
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
            int left = leftTop[0];
            int top =  leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Strict comparisons treat a tap exactly on the field's edge as outside it, so such a
            // tap hides the keyboard.
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // Any focused view that is not an EditText keeps the keyboard as it is.
        return false;
    }
    /**
     * 获取InputMethodManager，隐藏软键盘
     */
    private void HideSoftInput(IBinder token) {
        // A view with no window token leaves the keyboard untouched. HIDE_NOT_ALWAYS does not
        // close a keyboard that was forced open.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
