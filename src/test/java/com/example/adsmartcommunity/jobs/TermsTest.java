/*
 * Opens the service and privacy terms from the login screen's button, checks their title, and
 * checks that the title bar's back button finishes the terms screen.
 */
package com.example.adsmartcommunity.jobs;

import android.app.Activity;
import android.widget.TextView;

import com.example.adsmartcommunity.JobTestBase;
import com.example.adsmartcommunity.Login.LoginActivity;
import com.example.adsmartcommunity.Login.ServeAndPrivacyActivity;
import com.example.adsmartcommunity.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TermsTest extends JobTestBase {

    @Test
    public void opensTheTermsFromTheLoginScreen() {
        Activity login = launch(LoginActivity.class);
        click(login, R.id.serverBtn);
        Activity terms = next(ServeAndPrivacyActivity.class);
        assertEquals("服务协议和隐私政策", ((TextView) terms.findViewById(R.id.titlebar_title)).getText().toString());
        // The left title-bar button is the back control, and it must finish the screen.
        click(terms, R.id.titlebar_left);
        assertTrue(terms.isFinishing());
    }
}
