/*
 * Builds component names for two of this package's activities once, when the class initialises.
 */
package app.clash;

import android.content.ComponentName;

public abstract class ComponentNames {

    public static final ComponentName MAIN_ACTIVITY;

    public static final ComponentName TEMP_ACTIVITY;

    static {
        // Needs AppContext.application set first, or class initialisation fails.
        MAIN_ACTIVITY = new ComponentName(AppContext.packageName(), "com.follow.clash.MainActivity");

        TEMP_ACTIVITY = new ComponentName(AppContext.packageName(), "com.follow.clash.TempActivity");

        new ComponentName(AppContext.packageName(), "com.follow.clash.BroadcastReceiver");
    }
}
