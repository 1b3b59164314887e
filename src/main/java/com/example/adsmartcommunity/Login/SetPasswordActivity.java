/*
 * Lets the user type a new password twice and submits it for the phone number carried in the
 * phoneText intent extra. Checks on the device run in order before one server request is made
 * under a loading dialog. On success, the stored password in preferences is updated only when a
 * token key exists, and a toast reports the result. This screen, InputVerificationCode and
 * RetrievePasswordActivity are then finished through the app manager, so the reset screens close
 * together. Underline coloring and keyboard hiding follow the same pattern as the other screens.
 */
package com.example.adsmartcommunity.Login;

import android.app.Dialog;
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

import androidx.core.content.ContextCompat;

import com.example.adsmartcommunity.BaseActivity.BaseAppCompatActivity;
import com.example.adsmartcommunity.BaseActivity.TitlebarView;
import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Tools.AppManager;
import com.example.adsmartcommunity.Tools.MyApplication;
import com.example.adsmartcommunity.Tools.SPUtils;
import com.example.adsmartcommunity.Tools.ToolUtils;

public class SetPasswordActivity extends BaseAppCompatActivity {
    private EditText newPass,pass;
    private Button setBtn;
    private View newPassLine,passLine;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_password);
        initView();
    }
    private void initView(){
        // The title bar is styled and wired before the fields are looked up. Its back button
        // finishes only this screen, with the reverse of the opening animation pair.
        titleView.setBackgroundColor(ContextCompat.getColor(SetPasswordActivity.this, R.color.windowBackg));
        titleView.setLeftDrawable(R.drawable.back);
        titleView.setOnViewClick(new TitlebarView.onViewClick() {
            @Override
            public void leftClick() {
                AppManager.getAppManager().finishActivity(SetPasswordActivity.class);
                SetPasswordActivity.this.finish();
                overridePendingTransition(R.anim.hold, R.anim.push_left_out);
            }
            @Override
            public void rightClick() {
            }
        });
        // newPass is the first entry and pass is the confirmation. pass is the value sent to the
        // server and saved locally.
        newPass=findViewById(R.id.setPasswordEditText);
        pass=findViewById(R.id.setPasswordEditText1);
        newPassLine=findViewById(R.id.line5);
        passLine=findViewById(R.id.line6);
        setBtn=findViewById(R.id.setPasswordBtn);
        // Registered so the finishActivity(SetPasswordActivity.class) calls on back and on success
        // reach this screen through the app manager.
        AppManager.getAppManager().addActivity(this);
        listenEdit();
        setBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                      checkCode();
            }
        });
    }
    private void listenEdit(){
        newPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Each underline follows its own field only, so the two lines can show different
                // colors while one entry is still empty.
                if(!ToolUtils.isEmpty(newPass.getText().toString())){
                    newPassLine.setBackgroundColor(Color.parseColor("#FFA577"));
                }else{
                    newPassLine.setBackgroundColor(Color.parseColor("#EAEAEA"));
                }
            }
        });
        pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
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
     * Order matters: the equality check runs before isPassword, so different entries get the
     * mismatch toast even if both are badly formed. isPassword only sees the confirmation, which
     * by then equals newPass. Example: abc and abd give the mismatch toast, while abc typed twice
     * goes on to isPassword.
     */
    private void  checkCode(){
        if(ToolUtils.isEmpty(newPass.getText().toString())){
            ToolUtils.toastShow(SetPasswordActivity.this,"新密码不能为空", Gravity.CENTER);
            return;
        }else if(ToolUtils.isEmpty(pass.getText().toString())){
            ToolUtils.toastShow(SetPasswordActivity.this,"确认密码不能为空", Gravity.CENTER);
            return;
        }else if(!newPass.getText().toString().equals(pass.getText().toString())){
            ToolUtils.toastShow(SetPasswordActivity.this,"密码输入不一致", Gravity.CENTER);
            return;
        }else if(!ToolUtils.isPassword(pass.getText().toString())){
            ToolUtils.toastShow(SetPasswordActivity.this,"重新设置密码", Gravity.CENTER);
            return;
        }
        sureOperation();
    }
    private void sureOperation(){
        Dialog dia=ToolUtils.showLoadingDialog(this);
        // The phone number is the phoneText extra, the same key RetrievePasswordActivity puts on
        // the intent for InputVerificationCode. The confirmation field supplies the new password.
        ADClient.getSharedInstance().getAuthClient().requestWithChangePassWord(getIntent().getStringExtra("phoneText"), pass.getText().toString(), new ADClient.CallBackListener() {
            @Override
            public void success(String response) {
                dia.dismiss();
                // With a token present, the pass entry in preferences is overwritten with the new
                // value and a plain success toast is shown. Without a token, only a toast asking
                // the user to log in appears.
                if(SPUtils.contains(getBaseContext(), "token")){
                    SPUtils.put(MyApplication.getContext(),"pass",pass.getText().toString());
                    // Toasts use the application context, which outlives this activity; the
                    // activity is finished a few lines below.
                    ToolUtils.toastShow(MyApplication.getContext(),"修改成功", Gravity.CENTER);
                }else {
                    ToolUtils.toastShow(MyApplication.getContext(),"修改成功，请登录", Gravity.CENTER);
                }
                // Finishes the three reset screens by class through the app manager, then also
                // calls finish on this one directly.
                AppManager.getAppManager().finishActivity(SetPasswordActivity.class);
                AppManager.getAppManager().finishActivity(InputVerificationCode.class);
                AppManager.getAppManager().finishActivity(RetrievePasswordActivity.class);
                SetPasswordActivity.this.finish();
                SetPasswordActivity.this.overridePendingTransition(R.anim.hold, R.anim.push_left_out);

            }
            @Override
            public void fail(String code, String message) {
                dia.dismiss();
                ToolUtils.toastShow(SetPasswordActivity.this, message, Gravity.CENTER);
            }
        });
    }
    /***************** 点击非编辑框隐藏键盘****************/
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // As on the other screens, only a finger-down outside the focused EditText hides the
        // keyboard, and the event is always passed on.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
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
            // Example: a field at left 40, top 300, size 600 by 120 spans to 640 and 420. A tap at
            // (100, 400) keeps the keyboard, while (100, 420) hides it, because the bottom edge
            // counts as outside.
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // A null focus or a focused view that is not an EditText never hides the keyboard.
        return false;
    }
    /**
     * 获取InputMethodManager，隐藏软键盘
     */
    private void HideSoftInput(IBinder token) {
        // Without a window token nothing is hidden. HIDE_NOT_ALWAYS keeps a keyboard that was
        // forced open.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
