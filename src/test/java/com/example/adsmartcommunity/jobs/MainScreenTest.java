/*
 * Exercises the main screen. Once the notice dot and banner image have loaded, each home grid
 * entry is tapped to check which screen it requests; for repairs and complaints it also checks the
 * isRepair extra that tells them apart. The notice and me tabs are then shown in turn. Finally the
 * activity is recreated on the me tab to check that the restored tab fragments sit hidden behind
 * the home grid and that switching tabs adds no duplicates. tapEntry finds an entry by its label
 * and returns the intent its tap started.
 */
package com.example.adsmartcommunity.jobs;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adsmartcommunity.Activity.CommunityActivitiesActivity;
import com.example.adsmartcommunity.CIRCLE.CircleActivity;
import com.example.adsmartcommunity.JobTestBase;
import com.example.adsmartcommunity.Main.MainActivity;
import com.example.adsmartcommunity.Other.LifePayActivity;
import com.example.adsmartcommunity.Other.SmartHomeActivity;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Repairs.MyRepairOrMyCompainListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends JobTestBase {

    /** Taps the home entry with this name; returns the screen request it made. */
    private static Intent tapEntry(GridView grid, String name) {
        // Only the child views laid out right now are searched, so an entry must be on screen.
        // getPositionForView maps the child to its adapter position, which may differ from the
        // child index.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            TextView text = child.findViewById(R.id.txt_icon);
            if (text != null && name.contentEquals(text.getText())) {
                int position = grid.getPositionForView(child);
                grid.performItemClick(child, position, grid.getItemIdAtPosition(position));
                // getNextStartedActivity takes the intent off the queue, so each tap's request is
                // read once and cannot be mistaken for the next tap's.
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        throw new AssertionError("no entry " + name);
    }

    @Test
    public void showsHomeEntriesBannerNoticesAndMe() {
        login(PHONE, PASS);
        // A controller is used here so that the same activity can be recreated later through it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        MainActivity main = controller.get();
        waitFor(() -> main.findViewById(R.id.main_notice_dot).getVisibility() == View.VISIBLE);
        ImageView banner = main.findViewById(R.id.img_ic);
        waitFor(() -> banner.getDrawable() != null);

        GridView grid = main.findViewById(R.id.main_gridview);
        Intent repair = tapEntry(grid, "物业报修");
        assertEquals(MyRepairOrMyCompainListActivity.class.getName(), repair.getComponent().getClassName());
        // Repairs and complaints open the same list screen; "1" selects repairs and "2" selects
        // complaints.
        assertEquals("1", repair.getStringExtra("isRepair"));
        assertEquals("2", tapEntry(grid, "投诉建议").getStringExtra("isRepair"));
        Class<?>[] screens = {CommunityActivitiesActivity.class, LifePayActivity.class, SmartHomeActivity.class, CircleActivity.class};
        String[] names = {"社区活动", "生活缴费", "智能家居", "社区圈"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(screens[i].getName(), tapEntry(grid, names[i]).getComponent().getClassName());
        }

        click(main, R.id.main_tab_notice);
        ListView notices = ((PullToRefreshListView) main.findViewById(R.id.listView_notice)).getRefreshableView();
        // The notice list counts a header row, so a count above one means at least one notice has
        // loaded.
        waitFor(() -> notices.getAdapter() != null && notices.getAdapter().getCount() > 1);
        // Showing the notice tab hides the home grid.
        assertEquals(View.GONE, grid.getVisibility());

        click(main, R.id.main_tab_me);
        waitFor(() -> main.findViewById(R.id.me_name) != null);
        assertEquals("张伟", ((TextView) main.findViewById(R.id.me_name)).getText().toString());

        // created again on the me tab (the phone turned): the restored tabs are hidden behind home, and not added twice
        controller.recreate();
        settle();
        MainActivity again = controller.get();
        // After recreation the home grid is visible again even though the me tab was showing
        // before.
        assertEquals(View.VISIBLE, again.findViewById(R.id.main_gridview).getVisibility());
        for (Fragment tab : again.getSupportFragmentManager().getFragments()) {
            assertTrue(tab.isHidden());
        }
        click(again, R.id.main_tab_me);
        // Two fragments means the restored notice and me tabs were reused and the me tab was not
        // added a second time.
        assertEquals(2, again.getSupportFragmentManager().getFragments().size());
    }
}
