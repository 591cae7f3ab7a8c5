/*
 * Stand-in for androidx.core's PackageInfoCompat: the long version code, handed on to the
 * platform.
 */
package androidx.core.content.pm;

import android.content.pm.PackageInfo;

public final class PackageInfoCompat {

    private PackageInfoCompat() {
    }

    public static long getLongVersionCode(PackageInfo packageInfo) {
        return packageInfo.getLongVersionCode();
    }
}
