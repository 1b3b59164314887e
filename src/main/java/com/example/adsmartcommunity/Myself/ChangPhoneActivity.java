/*
 * Collects a new phone number, checks it locally, asks the shared client's requestWithPhoneVerify
 * to accept it, and on success opens SendCodePhoneActivity with the number in the phoneText extra.
 * A text watcher recolors the underline as the field fills or empties. checkCode runs the empty
 * and format checks before phoneOperation sends anything, and a loading dialog covers the request
 * until either callback dismisses it. A touch outside the focused EditText hides the keyboard and
 * clears focus.
 */
package com.example.adsmartcommunity.Myself;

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
import com.example.adsmartcommunity.BaseActivity.TitlebarView;
import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Tools.AppManager;
import com.example.adsmartcommunity.Tools.ToolUtils;

/**
 * @description：更换手机号
 */
public class ChangPhoneActivity extends BaseAppCompatActivity {

    private EditText phone;
    private View phoneLine;
    private Button codeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_phone_activity);
        initView();
    }

    private void initView(){
        titleView.setTitle("更换手机号");
        phone = findViewById(R.id.changePhoneText);
        codeBtn = findViewById(R.id.changePhoneBtn);
        phoneLine = findViewById(R.id.changePhoneLine);
        // Registered with AppManager so that leftClick can finish this activity by class.
        AppManager.getAppManager().addActivity(this);
        listenEdit();
        codeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCode();
            }
        });
        titleView.setLeftDrawable(R.drawable.back);
        titleView.setOnViewClick(new TitlebarView.onViewClick() {
            @Override
            public void leftClick() {
                AppManager.getAppManager().finishActivity(ChangPhoneActivity.class);
                finish();
                overridePendingTransition(R.anim.hold, R.anim.push_left_out);
            }

            @Override
            public void rightClick() {

            }
        });

    }

    /**
     * Only afterTextChanged acts: the line color tracks whether the field has any text. For
     * example, typing one digit turns it #FFA577, and deleting that digit returns it to #EAEAEA.
     */
    private void listenEdit(){
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(!ToolUtils.isEmpty(phone.getText().toString())){
                    phoneLine.setBackgroundColor(Color.parseColor("#FFA577"));
                }else{
                    phoneLine.setBackgroundColor(Color.parseColor("#EAEAEA"));
                }
            }
        });
    }

    /**
     * Emptiness is checked before format, so an empty field gets the '手机号不能为空' toast rather than
     * the format message. Only a number accepted by ToolUtils.isPhoneNumber reaches the network
     * call.
     */
    private void checkCode(){
        if(ToolUtils.isEmpty(phone.getText().toString())){
            ToolUtils.toastShow(this, "手机号不能为空", Gravity.CENTER);
        }else if(!ToolUtils.isPhoneNumber(phone.getText().toString())){
            ToolUtils.toastShow(this, "账号格式不正确，请重新输入", Gravity.CENTER);
        }else{
            phoneOperation();
        }
    }

    /**
     * The loading dialog is shown before the request starts, and each of the two callbacks
     * dismisses it.
     */
    private void phoneOperation(){
        Dialog dialog = ToolUtils.showLoadingDialog(this);
        ADClient.getSharedInstance().getMeSelfClient().requestWithPhoneVerify(phone.getText().toString(), new ADClient.CallBackListener() {
            @Override
            public void success(String message) {
                    dialog.dismiss();
                    Intent intent = new Intent(ChangPhoneActivity.this, SendCodePhoneActivity.class);
                    // The number is read from the EditText again when the callback runs, so the
                    // extra holds whatever the field contains when the response arrives.
                    intent.putExtra("phoneText", phone.getText().toString());
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.hold);
            }

            @Override
            public void fail(String errorCode, String errorMessage) {
                // On failure the user stays on this screen with the typed number kept, and the
                // client's errorMessage is shown as a toast.
                dialog.dismiss();
                ToolUtils.toastShow(ChangPhoneActivity.this, errorMessage, Gravity.CENTER);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is inspected, and every event is still passed to super, so normal touch
        // handling continues after the keyboard is hidden.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前的焦点
            View v = getCurrentFocus();
            // isHideInput returns false for null focus, so v is non-null inside this block.
            if (isHideInput(v, ev)) {
                HideSoftInput(v.getWindowToken());
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * window-relative rectangle. For example, a field at left 40, top 200, 600 wide and 100 high
     * spans x 40 to 640 and y 200 to 300, so a touch at (50, 350) returns true. Focus on any other
     * kind of view returns false.
     */
    private boolean isHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside and
            // hides the keyboard.
            return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    /**
     * With a null token there is no window to hide the keyboard from, so nothing is done;
     * HIDE_NOT_ALWAYS leaves in place a keyboard that was shown with SHOW_FORCED.
     */
    private void HideSoftInput(IBinder binder) {
        if (binder != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(binder,InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
