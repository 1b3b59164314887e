/*
 * Logs in, opens MainActivity's notice tab and drives its PullToRefreshListView with simulated
 * drags. It checks row counts and toasts against notices added to the shared test server. Every
 * count includes the header row, so 11 rows mean ten notices. All reads and writes of server's
 * lists happen inside synchronized (server).
 */
package com.example.adsmartcommunity.rules;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.example.adsmartcommunity.JobTestBase;
import com.example.adsmartcommunity.Main.MainActivity;
import com.example.adsmartcommunity.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The notice list's paging: one header row above the items, pull-up only past ten rows and below the last page. */
public class NoticePagingTest extends JobTestBase {
    /**
     * Both fields are set by openNotices, which must run before pullUp or pullDown.
     */
    private PullToRefreshListView pull;
    private ListView list;

    private void openNotices() {
        login(PHONE, PASS);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_tab_notice);
        pull = main.findViewById(R.id.listView_notice);
        list = pull.getRefreshableView();
    }

    private void pullUp() {
        // The list must sit at its last row for the pull-up drag to count. The drag runs from 400
        // to 100, the opposite way to pullDown's.
        list.setSelection(list.getCount() - 1);
        pull(pull, 400, 100);
    }

    private void pullDown() {
        // back to the top, header included (a selection skips the header row)
        for (int i = 0; i < 30 && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0); i++) {
            // The loop stops after at most 30 steps of 100 pixels, so a list that cannot reach its
            // top ends the loop instead of hanging.
            list.scrollListBy(-100);
        }
        pull(pull, 100, 400);
    }

    @Test
    public void aClickedRowOpensItsOwnNotice() {
        // 24 rows minus the header is 23 notices, and ten are posted here, so the server starts
        // with notices 1 to 13.
        for (int id = 14; id <= 23; id++) {
            post(id);
        }
        openNotices();
        // Twenty notices fill page one, so this pull-up is what brings in notices 1 to 3.
        pullUp();
        assertEquals(24, list.getCount());
        // newest first: row 1 shows notice 23, row 20 notice 4, row 21 (page 2's first) notice 3, row 23 notice 1
        String[][] rows = {{"1", "23", "通知23"}, {"20", "4", "电梯年检通知"}, {"21", "3", "春节烟花爆竹禁放提示"}, {"23", "1", "元旦期间物业服务安排"}};
        for (String[] row : rows) {
            list.setSelection(Integer.parseInt(row[0]));
            // Idling the main looper lays out the selection so the row with that title is on
            // screen before tapItem looks for it.
            shadowOf(Looper.getMainLooper()).idle();
            tapItem(list, row[2]);
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The opened screen gets a read record's id, not the notice id, so noticeOf maps it
            // back. row[2] is only the assertion message.
            assertEquals(row[2], row[1], noticeOf(opened.getStringExtra("listID")));
        }
    }

    @Test
    public void pullUpAsksForPageTwoOnlyPastTenRowsAndBelowTheLastPage() {
        synchronized (server) {
            // Removing notices 1 to 3 leaves ten, so the first load shows exactly ten rows plus
            // the header.
            server.announcements.removeIf(a -> Integer.parseInt(a.get("announcement_id").getAsString()) <= 3);
        }
        openNotices();
        assertEquals("ten rows", 11, list.getCount());
        // Notice 14 is on the server but not shown yet. At ten rows the pull-up must neither load
        // it nor show a toast.
        post(14);
        pullUp();
        assertNull("ten rows: no pull-up", ShadowToast.getTextOfLatestToast());
        assertEquals(11, list.getCount());

        // The refresh fetches notice 14: eleven notices, still one page.
        pullDown();
        assertEquals("eleven rows, one page", 12, list.getCount());
        for (int id = 15; id <= 24; id++) {
            post(id);
        }
        pullUp();
        // Posting 15 to 24 makes 21 notices on the server, but the list goes by its last answer's
        // page count and still knows only one page.
        assertEquals("the last answer had one page: no page 2 asked for", "到底了", toast());
        assertEquals(12, list.getCount());

        // After the refresh the answer reports two pages. Page one's 20 plus page two's 1, plus
        // the header, gives 22 rows.
        pullDown();
        pullUp();
        assertEquals("twenty rows of two pages: page 2 loaded", 22, list.getCount());
    }

    private void post(int id) {
        synchronized (server) {
            // create_time puts the id in the day position, so a higher id is newer and is listed
            // first.
            server.announcements.add(new Gson().fromJson("{announcement_id:'" + id + "',community_id:'1',create_time:'2030-01-"
                    + id + " 09:00',announcement_theme:'通知" + id + "',announcement_describe:'内容'}", JsonObject.class));
        }
    }

    /**
     * Returns null when no read record has that id.
     */
    private String noticeOf(String readId) {
        synchronized (server) {
            for (JsonObject read : server.announcementReads) {
                if (read.get("announcement_read_id").getAsString().equals(readId)) {
                    return read.get("announcement_id").getAsString();
                }
            }
        }
        return null;
    }
}
