/*
 * Checks where the splash screen leads. start() launches it and advances the main looper two
 * seconds. Without a saved login, or with a saved password the server refuses, the splash opens
 * the login screen. With a working saved login, the first start goes to the main screen while the
 * ad image downloads to the external cache. Later starts show that ad with a countdown. Skipping
 * opens the main screen, tapping the ad opens its web page, and letting the countdown run out
 * opens the main screen with the count stopped at 0.
 */
package com.example.adsmartcommunity.jobs;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.adsmartcommunity.BaseActivity.BaseActivity;
import com.example.adsmartcommunity.BaseActivity.GuangGaoActivity;
import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.JobTestBase;
import com.example.adsmartcommunity.Login.LoginActivity;
import com.example.adsmartcommunity.Main.MainActivity;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Tools.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends JobTestBase {

    private static BaseActivity start() {
        BaseActivity splash = launch(BaseActivity.class);
        // Two seconds of looper time let the splash screen's delayed step run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    @Test
    public void withoutAWorkingSavedLoginOpensTheLoginScreen() {
        start();
        next(LoginActivity.class);
        // a saved password the server refuses
        SPUtils.put(RuntimeEnvironment.getApplication(), "name", PHONE);
        SPUtils.put(RuntimeEnvironment.getApplication(), "pass", "wrong123");
        start();
        // settle lets the refused login answer arrive before the login screen is expected.
        settle();
        next(LoginActivity.class);
    }

    @Test
    public void autoLogsInThenShowsTheDownloadedAd() {
        SPUtils.put(RuntimeEnvironment.getApplication(), "name", PHONE);
        SPUtils.put(RuntimeEnvironment.getApplication(), "pass", PASS);
        // Where the downloaded ad is expected in the external cache.
        File ad = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "pic/guanggao/ad.png");
        // first start: no ad yet, straight to the main screen while the ad downloads
        start();
        // The shared client's user is set once the auto-login has succeeded.
        waitFor(() -> ADClient.getSharedInstance().user != null);
        next(MainActivity.class);
        waitFor(() -> ad.length() > 0);
        synchronized (server) {
            // The saved file must be exactly as long as the server's stored object.
            assertEquals(server.objects.get("guanggao/ad.png").length, ad.length());
        }

        // second start: the ad with its countdown; skipping opens the main screen
        BaseActivity splash = start();
        waitFor(() -> splash.findViewById(R.id.guanggao_view).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second after the ad appears, the countdown reads 4.
        assertEquals("4", ((TextView) splash.findViewById(R.id.textView)).getText().toString());
        // textV is the skip control, and it also finishes the splash screen.
        click(splash, R.id.textV);
        next(MainActivity.class);
        assertTrue(splash.isFinishing());

        // third start: tapping the ad opens its web page
        BaseActivity third = start();
        waitFor(() -> third.findViewById(R.id.guanggao_view).getVisibility() == View.VISIBLE);
        click(third, R.id.guanggao_view);
        GuangGaoActivity page = (GuangGaoActivity) next(GuangGaoActivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.guanggao_webView)).getLastLoadedUrl();
        // Only the end of the loaded URL is checked, and the URL is the failure message.
        assertTrue(url, url.endsWith("/ad.html"));

        // fourth start: the countdown runs out, opens the main screen and stops at 0
        BaseActivity fourth = start();
        waitFor(() -> fourth.findViewById(R.id.guanggao_view).getVisibility() == View.VISIBLE);
        // Eight seconds is longer than the countdown, so a 0 shows it stopped there rather than
        // going on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals("0", ((TextView) fourth.findViewById(R.id.textView)).getText().toString());
        next(MainActivity.class);
    }
}
