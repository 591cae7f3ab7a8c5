package app.clash;

import android.content.Context;
import android.util.Log;

import com.follow.clash.Application;

import v6.B_2;
import v6.s;
import v6.u_2;

/**
 * Process-wide singleton; application must be assigned before packageName() is called.
 */
public final class AppContext implements s {

    public static final AppContext INSTANCE = new AppContext();

    public static Application application;

    public final A6.d_2 scope;

    public AppContext() {
        scope = u_2.a(B_2.a);
    }

    /**
     * ComponentNames reads this from its static initializer, so it must work before any activity
     * starts.
     */
    public static String packageName() {
        Context context = application;
        n6.h_2.b(context);
        String packageName = context.getPackageName();
        n6.h_2.d(packageName, "getPackageName(...)");
        return packageName;
    }

    public static void log(String text) {
        n6.h_2.e(text, "text");
        // All log output shares this one fixed tag.
        Log.d("[TrojanX]", text);
    }

    @Override
    public final e6.h_2 j() {
        return scope.a;
    }
}
