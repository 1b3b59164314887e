/*
 * Checks that the push channel id held by the shared client is stored on the resident's server
 * record. One test covers a manual login, where the id is already known. The other covers an
 * auto-login from the splash screen made before the push service has answered. There the server
 * first holds an empty channel, and the id is bound once it arrives through the client's channel
 * listener.
 */
package com.example.adsmartcommunity.jobs;

import android.os.Looper;

import com.example.adsmartcommunity.BaseActivity.BaseActivity;
import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.JobTestBase;
import com.example.adsmartcommunity.Login.LoginActivity;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Tools.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class PushChannelTest extends JobTestBase {

    private String boundChannel() {
        // Reads the channel_id field from the server's record for the test phone.
        return resident(PHONE).get("channel_id").getAsString();
    }

    @Test
    public void bindsTheChannelAtLogin() {
        LoginActivity login = launch(LoginActivity.class);
        String channel = ADClient.getSharedInstance().chanleID;
        // The channel must already be known when the login screen opens, or the later comparison
        // would prove nothing.
        assertFalse(channel == null || channel.isEmpty());
        type(login, R.id.editText1, PHONE);
        type(login, R.id.editText2, PASS);
        click(login, R.id.loginBtn);
        // Polls until the server row carries the same id the client held before login.
        waitFor(() -> channel.equals(boundChannel()));
    }

    @Test
    public void bindsAChannelArrivingAfterAutoLogin() {
        SPUtils.put(RuntimeEnvironment.getApplication(), "name", PHONE);
        SPUtils.put(RuntimeEnvironment.getApplication(), "pass", PASS);
        launch(BaseActivity.class);
        ADClient.getSharedInstance().chanleID = null; // the push service has not answered yet
        // Advancing the main looper two seconds lets the splash screen's delayed auto-login start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A registered listener shows the login went through without an id and is now waiting for
        // one.
        waitFor(() -> ADClient.getSharedInstance().chanleIDListener != null);
        settle();
        // Before the id arrives, the server record holds an empty channel.
        assertEquals("", boundChannel());
        RuntimeEnvironment.getApplication().onCreate(); // the push service answers now
        // Succeeds only once the new id reaches the client and the server row matches it.
        waitFor(() -> ADClient.getSharedInstance().chanleID != null
                && ADClient.getSharedInstance().chanleID.equals(boundChannel()));
    }
}
