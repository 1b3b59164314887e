/*
 * Drives an avatar change end to end against the test server. The settings list's "头像" row opens a
 * sheet, the chosen photo is uploaded, and the test checks the server's resident record, its
 * object store and the client's cached user. The second case recreates the screen while the camera
 * is open and checks that the head is still saved.
 */
package com.example.adsmartcommunity.jobs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.JobTestBase;
import com.example.adsmartcommunity.Myself.MyselfSettingActivity;
import com.example.adsmartcommunity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AvatarTest extends JobTestBase {

    @Test
    public void picksAnAlbumPhotoAndStoresItAsTheHead() throws Exception {
        login(PHONE, PASS);
        grantPhotoPermissions();
        MyselfSettingActivity settings = launch(MyselfSettingActivity.class);
        tapItem(settings.findViewById(R.id.myself_setting_list), "头像");
        inDialog(TextView.class, "从相册选择").performClick();
        pickImages(settings, 1);

        // waitFor runs the main looper until the server's record holds a non-empty head path,
        // since the upload does not finish within the pick call.
        waitFor(() -> !resident(PHONE).get("head_portrait").getAsString().isEmpty());
        String head = resident(PHONE).get("head_portrait").getAsString();
        assertTrue(head, head.startsWith("head/"));
        // server.objects is read under the same lock that resident() takes.
        synchronized (server) {
            assertTrue("the photo is in the store", server.objects.containsKey(head));
        }
        // The client's cached user must end up with the same path the server stored.
        waitFor(() -> head.equals(ADClient.getSharedInstance().user.getHead_portrait()));
        assertEquals("上传成功！", toast());
    }

    @Test
    public void takesAPhotoWhileTheScreenIsCreatedAgain() throws Exception {
        login(PHONE, PASS);
        grantPhotoPermissions();
        ActivityController<MyselfSettingActivity> settings = Robolectric.buildActivity(MyselfSettingActivity.class).setup();
        tapItem(settings.get().findViewById(R.id.myself_setting_list), "头像");
        inDialog(TextView.class, "拍照").performClick();
        // The request code is read before recreate so it can be replayed to the new activity
        // instance.
        int request = shadowOf(settings.get()).getNextStartedActivityForResult().requestCode;
        settings.recreate();
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The photo is written as output_image.jpg in the external cache dir, where the recreated
        // screen is expected to find the camera's output.
        try (FileOutputStream out = new FileOutputStream(new File(settings.get().getExternalCacheDir(), "output_image.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // A null data intent matches a camera that writes its picture to a file.
        shadowOf(settings.get()).callOnActivityResult(request, Activity.RESULT_OK, null);
        waitFor(() -> !resident(PHONE).get("head_portrait").getAsString().isEmpty());
    }
}
