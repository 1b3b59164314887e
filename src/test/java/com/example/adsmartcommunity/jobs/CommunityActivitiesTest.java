/*
 * Checks the community activities screens against the fake server. The first test goes from the
 * home grid to the list and into one activity's detail. It applies, which raises the count and
 * flips the button, then cancels through a confirmation dialog, checking the stored application
 * state after each step. The second test seeds twenty extra activities so that a second page
 * exists and runs a failed refresh and a failed page load. It then opens a detail while the server
 * is down and taps its button. myApply finds resident 1's application to activity 1 among the
 * server's records.
 */
package com.example.adsmartcommunity.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adsmartcommunity.Activity.CommunityActivitiesActivity;
import com.example.adsmartcommunity.Activity.CommunityActivitiesDetailActivity;
import com.example.adsmartcommunity.JobTestBase;
import com.example.adsmartcommunity.Main.MainActivity;
import com.example.adsmartcommunity.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Job 14: the activities list, an activity's detail, applying for it and cancelling. */
public class CommunityActivitiesTest extends JobTestBase {

    @Test
    public void appliesForAnOpenActivityAndCancels() {
        login(PHONE, PASS);
        MainActivity main = launch(MainActivity.class);
        tapItem(main.findViewById(R.id.main_gridview), "社区活动");
        Activity list = next(CommunityActivitiesActivity.class);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.community_list)).getRefreshableView();
        assertNotNull(withText(rows, "春季社区义诊"));

        tapItem(rows, "社区亲子运动会");
        Activity detail = next(CommunityActivitiesDetailActivity.class);
        assertNotNull(withText(detail.findViewById(R.id.community_detail_list), "小区中心广场"));
        TextView count = detail.findViewById(R.id.community_detail_title);
        TextView button = detail.findViewById(R.id.community_detail_btn);
        assertEquals("已报1人", count.getText().toString());
        assertEquals("立即报名", button.getText().toString());

        // On an activity the resident has not applied for, the button applies at once with no
        // dialog, so the count and label can be checked right after the click.
        click(detail, R.id.community_detail_btn);
        assertEquals("已报2人", count.getText().toString());
        assertEquals("取消报名", button.getText().toString());
        // A stored state of "1" is what applying leaves on resident 1's record for activity 1.
        assertEquals("1", myApply().get("state").getAsString());

        // Once applied, the same button first asks for confirmation. Only the positive button
        // cancels, which lowers the count again and leaves state "2" on the record.
        click(detail, R.id.community_detail_btn);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("您确定要取消报名吗？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets the cancel request and the screen update finish before the count and label
        // are read.
        settle();
        assertEquals("已报1人", count.getText().toString());
        assertEquals("立即报名", button.getText().toString());
        assertEquals("2", myApply().get("state").getAsString());
    }

    @Test
    public void aFailedLoadLeavesNoOldRowsAndIsAskedForAgain() {
        // The seeded activities get ids 101 to 120, so they cannot clash with the activities
        // already on the server.
        synchronized (server) { // twenty older ones: more than a page of twenty
            for (int i = 1; i <= 20; i++) {
                server.activities.add(new Gson().fromJson("{activity_id:'" + (100 + i) + "',community_id:'1',create_time:'2020-01-" + (10 + i)
                        + " 09:00',activity_theme:'旧活动" + i + "',activity_end_time:'2020.02.01 18:00'}", JsonObject.class));
            }
        }
        login(PHONE, PASS);
        Activity list = launch(CommunityActivitiesActivity.class);
        PullToRefreshListView pull = list.findViewById(R.id.community_list);
        ListView rows = pull.getRefreshableView();
        failedRefresh(pull);
        failedPage(pull);
        assertEquals("header and both pages", 23, rows.getCount());

        // a detail that failed to load: its button has nothing to act on
        server.down = true;
        Activity detail = launch(CommunityActivitiesDetailActivity.class,
                new Intent(list, CommunityActivitiesDetailActivity.class).putExtra("model", "{activity_id:'1'}"));
        click(detail, R.id.community_detail_btn);
    }

    /**
     * Searches under the server's lock and throws AssertionError when resident 1 has no
     * application to activity 1, so a missing record fails clearly.
     */
    private JsonObject myApply() {
        synchronized (server) {
            for (JsonObject x : server.applies) {
                if (x.get("activity_id").getAsString().equals("1") && x.get("resident_id").getAsString().equals("1")) {
                    return x;
                }
            }
        }
        throw new AssertionError("no application of resident 1");
    }
}
