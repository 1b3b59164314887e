/*
 * Fills EditMemberActivity and RentalRoomActivity field by field through the JobTestBase helpers
 * and their dialogs. Each screen gets the room as a JSON string in the "list_model" extra, built
 * by room(). The member case fixes one field at a time, so each save reaches the next check in
 * order: name, ID card, phone. refused() checks every refusal against the server's starting counts
 * of residents and resident-house links.
 */
package com.example.adsmartcommunity.rules;

import android.app.Activity;
import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.adsmartcommunity.JobTestBase;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Room.EditMemberActivity;
import com.example.adsmartcommunity.Room.RentalRoomActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The room screens refuse a bad member or contract before anything reaches the server. */
public class RoomRefusalsTest extends JobTestBase {

    @Test
    public void addingAMemberRefusesAnEmptyNameABadCardAndABadPhone() {
        login(PHONE, PASS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditMemberActivity.class)
                .putExtra("isAdd", "1").putExtra("isHouseholder", "1").putExtra("list_model", room("101"));
        Activity edit = launch(EditMemberActivity.class, intent);
        // Sex, card and phone are filled validly first, so only the empty name can be refused.
        click(edit, R.id.edit_member_sex);
        inDialog(TextView.class, "男").performClick();
        type(edit, R.id.edit_member_card, "440305199211301614");
        type(edit, R.id.edit_member_phone, "13900000009");
        refused(edit, "姓名不能为空");
        type(edit, R.id.edit_member_name, "赵敏");
        // The check character is changed, a number IDCardValidateTest also rejects.
        type(edit, R.id.edit_member_card, "440305199211301615");
        refused(edit, "身份证号格式不正确，请重新输入");
        type(edit, R.id.edit_member_card, "440305199211301614");
        // The card is valid again and the phone has ten digits, so only the phone check can fail.
        type(edit, R.id.edit_member_phone, "1390000000");
        refused(edit, "手机号格式不正确，请重新输入");
    }

    @Test
    public void rentingRefusesAContractEndingBeforeItStarts() {
        login(PHONE, PASS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RentalRoomActivity.class)
                .putExtra("isRentalRoom", "1").putExtra("list_model", room("102"));
        Activity rent = launch(RentalRoomActivity.class, intent);
        type(rent, R.id.room_rental_name, "孙丽");
        click(rent, R.id.room_rental_sex);
        inDialog(TextView.class, "女").performClick();
        type(rent, R.id.room_rental_card, "440305199211301614");
        type(rent, R.id.room_rental_phone, "13900000008");
        // The start's year wheel moves one year on and the end's does not, so the end falls before
        // the start.
        click(rent, R.id.room_rental_start);
        pickDate(1);
        click(rent, R.id.room_rental_end);
        pickDate(0);
        refused(rent, "合同结束时间不能小于合同开始时间");
    }

    /** Saving shows the message at once, before any request; the screen stays and the server is unchanged. */
    private void refused(Activity screen, String message) {
        screen.findViewById(R.id.titlebar_right).performClick();
        assertEquals(message, toast());
        // Reading the toast again after settling catches a later toast from a request's reply
        // replacing it.
        settle();
        assertEquals(message, toast());
        assertFalse(screen.isFinishing());
        synchronized (server) {
            // These counts are the test server's starting state. Any added resident or house link
            // would change them.
            assertEquals(3, server.residents.size());
            assertEquals(4, server.residentHouses.size());
        }
    }

    private static void pickDate(int years) {
        // The wheel found is shifted by the given years and the dialog is confirmed. Settling lets
        // the chosen date reach the screen.
        NumberPicker year = inDialog(NumberPicker.class, null);
        year.setValue(year.getValue() + years);
        inDialog(TextView.class, "确定").performClick();
        settle();
    }

    /** The room as the room list hands it on: the owner's own room. */
    private static String room(String house) {
        JsonObject o = new JsonObject();
        // Every id is "1" except house_number_id, which is 101 for the member case and 102 for the
        // rental.
        for (String k : new String[]{"community_id", "issue_id", "building_id", "unit_id"}) o.addProperty(k, "1");
        o.addProperty("house_number_id", house);
        o.addProperty("identity_type", "1");
        o.addProperty("identity_type_name", "1");
        o.addProperty("house_tpye", "1");
        return o.toString();
    }
}
