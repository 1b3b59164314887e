/*
 * Opens the smart-home grid from the main screen and taps each of its five tiles in turn. Each tap
 * must open the coming-soon screen showing that tile's name and the notice text. next() takes each
 * started screen in order.
 */
package com.example.adsmartcommunity.jobs;

import android.app.Activity;
import android.widget.GridView;

import com.example.adsmartcommunity.JobTestBase;
import com.example.adsmartcommunity.Main.MainActivity;
import com.example.adsmartcommunity.Other.NothingActivity;
import com.example.adsmartcommunity.Other.SmartHomeActivity;
import com.example.adsmartcommunity.R;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

/** Job 16: each smart-home tile opens the coming-soon screen under its own name. */
public class SmartHomeTest extends JobTestBase {

    @Test
    public void eachTileOpensTheComingSoonScreen() {
        login(PHONE, PASS);
        MainActivity main = launch(MainActivity.class);
        tapItem(main.findViewById(R.id.main_gridview), "智能家居");
        Activity home = next(SmartHomeActivity.class);
        GridView tiles = home.findViewById(R.id.samrt_gridview);
        for (String name : new String[]{"家电控制", "智能门锁", "家庭监控", "室内环境", "安防报警"}) {
            tapItem(tiles, name);
            Activity soon = next(NothingActivity.class);
            // The tile's name is the failure message, so a failing run shows which tile opened the
            // wrong screen.
            assertNotNull(name, withText(soon.getWindow().getDecorView(), name));
            assertNotNull(withText(soon.getWindow().getDecorView(), "页面即将上线，敬请期待"));
        }
    }
}
