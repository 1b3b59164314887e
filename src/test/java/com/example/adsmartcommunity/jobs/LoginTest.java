/*
 * Logs in through the login screen's two fields and button, waits for the shared client to hold
 * the user, and checks that the main screen opens with the resident's name loaded.
 */
package com.example.adsmartcommunity.jobs;

import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.JobTestBase;
import com.example.adsmartcommunity.Login.LoginActivity;
import com.example.adsmartcommunity.Main.MainActivity;
import com.example.adsmartcommunity.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LoginTest extends JobTestBase {

    @Test
    public void logsInAndOpensTheMainScreen() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.editText1, PHONE);
        type(login, R.id.editText2, PASS);
        click(login, R.id.loginBtn);
        // The user is set only once the login reply arrives, so it is polled before the main
        // screen is expected.
        waitFor(() -> ADClient.getSharedInstance().user != null);
        next(MainActivity.class);
        assertEquals("张伟", ADClient.getSharedInstance().user.getResident_name());
    }
}
