/*
 * Checks the notice tab's paging and read marking. Eight extra notices bring the server to 21, so
 * a first page of twenty leaves one notice for page two. A notice added later must appear at the
 * top after a refresh, which replaces the list rather than adding to it. Opening that notice shows
 * its detail and changes its read record on the server. A failed page load must be retried so both
 * pages show, and a rebuilt tab view shows page 1 once. readState looks up a read record's is_read
 * value by its id.
 */
package com.example.adsmartcommunity.jobs;

import android.app.Activity;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.example.adsmartcommunity.JobTestBase;
import com.example.adsmartcommunity.Main.MODEL.NoticeModel.NoticeDetailModel;
import com.example.adsmartcommunity.Main.MODEL.NoticeModel.NoticeListModel;
import com.example.adsmartcommunity.Main.MainActivity;
import com.example.adsmartcommunity.Main.NoticeActivity;
import com.example.adsmartcommunity.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NoticeTest extends JobTestBase {

    @Test
    public void pagesOpensAndMarksANoticeRead() {
        synchronized (server) { // eight more: 21 notices, more than a page of twenty
            for (int i = 1; i <= 8; i++) {
                // The seeded notices get ids 21 to 28.
                server.announcements.add(new Gson().fromJson("{announcement_id:'" + (20 + i) + "',community_id:'1',create_time:'2029-01-0"
                        + i + " 09:00',announcement_theme:'通知" + i + "',announcement_describe:'内容'}", JsonObject.class));
            }
        }
        login(PHONE, PASS);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_tab_notice);
        PullToRefreshListView pull = main.findViewById(R.id.listView_notice);
        ListView list = pull.getRefreshableView();
        // One header row plus a full page of twenty gives 21.
        assertEquals("header and the first page", 21, list.getCount());
        synchronized (server) {
            // The added notice has a later creation time than every other, so after the refresh it
            // must come first.
            server.announcements.add(new Gson().fromJson("{announcement_id:'14',community_id:'1',create_time:'2030-01-01 09:00',"
                    + "announcement_theme:'停车位续租通知',announcement_describe:'请于月底前办理续租。'}", JsonObject.class));
        }
        failedRefresh(pull); // a refresh loads page 1 again, not appended
        // Position 0 is the header, so the first notice sits at position 1.
        NoticeListModel newest = (NoticeListModel) list.getItemAtPosition(1);
        assertEquals("停车位续租通知", newest.getAnnouncement_theme());

        tapItem(list, "停车位续租通知");
        Activity detail = next(NoticeActivity.class);
        ListView detailList = detail.findViewById(R.id.notion_detail_list);
        waitFor(() -> detailList.getCount() == 1);
        assertEquals("停车位续租通知", ((NoticeDetailModel) detailList.getItemAtPosition(0)).getAnnouncement_theme());
        // Opening the detail must change the notice's read record, found through the id carried by
        // the list model, to an is_read of "2".
        waitFor(() -> "2".equals(readState(newest.getAnnouncement_read_id())));

        failedPage(pull);
        // With the added notice the server holds 22, so page one's twenty and page two's two plus
        // the header make 23.
        assertEquals("a failed page is asked for again: header and both pages", 23, list.getCount());

        Fragment notices = main.getSupportFragmentManager().findFragmentByTag("notice");
        main.getSupportFragmentManager().beginTransaction().detach(notices).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(notices).commitNow();
        settle();
        ListView again = ((PullToRefreshListView) main.findViewById(R.id.listView_notice)).getRefreshableView();
        // One header plus page one's twenty gives 21; a doubled page would count 41.
        assertEquals("the tab's view made again shows page 1 once", 21, again.getCount());
    }

    /**
     * Returns null when no record matches, which fails the waiting equals check and keeps the wait
     * going.
     */
    private String readState(String readId) {
        synchronized (server) {
            for (JsonObject read : server.announcementReads) {
                if (read.get("announcement_read_id").getAsString().equals(readId)) {
                    return read.get("is_read").getAsString();
                }
            }
        }
        return null;
    }
}
