/*
 * Second step of changing the phone number: sends an SMS code to the number passed in the
 * "phoneText" extra, compares the typed code with the code the server returned, then asks the
 * server to change the phone. requestSendCode runs on creation and again from the resend button;
 * its success stores the returned code and starts a 60-second countdown that blocks resending. A
 * confirmed change updates saved preferences and the shared user, broadcasts "refresh_phone", and
 * finishes this and the earlier phone-change screens through AppManager. onDestroy cancels and
 * clears the timer.
 */
package com.example.adsmartcommunity.Myself;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.adsmartcommunity.BaseActivity.BaseAppCompatActivity;
import com.example.adsmartcommunity.BaseActivity.TitlebarView;
import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Tools.AppManager;
import com.example.adsmartcommunity.Tools.MyApplication;
import com.example.adsmartcommunity.Tools.SPUtils;
import com.example.adsmartcommunity.Tools.ToolUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class SendCodePhoneActivity extends BaseAppCompatActivity {

    private TextView subTxt;
    private EditText codeEdit;
    private Button codeBtn;
    private View codeLine;
    private Button nextBtn;
    /**
     * Resend countdown; set to null in onDestroy, which late send callbacks check.
     */
    private TimeCount time;
    /**
     * The "res_data" value from the latest successful send; null until the first reply, so no
     * input matches before then.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_code_activity);
        this.initView();
        this.codeOperation();
    }

    private void initView() {
        titleView.setTitle("更换手机号");

        subTxt = findViewById(R.id.sendCodeSubLab);
        codeEdit = findViewById(R.id.sendCodeEditText);
        codeBtn = findViewById(R.id.sendCodeButton);
        codeLine = findViewById(R.id.sendCodeLine);
        nextBtn = findViewById(R.id.sendCodeBtn);

        subTxt.setText("已发送至手机" + getIntent().getStringExtra("phoneText"));
        // 60000 ms in total with 1000 ms ticks: the button shows the whole seconds left, then
        // "重新发送".
        time = new TimeCount(60000, 1000);
        // Registered with AppManager so the back button and changPhone can finish it by class.
        AppManager.getAppManager().addActivity(this);
        listenEdit();

        codeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeOperation();
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextOperation();
            }
        });

        titleView.setLeftDrawable(R.drawable.back);
        titleView.setOnViewClick(new TitlebarView.onViewClick() {
            @Override
            public void leftClick() {
                AppManager.getAppManager().finishActivity(SendCodePhoneActivity.class);
                SendCodePhoneActivity.this.finish();
                SendCodePhoneActivity.this.overridePendingTransition(R.anim.hold, R.anim.push_left_out);
            }

            @Override
            public void rightClick() {

            }
        });
    }

    /**
     * The underline turns orange while the field has text and grey when it is empty.
     */
    private void listenEdit() {
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!ToolUtils.isEmpty(codeEdit.getText().toString())) {
                    codeLine.setBackgroundColor(Color.parseColor("#FFA577"));
                }else {
                    codeLine.setBackgroundColor(Color.parseColor("#EAEAEA"));
                }
            }
        });
    }

    /**
     * Checks for empty input first, then exact equality with the stored code; each resend
     * overwrites code, so only the latest code is accepted.
     */
    private void nextOperation() {
        if (ToolUtils.isEmpty(codeEdit.getText().toString())) {
            ToolUtils.toastShow(this, "验证码不能为空", Gravity.CENTER);
            return;
        }
        // The comparison is done on the device against the code from the send reply; the server is
        // not asked to check it.
        if (!codeEdit.getText().toString().equals(code)) {
            ToolUtils.toastShow(this, "验证码不正确，请重新输入", Gravity.CENTER);
            return;
        }

        Dialog dia = ToolUtils.showLoadingDialog(this);
        this.changPhone(dia);
    }

    /**
     * Each call requests a fresh code for the number from the intent; the countdown starts only
     * when a reply arrives.
     */
    private void codeOperation() {
        ADClient.getSharedInstance().getMeSelfClient().requestSendCode(getIntent().getStringExtra("phoneText"), new ADClient.CallBackListener() {
            @Override
            public void success(String success) {
                // The reply is parsed as a JSON object and its "res_data" field read as a string.
                JsonObject object = new Gson().fromJson(success, JsonObject.class);
                code = object.get("res_data").getAsString();
                // the timer is released in onDestroy; the reply may arrive later
                if (time != null) {
                    time.start();
                }
            }

            @Override
            public void fail(String code, String msg) {
                ToolUtils.toastShow(SendCodePhoneActivity.this, msg, Gravity.CENTER);
            }
        });
    }

    private void changPhone(final Dialog dia) {
        // The new number comes from the intent extra, not from any field on this screen.
        ADClient.getSharedInstance().getMeSelfClient().requestPhoneChange(getIntent().getStringExtra("phoneText"), new ADClient.CallBackListener() {
            @Override
            public void success(String success) {
                dia.dismiss();
                // The new number is written to saved preferences under "name" and onto the shared
                // user before the broadcast, so receivers see the updated values.
                SPUtils.put(MyApplication.getContext(), "name", getIntent().getStringExtra("phoneText"));
                ADClient.getSharedInstance().user.setResident_phone(getIntent().getStringExtra("phoneText"));
                Intent intent = new Intent("refresh_phone");
                LocalBroadcastManager.getInstance(SendCodePhoneActivity.this).sendBroadcast(intent);
                ToolUtils.toastShow(MyApplication.getContext(), "修改成功", Gravity.CENTER);
                // Closes this screen and the two earlier screens of the phone-change flow so the
                // user returns to where it started.
                AppManager.getAppManager().finishActivity(SendCodePhoneActivity.class);
                AppManager.getAppManager().finishActivity(ChangPhoneActivity.class);
                AppManager.getAppManager().finishActivity(BindPhoneActivity.class);
                SendCodePhoneActivity.this.finish();
                SendCodePhoneActivity.this.overridePendingTransition(R.anim.hold, R.anim.push_left_out);
            }

            @Override
            public void fail(String code, String msg) {
                dia.dismiss();
                ToolUtils.toastShow(SendCodePhoneActivity.this, msg, Gravity.CENTER);
            }
        });
    }

    /**
     * Same keyboard-hiding logic as the personal information screen: a touch outside the focused
     * EditText hides the keyboard and clears focus.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View currentFocus = getCurrentFocus();
            if (isHideInput(currentFocus, ev)) {
                HideSoftInput(currentFocus.getWindowToken());
                currentFocus.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True only when the focused view is an EditText and the touch falls strictly outside its
     * window bounds.
     */
    private boolean isHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    private void HideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Cancelling stops ticks touching views after destroy; setting null tells a late codeOperation
     * reply not to restart it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (time != null) {
            time.cancel();
            time = null;
        }
    }

    /**
     * Keeps the resend button unclickable while counting and shows the seconds left; onFinish
     * makes it clickable again.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            codeBtn.setClickable(false);
            codeBtn.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            codeBtn.setText("重新发送");
            codeBtn.setClickable(true);
        }
    }
}
