/*
 * validate_effective rejects in three stages and returns false at the first failure: the pattern,
 * then the birth date, then the checksum. It returns false rather than throwing for null or
 * malformed input.
 */
package com.example.adsmartcommunity.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号校验：18位，前17位为数字，出生日期真实有效，最后一位为校验码
 */
public class IDCardValidate {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public static boolean validate_effective(String idCard) {
        if (idCard == null) {
            return false;
        }
        // Upper-casing lets a lowercase x in the last place pass.
        String card = idCard.trim().toUpperCase();
        if (!card.matches("\\d{17}[0-9X]")) {
            return false;
        }
        //出生日期
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects impossible dates such as 19990230 instead of rolling them into
        // March.
        format.setLenient(false);
        try {
            Date birth = format.parse(card.substring(6, 14));
            if (birth.after(new Date()) || Integer.parseInt(card.substring(6, 10)) < 1900) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        //校验码
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (card.charAt(i) - '0') * WEIGHTS[i];
        }
        // sum % 11 lies in 0..10 and indexes the 11-character table. A remainder of 2 expects 'X',
        // and a remainder of 0 expects '1'.
        return CHECK_CODES.charAt(sum % 11) == card.charAt(17);
    }
}
