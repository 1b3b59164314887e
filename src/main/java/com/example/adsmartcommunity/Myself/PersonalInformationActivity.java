/*
 * Shows the signed-in resident's name, sex and identity card number from the shared ADClient user,
 * with the card masked, and lets them edit these once their login password is re-entered. The
 * title bar's right button drives the flow: in "编辑" state it opens a password prompt, and a
 * successful passVerify unmasks the card, switches the button to "保存" and enables the fields. In
 * "保存" state the fields are checked locally, identityCardVerify runs, and only its success lets
 * setPersonalInformation submit the change, with one loading dialog passed down that chain. A
 * successful save updates the shared user, masks the card again and sends a local "refresh_person"
 * broadcast.
 */
package com.example.adsmartcommunity.Myself;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.adsmartcommunity.BaseActivity.BaseAppCompatActivity;
import com.example.adsmartcommunity.BaseActivity.TitlebarView;
import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Tools.IDCardValidate;
import com.example.adsmartcommunity.Tools.ToolUtils;
import com.hb.dialog.myDialog.ActionSheetDialog;

public class PersonalInformationActivity extends BaseAppCompatActivity {

    /**
     * Read back when saving; they stay disabled until the password check succeeds.
     */
    private EditText name,card;
    /**
     * A TextView rather than an EditText, so it changes only through the action sheet below.
     */
    private TextView sex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_information);
        this.initView();
    }

    private void initView() {
        titleView.setTitle("设置");
        this.rightBtn();
        name = findViewById(R.id.personal_name_txt2);
        sex = findViewById(R.id.personal_sex_txt2);
        card = findViewById(R.id.personal_card_txt2);

        // Holds the user's card number when a user is signed in; it is masked before display.
        String cardStr = " ";
        if (ADClient.getSharedInstance().user != null) {
            name.setText(ADClient.getSharedInstance().user.getResident_name());
            sex.setText(ADClient.getSharedInstance().user.getSex_name());
            cardStr = ADClient.getSharedInstance().user.getIdentity_card();
        } else {
            name.setText(" ");
            sex.setText(" ");
        }
        // Masking keeps the first three and last three characters around eight stars, so an
        // 18-character number becomes 3 + 8 + 3 = 14 characters on screen. The full number is put
        // back by passVerify before editing, so validation normally sees the real value, not the
        // stars.
        if (!ToolUtils.isEmpty(cardStr)) {
            String temp1 = cardStr.substring(0,3);
            String temp2 = cardStr.substring(cardStr.length() - 3);
            cardStr = temp1 + "********" + temp2;
        } else {
            cardStr = " ";
        }
        card.setText(cardStr);

        // Read-only view mode; passVerify enables the fields and the cancel or save paths disable
        // them again.
        name.setEnabled(false);
        sex.setEnabled(false);
        card.setEnabled(false);
        // A disabled view does not deliver clicks, so this sheet opens only in edit mode.
        sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActionSheetDialog(PersonalInformationActivity.this)
                        .builder()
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
                                })
                        .show();
            }
        });
    }

    /**
     * Sets up the title bar; its right text is also the mode flag that rightClick tests.
     */
    private void rightBtn() {
        titleView.setLeftDrawable(R.drawable.back);
        titleView.setRightText("编辑");
        titleView.tv_right.setTextColor(getResources().getColor(R.color.button_orange));
        titleView.setRightTextSize(16);
        titleView.setOnViewClick(new TitlebarView.onViewClick() {
            @Override
            public void leftClick() {
                PersonalInformationActivity.this.finish();
                // The transition override has to follow finish() so the exit uses these
                // animations.
                PersonalInformationActivity.this.overridePendingTransition(R.anim.hold,R.anim.push_left_out);
            }

            @Override
            public void rightClick() {
                // The mode is read from the button text, so every place that sets it must use
                // exactly "编辑" or "保存".
                if (titleView.tv_right.getText().equals("编辑")) {
                    alertShow();
                }else {
                    // Checks run in order; the first failure shows a toast and returns before any
                    // request is sent.
                    if (ToolUtils.isEmpty(name.getText().toString())) {
                        ToolUtils.toastShow(PersonalInformationActivity.this, "姓名不能为空", Gravity.CENTER);
                        return;
                    }
                    if (ToolUtils.isEmpty(sex.getText().toString())) {
                        ToolUtils.toastShow(PersonalInformationActivity.this, "性别不能为空", Gravity.CENTER);
                        return;
                    }
                    if (ToolUtils.isEmpty(card.getText().toString())) {
                        ToolUtils.toastShow(PersonalInformationActivity.this, "身份证号码不能为空", Gravity.CENTER);
                        return;
                    }
                    // Format is checked locally first, so a malformed number never costs a server
                    // round trip.
                    if (!IDCardValidate.validate_effective(card.getText().toString())) {
                        ToolUtils.toastShow(PersonalInformationActivity.this, "身份证号格式不正确，请重新输入", Gravity.CENTER);
                        return;
                    }
                    // The loading dialog is owned by the request chain: identityCardVerify
                    // dismisses it on failure, setPersonalInformation in either callback.
                    Dialog dialog = ToolUtils.showLoadingDialog(PersonalInformationActivity.this);
                    identityCardVerify(dialog);
                }
            }
        });
    }

    /**
     * Password prompt shown before editing. An empty password only toasts, and the dialog still
     * closes, leaving the screen in "编辑" state.
     */
    private void alertShow() {
        final EditText inputServer = new EditText(this);
        inputServer.setHint("请输入登录密码");
        inputServer.setSingleLine();
        inputServer.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(inputServer);
        builder.setTitle("请输入登录密码");
        builder.setMessage("修改个人信息，需验证登录密码");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (ToolUtils.isEmpty(inputServer.getText().toString())) {
                    ToolUtils.toastShow(PersonalInformationActivity.this, "密码不能为空", Gravity.CENTER);
                }else {
                    Dialog dialog1 = ToolUtils.showLoadingDialog(PersonalInformationActivity.this);
                    passVerify(inputServer.getText().toString(), dialog1);
                }
            }
        });
        // Cancel restores the read-only "编辑" state; since the prompt is only shown from that
        // state, this re-applies it.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                titleView.setRightText("编辑");
                name.setEnabled(false);
                sex.setEnabled(false);
                card.setEnabled(false);
            }
        });
        builder.show();
    }

    /**
     * Verifies the typed login password on the server; success switches the screen into edit mode,
     * failure shows the server message.
     */
    private void passVerify(String password, final Dialog dia) {
        ADClient.getSharedInstance().getMeSelfClient().requestPasswordVerify(password, new ADClient.CallBackListener() {

            @Override
            public void success(String success) {
                dia.dismiss();
                // Replaces the masked text with the full stored number so the user edits and later
                // validates the real value.
                card.setText(ADClient.getSharedInstance().user.getIdentity_card());
                titleView.setRightText("保存");
                name.setEnabled(true);
                sex.setEnabled(true);
                card.setEnabled(true);
            }

            @Override
            public void fail(String code, String msg) {
                dia.dismiss();
                ToolUtils.toastShow(PersonalInformationActivity.this,msg, Gravity.CENTER);
            }
        });
    }

    /**
     * Server-side identity check of the typed number; success chains into setPersonalInformation
     * with the same dialog, so it stays shown across both requests.
     */
    private void identityCardVerify(final Dialog dia) {
        ADClient.getSharedInstance().getMeSelfClient().requestWithIdentityCardVerify(card.getText().toString(), new ADClient.CallBackListener() {

            @Override
            public void success(String success) {
                setPersonalInformation(dia);
            }

            @Override
            public void fail(String code, String msg) {
                dia.dismiss();
                ToolUtils.toastShow(PersonalInformationActivity.this,msg, Gravity.CENTER);
            }
        });
    }

    private void setPersonalInformation(final Dialog dia) {
        // Sex is sent as a code: "男" gives "1", any other text gives "2".
        ADClient.getSharedInstance().getMeSelfClient().requestPersonalInformationChange(
                name.getText().toString(),
                card.getText().toString(),
                sex.getText().toString().equals("男") ? "1" : "2",
                new ADClient.CallBackListener() {

                    @Override
                    public void success(String success) {
                        dia.dismiss();
                        titleView.setRightText("编辑");
                        name.setEnabled(false);
                        sex.setEnabled(false);
                        card.setEnabled(false);

                        // Updates the shared in-memory user so other screens reading ADClient see
                        // the new values without reloading.
                        ADClient.getSharedInstance().user.setResident_name(name.getText().toString());
                        ADClient.getSharedInstance().user.setSex_name(sex.getText().toString());
                        ADClient.getSharedInstance().user.setSex(sex.getText().toString().equals("男") ? "1" : "2");
                        ADClient.getSharedInstance().user.setIdentity_card(card.getText().toString());

                        // Re-masks with the same 3 + 8 + 3 scheme as initView, after the full
                        // number has been copied into the user object.
                        String temp1 = card.getText().toString();
                        temp1 = temp1.substring(0,3) + "********" + temp1.substring(temp1.length() - 3);
                        card.setText(temp1);

                        ToolUtils.toastShow(PersonalInformationActivity.this, "保存成功", Gravity.CENTER);

                        // Local broadcast within the app; receivers of "refresh_person" get the
                        // new name in "person_name".
                        Intent intent = new Intent("refresh_person");
                        intent.putExtra("person_name", name.getText().toString());
                        LocalBroadcastManager.getInstance(PersonalInformationActivity.this).sendBroadcast(intent);
                    }

                    @Override
                    public void fail(String code, String msg) {
                        dia.dismiss();
                        ToolUtils.toastShow(PersonalInformationActivity.this, msg, Gravity.CENTER);
                    }
                }
        );
    }


    /**
     * On each ACTION_DOWN outside the focused EditText the keyboard is hidden and focus cleared;
     * the event still goes to super, so the tapped view receives it.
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
     * True only when the focused view is an EditText and the touch lies outside its window box.
     * Example: left 40, top 200, size 300×50 gives the box 40–340 by 200–250, so a touch at (100,
     * 300) returns true; the strict comparisons also treat a touch exactly on the border as
     * outside.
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

    /**
     * A null token is skipped, which happens when the view is not attached to a window.
     */
    private void HideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
