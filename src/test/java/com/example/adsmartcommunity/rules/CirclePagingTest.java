package com.example.adsmartcommunity.rules;

import androidx.recyclerview.widget.RecyclerView;

import com.example.adsmartcommunity.CIRCLE.CircleActivity;
import com.example.adsmartcommunity.CIRCLE.CircleLib.adapter.CircleAdapter;
import com.example.adsmartcommunity.CIRCLE.CircleLib.bean.CircleItem;
import com.example.adsmartcommunity.JobTestBase;
import com.example.adsmartcommunity.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The feed's end loads the posts older than its last one, so every post shows once, newest first. */
public class CirclePagingTest extends JobTestBase {

    @Test
    public void reachingTheEndLoadsTheOlderPostsOnce() {
        login(PHONE, PASS);
        CircleActivity circle = launch(CircleActivity.class);
        RecyclerView list = circle.findViewById(R.id.circle_recycler);
        List<CircleItem> items = ((CircleAdapter) list.getAdapter()).getDatas();
        waitFor(() -> items.size() == 10);
        list.scrollToPosition(9);
        waitFor(() -> items.size() == 13);
        // the end again: nothing older is left, nothing is added twice
        list.scrollToPosition(12);
        settle();
        List<String> ids = new ArrayList<>();
        for (CircleItem item : items) ids.add(item.getId());
        List<String> expected = new ArrayList<>();
        for (int i = 13; i >= 1; i--) expected.add(String.valueOf(i));
        assertEquals(expected, ids);
    }
}
