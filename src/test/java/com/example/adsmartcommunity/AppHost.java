package com.example.adsmartcommunity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.example.adsmartcommunity.BaseActivity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host: runs the app under Robolectric from its launcher activity against the
 * server that -Dadsmart.server names (default http://127.0.0.1:8080), lets it run for
 * -Dadsmart.seconds (default 20) and prints each screen it reaches. Not a test: surefire runs it
 * only when it is named with -Dtest=AppHost.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        String server = System.getProperty("adsmart.server", "http://127.0.0.1:8080");
        System.setProperty("adsmart.server", server);
        System.setProperty("adsmart.storage", System.getProperty("adsmart.storage", server));
        System.setProperty("adsmart.storage.keyId", System.getProperty("adsmart.storage.keyId", "stand-in"));
        System.setProperty("adsmart.storage.keySecret", System.getProperty("adsmart.storage.keySecret", "stand-in"));
        // Retrofit delivers its callbacks on the main looper only where it sees Android's VM.
        System.setProperty("java.vm.name", "Dalvik");
        Activity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        long end = System.currentTimeMillis() + 1000L * Long.getLong("adsmart.seconds", 20);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Robolectric.buildActivity(type, next).setup();
                System.out.println("screen: " + type.getSimpleName());
            }
        }
    }
}
