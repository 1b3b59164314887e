/*
 * Asks the user to confirm an already existing account with an SMS code before adding it as a room
 * member. On open, and on each tap of the code button, it requests a code for the "phoneText"
 * extra, stores the code from the reply and starts a 60-second countdown that blocks the button.
 * nextOperation compares the typed text with the stored code and, on a match, posts the parameters
 * built by addParams. isAddType picks the identity and house type sent and where the user goes
 * after success. onDestroy cancels the timer and clears it.
 */
package com.example.adsmartcommunity.Room;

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
import com.example.adsmartcommunity.Room.model.RoomListModel;
import com.example.adsmartcommunity.Tools.AppManager;
import com.example.adsmartcommunity.Tools.ToolUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;

/*验证身份页面*/
public class VerifyIdentityActivity extends BaseAppCompatActivity {
    private TextView subTxt;
    private EditText codeEdit;
    private Button codeBtn,nextBtn;
    private View codeLine;
    private TimeCount time;
    /**
     * Code from the latest send reply; it stays null until a send succeeds, so any typed code is
     * rejected before then.
     */
    private String code;
    /**
     * "1" adds a tenant, "2" a relative, "3" domestic staff, as mapped in addParams.
     */
    private String isAddType;
    private RoomListModel model;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_verify_identity);
        model = new Gson().fromJson(getIntent().getStringExtra("model"), RoomListModel.class);
        isAddType = getIntent().getStringExtra("isAddType");
        initView();
        codeOperation();
    }

    private void initView(){
        titleView.setTitle("验证身份");
        subTxt =  findViewById(R.id.room_sendCodeSubLab);
        codeEdit = findViewById(R.id.room_sendCodeEditText);
        codeBtn = findViewById(R.id.room_sendCodeButton);
        codeLine = findViewById(R.id.room_sendCodeLine);
        nextBtn = findViewById(R.id.room_sendCodeBtn);
        subTxt.setText("因为您添加的账号已存在，需验证身份");
        // Counts down 60 seconds, ticking once per second, and is started only after a code is
        // sent.
        time = new TimeCount(60000, 1000);
        AppManager.getAppManager().addActivity(this);
        listenEdit();
        codeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeOperation();
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextOperation();
            }
        });

        titleView.setLeftDrawable(R.drawable.back);
        titleView.setOnViewClick(new TitlebarView.onViewClick() {
            @Override
            public void leftClick() {
                AppManager.getAppManager().finishActivity(VerifyIdentityActivity.class);
                finish();overridePendingTransition(R.anim.hold,R.anim.push_left_out);
            }
            @Override
            public void rightClick() {
            }
        });
    }

    /*判断是否有文字的改变*/
    private void listenEdit(){
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void afterTextChanged(Editable editable) {
                // The underline turns orange while the field has text and grey when it is empty.
                if (!ToolUtils.isEmpty(codeEdit.getText().toString())){
                    codeLine.setBackgroundColor(Color.parseColor("#FFA577"));
                }else {
                    codeLine.setBackgroundColor(Color.parseColor("#EAEAEA"));
                }
            }
        });
    }
    //校验验证码并添加成员
    private void nextOperation(){
        if (ToolUtils.isEmpty(codeEdit.getText().toString())){
            ToolUtils.toastShow(VerifyIdentityActivity.this,"验证码不能为空",Gravity.CENTER);
        }else if (!(codeEdit.getText().toString().equals(code))){
            ToolUtils.toastShow(VerifyIdentityActivity.this,"验证码不正确，请重新输入",Gravity.CENTER);
        }else {
            // The loading dialog is passed on so both memberAdd callbacks can dismiss it.
            Dialog loading = ToolUtils.showLoadingDialog(VerifyIdentityActivity.this);
            memberAdd(loading);
        }
    }


    //发送验证码
    private void codeOperation(){
        ADClient.getSharedInstance().getMeSelfClient().requestSendCode(getIntent().getStringExtra("phoneText"), new ADClient.CallBackListener() {
            @Override
            public void success(String str) {
                subTxt.setText("因为您添加的账号已存在，需验证身份 验证码已发送至" + getIntent().getStringExtra("phoneText"));
                JsonObject jsonObject = new Gson().fromJson(str, JsonObject.class ) ;
                // res_data is read as a plain string holding the sent code.
                code = jsonObject.get("res_data").getAsString();
                // the timer is released in onDestroy; the reply may arrive later
                if (time != null) {
                    time.start();
                }
            }
            @Override
            public void fail(String code, String message) {
                ToolUtils.toastShow(VerifyIdentityActivity.this,message,Gravity.CENTER);
            }
        });
    }
    /*验证码计时操作*/
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onFinish() {// 计时完毕时触发
            codeBtn.setText("重新发送");
            codeBtn.setClickable(true);
        }
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // The button is made unclickable on every tick and only made clickable again in
            // onFinish.
            codeBtn.setClickable(false);
            // Integer division drops the remainder, so 45,300 ms left shows "45s".
            codeBtn.setText(millisUntilFinished / 1000 + "s");
        }
    }
    private void memberAdd(Dialog dia){
        HashMap<String,String> map = addParams();
        ADClient.getSharedInstance().getRoomClient().requestWithHouseAddParams(map,new ADClient.CallBackListener() {
            @Override
            public void success(String str) {
                dia.dismiss();
                // Any value other than "1" broadcasts "refresh_room", closes this screen and
                // EditMemberActivity and returns. "1" broadcasts "refresh_room_list" and opens the
                // tenant list with house type "2" and isVerifyIdentity "1", whose back button
                // later closes this activity as well.
                if (!isAddType.equals("1")){
                    Intent intent1 = new Intent("refresh_room");
                    LocalBroadcastManager.getInstance(VerifyIdentityActivity.this).sendBroadcast(intent1);

                    AppManager.getAppManager().finishActivity(VerifyIdentityActivity.class);
                    AppManager.getAppManager().finishActivity(EditMemberActivity.class);
                    finish();overridePendingTransition(R.anim.hold,R.anim.push_left_out);
                }else {
                    Intent intent1 = new Intent("refresh_room_list");
                    LocalBroadcastManager.getInstance(VerifyIdentityActivity.this).sendBroadcast(intent1);

                    Intent intent = new Intent(VerifyIdentityActivity.this,TenantInformationListActivity.class);
                    model.setHouse_tpye("2");
                    intent.putExtra("model", new Gson().toJson(model));
                    intent.putExtra("isVerifyIdentity","1");//isVerifyIdentity = 1 验证身份
                    startActivity(intent);//保存成功 跳转到租客信息列表页
                    overridePendingTransition(R.anim.push_left_in,R.anim.hold);
                }
            }
            @Override
            public void fail(String code, String message) {
                dia.dismiss();
                ToolUtils.toastShow(VerifyIdentityActivity.this,message,Gravity.CENTER);
            }
        });
    }

    private HashMap<String,String> addParams(){
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("resident_id",getIntent().getStringExtra("residentID")); //resident_id
        map.put("community_id", model.getCommunity_id());  // 小区ID
        map.put("issue_id", model.getIssue_id());
        map.put("building_id", model.getBuilding_id());  // 栋座ID
        map.put("unit_id", model.getUnit_id());   // 单元ID
        map.put("house_number_id", model.getHouse_number_id());    // 门牌ID
        // Only "1" sends contract start and end times from the startTime and endTime extras; a
        // value outside "1" to "3" sends neither identity_type nor house_tpye.
        if (isAddType.equals("1")){
            map.put("identity_type",  "3");   //成员身份类型：1.业主 2.亲属  3.租客 4.家政人员
            map.put("house_tpye", "2");   // 租住身份类型: 1.自住 2.出租
            map.put("contract_start_time", getIntent().getStringExtra("startTime"));  // 合同起始时间
            map.put("contract_end_time", getIntent().getStringExtra("endTime"));
        }else if (isAddType.equals("2")){
            map.put("identity_type",  "2");
            map.put("house_tpye", "1");
        }else if (isAddType.equals("3")){
            map.put("identity_type",  "4");
            map.put("house_tpye", "2");
        }
        return map;
    }
    //输入框以外区域点击隐藏软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checks only on finger down, before the touch is passed on as usual.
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
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时没必要隐藏
     */
    private boolean isHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],top = l[1],bottom = top + v.getHeight(),right = left + v.getWidth();
            // True when the touch falls outside the focused EditText's bounds; a touch on the
            // field itself keeps the keyboard open.
            return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }
    private void HideSoftInput(IBinder token) {
        // A view with no window token has nothing to hide the keyboard from.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks that would otherwise update codeBtn after the activity is
        // gone.
        if (time != null) { time.cancel(); time = null;}
    }
}
