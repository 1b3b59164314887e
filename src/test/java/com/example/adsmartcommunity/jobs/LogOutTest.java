/*
 * Logs out from the settings list and checks that the session ends everywhere. Both open screens
 * finish, the login screen opens, the shared client's user is cleared and the saved token leaves
 * preferences. The fake server also no longer accepts that token.
 */
package com.example.adsmartcommunity.jobs;

import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.JobTestBase;
import com.example.adsmartcommunity.Login.LoginActivity;
import com.example.adsmartcommunity.Main.MainActivity;
import com.example.adsmartcommunity.Myself.MyselfSettingActivity;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Tools.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LogOutTest extends JobTestBase {

    @Test
    public void closesTheScreensAndEndsTheSession() {
        login(PHONE, PASS);
        // The token is read before logout so that the server check afterwards can look up the same
        // value.
        String token = (String) SPUtils.getAll(RuntimeEnvironment.getApplication()).get("token");
        assertNotNull(token);
        MainActivity main = launch(MainActivity.class);
        MyselfSettingActivity settings = launch(MyselfSettingActivity.class);
        tapItem(settings.findViewById(R.id.myself_setting_list), "退出账号");
        confirm(null);

        next(LoginActivity.class);
        // The main screen was launched separately from settings, and it must finish too, not only
        // the screen the logout started from.
        assertTrue(main.isFinishing() && settings.isFinishing());
        assertNull(ADClient.getSharedInstance().user);
        assertFalse(SPUtils.contains(RuntimeEnvironment.getApplication(), "token"));
        synchronized (server) {
            assertFalse("the token no longer opens the account", server.tokens.containsKey(token));
        }
    }
}
