package com.obririx.blelock.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class Constants {

    /**
     * CIDs of the lock makers the app accepts, from the server's productcorp list (sysCorp.corpCode).
     * Empty until that list has been fetched.
     */
    public static String[] ALLOW_CIDS = new String[0];

    /**
     * Whether activity is the top activity of the app's task. When the system gives no task
     * information, an activity that is not finishing counts as on top.
     */
    public static boolean isTopActivity(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return !activity.isFinishing();
        }
        ComponentName top = tasks.get(0).topActivity;
        return activity.getClass().getName().equals(top.getClassName());
    }
}
