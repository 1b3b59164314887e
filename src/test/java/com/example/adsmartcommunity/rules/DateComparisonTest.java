package com.example.adsmartcommunity.rules;

import com.example.adsmartcommunity.Tools.ToolUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * ToolUtils' date comparisons as the screens call them: a shown "yyyy.MM.dd HH:mm" end time, dots
 * made dashes, against currentTime1() (the activity sign-up), and "yyyy.MM.dd" contract dates
 * against each other and currentTime() (renting a room). Above 0: the first is later; 0: the same;
 * below 0: earlier.
 */
public class DateComparisonTest {

    private static String dashed(String shown) {
        return shown.replace(".", "-");
    }

    @Test
    public void comparesTimesToTheMinute() throws Exception {
        String now = ToolUtils.currentTime1();
        assertTrue(now.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        assertTrue(ToolUtils.compareTime1(dashed("2030.06.30 18:00"), now) > 0);
        assertTrue(ToolUtils.compareTime1(dashed("2024.03.10 18:00"), now) < 0);
        assertEquals(0, ToolUtils.compareTime1(now, now));
        assertEquals(0, ToolUtils.compareTime1(dashed("2024.03.10 18:00"), "2024-03-10 18:00"));
        assertTrue(ToolUtils.compareTime1(dashed("2024.03.10 18:01"), "2024-03-10 18:00") > 0);
        assertTrue(ToolUtils.compareTime1(dashed("2024.03.10 17:59"), "2024-03-10 18:00") < 0);
        assertTrue(ToolUtils.compareTime1(dashed("2024.03.11 08:00"), "2024-03-10 18:00") > 0);
    }

    @Test
    public void comparesDatesToTheDay() throws Exception {
        String today = ToolUtils.currentTime();
        assertTrue(today.matches("\\d{4}-\\d{2}-\\d{2}"));
        assertEquals(0, ToolUtils.compareTime(today, today));
        assertTrue(ToolUtils.compareTime(dashed("2099.12.31"), today) > 0);
        assertTrue(ToolUtils.compareTime(dashed("2020.01.01"), today) < 0);
        assertEquals(0, ToolUtils.compareTime(dashed("2025.03.01"), dashed("2025.03.01")));
        assertTrue(ToolUtils.compareTime(dashed("2025.03.01"), dashed("2025.02.28")) > 0);
        assertTrue(ToolUtils.compareTime(dashed("2025.02.28"), dashed("2025.03.01")) < 0);
        assertTrue(ToolUtils.compareTime(dashed("2025.12.01"), dashed("2025.09.30")) > 0);
    }
}
