/*
 * Opens a community activity whose end time has passed, 春季社区义诊. Its apply bar must be hidden. A
 * click on the apply button must be refused with a toast before any request is made. This is shown
 * in two ways: no new dialog appears, and the server's count of applications stays the same.
 */
package com.example.adsmartcommunity.rules;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.example.adsmartcommunity.Activity.CommunityActivitiesActivity;
import com.example.adsmartcommunity.Activity.CommunityActivitiesDetailActivity;
import com.example.adsmartcommunity.JobTestBase;
import com.example.adsmartcommunity.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** An activity whose end time has passed can't be applied for: its bar is hidden and the screen's own time check refuses. */
public class ActivityEndTimeTest extends JobTestBase {

    @Test
    public void anEndedActivityCannotBeAppliedFor() {
        login(PHONE, PASS);
        Activity list = launch(CommunityActivitiesActivity.class);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.community_list)).getRefreshableView();
        tapItem(rows, "春季社区义诊");
        Activity detail = next(CommunityActivitiesDetailActivity.class);
        // GONE rather than INVISIBLE: the bar takes no space on the screen.
        assertEquals(View.GONE, detail.findViewById(R.id.community_detail_view).getVisibility());
        int applies;
        synchronized (server) {
            // The number of applications is read under the server's lock before the click, for
            // comparison afterwards.
            applies = server.applies.size();
        }

        // The latest dialog is kept so that any dialog opened by the click, such as a loading one,
        // would show up as a different object.
        Dialog shown = ShadowDialog.getLatestDialog();
        click(detail, R.id.community_detail_btn);
        // The refusal comes from the screen's own check of the time.
        assertEquals("活动报名时间已过", toast());
        assertSame("refused before any request", shown, ShadowDialog.getLatestDialog());
        synchronized (server) {
            assertEquals(applies, server.applies.size());
        }
    }
}
