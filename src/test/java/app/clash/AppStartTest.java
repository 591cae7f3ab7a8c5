package app.clash;

import static org.junit.Assert.assertEquals;

import android.util.Log;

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
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("[TrojanX]").get(0);
        assertEquals(Log.DEBUG, item.type);
        assertEquals("started", item.msg);
    }
}
