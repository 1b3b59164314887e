package com.example.adsmartcommunity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.NetTool.RetrofitUtils;
import com.example.adsmartcommunity.Tools.AliyunOSSUpload;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import communityserver.CommunityServer;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import static org.junit.Assert.assertEquals;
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
        System.setProperty("adsmart.storage", base);
        // the stand-in does not check signatures, but the SDK signs every request with some key
        System.setProperty("adsmart.storage.keyId", "stand-in");
        System.setProperty("adsmart.storage.keySecret", "stand-in");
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

    /** Lets the app's network calls finish: runs the main looper until no request is in flight for a moment. */
    protected static void settle() {
        Dispatcher dispatcher;
        try {
            Field field = RetrofitUtils.class.getDeclaredField("retrofit");
            field.setAccessible(true);
            dispatcher = ((OkHttpClient) ((Retrofit) field.get(RetrofitUtils.getRetrofitUtils())).callFactory()).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0 ? quiet + 1 : 0;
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

    /** Drags a pull-to-refresh list from y0 to y1 (y0 < y1 pulls down, at the list's top; up needs it scrolled to its end) and lets its delayed refresh run. */
    protected static void pull(View list, float y0, float y1) {
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y0, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
    }

    /** Pulls down while the server is down, then once it is back: no old rows in between, as many rows as before after. */
    protected void failedRefresh(PullToRefreshListView pull) {
        ListView rows = pull.getRefreshableView();
        int count = rows.getCount();
        server.down = true;
        pull(pull, 100, 400);
        assertEquals("a failed refresh shows no old rows", 1, rows.getCount());
        server.down = false;
        pull(pull, 100, 400);
        assertEquals(count, rows.getCount());
    }

    /** Pulls up at the list's end while the server is down, then once it is back. */
    protected void failedPage(PullToRefreshListView pull) {
        pull.getRefreshableView().setSelection(pull.getRefreshableView().getCount() - 1);
        server.down = true;
        pull(pull, 400, 100);
        server.down = false;
        pull(pull, 400, 100);
    }

    /** Answers the latest alert dialog with its "确定" button, first typing input into its field when not null. */
    protected static void confirm(String input) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (input != null) {
            ((EditText) shadowOf(dialog).getView()).setText(input);
        }
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        settle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The first view of this type (showing this text, unless null) in the dialog shown last: sheets, pickers. */
    protected static <T extends View> T inDialog(Class<T> type, String text) {
        T view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type, text);
        assertTrue("no " + text + " in the dialog", view != null);
        return view;
    }

    private static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The TextView under root (a screen's, a list's or a dialog's view) that shows this text, or null. */
    protected static TextView withText(View root, String text) {
        return find(root, TextView.class, text);
    }

    /** Taps the row or tile of a list or grid that shows this text, as a finger would. */
    protected static void tapItem(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (withText(row, text) != null) {
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
        }
        fail("no row shows " + text);
    }

    /** The camera and storage permissions that the photo screens ask for, granted. */
    protected static void grantPhotoPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Answers the image picker the screen opened last with n small PNG files chosen in the album. */
    protected static void pickImages(Activity activity, int n) throws IOException {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue("no picker opened", asked != null && Intent.ACTION_GET_CONTENT.equals(asked.intent.getAction()));
        ClipData clip = null;
        for (int i = 0; i < n; i++) {
            File file = new File(activity.getCacheDir(), "pick" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF204060 + i * 0x100);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ClipData.Item item = new ClipData.Item(Uri.fromFile(file));
            if (clip == null) {
                clip = new ClipData("album", new String[]{"image/png"}, item);
            } else {
                clip.addItem(item);
            }
        }
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, data);
        settle();
    }

    protected JsonObject resident(String phone) {
        synchronized (server) {
            return server.resident(phone);
        }
    }
}
