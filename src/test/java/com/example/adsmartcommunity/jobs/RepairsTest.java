/*
 * Checks the repairs list, filing a new repair, and a repair's detail. Twenty older repairs are
 * seeded on the server, so together with the seeded one there are 21, one more than a page. The
 * list must survive a failed refresh and a failed page load, ending with a header and all 21 rows.
 * A new repair with one album photo is then filed, and the server record and uploaded object are
 * checked. The list's delayed reload must show the new repair. Finally, the seeded repair's detail
 * must list its processing feedback and its result.
 */
package com.example.adsmartcommunity.jobs;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ListView;

import com.example.adsmartcommunity.JobTestBase;
import com.example.adsmartcommunity.Main.MainActivity;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Repairs.AddRepairOrCompainActivity;
import com.example.adsmartcommunity.Repairs.MyRepairOrMyCompainListActivity;
import com.example.adsmartcommunity.Repairs.RepairOrCompainDetailActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the repairs list, a new repair with a photo from the album, and a repair's detail. */
public class RepairsTest extends JobTestBase {

    @Test
    public void filesARepairWithAPhotoAndReadsADetail() throws Exception {
        synchronized (server) { // twenty older repairs: with the seeded one, more than a page of twenty
            for (int i = 1; i <= 20; i++) {
                // Each seeded repair gets its own id from 101 to 120, house 101, type 1 and no
                // images.
                server.repairs.add(new Gson().fromJson("{repairs_id:'" + (100 + i) + "',resident_id:'1',house_number_id:'101',repairs_theme:'旧报修"
                        + i + "',repairs_describe:'内容',repairs_type:'1',create_time:'2024-01-" + (10 + i) + " 09:00',imgs:[]}", JsonObject.class));
            }
        }
        login(PHONE, PASS);
        MainActivity main = launch(MainActivity.class);
        tapItem(main.findViewById(R.id.main_gridview), "物业报修");
        Activity list = next(MyRepairOrMyCompainListActivity.class);
        PullToRefreshListView pull = list.findViewById(R.id.repair_compain_list);
        ListView rows = pull.getRefreshableView();
        // The first load is made to fail and is retried by the helper, and the seeded repair must
        // still appear afterwards.
        failedRefresh(pull);
        assertNotNull(withText(rows, "厨房水管漏水"));
        View row = rows.getChildAt(1); // the status picture sits in the title's indent, at its start
        assertEquals(row.findViewById(R.id.repair_compain_item_title).getLeft(), row.findViewById(R.id.repair_compain_item_icon).getLeft());
        // A page load that fails is expected to be asked for again, ending with 1 header + 21
        // repairs = 22 rows.
        failedPage(pull);
        assertEquals("a failed page is asked for again: header and both pages", 22, rows.getCount());
        // Scrolling to the last row lays it out so it can be found; 旧报修1 is expected at the end of
        // the list.
        rows.setSelection(rows.getCount() - 1);
        settle();
        assertNotNull(withText(rows, "旧报修1"));
        // Back to the top, where the newly filed repair is later looked for.
        rows.setSelection(0);

        click(list, R.id.titlebar_right);
        Activity add = next(AddRepairOrCompainActivity.class);
        type(add, R.id.add_send_editText1, "卫生间灯不亮");
        type(add, R.id.add_send_editText2, "卫生间吸顶灯打开后不亮，换了灯泡也不行。");
        grantPhotoPermissions();
        GridView photos = add.findViewById(R.id.add_gridView1);
        // Grid position 0 is the add cell, which opens the photo-source chooser.
        photos.performItemClick(null, 0, 0);
        settle();
        inDialog(TextView.class, "从相册选择").performClick();
        pickImages(add, 1);
        // One picked photo gives two grid cells.
        assertEquals(2, photos.getAdapter().getCount());

        click(add, R.id.titlebar_right);
        // The add screen closes only after the repair is accepted.
        waitFor(add::isFinishing);
        assertEquals("报修成功", toast());
        JsonObject filed;
        synchronized (server) {
            // The newest repair is the last one added to the server's list.
            filed = server.repairs.get(server.repairs.size() - 1);
            assertEquals("卫生间灯不亮", filed.get("repairs_theme").getAsString());
            assertEquals("101", filed.get("house_number_id").getAsString());
            assertEquals(1, filed.getAsJsonArray("imgs").size());
            // The key stored in imgs must name an object the upload put on the server.
            assertTrue(server.objects.containsKey(filed.getAsJsonArray("imgs").get(0).getAsString()));
        }
        // the list reloads a moment after the new repair is filed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        assertNotNull(withText(rows, "卫生间灯不亮"));

        // The seeded repair is the one with processing and result feedback on the server.
        tapItem(rows, "厨房水管漏水");
        Activity detail = next(RepairOrCompainDetailActivity.class);
        ListView items = detail.findViewById(R.id.repair_compain_detail_list);
        assertNotNull(withText(items, "厨房水管漏水"));
        assertNotNull(detail.findViewById(R.id.repair_compain_detail_item2_icon));
        assertNotNull(withText(items, "报修处理反馈"));
        assertNotNull(withText(items, "已安排维修师傅下午上门查看。"));
        items.setSelection(items.getCount() - 1); // scrolls down to the result
        settle();
        assertNotNull(withText(items, "报修结果反馈"));
        assertNotNull(withText(items, "水管接口已更换，漏水已修复。"));
    }
}
