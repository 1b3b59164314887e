package com.example.adsmartcommunity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.NetTool.RetrofitUtils;
import com.example.adsmartcommunity.Tools.AliyunOSSUpload;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import communityserver.CommunityServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the server stand-in on a free port for each test and points the app at it, as the start command does. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    protected static final String PHONE = "13800000001";
    protected static final String PASS = "abc12345";
    protected CommunityServer server;

    @Before
    public void startServer() throws Exception {
        // Retrofit delivers its callbacks on the main looper only where it sees Android's VM.
        System.setProperty("java.vm.name", "Dalvik");
        server = CommunityServer.start(0);
        String base = "http://127.0.0.1:" + server.port();
        System.setProperty("adsmart.server", base);
        System.setProperty("adsmart.storage", base + "/oss");
        // the app's singletons outlive one test in Robolectric's sandbox: start each test afresh
        clearStatic(ADClient.class, "sharedInstance");
        clearStatic(RetrofitUtils.class, "retrofitUtils");
        clearStatic(AliyunOSSUpload.class, "instance");
        RetrofitUtils.getRetrofitUtils().init();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Lets the app's network calls finish: waits until the server has been quiet for a moment. */
    protected static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the app's own client, as the login screen does. */
    protected void login(String phone, String pass) {
        final boolean[] done = {false};
        ADClient.getSharedInstance().getAuthClient().requestLoginWithName(phone, pass, new ADClient.CallBackListener() {
            @Override
            public void success(String response) {
                done[0] = true;
            }

            @Override
            public void fail(String code, String message) {
                throw new AssertionError(message);
            }
        });
        waitFor(() -> done[0]);
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the screen the app started last, as the system would. */
    protected static Activity next(Class<? extends Activity> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no screen started", intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        return launch(expected, intent);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        settle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected JsonObject resident(String phone) {
        synchronized (server) {
            return server.resident(phone);
        }
    }
}
