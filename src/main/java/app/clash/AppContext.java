/*
 * Keeps process-wide state: a static Application reference used to read the package name, and a
 * singleton coroutine scope on the default dispatcher that AppContext exposes as its own
 * CoroutineScope.
 */
package app.clash;

import android.content.Context;
import android.util.Log;

import com.follow.clash.Application;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

public final class AppContext implements CoroutineScope {

    public static final AppContext INSTANCE = new AppContext();

    /**
     * Must be set before packageName() runs; while it is null the not-null check there throws.
     */
    public static Application application;

    public final CoroutineScope scope;

    public AppContext() {
        scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault());
    }

    public static String packageName() {
        Context context = application;
        Intrinsics.checkNotNull(context);
        String packageName = context.getPackageName();
        Intrinsics.checkNotNullExpressionValue(packageName, "getPackageName(...)");
        return packageName;
    }

    public static void log(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        // Every message goes out at debug level under one fixed tag.
        Log.d("[TrojanX]", text);
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return scope.getCoroutineContext();
    }
}
