/*
 * Shows a form for adding a member to a room, or for viewing an existing member with the option to
 * delete them. The "isAdd" extra picks the mode once in onCreate, and initView, rightBtn and the
 * save path all branch on it. In add mode the save button validates the fields, then
 * verifyIdentity checks the phone and ID card against the house. A "200" result leads to
 * memberAdd; any other result hands off to VerifyIdentityActivity. A successful add or delete
 * sends a local "refresh_room" broadcast and closes the screen.
 */
package com.example.adsmartcommunity.Room;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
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
import com.example.adsmartcommunity.Room.model.RoomMemberListModel;
import com.example.adsmartcommunity.Tools.AppManager;
import com.example.adsmartcommunity.Tools.IDCardValidate;
import com.example.adsmartcommunity.Tools.ToolUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hb.dialog.myDialog.ActionSheetDialog;

import java.util.HashMap;

/**
 * @Description: 添加成员或编辑成员的页面
 */

public class EditMemberActivity extends BaseAppCompatActivity {

    private EditText name, card, phone;
    private TextView sex;
    private Button deletBtn;
    /**
     * isAdd is "1" for add mode and anything else for edit mode; it is dereferenced directly, so
     * the launching intent must supply it. isHouseholder is read only in add mode, where "1" means
     * owner and any other value means family member.
     */
    private String isAdd, isHouseholder;
    /**
     * Only one of model and memberModel is filled, depending on the mode. model is used only on
     * the add/save path, and memberModel only by the edit fields and the delete button shown in
     * edit mode.
     */
    private RoomListModel model;
    private RoomMemberListModel memberModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_member_activity);
        AppManager.getAppManager().addActivity(this); //添加Activity到堆栈
        /*判断是添加成员（isAdd=1），还是编辑成员*/
        isAdd = getIntent().getStringExtra("isAdd");
        // Both branches parse the same "list_model" JSON extra, but into different types: a room
        // in add mode and a member in edit mode.
        if (isAdd.equals("1")){
            /*代表是添加房间页面或者添加成员（ 业主或者家属 ）*/
            isHouseholder = getIntent().getStringExtra("isHouseholder");
            String model_s = getIntent().getStringExtra("list_model");
            Gson gson = new Gson();
            model = gson.fromJson(model_s, RoomListModel.class);
        }else {
            /*代表是编辑成员界面*/
            String model_s = getIntent().getStringExtra("list_model");
            Gson gson = new Gson();
            memberModel = gson.fromJson(model_s, RoomMemberListModel.class);
        }
        // Must run after parsing, because edit mode fills the fields straight from memberModel.
        initView();
    }

    private void initView() {
        titleView.setTitle(isAdd.equals("1")?"添加成员":"编辑成员");
        rightBtn();
        name = findViewById(R.id.edit_member_name);
        sex = findViewById(R.id.edit_member_sex);
        card = findViewById(R.id.edit_member_card);
        phone = findViewById(R.id.edit_member_phone);
        deletBtn = findViewById(R.id.edit_member_btn); //删除按钮

        if (isAdd.equals("1")){
            /*代表是添加房间页面或者添加成员*/
            name.setEnabled(true);
            sex.setEnabled(true);
            card.setEnabled(true);
            phone.setEnabled(true);
            deletBtn.setVisibility(View.GONE); //不显示删除按钮
            // The sheet offers only two items, so the text is either empty, "女" or "男"; addParams
            // later maps that text to the sex code.
            sex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ActionSheetDialog(EditMemberActivity.this)
                            .builder()
                            .addSheetItem("女", null, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    sex.setText("女");
                                }
                            })
                            .addSheetItem("男", null, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    sex.setText("男");
                                }
                            })
                            .show();
                }
            });
        }else {
            // Edit mode is read-only: the fields are disabled, rightBtn adds no save text, and
            // deleting is the only action left.
            name.setEnabled(false);
            sex.setEnabled(false);
            card.setEnabled(false);
            phone.setEnabled(false);
            deletBtn.setVisibility(View.VISIBLE); //显示删除按钮
            name.setText(memberModel.getResident_name());
            sex.setText(memberModel.getSex_name());
            phone.setText(memberModel.getResident_phone());
            card.setText(memberModel.getIdentity_card());
            deletBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCoverDialog();
                }
            });

        }
    }

    /**
     * Asks for confirmation before deleting; the negative button has an empty handler, so the
     * dialog simply closes without a request.
     */
    private void showCoverDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("你确定要删除该成员吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The loading dialog is handed to deletMember, which dismisses it in both the
                // success and fail callbacks.
                Dialog dia = ToolUtils.showLoadingDialog(EditMemberActivity.this);
                deletMember(dia);
            }
        });
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Deletes the member by memberModel's resident_house_id. On success, the "refresh_room"
     * broadcast through LocalBroadcastManager lets in-app listeners reload before this screen
     * finishes. On failure, the server message is shown and the screen stays open.
     */
    private void deletMember(final Dialog dia) {
        /*删除房屋成员*/
        ADClient.getSharedInstance().getRoomClient().requestWithHouseMemberDelete(
                memberModel.getResident_house_id(), new ADClient.CallBackListener() {
                    @Override
                    public void success(String msg) {
                        dia.dismiss();
                        Intent intent = new Intent("refresh_room"); //刷新
                        LocalBroadcastManager.getInstance(EditMemberActivity.this).sendBroadcast(intent);
                        finish();
                        overridePendingTransition(R.anim.hold,R.anim.push_left_out);
                    }

                    @Override
                    public void fail(String code, String msg) {
                        dia.dismiss();
                        ToolUtils.toastShow(EditMemberActivity.this,msg, Gravity.CENTER);
                    }
                });
    }

    /*右边按钮*/
    private void rightBtn() {
        titleView.setLeftDrawable(R.drawable.back);
        if (isAdd.equals("1")){
            /*代表是新增成员或者房屋*/
            titleView.setRightText("保存");
            titleView.tv_right.setTextColor(getResources().getColor(R.color.button_orange));
            titleView.setRightTextSize(16);
        }
        // The left button is always active and closes the screen in both modes; the right button
        // only acts in add mode.
        titleView.setOnViewClick(new TitlebarView.onViewClick() {
            @Override
            public void leftClick() {
                // Removes this activity from the AppManager stack before finishing, so the stack
                // does not keep a finished entry.
                AppManager.getAppManager().finishActivity(EditMemberActivity.class);
                finish();
                overridePendingTransition(R.anim.hold,R.anim.push_left_out);
            }

            @Override
            public void rightClick() {
                // Checks run in a fixed order and the first failure shows a toast and returns, so
                // only one message appears per tap. The ID card is checked for emptiness and then
                // format before sex, and the phone is checked for emptiness and then format last.
                if (isAdd.equals("1")){
                    if (ToolUtils.isEmpty(name.getText().toString())){
                        ToolUtils.toastShow(EditMemberActivity.this,"姓名不能为空",Gravity.CENTER);
                        return;
                    }
                    if (ToolUtils.isEmpty(card.getText().toString())){
                        ToolUtils.toastShow(EditMemberActivity.this,"身份证号码不能为空",Gravity.CENTER);
                        return;
                    }
                    if (!IDCardValidate.validate_effective(card.getText().toString())){
                        ToolUtils.toastShow(EditMemberActivity.this,"身份证号格式不正确，请重新输入",Gravity.CENTER);
                        return;
                    }
                    if (ToolUtils.isEmpty(sex.getText().toString())){
                        ToolUtils.toastShow(EditMemberActivity.this,"性别不能为空",Gravity.CENTER);
                        return;
                    }
                    if (ToolUtils.isEmpty(phone.getText().toString())){
                        ToolUtils.toastShow(EditMemberActivity.this,"手机号不能为空",Gravity.CENTER);
                        return;
                    }
                    if (!ToolUtils.isPhoneNumber(phone.getText().toString())){
                        ToolUtils.toastShow(EditMemberActivity.this,"手机号格式不正确，请重新输入",Gravity.CENTER);
                        return;
                    }

                    // The dialog is created only after every check passes. It travels through
                    // verifyIdentity into memberAdd, so one spinner covers both requests.
                    Dialog dia = ToolUtils.showLoadingDialog(EditMemberActivity.this);
                    /*验证成员*/
                    verifyIdentity(dia);
                }
            }
        });
    }

    /**
     * Sends the typed phone and ID card with the room's house_number_id, then parses the raw
     * success body as JSON. When res_code is "200" the dialog stays open and memberAdd continues.
     * Any other code dismisses the dialog and reads resident_phone and resident_id from res_data
     * to pass on for identity verification.
     */
    private void verifyIdentity(final Dialog dia) {
        /*验证成员身份*/
        ADClient.getSharedInstance().getRoomClient()
                .requestWithHouseverifyPhone(phone.getText().toString(),
                        card.getText().toString(), model.getHouse_number_id(), new ADClient.CallBackListener() {
                            @Override
                            public void success(String msg) {
                                JsonObject object = new Gson().fromJson(msg,JsonObject.class);
                                String res_code = object.get("res_code").getAsString();
                                if (res_code.equals("200")){
                                    //验证成功
                                    memberAdd(dia);
                                }else {
                                    dia.dismiss();
                                    // verifyIdentity is called only from the add-mode save branch
                                    // and isAdd never changes after onCreate, so this check is
                                    // always true here.
                                    if (isAdd.equals("1")){ //表示是添加成员，跳转到验证身份页面
                                        JsonObject res_data = object.get("res_data").getAsJsonObject();
                                        Intent intent = new Intent(EditMemberActivity.this, VerifyIdentityActivity.class);
                                        intent.putExtra("phoneText",res_data.get("resident_phone").getAsString());
                                        intent.putExtra("residentID",res_data.get("resident_id").getAsString());
                                        // The room model is serialized back to JSON so the next
                                        // screen can rebuild it the same way onCreate does.
                                        intent.putExtra("model",new Gson().toJson(model));
                                        // isAddType tells the verification screen which kind of
                                        // member is being added: "2" for an owner, "3" for family.
                                        if (isHouseholder.equals("1")){
                                            intent.putExtra("isAddType","2"); //业主
                                        }else {
                                            intent.putExtra("isAddType","3"); //家属
                                        }
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.push_left_in,R.anim.hold);
                                    }
                                }
                            }

                            @Override
                            public void fail(String code, String msg) {
                                dia.dismiss();
                                ToolUtils.toastShow(EditMemberActivity.this,msg, Gravity.CENTER);
                            }
                        });
    }

    /**
     * Posts the member built by addParams. Success and failure mirror deletMember: on success,
     * refresh, broadcast and finish; on failure, show a toast and stay.
     */
    private void memberAdd(final Dialog dia) {
        /*添加业主成员*/
        HashMap<String, String> map = addParams();
        ADClient.getSharedInstance().getRoomClient()
                .requestWithHouseAddParams(map, new ADClient.CallBackListener() {
                    @Override
                    public void success(String msg) {
                        dia.dismiss();
                        Intent intent = new Intent("refresh_room"); //刷新
                        LocalBroadcastManager.getInstance(EditMemberActivity.this).sendBroadcast(intent);
                        finish();
                        overridePendingTransition(R.anim.hold,R.anim.push_left_out);
                    }

                    @Override
                    public void fail(String code, String msg) {
                        dia.dismiss();
                        ToolUtils.toastShow(EditMemberActivity.this,msg, Gravity.CENTER);
                    }
                });
    }

    /*添加业主成员请求参数*/
    private HashMap<String, String> addParams() {
        HashMap<String,String> map = new HashMap<>();
        map.put("resident_name",name.getText().toString()); //姓名
        map.put("identity_card",card.getText().toString()); //身份证号
        // Only the exact text "男" becomes "1"; "女", or any other text, becomes "2". For example,
        // picking 女 in the sheet sends sex=2.
        map.put("sex",sex.getText().toString().equals("男")?"1":"2"); //性别:1男，2女
        map.put("resident_phone",phone.getText().toString()); //手机号
        // The location ids all come from the room model passed in through "list_model".
        map.put("community_id",model.getCommunity_id()); //小区id
        map.put("issue_id",model.getIssue_id()); //期数id
        map.put("building_id",model.getBuilding_id()); //楼栋id
        map.put("unit_id",model.getUnit_id()); //单元id
        map.put("house_number_id",model.getHouse_number_id()); //房间id
        // The owner/family choice sets two codes together: an owner sends identity_type 2 and
        // house_tpye 1, while family sends 4 and 2.
        if (isHouseholder.equals("1")){ //代表是业主
            map.put("identity_type","2");
            map.put("house_tpye","1");
        }else { //代表是家属
            map.put("identity_type","4");
            map.put("house_tpye","2");
        }
        return map;
    }

    /**
     * Runs on ACTION_DOWN before child views see the touch. It always passes the event on, so a
     * tap outside a field both hides the keyboard and still reaches its target.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isHideInput(v, ev)) {
                HideSoftInput(v.getWindowToken());
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    /*判断是否需要隐藏键盘（点击位置在输入框之外）*/
    private boolean isHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev
                    .getY() < bottom);
        }
        return false;
    }
    /*隐藏键盘*/
    private void HideSoftInput(IBinder token) {
        // A null token means there is no window to hide the keyboard from, so nothing is done.
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
