/*
 * Checks under Robolectric that AppContext is already set up when a test runs. The test checks its
 * package name, the main activity's component name, and that a debug log goes under the app's tag.
 * It also checks that the chat library is configured with the website id from the app's resources.
 */
package app.clash;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import im.crisp.client.external.Crisp;
import im.crisp.client.internal.cache.CrispCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startSetsTheContextThatNamesAndLogsRead() {
        assertEquals("com.follow.clash", AppContext.packageName());
        assertEquals("com.follow.clash/com.follow.clash.MainActivity",
                ComponentNames.MAIN_ACTIVITY.flattenToString());
        AppContext.log("started");
        // ShadowLog records Log calls; the first entry under the tag must be this one, at DEBUG
        // level.
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("[TrojanX]").get(0);
        assertEquals(Log.DEBUG, item.type);
        assertEquals("started", item.msg);

        // The start also configures the chat library for the app's website.
        assertEquals(AppContext.application, Crisp.getContext());
        assertEquals(AppContext.application.getString(com.follow.clash.R.string.crisp_website_id),
                CrispCache.getInstance().getWebsite());
    }
}
