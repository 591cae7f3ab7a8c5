package app.clash;

import android.content.ComponentName;

public abstract class ComponentNames {

    public static final ComponentName MAIN_ACTIVITY;

    public static final ComponentName TEMP_ACTIVITY;

    static {
        String pkg = AppContext.packageName();
        ComponentName mainActivity = new ComponentName(pkg, "com.follow.clash.MainActivity");

        MAIN_ACTIVITY = mainActivity;

        pkg = AppContext.packageName();
        ComponentName tempActivity = new ComponentName(pkg, "com.follow.clash.TempActivity");

        TEMP_ACTIVITY = tempActivity;

        new ComponentName(AppContext.packageName(), "com.follow.clash.BroadcastReceiver");
    }
}
