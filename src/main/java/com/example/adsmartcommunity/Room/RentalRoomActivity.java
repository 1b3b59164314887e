/*
 * Screen that either records a new tenant for a room or changes the contract end date of an
 * existing tenancy, chosen by the "isRentalRoom" intent extra ("1" means a new tenant, anything
 * else means editing). onCreate parses the "list_model" JSON into one of two models, and initView
 * either unlocks the form or fills it read-only from the member model. The title bar's save button
 * validates the form and then calls verifyIdentity, which leads to memberAdd, or calls
 * changEndTime. Dates are shown with dots and sent with dashes. A touch outside a focused text
 * field hides the keyboard.
 */
package com.example.adsmartcommunity.Room;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bigkoo.pickerview.TimePickerView;
import com.example.adsmartcommunity.BaseActivity.BaseAppCompatActivity;
import com.example.adsmartcommunity.BaseActivity.TitlebarView;
import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Room.model.RoomListModel;
import com.example.adsmartcommunity.Room.model.RoomMemberListModel;
import com.example.adsmartcommunity.Tools.AppManager;
import com.example.adsmartcommunity.Tools.IDCardValidate;
import com.example.adsmartcommunity.Tools.ToolUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hb.dialog.myDialog.ActionSheetDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class RentalRoomActivity extends BaseAppCompatActivity {
    /**
     * Room being rented; filled only in new-tenant mode, where verifyIdentity, memberAdd and
     * addParams read it.
     */
    private RoomListModel model;
    private EditText name;
    private TextView sex;
    private EditText card;
    private EditText phone;
    private String isRentalRoom;
    private TextView startTime;
    private TextView endTime;
    /**
     * Existing tenancy; filled only in edit mode and read by initView, the unchanged-end-date
     * check and changEndTime.
     */
    private RoomMemberListModel memberModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_rental_activity);
        // Registers the screen with AppManager so it can be closed through that manager, as the
        // back button does in rightBtn.
        AppManager.getAppManager().addActivity(this);
        isRentalRoom= getIntent().getStringExtra("isRentalRoom");
        // The same "list_model" extra is decoded into a different class per mode, so exactly one
        // of model or memberModel ends up non-null.
        if (isRentalRoom.equals("1")){
            String listModel = getIntent().getStringExtra("list_model");
            model = new Gson().fromJson(listModel, RoomListModel.class);
        }else {
            String listModel = getIntent().getStringExtra("list_model");
            memberModel = new Gson().fromJson(listModel, RoomMemberListModel.class);
        }
        initView();
    }

    private void initView() {
        // The same layout serves both modes; only the title text differs.
        titleView.setTitle(isRentalRoom.equals("1") ? "出租房间" : "编辑出租");
        rightBtn();
        name = findViewById(R.id.room_rental_name);
        sex = findViewById(R.id.room_rental_sex);
        card = findViewById(R.id.room_rental_card);
        phone = findViewById(R.id.room_rental_phone);
        startTime = findViewById(R.id.room_rental_start);
        endTime = findViewById(R.id.room_rental_end);
        // In new-tenant mode every field is editable and the sex and start-date pickers are
        // attached; in edit mode those views get no click handlers.
        if (isRentalRoom.equals("1")){
            name.setEnabled(true);
            sex.setEnabled(true);
            card.setEnabled(true);
            phone.setEnabled(true);
            startTime.setEnabled(true);
            endTime.setEnabled(true);
            // Sex is chosen from a two-item action sheet rather than typed, so its text is one of
            // the two sheet labels or still empty.
            sex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ActionSheetDialog(RentalRoomActivity.this).builder()
                            .addSheetItem("女", null,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            sex.setText("女");
                                        }
                                    })
                            .addSheetItem("男", null,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            sex.setText("男");
                                        }
                                    }).show();
                }
            });
            startTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    initTimePicker(startTime);
                }
            });
        }else{
            // Edit mode locks every field except the end date, which is the only value
            // changEndTime sends.
            name.setEnabled(false);
            sex.setEnabled(false);
            card.setEnabled(false);
            phone.setEnabled(false);
            startTime.setEnabled(false);


            endTime.setEnabled(true);
            name.setText(memberModel.getResident_name());
            sex.setText(memberModel.getSex_name());
            phone.setText(memberModel.getResident_phone());
            card.setText(memberModel.getIdentity_card());
            // Stored dates use dashes; converting them to dots matches what the picker writes, so
            // the unchanged-end-date check in rightClick compares like with like.
            startTime.setText(memberModel.getContract_start_time().replace("-","."));
            endTime.setText(memberModel.getContract_end_time().replace("-","."));
        }
        // The end-date picker is attached in both modes.
        endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initTimePicker(endTime);
            }
        });
    }
    private void rightBtn() {
        titleView.setLeftDrawable(R.drawable.back);
        titleView.setRightText("保存");
        titleView.tv_right.setTextColor(getResources().getColor(R.color.button_orange));
        titleView.setRightTextSize(16);
        titleView.setOnViewClick(new TitlebarView.onViewClick() {
            @Override
            public void leftClick() {
                AppManager.getAppManager().finishActivity(RentalRoomActivity.class);
                finish();
                overridePendingTransition(R.anim.hold, R.anim.push_left_out);
            }
            @Override
            public void rightClick() {
                if (ToolUtils.isEmpty(name.getText().toString())){
                    ToolUtils.toastShow(RentalRoomActivity.this,"姓名不能为空",Gravity.CENTER);
                    return;
                }
                if (ToolUtils.isEmpty(card.getText().toString())){
                    ToolUtils.toastShow(RentalRoomActivity.this,"身份证号码不能为空",Gravity.CENTER);
                    return;
                }
                // The ID number is checked for format only after the empty check, so an empty
                // field gets the "cannot be empty" message rather than the format message.
                boolean validateCard = IDCardValidate.validate_effective(card.getText().toString());
                if (!validateCard){
                    ToolUtils.toastShow(RentalRoomActivity.this,"身份证号格式不正确，请重新输入",Gravity.CENTER);
                    return;
                }
                if (ToolUtils.isEmpty(sex.getText().toString())){
                    ToolUtils.toastShow(RentalRoomActivity.this,"性别不能为空",Gravity.CENTER);
                    return;
                }
                if (ToolUtils.isEmpty(phone.getText().toString())){
                    ToolUtils.toastShow(RentalRoomActivity.this,"手机号不能为空",Gravity.CENTER);
                    return;
                }
                boolean phoneNumber = ToolUtils.isPhoneNumber(phone.getText().toString());
                if (phoneNumber==false){
                    ToolUtils.toastShow(RentalRoomActivity.this,"手机号格式不正确，请重新输入",Gravity.CENTER);
                    return;
                }
                if (ToolUtils.isEmpty(startTime.getText().toString())){
                    ToolUtils.toastShow(RentalRoomActivity.this,"合同开始时间不能为空",Gravity.CENTER);
                    return;
                }
                if (ToolUtils.isEmpty(endTime.getText().toString())){
                    ToolUtils.toastShow(RentalRoomActivity.this,"合同结束时间不能为空",Gravity.CENTER);
                    return;
                }
                // In edit mode, saving with the end date unchanged is refused, since the end date
                // is the only thing that request would change.
                if (!isRentalRoom.equals("1")){
                    String endTimeText=endTime.getText().toString();
                    if (endTimeText.equals(memberModel.getContract_end_time().replace("-","."))){
                        ToolUtils.toastShow(RentalRoomActivity.this,"请重新输入合同结束时间",Gravity.CENTER);
                        return;
                    }
                }
                // Dotted display text is turned back into dashes before comparing. An end date
                // with a compareTime result of zero or below against the start is rejected, while
                // the check against the current time lets a zero result through.
                try {
                    String startDate = startTime.getText().toString().replace(".", "-");
                    String endDate = endTime.getText().toString().replace(".", "-");
                    int i = ToolUtils.compareTime(endDate, startDate);
                    if (i<=0){
                        ToolUtils.toastShow(RentalRoomActivity.this,"合同结束时间不能小于合同开始时间",Gravity.CENTER);
                        return;
                    }
                    String currentTime = ToolUtils.currentTime();
                    int j = ToolUtils.compareTime(endDate, currentTime);
                    if (j<0){
                        ToolUtils.toastShow(RentalRoomActivity.this,"合同结束时间不能小于当前时间",Gravity.CENTER);
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // One loading dialog is handed to whichever request runs; every success and
                // failure callback on both paths dismisses it, including the hand-off from
                // verifyIdentity to memberAdd.
                final Dialog dia = ToolUtils.showLoadingDialog(RentalRoomActivity.this);
                if (isRentalRoom.equals("1")){
                    verifyIdentity(dia);
                }else {
                    changEndTime(dia);
                }
            }
        });
    }

    /**
     * Sends the tenancy's contract id and the new end date with dashes. On success it broadcasts
     * "refresh_tenantinformation" so listeners can reload, then closes this screen.
     */
    private void changEndTime(final Dialog dia) {
        ADClient.getSharedInstance().getRoomClient().requestWithChangeEndTime(memberModel.getTenement_contract_id(), endTime.getText().toString().replace(".", "-"), new ADClient.CallBackListener() {
            @Override
            public void success(String value) {
                dia.dismiss();
                Intent intent1 = new Intent("refresh_tenantinformation");
                LocalBroadcastManager.getInstance(RentalRoomActivity.this).sendBroadcast(intent1);
                finish();
                overridePendingTransition(R.anim.hold, R.anim.push_left_out);
            }

            @Override
            public void fail(String error, String msg) {
                dia.dismiss();
                ToolUtils.toastShow(RentalRoomActivity.this, msg, Gravity.CENTER);
            }
        });
    }

    /**
     * Sends phone, ID number and the room's house number id. A "200" res_code in the reply goes
     * straight on to memberAdd. Any other code opens VerifyIdentityActivity with the resident
     * phone and id taken from res_data plus the room and dashed dates, so the add is finished
     * there. A transport failure only shows the message.
     */
    private void verifyIdentity(final Dialog dia) {
        ADClient.getSharedInstance().getRoomClient().requestWithHouseverifyPhone(phone.getText().toString(), card.getText().toString(), model.getHouse_number_id(), new ADClient.CallBackListener() {
            @Override
            public void success(String value) {
                JsonObject jsonObj = new Gson().fromJson(value, JsonObject.class);
                // The callback's success path covers both outcomes, so res_code must be read from
                // the JSON body to tell them apart.
                if (jsonObj.get("res_code").getAsString().equals("200")) {
                    memberAdd(dia);
                } else {
                    dia.dismiss();
                    if (isRentalRoom.equals("1")){
                        JsonObject data = jsonObj.get("res_data").getAsJsonObject();
                        Intent intent = new Intent(RentalRoomActivity.this, VerifyIdentityActivity.class);
                        intent.putExtra("phoneText", data.get("resident_phone").getAsString());
                        intent.putExtra("residentID", data.get("resident_id").getAsString());
                        intent.putExtra("model", new Gson().toJson(model));
                        intent.putExtra("isAddType", "1");
                        intent.putExtra("startTime", startTime.getText().toString().replace(".", "-"));
                        intent.putExtra("endTime", endTime.getText().toString().replace(".", "-"));
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.hold);
                    }
                }
            }
            @Override
            public void fail(String error, String msg) {
                dia.dismiss();
                ToolUtils.toastShow(RentalRoomActivity.this, msg, Gravity.CENTER);
            }
        });
    }

    /**
     * Posts the form from addParams. On success it broadcasts "refresh_room_list" and opens the
     * tenant list with the room marked house_tpye "2". This screen is not finished here.
     */
    private void memberAdd(final Dialog dia) {
        HashMap<String, String> params = addParams();
        ADClient.getSharedInstance().getRoomClient().requestWithHouseAddParams(params, new ADClient.CallBackListener() {
            @Override
            public void success(String value) {
                dia.dismiss();
                Intent intent = new Intent("refresh_room_list");
                LocalBroadcastManager.getInstance(RentalRoomActivity.this).sendBroadcast(intent);
                Intent intent1 = new Intent(RentalRoomActivity.this,TenantInformationListActivity.class);
                // The local copy of the room is updated before serialising, so the next screen
                // sees the new type without a reload.
                model.setHouse_tpye("2");
                intent1.putExtra("model", new Gson().toJson(model));
                intent1.putExtra("isVerifyIdentity","2");
                startActivity(intent1);
                overridePendingTransition(R.anim.push_left_in, R.anim.hold);
            }
            @Override
            public void fail(String error, String msg) {
                dia.dismiss();
                ToolUtils.toastShow(RentalRoomActivity.this, msg, Gravity.CENTER);
            }
        });
    }

    /**
     * Builds the request body from the current field text and the room's location ids. Sex is sent
     * as "1" only for the exact label "男" and "2" for anything else. Dates go from yyyy.MM.dd back
     * to yyyy-MM-dd.
     */
    private HashMap<String, String> addParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("resident_name", name.getText().toString());
        params.put("identity_card", card.getText().toString());
        params.put("sex", sex.getText().toString().equals("男") ? "1" : "2");
        params.put("resident_phone", phone.getText().toString());
        params.put("community_id", model.getCommunity_id());
        params.put("issue_id", model.getIssue_id());
        params.put("building_id", model.getBuilding_id());
        params.put("unit_id", model.getUnit_id());
        params.put("house_number_id", model.getHouse_number_id());
        // identity_type and house_tpye are added only in new-tenant mode.
        if (isRentalRoom.equals("1")){
            params.put("identity_type", "3");
            params.put("house_tpye", "2");
        }
        params.put("contract_start_time", startTime.getText().toString().replace(".", "-"));
        params.put("contract_end_time", endTime.getText().toString().replace(".", "-"));
        return params;
    }

    /**
     * Shows a year-month-day wheel and writes the chosen date into the given view in dotted form.
     * The range runs from a fixed lower bound to the same day five years ahead.
     */
    private void initTimePicker(TextView textView) {
        Date d = new Date(System.currentTimeMillis());//当前时间
        SimpleDateFormat sf = new SimpleDateFormat("yyyy ");
        SimpleDateFormat sf2 = new SimpleDateFormat("MM ");
        SimpleDateFormat sf3 = new SimpleDateFormat("dd ");
        // Each pattern ends with a space; Double.parseDouble ignores surrounding whitespace, so a
        // month formatted as "03 " parses to 3.
        int currentYear = (int) Double.parseDouble(sf.format(d));
        int currentMonth = (int) Double.parseDouble(sf2.format(d));
        int currentDay = (int) Double.parseDouble(sf3.format(d));

        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.set(2015, 0, 1);
        Calendar endDate = Calendar.getInstance();
        // Calendar months are zero-based, so the month read as 3 is set as 2. The upper bound is
        // today's day and month in the year five ahead.
        endDate.set(currentYear + 5, currentMonth - 1, currentDay);

        //时间选择器
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // getTime gives yyyy-MM-dd, and the dashes become dots for display; rightClick and
                // addParams reverse this before use.
                textView.setText(getTime(date).replace("-", "."));
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setDividerColor(getResources().getColor(R.color.time_line))
                .setTextColorCenter(getResources().getColor(R.color.im_font_color_text_hint1))
                .setTextColorOut(getResources().getColor(R.color.praise_item_default))
                .setContentSize(18)//滚轮文字大小
                .setDate(selectedDate)//如果不设置或者setDate为null,则默认使用当前时间
                .setLineSpacingMultiplier(1.2f)
                .setTextXOffset(-10, 0, 10, 0, 0, 0)//设置x轴偏移量
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .setDecorView(null)//非Dialog模式下,设置ViewGroup, pickerView将会添加到这个ViewGroup中
                .build();
        pvTime.show();
    }

    /**
     * A fresh SimpleDateFormat per call avoids sharing one formatter instance.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the initial press is checked, so a drag that starts inside a field keeps the
        // keyboard. The event is always passed on to super, so the tapped view still gets it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isHideInput(v, event)) {
                HideSoftInput(v.getWindowToken());
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(event);
    }
    // 判定是否需要隐藏
    private boolean isHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev
                    .getY() < bottom);
        }
        return false;
    }
    // 隐藏软键盘
    private void HideSoftInput(IBinder token) {
        // A view with no window token has nothing to hide the keyboard from, so the call is
        // skipped.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
