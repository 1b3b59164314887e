package com.example.adsmartcommunity.jobs;

import android.Manifest;
import android.widget.TextView;

import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.JobTestBase;
import com.example.adsmartcommunity.Myself.MyselfSettingActivity;
import com.example.adsmartcommunity.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AvatarTest extends JobTestBase {

    @Test
    public void picksAnAlbumPhotoAndStoresItAsTheHead() throws Exception {
        login(PHONE, PASS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MyselfSettingActivity settings = launch(MyselfSettingActivity.class);
        tapItem(settings.findViewById(R.id.myself_setting_list), "头像");
        inDialog(TextView.class, "从相册选择").performClick();
        pickImages(settings, 1);

        waitFor(() -> !resident(PHONE).get("head_portrait").getAsString().isEmpty());
        String head = resident(PHONE).get("head_portrait").getAsString();
        assertTrue(head, head.startsWith("head/"));
        synchronized (server) {
            assertTrue("the photo is in the store", server.objects.containsKey(head));
        }
        waitFor(() -> head.equals(ADClient.getSharedInstance().user.getHead_portrait()));
        assertEquals("上传成功！", toast());
    }
}
