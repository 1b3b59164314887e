/*
 * Covers the room screens reached from the Me tab's list. The room list shows the resident's two
 * rooms. In room 101, a member whose phone has no account is added straight away, while one with
 * an existing account needs the code sent to that phone. A member then opens read-only and is
 * deleted. Leaving the verification screen before the code request is answered must not break
 * anything. Renting room 102 creates a tenant link with contract dates, and moving its end date
 * updates the same link. Failed loads must be retried, paging included. Most rows are read by
 * building views through the adapter, and server state is read under its lock.
 */
package com.example.adsmartcommunity.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.adsmartcommunity.JobTestBase;
import com.example.adsmartcommunity.Main.MainActivity;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Room.EditMemberActivity;
import com.example.adsmartcommunity.Room.RentalRoomActivity;
import com.example.adsmartcommunity.Room.RoomListActivity;
import com.example.adsmartcommunity.Room.RoomMembers;
import com.example.adsmartcommunity.Room.TenantInformationListActivity;
import com.example.adsmartcommunity.Room.VerifyIdentityActivity;
import com.example.adsmartcommunity.Room.model.RoomListModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RoomTest extends JobTestBase {

    @Test
    public void addsVerifiesAndDeletesMembers() {
        login(PHONE, PASS);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_tab_me);
        // Position 3 of the Me list opens the room list.
        tap(main.findViewById(R.id.me_list), 3);
        Activity rooms = next(RoomListActivity.class);
        // The rows helper skips the list's header, so only the two rooms are compared.
        assertEquals(Arrays.asList("阳光花园一期1栋1单元101", "阳光花园一期1栋1单元102"), rows(list(rooms, R.id.room_list), R.id.room_list_title));
        // With one header in the list, position 1 is the first room, 101.
        tap(list(rooms, R.id.room_list), 1);
        Activity members = next(RoomMembers.class);
        ListView memberList = list(members, R.id.room_member_list);
        // The owner's own link, 张伟 with type 1, is not shown among the members.
        assertEquals(Arrays.asList("李娜"), rows(memberList, R.id.room_member_name));

        // a new person is added at once
        click(members, R.id.room_member_btn);
        Activity edit = next(EditMemberActivity.class);
        // 13900000009 has no account, so saving finishes the edit screen without a verification
        // step.
        fill(edit, "赵敏", "440305199211301614", "13900000009");
        click(edit, R.id.titlebar_right);
        assertTrue(edit.isFinishing());
        // The member list refreshes a second after the change, so the looper is advanced before it
        // is read.
        reload();
        // an existing account needs the code sent to its phone
        click(members, R.id.room_member_btn);
        edit = next(EditMemberActivity.class);
        fill(edit, "王芳", "440305199007251242", "13800000002");
        click(edit, R.id.titlebar_right);
        Activity verify = next(VerifyIdentityActivity.class);
        synchronized (server) {
            // The code is the one the server issued for this phone; it is read under the server's
            // lock.
            type(verify, R.id.room_sendCodeEditText, server.codes.get("13800000002"));
        }
        click(verify, R.id.room_sendCodeBtn);
        assertTrue(verify.isFinishing());
        reload();
        assertEquals(Arrays.asList("李娜", "赵敏", "王芳"), rows(memberList, R.id.room_member_name));
        // Each entry is a name and its link type: the owner is 1, and the added members are 2 like
        // 李娜.
        assertEquals(Arrays.asList("张伟 1", "李娜 2", "赵敏 2", "王芳 2"), links("101"));

        // a member opens read-only and can be deleted
        tap(memberList, 1);
        edit = next(EditMemberActivity.class);
        assertEquals("李娜", ((TextView) edit.findViewById(R.id.edit_member_name)).getText().toString());
        // The delete button asks for confirmation in an AlertDialog, and its positive button is
        // pressed next.
        click(edit, R.id.edit_member_btn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(edit.isFinishing());
        reload();
        assertEquals(Arrays.asList("赵敏", "王芳"), rows(memberList, R.id.room_member_name));
        // 李娜's link to 101 is removed on the server, and the other links are kept.
        assertEquals(Arrays.asList("张伟 1", "赵敏 2", "王芳 2"), links("101"));
    }

    @Test
    public void leavingTheVerificationBeforeTheCodeIsSentIsSafe() {
        login(PHONE, PASS);
        // The model extra is an empty JSON object; only the phone matters for sending the code.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyIdentityActivity.class).putExtra("model", "{}");
        synchronized (server) { // the server answers once the screen is gone
            // The screen is created and destroyed while the test holds the server's lock, so the
            // code request cannot be answered until the screen is gone.
            Robolectric.buildActivity(VerifyIdentityActivity.class, intent.putExtra("phoneText", "13800000002")).setup().destroy();
        }
        // Once the lock is released, settle lets the late answer arrive for the destroyed screen.
        settle();
        synchronized (server) {
            // The request did reach the server, so the answer really came after the screen was
            // destroyed.
            assertTrue(server.codes.containsKey("13800000002"));
        }
    }

    @Test
    public void rentsARoomAndChangesTheContract() {
        login(PHONE, PASS);
        Activity rooms = launch(RoomListActivity.class);
        // a row without its identity label shows no state and opens nothing
        ((RoomListModel) list(rooms, R.id.room_list).getAdapter().getItem(1)).setIdentity_type_name(null);
        assertEquals("", rows(list(rooms, R.id.room_list), R.id.room_list_detailtitle).get(0));
        tap(list(rooms, R.id.room_list), 1);
        // Tapping that row must start no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Position 2 is room 102, which opens its members screen.
        tap(list(rooms, R.id.room_list), 2);
        Activity members = next(RoomMembers.class);
        // The members screen's right title-bar button opens the rental form.
        click(members, R.id.titlebar_right);
        Activity rent = next(RentalRoomActivity.class);
        type(rent, R.id.room_rental_name, "孙丽");
        chooseSex(rent, R.id.room_rental_sex);
        type(rent, R.id.room_rental_card, "440305199211301614");
        type(rent, R.id.room_rental_phone, "13900000008");
        click(rent, R.id.room_rental_start);
        // pickDate(0, 0) keeps this year and picks January. Because the day wheel is left alone,
        // day(0, 0, ...) formats the same date.
        pickDate(0, 0);
        click(rent, R.id.room_rental_end);
        // Next year, December (month 11).
        pickDate(1, 11);
        assertEquals(day(1, 11, "."), ((TextView) rent.findViewById(R.id.room_rental_end)).getText().toString());
        // Saving the rental opens the tenant list.
        click(rent, R.id.titlebar_right);
        Activity tenants = next(TenantInformationListActivity.class);
        ListView tenantList = list(tenants, R.id.room_tenantinformation_list);
        assertEquals(Arrays.asList("孙丽"), rows(tenantList, R.id.room_tenantinformation_name));
        // The contract text joins the start and end dates with "-" after its label.
        assertEquals(Arrays.asList("合同时间：" + day(0, 0, ".") + "-" + day(1, 11, ".")), rows(tenantList, R.id.room_tenantinformation_detail2));

        // the owner moves the contract's end
        tap(tenantList, 1);
        Activity change = next(RentalRoomActivity.class);
        click(change, R.id.room_rental_end);
        // Two years on, January.
        pickDate(2, 0);
        click(change, R.id.titlebar_right);
        assertTrue(change.isFinishing());
        reload();
        assertEquals(Arrays.asList("合同时间：" + day(0, 0, ".") + "-" + day(2, 0, ".")), rows(tenantList, R.id.room_tenantinformation_detail2));
        synchronized (server) {
            // The rental is the last link added on the server, so it is read from the end of the
            // list.
            JsonObject link = server.residentHouses.get(server.residentHouses.size() - 1);
            // Type 3 marks the tenant link; room 102 and dates formatted with "-" must match what
            // was picked.
            assertEquals("3", link.get("identity_type").getAsString());
            assertEquals("102", link.get("house_number_id").getAsString());
            assertEquals(day(0, 0, "-"), link.get("contract_start_time").getAsString());
            assertEquals(day(2, 0, "-"), link.get("contract_end_time").getAsString());
        }
        // back to the room list, which now shows the room rented
        click(tenants, R.id.titlebar_left);
        assertTrue(members.isFinishing() && rent.isFinishing());
        // Room 101 stays self-occupied, and 102 now shows as rented.
        assertEquals(Arrays.asList("状态：自住", "状态：出租"), rows(list(rooms, R.id.room_list), R.id.room_list_detailtitle));
    }

    @Test
    public void aFailedLoadLeavesNoOldRowsAndIsAskedForAgain() {
        // Resident 3 gets 21 extra links to room 102, all of type 2.
        synchronized (server) { // 李娜 in 102 too, 21 times: more than a page of twenty
            for (int i = 1; i <= 21; i++) {
                server.residentHouses.add(new Gson().fromJson("{resident_house_id:'" + (100 + i) + "',resident_id:'3',house_number_id:'102',identity_type:'2'}", JsonObject.class));
            }
        }
        login(PHONE, PASS);
        Activity rooms = launch(RoomListActivity.class);
        // A failed first load of the room list is retried before room 102 is tapped.
        failedRefresh(rooms.findViewById(R.id.room_list));
        tap(list(rooms, R.id.room_list), 2);
        Activity members = next(RoomMembers.class);
        PullToRefreshListView pull = members.findViewById(R.id.room_member_list);
        failedRefresh(pull);
        failedPage(pull);
        // One header plus 21 rows, which needs both the first page and the retried second page.
        assertEquals("header and both pages", 22, pull.getRefreshableView().getCount());
    }


    /** The house's residents on the server, each with the type of their link. */
    private List<String> links(String house) {
        // Joins the server's links to residents on resident_id and keeps the order of the links.
        // For example, the owner's link to 101 gives "张伟 1".
        List<String> l = new ArrayList<>();
        synchronized (server) {
            for (JsonObject x : server.residentHouses) {
                for (JsonObject r : server.residents) {
                    // resident_id is compared as Gson elements, not as strings.
                    if (x.get("house_number_id").getAsString().equals(house) && r.get("resident_id").equals(x.get("resident_id"))) {
                        l.add(r.get("resident_name").getAsString() + " " + x.get("identity_type").getAsString());
                    }
                }
            }
        }
        return l;
    }

    /**
     * Fills in the member form in the order the screen lays it out, with 女 as the sex.
     */
    private static void fill(Activity edit, String name, String card, String phone) {
        type(edit, R.id.edit_member_name, name);
        chooseSex(edit, R.id.edit_member_sex);
        type(edit, R.id.edit_member_card, card);
        type(edit, R.id.edit_member_phone, phone);
    }

    /**
     * Clicking the sex field opens a chooser dialog, and 女 is picked from it.
     */
    private static void chooseSex(Activity activity, int id) {
        click(activity, id);
        inDialog(TextView.class, "女").performClick();
    }

    /**
     * Moves the year wheel of the open date picker on by some years and the month wheel to a month
     * (0-11), checks each wheel's selected row reads with its label, and confirms.
     */
    private static void pickDate(int years, int month) {
        // The year wheel is the dialog's first NumberPicker; the month and day wheels are its
        // siblings at indexes 1 and 2.
        NumberPicker year = inDialog(NumberPicker.class, null);
        NumberPicker m = (NumberPicker) ((ViewGroup) year.getParent()).getChildAt(1), d = (NumberPicker) ((ViewGroup) year.getParent()).getChildAt(2);
        // The years are added to the wheel's current value, so 0 keeps the shown year.
        year.setValue(year.getValue() + years);
        m.setValue(month);
        assertEquals(year.getValue() + "年", selected(year));
        // Month values run from 0 to 11 and their labels from 1, so value 11 must read "12月".
        assertEquals((m.getValue() + 1) + "月", selected(m));
        // The day label shows the wheel's value unchanged.
        assertEquals(d.getValue() + "日", selected(d));
        inDialog(TextView.class, "确定").performClick();
        settle();
    }

    /** The wheel's selected row (Robolectric's NumberPicker keeps the displayed values apart from its text field). */
    private static String selected(NumberPicker wheel) {
        // Values are offset by the wheel's minimum; for a minimum of 1 and a value of 3, the label
        // is at index 2.
        return wheel.getDisplayedValues()[wheel.getValue() - wheel.getMinValue()];
    }

    /** Today moved on by some years, in the given month (0-11). */
    private static String day(int years, int month, String sep) {
        // The month is set before the years are added, and the day of the month stays today's. For
        // (1, 11, "."), the result is December of next year, separated with dots.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MONTH, month);
        c.add(Calendar.YEAR, years);
        return new SimpleDateFormat("yyyy" + sep + "MM" + sep + "dd").format(c.getTime());
    }

    /** Lets the screens' delayed reloads (1 s after a change) run. */
    private static void reload() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    private static ListView list(Activity activity, int id) {
        // The view under the id is a PullToRefreshListView, and the rows live in the ListView it
        // wraps.
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    private static void tap(ListView list, int position) {
        // The row view is built through the adapter, so rows that are not laid out can still be
        // tapped; the position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    /** The text each data row (after the list's header) shows in the given view. */
    private static List<String> rows(ListView list, int id) {
        List<String> l = new ArrayList<>();
        // Starting at the header count skips the header views.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            l.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return l;
    }
}
