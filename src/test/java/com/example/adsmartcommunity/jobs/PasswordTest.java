/*
 * Covers the two ways to set a new password, which share one flow. A phone number on the retrieve
 * screen requests a code, the code screen takes the code the fake server issued, and the set
 * screen takes the new password twice. The first test starts from the login screen's forgot link,
 * checks that resend stays locked until sixty seconds of main-looper time pass, asks for a fresh
 * code and logs in with the new password. The second starts from settings and also checks the
 * locally saved password. code reads the latest code for the phone under the server's lock.
 */
package com.example.adsmartcommunity.jobs;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adsmartcommunity.JobTestBase;
import com.example.adsmartcommunity.Login.InputVerificationCode;
import com.example.adsmartcommunity.Login.LoginActivity;
import com.example.adsmartcommunity.Login.RetrievePasswordActivity;
import com.example.adsmartcommunity.Login.SetPasswordActivity;
import com.example.adsmartcommunity.Myself.MyselfSettingActivity;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Tools.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PasswordTest extends JobTestBase {

    private String code() {
        synchronized (server) {
            return server.codes.get(PHONE);
        }
    }

    /** Asks for a code on RetrievePasswordActivity; returns the code screen it opens. */
    private Activity sendCode(Activity retrieve) {
        type(retrieve, R.id.retrievePasswordeditText, PHONE);
        click(retrieve, R.id.retrievePasswordBtn);
        return next(InputVerificationCode.class);
    }

    /** Enters the code sent last, then the new password twice; the server now holds it. */
    private void setPassword(Activity input, String pass) {
        // The code is read at the moment of typing, so after a resend it is the newer code.
        type(input, R.id.inputEditText, code());
        click(input, R.id.inputNextBtn);
        Activity set = next(SetPasswordActivity.class);
        type(set, R.id.setPasswordEditText, pass);
        type(set, R.id.setPasswordEditText1, pass);
        click(set, R.id.setPasswordBtn);
        // Waiting for the set screen to finish lets the request complete before the stored
        // password is compared.
        waitFor(set::isFinishing);
        synchronized (server) {
            assertEquals(pass, server.resident(PHONE).get("login_password").getAsString());
        }
    }

    @Test
    public void retrievesThePasswordFromTheLoginScreen() {
        Activity login = launch(LoginActivity.class);
        click(login, R.id.forgetPass);
        Activity retrieve = next(RetrievePasswordActivity.class);
        assertEquals("找回密码", ((TextView) retrieve.findViewById(R.id.retrievePasswordLab)).getText().toString());
        Activity input = sendCode(retrieve);
        String first = code();
        Button resend = input.findViewById(R.id.inputButton);
        // Right after a code is sent the resend button cannot be clicked.
        assertFalse(resend.isClickable());
        // Moving main-looper time on by sixty seconds runs the countdown out, which relabels the
        // button and makes it clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新发送", resend.getText().toString());
        assertTrue(resend.isClickable());
        click(input, R.id.inputButton);
        // A resend issues a different code, so waiting for the value to change shows the second
        // request reached the server.
        waitFor(() -> !first.equals(code()));
        setPassword(input, "new12345");
        assertEquals("修改成功，请登录", toast());
        // Logging in with the new password shows the server now accepts it.
        login(PHONE, "new12345");
    }

    @Test
    public void changesThePasswordFromTheSettings() {
        login(PHONE, PASS);
        MyselfSettingActivity settings = launch(MyselfSettingActivity.class);
        ListView list = settings.findViewById(R.id.myself_setting_list);
        // The row is clicked by position with no view; position 2 opens the retrieve screen, whose
        // label is checked below to show change mode.
        list.performItemClick(null, 2, 2);
        Activity retrieve = next(RetrievePasswordActivity.class);
        assertEquals("修改密码", ((TextView) retrieve.findViewById(R.id.retrievePasswordLab)).getText().toString());
        setPassword(sendCode(retrieve), "pass6789");
        assertEquals("修改成功", toast());
        // The saved "pass" preference must also hold the new password, so it matches what the
        // server stores.
        assertEquals("pass6789", SPUtils.getAll(RuntimeEnvironment.getApplication()).get("pass"));
    }
}
