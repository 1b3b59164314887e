/*
 * Drives publishing a circle post with one album photo from end to end. The flow opens the circle
 * feed, taps the title-bar button to reach the compose screen, types the text, adds a photo
 * through the grid's add cell and sends. It then checks the record the fake server stored. Finally
 * it hands the compose screen's result back to the feed by hand, so the feed reloads and shows the
 * new post first. The items helper reads the feed adapter's live list so both phases can poll it.
 */
package com.example.adsmartcommunity.jobs;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.adsmartcommunity.CIRCLE.CircleActivity;
import com.example.adsmartcommunity.CIRCLE.CircleLib.adapter.CircleAdapter;
import com.example.adsmartcommunity.CIRCLE.CircleLib.bean.CircleItem;
import com.example.adsmartcommunity.CIRCLE.CircleSend.CircleSendActivity;
import com.example.adsmartcommunity.JobTestBase;
import com.example.adsmartcommunity.R;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CircleSendTest extends JobTestBase {

    @Test
    public void publishesAPostWithAPhoto() throws Exception {
        login(PHONE, PASS);
        grantPhotoPermissions();
        CircleActivity circle = launch(CircleActivity.class);
        // Waiting for ten items makes sure the first page is in before the compose screen opens,
        // so the later check on the first item compares against a loaded feed.
        waitFor(() -> items(circle).size() == 10);
        click(circle, R.id.titlebar_right);
        // The started intent is kept because Robolectric does not route results between activities
        // on its own; it is reused below to deliver the compose screen's result to the feed.
        Intent toSend = shadowOf(circle).peekNextStartedActivityForResult().intent;
        Activity send = next(CircleSendActivity.class);
        assertEquals("阳光花园", ((Spinner) send.findViewById(R.id.circle_send_spinner)).getSelectedItem());
        type(send, R.id.circle_send_edit, "春节联欢会通知");

        // the last cell adds photos: from the album
        GridView grid = send.findViewById(R.id.circle_send_grid);
        // With no photos chosen yet the grid holds only the add cell, so position 0 is the cell
        // that opens the photo source dialog.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        settle();
        inDialog(TextView.class, "从相册选择").performClick();
        pickImages(send, 1);
        // One picked photo plus the add cell gives two cells.
        assertEquals(2, grid.getAdapter().getCount());

        click(send, R.id.titlebar_right);
        waitFor(send::isFinishing);
        assertEquals("发布成功", toast());
        synchronized (server) {
            JsonObject post = server.circles.get(server.circles.size() - 1);
            assertEquals("春节联欢会通知", post.get("circle_content").getAsString());
            assertEquals("1", post.get("community_id").getAsString());
            assertEquals(14, post.get("circle_number").getAsInt());
            String name = post.getAsJsonArray("imgs").get(0).getAsString();
            // The stored image name must both carry the "pic/" prefix and name an object the
            // server holds, so the photo was uploaded as well as referenced by the post.
            assertTrue(name.startsWith("pic/") && server.objects.containsKey(name));
        }

        // back on the circle, the feed shows it on top
        shadowOf(circle).receiveResult(toSend, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
        waitFor(() -> "春节联欢会通知".equals(items(circle).get(0).getContent()));
        assertEquals(1, items(circle).get(0).getPhotos().size());
        assertEquals("张伟", items(circle).get(0).getUser().getName());
    }

    /**
     * Reads the adapter's current list, not a copy taken once, so each poll sees the feed's latest
     * data.
     */
    private static List<CircleItem> items(CircleActivity circle) {
        return ((CircleAdapter) ((RecyclerView) circle.findViewById(R.id.circle_recycler)).getAdapter()).getDatas();
    }
}
