/*
 * Checks the property-fee screen reached through the main grid and the life-pay list. The title
 * shows the chosen year, with one row per month of it. For the current year that means only the
 * months so far, and for a past year all twelve. The spinner switches the house, which changes the
 * amounts shown. A year wheel in a dialog switches the year. A reload made while the server is
 * down must empty the list. Another fee kind opens the coming-soon screen under its own name.
 */
package com.example.adsmartcommunity.jobs;

import android.app.Activity;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.adsmartcommunity.JobTestBase;
import com.example.adsmartcommunity.Main.MainActivity;
import com.example.adsmartcommunity.Other.LifePayActivity;
import com.example.adsmartcommunity.Other.NothingActivity;
import com.example.adsmartcommunity.Other.PropertyPaymentActivity;
import com.example.adsmartcommunity.R;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Job 15: property fees by house and year; another fee kind opens the coming-soon screen. */
public class PropertyFeesTest extends JobTestBase {

    @Test
    public void showsFeesByHouseAndYear() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives the months of this year so far; in March
        // that is 2 + 1 = 3 rows.
        int months = Calendar.getInstance().get(Calendar.MONTH) + 1;
        login(PHONE, PASS);
        MainActivity main = launch(MainActivity.class);
        tapItem(main.findViewById(R.id.main_gridview), "生活缴费");
        Activity pay = next(LifePayActivity.class);
        ListView kinds = pay.findViewById(R.id.life_pay_list);

        tapItem(kinds, "物业缴费");
        Activity fees = next(PropertyPaymentActivity.class);
        TextView title = fees.findViewById(R.id.property_patment_title);
        ListView rows = fees.findViewById(R.id.property_patment_list);
        assertEquals(year + "年", title.getText().toString());
        assertEquals(months, rows.getAdapter().getCount());
        // January of the current year must always be present, whatever today's month.
        assertNotNull(withText(rows, year + "-01"));
        assertNotNull(withText(rows, "¥256.00"));

        ((Spinner) fees.findViewById(R.id.property_patment_spinner)).setSelection(1);
        // settle lets the reload for the second spinner entry finish before its amount is looked
        // for.
        settle();
        assertNotNull(withText(rows, "¥198.50"));

        click(fees, R.id.property_patment_view);
        // A null text asks the base helper for the dialog's NumberPicker without matching any
        // label.
        NumberPicker wheel = inDialog(NumberPicker.class, null);
        // The wheel's values are the years themselves, so last year is set directly.
        wheel.setValue(year - 1);
        // the selected row, with its label (Robolectric's NumberPicker keeps displayed values apart from its text field)
        assertEquals((year - 1) + "年", wheel.getDisplayedValues()[wheel.getValue() - wheel.getMinValue()]);
        inDialog(TextView.class, "确定").performClick();
        settle();
        assertEquals((year - 1) + "年", title.getText().toString());
        // A past year is complete, so it lists twelve rows whatever the current month.
        assertEquals(12, rows.getAdapter().getCount());
        assertNotNull(withText(rows, (year - 1) + "-01"));
        assertNotNull(withText(rows, "¥198.50"));
        // With the server down, switching back to the first entry fails, and the old year's rows
        // must not stay on screen.
        server.down = true;
        ((Spinner) fees.findViewById(R.id.property_patment_spinner)).setSelection(0);
        settle();
        assertEquals("a failed reload shows no old rows", 0, rows.getCount());
        // The server is brought back before the life-pay list is used again.
        server.down = false;

        // The life-pay list is still alive behind the fee screen, so its other entry can be tapped
        // directly.
        tapItem(kinds, "用电缴费");
        Activity soon = next(NothingActivity.class);
        assertNotNull(withText(soon.getWindow().getDecorView(), "用电缴费"));
        assertNotNull(withText(soon.getWindow().getDecorView(), "页面即将上线，敬请期待"));
    }
}
