/*
 * Checks OneUiVersionCheck against the version system property set through ShadowSystemProperties.
 * A value of 40100 is supported. An absent property is reported unsupported, with -1 cached.
 */
package device.oneui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class OneUiVersionCheckTest {

    @Test
    public void supportedFromVersion40100() {
        ShadowSystemProperties.override("ro.build.version.oneui", "40100");
        assertTrue(new OneUiVersionCheck().isSupported());
    }

    @Test
    public void absentPropertyIsUnsupportedAndCached() {
        OneUiVersionCheck check = new OneUiVersionCheck();
        assertFalse(check.isSupported());
        assertEquals(Long.valueOf(-1L), check.cachedVersion);
        ShadowSystemProperties.override("ro.build.version.oneui", "40100");
        // The same instance keeps answering from the cached -1, so the override set afterwards is
        // not read.
        assertFalse(check.isSupported());
    }
}
