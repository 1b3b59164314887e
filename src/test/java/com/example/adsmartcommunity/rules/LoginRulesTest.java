/*
 * Each case launches a new LoginActivity through tryLogin, so no typed text carries over. The
 * server case relies on JobTestBase's test server refusing any password other than PASS for PHONE.
 */
package com.example.adsmartcommunity.rules;

import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.JobTestBase;
import com.example.adsmartcommunity.Login.LoginActivity;
import com.example.adsmartcommunity.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The login screen's field checks, and a refused login's server message. */
public class LoginRulesTest extends JobTestBase {

    /**
     * Returns the latest toast text, which is the only thing that tells a refusal's cause apart.
     */
    private String tryLogin(String phone, String pass) {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.editText1, phone);
        type(login, R.id.editText2, pass);
        click(login, R.id.loginBtn);
        // A refused attempt must leave ADClient's shared user unset and start no next screen.
        assertNull(ADClient.getSharedInstance().user);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return toast();
    }

    @Test
    public void refusesEmptyOrMalformedFields() {
        assertEquals("手机号不能为空", tryLogin("", PASS));
        // Ten digits, then eleven digits starting with 12. Both get the format message, so the
        // right length alone does not pass.
        assertEquals("账号格式不正确，请重新输入", tryLogin("1380000000", PASS));
        assertEquals("账号格式不正确，请重新输入", tryLogin("12800000001", PASS));
        assertEquals("密码不能为空", tryLogin(PHONE, ""));
    }

    @Test
    public void showsTheServersMessageForAWrongPassword() {
        assertEquals("密码错误", tryLogin(PHONE, "abc12346"));
    }
}
