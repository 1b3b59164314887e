/*
 * Checks that an expired session is renewed without the user. After login every token on the
 * server is cleared, and the community activities screen must still load its three rows. This only
 * works if the app logs in again with a new token and retries. The token stored in preferences
 * must change, and the server must map the new one to "1".
 */
package com.example.adsmartcommunity.jobs;

import android.widget.ListView;

import com.example.adsmartcommunity.Activity.CommunityActivitiesActivity;
import com.example.adsmartcommunity.JobTestBase;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Tools.SPUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class SessionTest extends JobTestBase {

    private static String token() {
        // Reads the token the app saved in its shared preferences.
        return (String) SPUtils.getAll(RuntimeEnvironment.getApplication()).get("token");
    }

    @Test
    public void expiredSessionLogsInAgainAndRetries() {
        login(PHONE, PASS);
        String old = token();
        synchronized (server) {
            // Clearing the map makes every issued token unknown, the saved one included.
            server.tokens.clear();
        }
        CommunityActivitiesActivity screen = launch(CommunityActivitiesActivity.class);
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.community_list)).getRefreshableView();
        // The list fills only after the app has logged in again and the request has been retried.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertNotEquals(old, token());
        synchronized (server) {
            // The server maps the new token to "1".
            assertEquals("1", server.tokens.get(token()));
        }
    }
}
