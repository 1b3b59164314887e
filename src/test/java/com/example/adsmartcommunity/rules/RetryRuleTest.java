/*
 * Counts re-logins by listening for writes of the "token" key in the adsmart_data preferences.
 * Each request is one GET to the unread-notice path through RetrofitUtils. Each callback is
 * recorded as "success" or "code error". One case keeps the request refused after a successful
 * re-login, and the other makes the re-login itself fail.
 */
package com.example.adsmartcommunity.rules;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.adsmartcommunity.JobTestBase;
import com.example.adsmartcommunity.NetTool.RetrofitUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** RetrofitUtils answers a 403 by logging in again once and retrying once, never more. */
public class RetryRuleTest extends JobTestBase {
    private static final String UNREAD = "/sc/app/system/appAnnouncement/unreadCharacteristic";
    /**
     * A second entry here would mean the listener was called twice.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * Each token write counts as one completed login.
     */
    private int logins;
    // the prefs keep listeners weakly: hold this one
    private final SharedPreferences.OnSharedPreferenceChangeListener counter = (prefs, key) -> {
        if ("token".equals(key)) {
            logins++;
        }
    };

    @Before
    public void logIn() {
        login(PHONE, PASS);
        // The listener is registered after the test's own login, so that login is not counted.
        RuntimeEnvironment.getApplication().getSharedPreferences("adsmart_data", Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(counter);
    }

    private void request(Map<String, String> map) {
        RetrofitUtils.getRetrofitUtils().get(UNREAD, map, new RetrofitUtils.RetrofitListener() {
            @Override
            public void success(String json) {
                answers.add("success");
            }

            @Override
            public void fail(String code, String error) {
                answers.add(code + " " + error);
            }
        });
        // The test waits for the first callback, then settles, so any further retry or second
        // callback lands before the assertions.
        waitFor(() -> !answers.isEmpty());
        settle();
    }

    @Test
    public void stillRefusedAfterTheReLoginFailsInsteadOfLooping() {
        request(new HashMap<>()); // no token at all: the new login cannot make it valid
        // One token write: the single re-login succeeded, yet the retry still got 403 and no
        // second round followed.
        assertEquals("[403 请求失败]", answers.toString());
        assertEquals(1, logins);
    }

    @Test
    public void failsWithTheLoginsMessageWhenTheReLoginIsRefused() {
        synchronized (server) {
            // Clearing tokens makes "expired" invalid, and the changed password makes the
            // automatic re-login fail.
            server.tokens.clear();
            server.resident(PHONE).addProperty("login_password", "changed123");
        }
        Map<String, String> map = new HashMap<>();
        map.put("app_login_token", "expired");
        request(map);
        // The failure carries the login's 400 and its message instead of the 403, and no token was
        // written.
        assertEquals("[400 密码错误]", answers.toString());
        assertEquals(0, logins);
    }
}
