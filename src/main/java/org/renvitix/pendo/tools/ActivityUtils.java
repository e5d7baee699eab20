package org.renvitix.pendo.tools;

import android.app.Activity;

import org.renvitix.pendo.global.renvitixApp;

/**
 * Activity list helper; activities go into renvitixApp's list, so renvitixApp.clearActivity
 * finishes them too.
 */
public class ActivityUtils {

    public static void addActivity(Activity activity) {
        renvitixApp.addActivity(activity);
    }
}
