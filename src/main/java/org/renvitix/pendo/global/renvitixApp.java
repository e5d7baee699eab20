package org.renvitix.pendo.global;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.renvitix.pendo.tools.FileUtil;

/**
 * Application: keeps the application context for static use and a list of activities that
 * clearActivity can close together (e.g. after a password change).
 */
public class renvitixApp extends Application {

    private static Context context;
    private static List<Activity> activityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // 应用私有文件目录，以"/"结尾
        FileUtil.filePath = getFilesDir().getAbsolutePath() + "/";
    }

    public static Context getContext() {
        return context;
    }

    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * Finishes every activity added so far and empties the list.
     */
    public static void clearActivity() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }
}
