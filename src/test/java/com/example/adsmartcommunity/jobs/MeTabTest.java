/*
 * Opens the me tab and checks the resident's name and the screen each row opens. This includes
 * that the own-circle row passes "personal" as "1" to the circle screen. It then detaches and
 * reattaches the tab's fragment to check that a rebuilt view lists its five rows once instead of
 * adding them again.
 */
package com.example.adsmartcommunity.jobs;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.adsmartcommunity.CIRCLE.CircleActivity;
import com.example.adsmartcommunity.JobTestBase;
import com.example.adsmartcommunity.Main.MainActivity;
import com.example.adsmartcommunity.Myself.AboutActivity;
import com.example.adsmartcommunity.Myself.MyselfSettingActivity;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Room.RoomListActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MeTabTest extends JobTestBase {

    @Test
    public void showsTheResidentAndOpensEachRow() {
        login(PHONE, PASS);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_tab_me);
        assertEquals("张伟", ((TextView) main.findViewById(R.id.me_name)).getText().toString());

        ListView rows = main.findViewById(R.id.me_list);
        // The first row carries the resident's name and opens the settings screen.
        tapItem(rows, "张伟");
        next(MyselfSettingActivity.class);
        tapItem(rows, "我的社区圈");
        assertEquals("my own circle", "1", next(CircleActivity.class).getIntent().getStringExtra("personal"));
        tapItem(rows, "房间管理");
        next(RoomListActivity.class);
        tapItem(rows, "关于");
        next(AboutActivity.class);

        // the tab's view created again shows its five rows once
        Fragment me = main.getSupportFragmentManager().findFragmentByTag("me");
        // commitNow runs the detach at once, so the attach after it rebuilds the tab's view before
        // the count is read.
        main.getSupportFragmentManager().beginTransaction().detach(me).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(me).commitNow();
        assertEquals(5, ((ListView) main.findViewById(R.id.me_list)).getCount());
    }
}
