/*
 * Keeps one process-wide stack of open activities so screens can be closed by class or all at once
 * from anywhere. Activities join through addActivity, and both finish methods remove entries and
 * call finish on them.
 */
package com.example.adsmartcommunity.Tools;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * Activity堆栈管理
 */
public class AppManager {
    private static Stack<Activity> activityStack = new Stack<Activity>();
    private static AppManager instance;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    //添加Activity到堆栈
    public void addActivity(Activity activity) {
        // contains compares with equals, so registering the same activity twice still leaves one
        // entry.
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    //结束指定类名的Activity
    public void finishActivity(Class<?> cls) {
        Iterator<Activity> it = activityStack.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            if (activity.getClass().equals(cls)) {
                // Removing through the iterator avoids a ConcurrentModificationException. Every
                // instance of the class is closed, not just the topmost one.
                it.remove();
                activity.finish();
            }
        }
    }

    //结束所有Activity
    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            activity.finish();
        }
        activityStack.clear();
    }
}
