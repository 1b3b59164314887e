/*
 * Shows the resident's current phone number and, when the button is tapped, asks for the login
 * password in a dialog before opening ChangPhoneActivity. Control runs initView, then nextChange,
 * alertShow and passVerify. A non-empty password is sent through the shared client's
 * requestPasswordVerify while a loading dialog is shown. The callback dismisses that dialog and
 * either opens the next screen or shows the returned error message as a toast.
 */
package com.example.adsmartcommunity.Myself;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.adsmartcommunity.BaseActivity.BaseAppCompatActivity;
import com.example.adsmartcommunity.BaseActivity.TitlebarView;
import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Tools.AppManager;
import com.example.adsmartcommunity.Tools.ToolUtils;

/**
 * @description：绑定手机号
 */
public class BindPhoneActivity extends BaseAppCompatActivity {

    private TextView tit;
    private Button next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_phone_activity);
        initView();
    }

    private void initView(){
        // Registering with AppManager pairs with the finishActivity(BindPhoneActivity.class) call
        // in leftClick.
        AppManager.getAppManager().addActivity(this);
        titleView.setTitle("绑定手机号");
        tit = findViewById(R.id.bindPhoneLab);
        String s = "你的手机号：";
        // The label falls back to the bare prefix when there is no user or the phone is empty; for
        // example, a null user leaves '你的手机号：' with nothing after it.
        if(ADClient.getSharedInstance().user != null && !ToolUtils.isEmpty(ADClient.getSharedInstance().user.getResident_phone())){
            s = s + ADClient.getSharedInstance().user.getResident_phone();
        }
        tit.setText(s);
        next = findViewById(R.id.bindPhoneBtn);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextChange();
            }
        });
        titleView.setLeftDrawable(R.drawable.back);
        titleView.setOnViewClick(new TitlebarView.onViewClick() {
            @Override
            public void leftClick() {
                // Back calls AppManager by class, then finish(), then plays the push_left_out exit
                // animation.
                AppManager.getAppManager().finishActivity(BindPhoneActivity.class);
                finish();
                overridePendingTransition(R.anim.hold, R.anim.push_left_out);
            }

            @Override
            public void rightClick() {

            }
        });

    }


    private void nextChange(){
        alertShow();
    }

    /**
     * 弹出登录密码验证对话框
     */
    private void alertShow(){
        // The field is built in code and declared final so that the positive-button listener can
        // read its text when the button is tapped.
        final EditText inputServer = new EditText(this);
        inputServer.setHint("请输入登录密码");
        inputServer.setSingleLine();
        // TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_PASSWORD masks the typed characters;
        // the variation needs the class bit to take effect.
        inputServer.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(inputServer);
        builder.setTitle("请输入登录密码");
        builder.setMessage("修改个人信息，需验证登录密码");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // An empty password only shows a toast, and AlertDialog buttons dismiss the dialog
                // by default, so the user must tap the main button again to retry.
                if(ToolUtils.isEmpty(inputServer.getText().toString())){
                    ToolUtils.toastShow(BindPhoneActivity.this, "密码不能为空", Gravity.CENTER);
                }else{
                    // The loading dialog is created before the request and passed in, so that each
                    // callback path can dismiss it.
                    Dialog dialog = ToolUtils.showLoadingDialog(BindPhoneActivity.this);
                    passVerify(inputServer.getText().toString(), dialog);
                }
            }
        });
        // Cancel does nothing beyond the default dismissal.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }


    /**
     * Both callbacks dismiss the loading dialog first. On success ChangPhoneActivity opens on top
     * of this screen, which is not finished; on failure the errorMessage from the client is shown
     * as a toast.
     */
    private void passVerify(String pass, Dialog dialog){
        ADClient.getSharedInstance().getMeSelfClient().requestPasswordVerify(pass, new ADClient.CallBackListener() {
            @Override
            public void success(String message) {
                dialog.dismiss();
                startActivity(new Intent(BindPhoneActivity.this, ChangPhoneActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.hold);

            }

            @Override
            public void fail(String errorCode, String errorMessage) {
                dialog.dismiss();
                ToolUtils.toastShow(BindPhoneActivity.this, errorMessage, Gravity.CENTER);
            }
        });
    }
}
