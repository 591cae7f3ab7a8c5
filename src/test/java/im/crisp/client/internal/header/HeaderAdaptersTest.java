/*
 * Robolectric tests for ChannelAdapter and OperatorAdapter, each bound to a RecyclerView on the
 * application context. Before each test, the CrispCache singleton is cleared by reflection so no
 * website is configured. A CrispController listener records, when onChannelOpened fires, the
 * activity intent started just before it. tearDown unregisters that listener and clears the
 * default ResponseCache. The channel tests check icon, labels, pressed and default icon tint, and
 * the opened URI. The operator test answers avatar downloads from a ResponseCache serving an
 * in-memory PNG, so no network is reached.
 */
package im.crisp.client.internal.header;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import im.crisp.client.R;
import im.crisp.client.internal.cache.CrispCache;
import im.crisp.client.internal.channel.Channels.ChannelOption;
import im.crisp.client.internal.controller.CrispController;
import im.crisp.client.internal.data.Operator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.SecureCacheResponse;
import java.net.URI;
import java.net.URLConnection;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class HeaderAdaptersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final RecyclerView list = new RecyclerView(app, null);
    /**
     * Filled inside onChannelOpened, so an intent appears here only if the activity was started
     * before the controller was told.
     */
    private final List<Intent> openedWhenTold = new ArrayList<>();
    private final CrispController.ControllerListener listener = new CrispController.ControllerListener() {
        @Override
        public void onChannelOpened() {
            openedWhenTold.add(shadowOf(app).getNextStartedActivity());
        }
    };

    {
        CrispController.getInstance().addListener(listener);
    }

    @After
    public void tearDown() {
        CrispController.getInstance().removeListener(listener);
        ResponseCache.setDefault(null);
    }

    /**
     * Sets CrispCache's private static "instance" field to null, which leaves no website id for
     * the adapters to build URLs from.
     */
    @Before
    public void noWebsiteConfigured() throws Exception {
        Field cache = CrispCache.class.getDeclaredField("instance");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    private MaterialButton button(int i) {
        return (MaterialButton) list.getChildAt(i);
    }

    @Test
    public void oneButtonPerChannelAndAClickOpensItThenTellsTheController() throws Exception {
        list.setAdapter(new ChannelAdapter(List.of(new ChannelOption("email", "mailto:help@site.example"),
                new ChannelOption("phone", "tel:123"))));
        assertEquals(2, list.getChildCount());
        MaterialButton email = button(0);
        assertNotNull(email.getCompoundDrawablesRelative()[0]);
        assertEquals("Email", email.getTooltipText());
        assertEquals("Email", email.getContentDescription());
        // iconTint is read from MaterialButton's private field by reflection. The pressed state
        // must resolve to the regular theme colour, and any other state to the ongoing-channel
        // default colour.
        Field field = MaterialButton.class.getDeclaredField("iconTint");
        field.setAccessible(true);
        ColorStateList tint = (ColorStateList) field.get(email);
        assertEquals(app.getColor(R.color.crisp_sdk_theme_regular), tint.getColorForState(new int[]{android.R.attr.state_pressed}, 0));
        assertEquals(app.getColor(R.color.crisp_sdk_chat_header_ongoing_channel_icon_default), tint.getDefaultColor());

        // The listener pulls the started intent at the moment it is told, so this checks the click
        // starts a view of the channel URI before notifying the controller.
        email.performClick();
        assertEquals("mailto:help@site.example", openedWhenTold.get(0).getDataString());
    }

    @Test
    public void aChannelWithoutIconLeavesTheShownOne() {
        List<ChannelOption> channels = new ArrayList<>(List.of(new ChannelOption("email", "mailto:a@site.example")));
        ChannelAdapter adapter = new ChannelAdapter(channels);
        list.setAdapter(adapter);
        Drawable icon = button(0).getCompoundDrawablesRelative()[0];
        // Swapping in a "fax" channel and rebinding keeps the same icon object on the reused
        // button, while the description falls back to "Other channel".
        channels.set(0, new ChannelOption("fax", "tel:1"));
        adapter.notifyDataSetChanged();
        assertSame(icon, button(0).getCompoundDrawablesRelative()[0]);
        assertEquals("Other channel", button(0).getContentDescription());
    }

    @Test
    public void threeAvatarsEachFromItsUrlThenTheLogoTellingTheHidden() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        List<String> asked = new CopyOnWriteArrayList<>();
        // Every URL lookup is answered with the PNG bytes, and only the request path is recorded.
        // The SecureCacheResponse carries no headers or certificates, and put returns null so
        // nothing is stored.
        ResponseCache.setDefault(new ResponseCache() {
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                asked.add(uri.getPath());
                return new SecureCacheResponse() {
                    public Map<String, List<String>> getHeaders() { return Map.of(); }
                    public InputStream getBody() { return new ByteArrayInputStream(png.toByteArray()); }
                    public String getCipherSuite() { return null; }
                    public List<Certificate> getLocalCertificateChain() { return null; }
                    public List<Certificate> getServerCertificateChain() { return null; }
                    public Principal getPeerPrincipal() { return null; }
                    public Principal getLocalPrincipal() { return null; }
                };
            }

            public CacheRequest put(URI uri, URLConnection connection) { return null; }
        });
        List<Operator> operators = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            operators.add(new Operator("u" + i, "Ann" + i));
        }
        // Five operators give four cells: three avatars and a trailing logo cell whose description
        // counts the other two, 5 - 3 = 2.
        list.setAdapter(new OperatorAdapter(operators, 5));
        // Runs the main looper until the three avatars are shown, or 10 s have passed.
        long end = System.currentTimeMillis() + 10_000;
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!(list.getChildCount() == 4 && asked.size() == 3
                && IntStream.range(0, 3).allMatch(i -> ((ImageView) list.getChildAt(i)).getDrawable() != null))
                && System.currentTimeMillis() < end);

        assertEquals(4, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertNotNull(((ImageView) list.getChildAt(i)).getDrawable());
            assertEquals("Ann" + i + ", operator", list.getChildAt(i).getContentDescription());
        }
        // Avatar loads can finish in any order, so the recorded paths are sorted before comparing.
        // Each path has the form /avatar/operator/<id>/44/.
        asked.sort(null);
        assertEquals(List.of("/avatar/operator/u0/44/", "/avatar/operator/u1/44/", "/avatar/operator/u2/44/"), asked);
        // No website is configured, so its id makes no URL and the logo loads nothing.
        assertNull(((ImageView) list.getChildAt(3)).getDrawable());
        assertEquals("2 more operators", list.getChildAt(3).getContentDescription());
    }

    @Test
    public void noOperatorsGiveTheLogoAloneAndNoneHiddenLeavesItsDescription() {
        // With no operators, only the logo cell is bound, and with nobody hidden it gets no
        // content description.
        list.setAdapter(new OperatorAdapter(List.of(), 3));
        assertEquals(1, list.getChildCount());
        assertNull(list.getChildAt(0).getContentDescription());
    }
}
