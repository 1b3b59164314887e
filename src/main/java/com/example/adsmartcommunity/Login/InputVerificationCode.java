/*
 * Screen that checks a typed verification code against the one passed in by the previous screen.
 * On a match it opens SetPasswordActivity with the same phone number. The expected code first
 * arrives as the intent extra code, and it is replaced whenever the resend button gets a new one
 * through ADClient's auth client. A TimeCount countdown held in the time field locks the resend
 * button for 60 seconds after each start, and onDestroy cancels it and clears the field. Touch
 * dispatch also hides the soft keyboard when a tap lands outside the focused EditText.
 */
package com.example.adsmartcommunity.Login;

import android.content.Context;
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

import androidx.core.content.ContextCompat;

import com.example.adsmartcommunity.BaseActivity.BaseAppCompatActivity;
import com.example.adsmartcommunity.BaseActivity.TitlebarView;
import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Tools.AppManager;
import com.example.adsmartcommunity.Tools.ToolUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class InputVerificationCode extends BaseAppCompatActivity {

    private EditText codeEdit;
    private View codeLine;
    private Button codeBtn;
    private TextView subTxt;
    private TimeCount time;
    private Button nextBtn;
    /**
     * This is the code the input must equal. It starts as the intent extra and is overwritten by
     * each resend reply, so only the latest code is accepted.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_verification_code);
        initView();
    }

    private void initView() {
        titleView.setBackgroundColor(ContextCompat.getColor(this, R.color.windowBackg));
        subTxt = findViewById(R.id.inputSubLab);
        codeEdit = findViewById(R.id.inputEditText);
        codeBtn = findViewById(R.id.inputButton);
        codeLine = findViewById(R.id.line4);
        nextBtn = findViewById(R.id.inputNextBtn);

        subTxt.setText("已发送至手机" + getIntent().getStringExtra("phoneText"));
        // If the extra is absent, code stays null and nextOperation rejects every non-empty input
        // as incorrect.
        code = getIntent().getStringExtra("code");
        // A total of 60,000 ms with 1,000 ms ticks gives a 60-second lock on the resend button.
        // The timer is started at once, so the button is locked from the first display.
        time = new TimeCount(60000, 1000);
        time.start();
        AppManager.getAppManager().addActivity(this);
        listenEdit();

        titleView.setLeftDrawable(R.drawable.back);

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

        titleView.setOnViewClick(new TitlebarView.onViewClick() {
            @Override
            public void leftClick() {
                AppManager.getAppManager().finishActivity(InputVerificationCode.class);
                finish();
                overridePendingTransition(R.anim.hold, R.anim.push_left_out);
            }

            @Override
            public void rightClick() {

            }
        });
    }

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
                // Checked after every edit: the underline takes the highlight colour while the
                // field has any text and turns grey again once it is emptied.
                if (!ToolUtils.isEmpty(codeEdit.getText().toString())) {
                    codeLine.setBackgroundColor(Color.parseColor("#FFA577"));
                } else {
                    codeLine.setBackgroundColor(Color.parseColor("#EAEAEA"));
                }
            }
        });
    }

    private void nextOperation() {
        // Empty input is rejected first, so it gets its own message instead of the wrong-code one.
        if (ToolUtils.isEmpty(codeEdit.getText().toString())) {
            ToolUtils.toastShow(this, "验证码不能为空", Gravity.CENTER);
            return;
        }
        // The comparison is an exact, case-sensitive string match against the latest code. For
        // example, with code 4821, the input 4821 passes but 4821 with a trailing space fails.
        if (!codeEdit.getText().toString().equals(code)) {
            ToolUtils.toastShow(this, "验证码不正确，请重新输入", Gravity.CENTER);
            return;
        }
        // This screen is not finished here, so going back from SetPasswordActivity returns to it.
        Intent intent = new Intent(this, SetPasswordActivity.class);
        intent.putExtra("phoneText", getIntent().getStringExtra("phoneText"));
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.hold);
    }

    private void codeOperation() {
        // Asks the server to send a new code to the same phone number. The button that calls this
        // is clickable only after the countdown has finished.
        ADClient.getSharedInstance().getAuthClient().requestSendCode(getIntent().getStringExtra("phoneText"), new ADClient.CallBackListener() {
            @Override
            public void success(String result) {
                // res_data is read from the reply as a string. If that member is missing, Gson's
                // get returns null and getAsString throws, leaving the old code in place.
                code = new Gson().fromJson(result, JsonObject.class).get("res_data").getAsString();
                // the timer is released in onDestroy; the reply may arrive later
                if (time != null) {
                    time.start();
                }
            }

            @Override
            public void fail(String code, String message) {
                // On failure only the message is shown. The stored code and the timer are
                // unchanged, so the earlier code is still accepted and the button stays clickable.
                ToolUtils.toastShow(InputVerificationCode.this, message, Gravity.CENTER);
            }
        });
    }

    /**
     * 获取Touch
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is inspected, and every event is still passed to super, so taps keep
        // their normal handling after the keyboard is hidden.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            //判断当前点击位置是否EditText，不是就隐藏键盘
            if (isHideInput(v, ev)) {
                HideSoftInput(v.getWindowToken());
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * 判断当前点击位置是否EditText，不是就隐藏键盘
     */
    private boolean isHideInput(View v, MotionEvent ev) {
        // Only a focused EditText counts. Any other focused view, or no focus at all, leaves the
        // keyboard alone.
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            // Bounds are the view's rectangle in window coordinates. For a field at left 40 with
            // width 600, right is 640, so a tap at x 700 is outside and the keyboard is hidden.
            // Because the comparisons are strict, a tap exactly on an edge also counts as outside.
            int left = location[0], top = location[1], right = left + v.getWidth(),
                    bottom = top + v.getHeight();
            // 判断点击的点是否落在控件内
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                // 当前点击的是EditText
                return false;
            } else {
                // 当前点击的是非EditText
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    /**
     * 隐藏键盘
     */
    private void HideSoftInput(IBinder token) {
        // A null token means there is no window to hide the keyboard from, so nothing is done.
        if (token != null) {
            InputMethodManager manger = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            manger.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks from touching codeBtn after the screen is gone. Nulling the
        // field lets a late send-code reply skip restarting the timer.
        if (time != null) {
            time.cancel();
            time = null;
        }
    }

    /**
     * Countdown bound to codeBtn. Each tick disables the button and shows the whole seconds left,
     * and finishing restores the resend text and makes it clickable again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Clickability is restored only here, so the button stays locked for the full period
            // after every start, including restarts from a resend.
            codeBtn.setText("重新发送");
            codeBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            codeBtn.setClickable(false);
            // Integer division truncates, so 59,400 ms left shows as 59s.
            codeBtn.setText(millisUntilFinished / 1000 + "s");
        }
    }
}
