/*
 * Logs in and opens AddRepairOrCompainActivity with isRepair "1". Photos are added through the
 * grid's add tile and the sheet's album option, and the form is submitted with the title bar's
 * right button. The grid's adapter counts the photos plus the add tile, which stays even at the
 * cap. So 7 means six photos and 6 means five.
 */
package com.example.adsmartcommunity.rules;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.example.adsmartcommunity.JobTestBase;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Repairs.AddRepairOrCompainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The repair form's rules: at most 6 photos, and a title and a description are required. */
public class RepairFormRulesTest extends JobTestBase {

    private AddRepairOrCompainActivity open() {
        login(PHONE, PASS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddRepairOrCompainActivity.class);
        intent.putExtra("isRepair", "1");
        return launch(AddRepairOrCompainActivity.class, intent);
    }

    @Test
    public void takesAtMostSixPhotos() throws Exception {
        AddRepairOrCompainActivity add = open();
        // Permissions are granted first so choosing the album leads to the picker.
        grantPhotoPermissions();
        GridView photos = add.findViewById(R.id.add_gridView1);
        photos.performItemClick(null, 0, 0);
        inDialog(TextView.class, "从相册选择").performClick();
        // Eight images are handed back, but only six are kept.
        pickImages(add, 8);
        assertEquals("6 photos and the add tile", 7, photos.getAdapter().getCount());

        // The sheet from the first pick is kept. If tapping the add tile at the cap opened a new
        // sheet, getLatestDialog would return a different one.
        Dialog sheet = ShadowDialog.getLatestDialog();
        // With photos at positions 0 to 5, position 6 is the add tile.
        photos.performItemClick(null, 6, 6);
        settle();
        assertEquals("最多可选择6张", toast());
        assertSame("no sheet at the cap", sheet, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(add).getNextStartedActivityForResult());

        // one photo removed: one more may be picked, whatever the album hands back
        photos.getChildAt(0).findViewById(R.id.send_item_delete).performClick();
        // Settling lets the grid rebuild after the removal before it is counted.
        settle();
        assertEquals(6, photos.getAdapter().getCount());
        // With five photos left, the add tile has moved to position 5.
        photos.performItemClick(null, 5, 5);
        inDialog(TextView.class, "从相册选择").performClick();
        // Three are handed back, only one fits, and the count returns to seven.
        pickImages(add, 3);
        assertEquals(7, photos.getAdapter().getCount());
    }

    @Test
    public void refusesAnEmptyTitleOrDescription() {
        AddRepairOrCompainActivity add = open();
        // The number of repairs on the server, taken before submitting, shows later that nothing
        // was sent.
        int before;
        synchronized (server) {
            before = server.repairs.size();
        }
        // Only the description is filled, so the title check is the one that fails.
        type(add, R.id.add_send_editText2, "门锁坏了");
        click(add, R.id.titlebar_right);
        assertEquals("请输入标题", toast());

        type(add, R.id.add_send_editText1, "门锁");
        // A description of spaces counts as empty once the title is filled.
        type(add, R.id.add_send_editText2, "   ");
        click(add, R.id.titlebar_right);
        assertEquals("请输入维修描述", toast());

        assertFalse(add.isFinishing());
        assertNull("the form itself refuses, before sending", ShadowDialog.getLatestDialog());
        synchronized (server) {
            assertEquals(before, server.repairs.size());
        }
    }
}
