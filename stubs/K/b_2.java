/*
 * Stand-in for the androidx.core PackageInfo compat helper (shrunk to K.b_2): the long version
 * code, handed on to the platform.
 */
package K;

import android.content.pm.PackageInfo;

public final class b_2 {

    private b_2() {
    }

    public static long c(PackageInfo packageInfo) {
        return packageInfo.getLongVersionCode();
    }
}
