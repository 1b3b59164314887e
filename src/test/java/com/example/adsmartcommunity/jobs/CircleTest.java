/*
 * Walks through the circle feed's interactions against the fake server. It toggles a like, replies
 * to a comment and adds a comment, deletes the logged-in resident's own comment and post, opens
 * one resident's posts from a row's head image, and comments as a second logged-in resident. Each
 * step acts through the on-screen row and then polls the server's stored post, often together with
 * the row's text, until the change lands. row and sns find the view holder for a position and pick
 * from the like/comment dialog. thumbs and comments flatten a stored post's arrays into id strings
 * under the server's lock.
 */
package com.example.adsmartcommunity.jobs;

import android.app.AlertDialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.adsmartcommunity.CIRCLE.CircleActivity;
import com.example.adsmartcommunity.CIRCLE.CircleLib.adapter.CircleAdapter;
import com.example.adsmartcommunity.CIRCLE.CircleLib.adapter.viewholder.ImageViewHolder;
import com.example.adsmartcommunity.CIRCLE.CircleLib.bean.CircleItem;
import com.example.adsmartcommunity.JobTestBase;
import com.example.adsmartcommunity.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class CircleTest extends JobTestBase {

    @Test
    public void likesCommentsRepliesDeletesAndOpensAResident() {
        login(PHONE, PASS);
        CircleActivity circle = launch(CircleActivity.class);
        waitFor(() -> items(circle).size() == 10);
        // The newest post, id 13, sits at position 0, so later calls with position 0 act on post
        // 13.
        assertEquals("13", items(circle).get(0).getId());

        // post 13 (王芳's) is liked by 张伟 and 李娜: unlike, then like again
        sns(circle, 0, 0);
        // Unliking removes resident 1 and leaves only resident 3 in the stored thumbs; the row's
        // like line must drop the logged-in resident's name to match.
        waitFor(() -> thumbs("13").equals(Arrays.asList("3")) && row(circle, 0).favortTv.getText().toString().equals("♥ 李娜"));
        sns(circle, 0, 0);
        // Liking again appends resident 1 at the end, so the stored thumbs and the names in the
        // row both follow the order of liking.
        waitFor(() -> thumbs("13").equals(Arrays.asList("3", "1")) && row(circle, 0).favortTv.getText().toString().equals("♥ 李娜，张伟"));

        // reply to 王芳's comment, then comment on the post
        row(circle, 0).commentList.getChildAt(1).performClick();
        type(circle, R.id.circle_edit, "谢谢");
        click(circle, R.id.circle_edit_send);
        waitFor(() -> comments("13").size() == 3);
        sns(circle, 0, 1);
        type(circle, R.id.circle_edit, "我也去");
        click(circle, R.id.circle_edit_send);
        waitFor(() -> comments("13").size() == 4 && row(circle, 0).commentList.getChildCount() == 4);
        // Each entry reads author:replied-to. "1:" is the resident's original plain comment, "2:1"
        // is resident 2 replying to resident 1, "1:2" is the new reply, and the final "1:" is the
        // new plain comment. An empty part after the colon means a plain comment.
        assertEquals(Arrays.asList("1:", "2:1", "1:2", "1:"), comments("13"));
        // The third rendered line shows the reply as author, reply marker, replied-to name, then
        // text.
        assertEquals("张伟 回复 王芳: 谢谢", ((android.widget.TextView) row(circle, 0).commentList.getChildAt(2)).getText().toString());

        // 张伟's own first comment is deleted by tapping it
        row(circle, 0).commentList.getChildAt(0).performClick();
        waitFor(() -> comments("13").size() == 3 && row(circle, 0).commentList.getChildCount() == 3);
        assertEquals(Arrays.asList("2:1", "1:2", "1:"), comments("13"));

        // 张伟 deletes his post 12; 王芳's post 13 offers no delete
        assertEquals(View.GONE, row(circle, 0).deleteBtn.getVisibility());
        row(circle, 1).deleteBtn.performClick();
        // Once the delete lands, position 1 holds a different post; the loop below then confirms
        // the server no longer stores post 12.
        waitFor(() -> !"12".equals(items(circle).get(1).getId()));
        synchronized (server) {
            for (JsonObject c : server.circles) assertFalse(c.get("circle_id").getAsString().equals("12"));
        }

        // a head opens that resident's posts
        row(circle, 0).headIv.performClick();
        // The head image opens a second CircleActivity that lists only that resident's posts, six
        // of them, newest first.
        CircleActivity hers = (CircleActivity) next(CircleActivity.class);
        waitFor(() -> items(hers).size() == 6);
        List<String> ids = new ArrayList<>();
        for (CircleItem item : items(hers)) ids.add(item.getId());
        assertEquals(Arrays.asList("13", "10", "8", "6", "4", "2"), ids);

        // 王芳 logged in now comments as herself
        login("13800000002", PASS);
        sns(hers, 0, 1);
        type(hers, R.id.circle_edit, "好的");
        click(hers, R.id.circle_edit_send);
        waitFor(() -> comments("13").size() == 4);
        // The new comment is appended last with an empty replied-to part, which marks it as a
        // plain comment by resident 2.
        assertEquals("2:", comments("13").get(3));
    }

    static List<CircleItem> items(CircleActivity circle) {
        RecyclerView list = circle.findViewById(R.id.circle_recycler);
        return ((CircleAdapter) list.getAdapter()).getDatas();
    }

    /** The row on screen for the post at this position. */
    static ImageViewHolder row(CircleActivity circle, int position) {
        RecyclerView list = circle.findViewById(R.id.circle_recycler);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list scrolls to the position and settles before the lookup.
        list.scrollToPosition(position);
        settle();
        return (ImageViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** Opens the post's like/comment menu and picks an item (0 like or unlike, 1 comment). */
    private static void sns(CircleActivity circle, int position, int item) {
        row(circle, position).snsBtn.performClick();
        // Picks the item from whichever dialog opened most recently, which is the menu the click
        // above just showed.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        settle();
    }

    /**
     * Returns the resident ids of the post's thumbs in stored order, so a test can check both who
     * liked the post and in what order.
     */
    private List<String> thumbs(String id) {
        List<String> l = new ArrayList<>();
        synchronized (server) {
            for (JsonElement e : post(id).getAsJsonArray("thumbs")) l.add(e.getAsJsonObject().get("resident_id").getAsString());
        }
        return l;
    }

    /** The post's comments on the server as "author:replied-to". */
    private List<String> comments(String id) {
        List<String> l = new ArrayList<>();
        synchronized (server) {
            for (JsonElement e : post(id).getAsJsonArray("comments")) {
                JsonObject c = e.getAsJsonObject();
                l.add(c.get("resident_id").getAsString() + ":" + c.get("cover_id").getAsString());
            }
        }
        return l;
    }

    /**
     * Takes no lock itself, because both callers already hold the server's lock. A missing id
     * throws AssertionError, so the failure names the post.
     */
    private JsonObject post(String id) {
        for (JsonObject c : server.circles) if (c.get("circle_id").getAsString().equals(id)) return c;
        throw new AssertionError("no post " + id);
    }
}
