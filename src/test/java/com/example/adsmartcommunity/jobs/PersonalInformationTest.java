/*
 * Drives the personal-information screen, reached from the settings list, through an edit and
 * save. Editing is unlocked only after a password check: a wrong password leaves the title-bar
 * button on 编辑, and the right one turns it to 保存. Name, sex and ID number are then filled in, and
 * an ID number the screen rejects is refused with a toast. The save is checked three ways: on the
 * server's resident record, on the shared client's cached user, and by the button going back to
 * 编辑.
 */
package com.example.adsmartcommunity.jobs;

import android.app.Activity;
import android.widget.TextView;

import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.JobTestBase;
import com.example.adsmartcommunity.Myself.MyselfSettingActivity;
import com.example.adsmartcommunity.Myself.PersonalInformationActivity;
import com.example.adsmartcommunity.R;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PersonalInformationTest extends JobTestBase {

    @Test
    public void checksThePasswordThenSavesNameSexAndCard() {
        login(PHONE, PASS);
        MyselfSettingActivity settings = launch(MyselfSettingActivity.class);
        tapItem(settings.findViewById(R.id.myself_setting_list), "个人信息");
        Activity info = next(PersonalInformationActivity.class);
        TextView edit = info.findViewById(R.id.titlebar_right);

        click(info, R.id.titlebar_right);
        // The button text is checked right after the refusal, so a wrong password must leave the
        // screen read-only.
        confirm("wrong123");
        assertEquals("密码错误", toast());
        assertEquals("编辑", edit.getText().toString());
        click(info, R.id.titlebar_right);
        confirm(PASS);
        assertEquals("保存", edit.getText().toString());

        type(info, R.id.personal_name_txt2, "张伟强");
        click(info, R.id.personal_sex_txt2);
        // Picking 女 is expected to reach the server as sex "2".
        inDialog(TextView.class, "女").performClick();
        // This number differs from the one typed next only in its last digit, and the screen must
        // refuse it with a toast.
        type(info, R.id.personal_card_txt2, "440305199211301615");
        click(info, R.id.titlebar_right);
        assertEquals("身份证号格式不正确，请重新输入", toast());
        type(info, R.id.personal_card_txt2, "440305199211301614");
        click(info, R.id.titlebar_right);
        // The success toast is polled for rather than read once, because it follows the server's
        // answer.
        waitFor(() -> "保存成功".equals(toast()));

        JsonObject me = resident(PHONE);
        assertEquals("张伟强", me.get("resident_name").getAsString());
        assertEquals("2", me.get("sex").getAsString());
        assertEquals("440305199211301614", me.get("identity_card").getAsString());
        // The shared client's user object must carry the new name as well as the server row.
        assertEquals("张伟强", ADClient.getSharedInstance().user.getResident_name());
        assertEquals("编辑", edit.getText().toString());
    }
}
