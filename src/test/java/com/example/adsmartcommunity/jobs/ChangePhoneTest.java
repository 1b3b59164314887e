/*
 * Covers moving an account to a new phone number: a password check on the bind screen, then the
 * new number, then the SMS code. Afterwards the server must hold the resident only under the new
 * number, and the app must update its saved login and cached user. The second case destroys the
 * code screen before the server answers its send-code request.
 */
package com.example.adsmartcommunity.jobs;

import android.app.Activity;
import android.content.Intent;

import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.JobTestBase;
import com.example.adsmartcommunity.Myself.BindPhoneActivity;
import com.example.adsmartcommunity.Myself.ChangPhoneActivity;
import com.example.adsmartcommunity.Myself.MyselfSettingActivity;
import com.example.adsmartcommunity.Myself.SendCodePhoneActivity;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Tools.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ChangePhoneTest extends JobTestBase {

    @Test
    public void movesTheAccountToANewPhoneAfterPasswordAndCode() {
        String phone = "13900000009";
        login(PHONE, PASS);
        MyselfSettingActivity settings = launch(MyselfSettingActivity.class);
        tapItem(settings.findViewById(R.id.myself_setting_list), "手机号");
        Activity bind = next(BindPhoneActivity.class);
        click(bind, R.id.bindPhoneBtn);
        confirm(PASS);
        Activity change = next(ChangPhoneActivity.class);
        type(change, R.id.changePhoneText, phone);
        click(change, R.id.changePhoneBtn);
        Activity code = next(SendCodePhoneActivity.class);
        // The code the server recorded for the new number is the one a user would receive.
        String sent;
        synchronized (server) {
            sent = server.codes.get(phone);
        }

        // A wrong code must be rejected with a toast before the right one is tried. This assumes
        // the recorded code is not 000000.
        type(code, R.id.sendCodeEditText, "000000");
        click(code, R.id.sendCodeBtn);
        assertEquals("验证码不正确，请重新输入", toast());
        type(code, R.id.sendCodeEditText, sent);
        click(code, R.id.sendCodeBtn);
        waitFor(() -> resident(phone) != null);

        assertNull(resident(PHONE));
        // The saved login under "name" must follow the new number.
        assertEquals(phone, SPUtils.getAll(RuntimeEnvironment.getApplication()).get("name"));
        assertEquals(phone, ADClient.getSharedInstance().user.getResident_phone());
        // All three screens of the flow must close once the change succeeds.
        assertTrue(code.isFinishing() && change.isFinishing() && bind.isFinishing());
    }

    @Test
    public void leavingBeforeTheCodeIsSentIsSafe() {
        login(PHONE, PASS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendCodePhoneActivity.class);
        synchronized (server) { // the server answers once the screen is gone
            Robolectric.buildActivity(SendCodePhoneActivity.class, intent.putExtra("phoneText", "13900000009")).setup().destroy();
        }
        // Releasing the lock lets the server answer. settle then delivers the reply to the
        // destroyed screen, and the test fails if that throws.
        settle();
        synchronized (server) {
            // The request still reached the server even though its screen is gone.
            assertTrue(server.codes.containsKey("13900000009"));
        }
    }
}
