/*
 * Detects the device's system variant by reading hidden system properties through reflection.
 */
package com.example.adsmartcommunity.Tools;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * 判断手机系统（MIUI、Flyme），用于设置状态栏字体颜色
 */
public class StatusBarUtils {

    public static boolean isMiui() {
        // True only for a non-blank version-name property. A missing property or a failed lookup
        // gives null, which isEmpty treats as blank.
        return !ToolUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isFlyme() {
        String display = getSystemProperty("ro.build.display.id");
        return (Build.DISPLAY != null && Build.DISPLAY.contains("Flyme"))
                || (display != null && display.contains("Flyme"));
    }

    /**
     * Any reflective failure, from a missing class to an access error, yields null instead of
     * throwing.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
