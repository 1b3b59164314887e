/*
 * Follows the complaints flow from the home grid. The list shows a seeded complaint, and the
 * title-bar button opens the add screen. The filled theme and description are sent, and the stored
 * complaint is checked on the fake server, including the house number the app attaches. After a
 * second of main-looper time the list also shows the new complaint. Opening a seeded complaint's
 * detail then shows its description, the feedback heading and the feedback text.
 */
package com.example.adsmartcommunity.jobs;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.example.adsmartcommunity.JobTestBase;
import com.example.adsmartcommunity.Main.MainActivity;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Repairs.AddRepairOrCompainActivity;
import com.example.adsmartcommunity.Repairs.MyRepairOrMyCompainListActivity;
import com.example.adsmartcommunity.Repairs.RepairOrCompainDetailActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the complaints list, a new complaint, and a complaint's detail with its feedback. */
public class ComplaintsTest extends JobTestBase {

    @Test
    public void filesAComplaintAndReadsADetail() {
        login(PHONE, PASS);
        MainActivity main = launch(MainActivity.class);
        tapItem(main.findViewById(R.id.main_gridview), "投诉建议");
        Activity list = next(MyRepairOrMyCompainListActivity.class);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.repair_compain_list)).getRefreshableView();
        assertNotNull(withText(rows, "夜间装修噪音"));

        click(list, R.id.titlebar_right);
        Activity add = next(AddRepairOrCompainActivity.class);
        type(add, R.id.add_send_editText1, "楼道堆放杂物");
        type(add, R.id.add_send_editText2, "三楼楼道堆满纸箱，影响通行。");
        click(add, R.id.titlebar_right);
        // Sending finishes the add screen only after the server replies, so the toast and the
        // stored record are checked after this wait.
        waitFor(add::isFinishing);
        assertEquals("投诉成功", toast());
        synchronized (server) {
            JsonObject filed = server.complains.get(server.complains.size() - 1);
            assertEquals("楼道堆放杂物", filed.get("complain_theme").getAsString());
            assertEquals("三楼楼道堆满纸箱，影响通行。", filed.get("complain_describe").getAsString());
            // Neither typed field holds this house number, so the app must supply "101" from the
            // logged-in resident's data.
            assertEquals("101", filed.get("house_number_id").getAsString());
        }
        // The new row shows up only after main-looper time is moved on by a second and the pending
        // work then settles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        assertNotNull(withText(rows, "楼道堆放杂物"));

        tapItem(rows, "夜间装修噪音");
        Activity detail = next(RepairOrCompainDetailActivity.class);
        ListView items = detail.findViewById(R.id.repair_compain_detail_list);
        assertNotNull(withText(items, "楼上晚上十点后仍在装修，影响休息。"));
        assertNotNull(withText(items, "投诉处理反馈"));
        assertNotNull(withText(items, "已上门提醒装修户遵守装修时间。"));
    }
}
