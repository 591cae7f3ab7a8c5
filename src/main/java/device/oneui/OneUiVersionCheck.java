/*
 * Reads a build property through Build's non-public getLong by reflection, caches it, and reports
 * support when it is at least 40100.
 */
package device.oneui;

import android.os.Build;

import java.lang.reflect.Method;

public final class OneUiVersionCheck implements SupportCheck {

    public Long cachedVersion;

    @Override
    public final boolean isSupported() {
        if (this.cachedVersion == null) {
            try {
                Class[] paramTypes = {String.class};
                Method declaredMethod = Build.class.getDeclaredMethod("getLong", paramTypes);
                declaredMethod.setAccessible(true);
                Long version = (Long) declaredMethod.invoke(null, "ro.build.version.oneui");
                version.longValue();
                this.cachedVersion = version;
            } catch (Exception e) {
                // Any failure, including a null result failing to unbox, caches -1, which is below
                // the threshold and is never retried.
                this.cachedVersion = Long.valueOf(-1L);
            }
        }
        return this.cachedVersion.longValue() >= 40100L;
    }
}
