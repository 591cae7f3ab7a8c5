/*
 * Robolectric tests for ChannelsFragment. Each test attaches the fragment to a fully set-up
 * MainActivity and reads the recycler the fragment inflates. One test checks that two channel
 * options give two rows, and that clicking the overlay reaches CrispController listeners as
 * exactly one onChannelsClosed call. The other checks that the no-argument constructor, which the
 * framework uses when it recreates a fragment, lists nothing.
 */
package im.crisp.client.internal.fragments;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.follow.clash.MainActivity;

import im.crisp.client.R;
import im.crisp.client.internal.channel.Channels.ChannelOption;
import im.crisp.client.internal.controller.CrispController;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelsFragmentTest {

    /**
     * JUnit creates a new test instance for each test method, so every test gets its own freshly
     * built and resumed activity.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Adds the fragment over the activity's content view under the tag "channels". It then looks
     * the fragment's recycler up by id through the whole activity.
     */
    private ViewGroup show(ChannelsFragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, "channels").commit();
        return activity.findViewById(R.id.crisp_sdk_channels_recycler);
    }

    @Test
    public void listsItsChannelsAndATapOnTheOverlayClosesThem() {
        ViewGroup list = show(new ChannelsFragment(List.of(
                new ChannelOption("email", "mailto:a@b.c"), new ChannelOption("phone", "tel:1"))));
        assertEquals(2, list.getChildCount());

        // An AtomicInteger is used because the anonymous listener can only capture effectively
        // final locals, and it still has to count calls.
        AtomicInteger closed = new AtomicInteger();
        CrispController.ControllerListener listener = new CrispController.ControllerListener() {
            @Override
            public void onChannelsClosed() {
                closed.incrementAndGet();
            }
        };
        // The listener is registered only around the click and removed before the assertion, so
        // the shared controller singleton keeps nothing from this test.
        CrispController.getInstance().addListener(listener);
        activity.findViewById(R.id.crisp_sdk_channels_overlay).performClick();
        CrispController.getInstance().removeListener(listener);
        assertEquals(1, closed.get());
    }

    @Test
    public void recreatedByTheFrameworkItListsNone() {
        assertEquals(0, show(new ChannelsFragment()).getChildCount());
    }
}
