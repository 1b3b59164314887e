/*
 * Both screens are opened with a phoneText extra of PHONE, and each outcome is read from the
 * latest toast. The stored password is checked in the test server's record for PHONE.
 */
package com.example.adsmartcommunity.rules;

import android.app.Activity;
import android.content.Intent;

import com.example.adsmartcommunity.JobTestBase;
import com.example.adsmartcommunity.Login.InputVerificationCode;
import com.example.adsmartcommunity.Login.SetPasswordActivity;
import com.example.adsmartcommunity.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** SetPasswordActivity's checks of the new password, and InputVerificationCode's check of the code. */
public class PasswordRulesTest extends JobTestBase {

    /**
     * The value comes from the server record, so it changes only once the save request has reached
     * the server.
     */
    private String savedPassword() {
        return resident(PHONE).get("login_password").getAsString();
    }

    /**
     * Each call launches a new SetPasswordActivity, so earlier text does not carry over.
     */
    private String trySet(String pass, String again) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPasswordActivity.class);
        intent.putExtra("phoneText", PHONE);
        Activity set = launch(SetPasswordActivity.class, intent);
        type(set, R.id.setPasswordEditText, pass);
        type(set, R.id.setPasswordEditText1, again);
        click(set, R.id.setPasswordBtn);
        return toast();
    }

    @Test
    public void newPasswordMustBeEnteredTwiceAlikeAndFollowTheRule() {
        synchronized (server) {
            server.codes.put(PHONE, "123456"); // a code was sent and checked
        }
        assertEquals("新密码不能为空", trySet("", "abc123"));
        assertEquals("确认密码不能为空", trySet("abc123", ""));
        assertEquals("密码输入不一致", trySet("abc123", "abc124"));
        // These cover letters only, digits only, five and seventeen characters, an underscore, a
        // space and non-ASCII letters. Each must give the same message.
        for (String bad : new String[]{"abcdefgh", "12345678", "abc12", "abcdefgh12345678x", "abc_1234", "abc 1234", "密码abc123"}) {
            assertEquals(bad, "重新设置密码", trySet(bad, bad));
        }
        // None of the refused tries reached the server: the stored password is still PASS.
        assertEquals(PASS, savedPassword());
        trySet("Ab1234", "Ab1234");
        // The save finishes asynchronously, so the test waits for the server record before reading
        // the success toast.
        waitFor(() -> "Ab1234".equals(savedPassword()));
        assertEquals("修改成功，请登录", toast());
    }

    @Test
    public void wrongCodeIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputVerificationCode.class);
        intent.putExtra("phoneText", PHONE);
        // The expected code travels in the intent's "code" extra. 123465 swaps its last two
        // digits.
        intent.putExtra("code", "123456");
        Activity input = launch(InputVerificationCode.class, intent);
        click(input, R.id.inputNextBtn);
        assertEquals("验证码不能为空", toast());
        type(input, R.id.inputEditText, "123465");
        click(input, R.id.inputNextBtn);
        assertEquals("验证码不正确，请重新输入", toast());
        // A wrong code keeps the user here: nothing is started and the screen is not finishing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(input.isFinishing());
    }
}
