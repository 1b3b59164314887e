/*
 * Stateless helpers for input checks, loading dialogs, toasts, date strings, and small file and
 * text tasks.
 */
package com.example.adsmartcommunity.Tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ToolUtils {

    //空字符串或只有空格都算空
    public static boolean isEmpty(String str) {
        // "   " trims to length 0, so it counts as empty.
        return str == null || str.trim().length() == 0;
    }

    public static void toastShow(Context context, String text, int gravity) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    //大陆手机号：1开头，第二位3-9，共11位
    public static boolean isPhoneNumber(String phone) {
        // matches requires the whole string to fit. "13800000001" passes, while "12800000001" and
        // any 12-digit number fail.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    //密码：6-16位，字母和数字组合
    public static boolean isPassword(String pass) {
        // The two lookaheads demand at least one digit and one letter. "abc12345" passes,
        // "abcdefgh" and "12345678" fail, and any symbol fails the character class.
        return pass != null && pass.matches("(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,16}");
    }

    public static Dialog showLoadingDialog(Context context) {
        return showTextLoadingDialog(context, null);
    }

    public static Dialog showTextLoadingDialog(Context context, String text) {
        // 20 dp in pixels. At density 2 the padding is 40 px, the corner radius 20 px and the
        // label's top gap 20 px.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        // An alpha of 0xCC gives a mostly opaque black panel, shown on the transparent window set
        // below.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(pad / 2f);
        layout.setBackground(bg);
        layout.addView(new ProgressBar(context));
        if (!isEmpty(text)) {
            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextColor(Color.WHITE);
            textView.setPadding(0, pad / 2, 0, 0);
            layout.addView(textView);
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back cannot close it, so the caller must keep the returned dialog and dismiss it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static String currentYear() {
        // Uses the device's default time zone and locale.
        return new SimpleDateFormat("yyyy").format(new Date());
    }

    //当前日期 yyyy-MM-dd
    public static String currentTime() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    //当前时间 yyyy-MM-dd HH:mm
    public static String currentTime1() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    //比较两个日期(yyyy-MM-dd)：前者晚返回1，相同返回0，前者早返回-1
    public static int compareTime(String time1, String time2) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Date.compareTo gives -1, 0 or 1. Text that does not parse throws ParseException to the
        // caller.
        return format.parse(time1).compareTo(format.parse(time2));
    }

    //比较两个时间(yyyy-MM-dd HH:mm)：前者晚返回1，相同返回0，前者早返回-1
    public static int compareTime1(String time1, String time2) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.parse(time1).compareTo(format.parse(time2));
    }

    //对象名的文件夹部分，如 "guanggao/ad.png" 得到 "guanggao/"
    public static String beforString(String name) {
        // A name without a slash gives lastIndexOf -1, so the result is "".
        return name.substring(0, name.lastIndexOf("/") + 1);
    }

    //创建文件夹，存在时返回true
    public static boolean creatFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Existence is checked afresh, so true means the path exists after the call, whether it
        // was created now or before.
        return file.exists();
    }

    //标题首行缩进size像素，给标题前的状态图标留出位置
    public static SpannableString getSpannableString(int size, String text) {
        // null text becomes an empty string instead of throwing.
        SpannableString spannableString = new SpannableString(text == null ? "" : text);
        // LeadingMarginSpan.Standard(size, 0) indents only the first line by size pixels. Wrapped
        // lines start at the normal margin.
        spannableString.setSpan(new LeadingMarginSpan.Standard(size, 0), 0,
                spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }
}
