/*
 * Robolectric tests for GifAdapter, bound to a RecyclerView on the application context and
 * observed through a CrispController listener. Each GIF is a tiny PNG written to a temporary file
 * and referenced by its file URL, so loading needs no network. Images do not appear at once, so
 * the tests sleep and drain the main looper until the cells show bitmaps. With no items, the list
 * shows ten placeholder cells with no bitmap and no click listener. After setItems, each GIF gets
 * one cell whose click reports it through onGifSelected. Returning to an empty list brings the
 * placeholders back without a late image.
 */
package im.crisp.client.internal.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.internal.attachment.GifAttachment;
import im.crisp.client.internal.controller.CrispController;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GifAdapterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * GIFs received through onGifSelected, in click order.
     */
    private final List<GifAttachment> picked = new ArrayList<>();
    private final CrispController.ControllerListener listener = new CrispController.ControllerListener() {
        @Override
        public void onGifSelected(GifAttachment gif) {
            picked.add(gif);
        }
    };
    private final RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication(), null);
    private final GifAdapter adapter = new GifAdapter();

    {
        CrispController.getInstance().addListener(listener);
        list.setAdapter(adapter);
    }

    @After
    public void tearDown() {
        CrispController.getInstance().removeListener(listener);
    }

    /**
     * Writes a 4x4 ARGB PNG at quality 100 into a new temporary file, which TemporaryFolder
     * deletes after the test.
     */
    private GifAttachment gif() throws Exception {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new GifAttachment(file.toURI().toURL());
    }

    private ImageView cell(int i) {
        return (ImageView) list.getChildAt(i);
    }

    private Bitmap image(int i) {
        return ((BitmapDrawable) cell(i).getDrawable()).getBitmap();
    }

    /**
     * Placeholders hold a BitmapDrawable whose bitmap is null, as assertPlaceholders checks. A
     * cell therefore counts as shown only once it has a bitmap, and the type check keeps image(i)
     * from failing its cast on any other drawable.
     */
    private boolean shown(int i) {
        return cell(i).getDrawable() instanceof BitmapDrawable && image(i) != null;
    }

    /** Runs the main looper until the images are shown, or the given time has passed. */
    private static void waitUntil(BooleanSupplier shown, long millis) throws InterruptedException {
        // Sleeps before each idle so pending loads can post their results. The loop always runs at
        // least once and stops as soon as the condition holds or the time is up, for example after
        // at most 10 000 ms in the first test.
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!shown.getAsBoolean() && System.currentTimeMillis() < end);
    }

    private void assertPlaceholders() {
        // With no GIFs set, the adapter shows exactly ten placeholder cells and none of them is
        // clickable.
        assertEquals(10, list.getChildCount());
        for (int i = 0; i < 10; i++) {
            assertNull(image(i));
            assertFalse(cell(i).hasOnClickListeners());
        }
    }

    @Test
    public void placeholdersThenOneCellPerGifThatTellsThePick() throws Exception {
        assertPlaceholders();
        GifAttachment a = gif(), b = gif();
        adapter.setItems(List.of(a, b));
        // Waits for exactly two cells, both showing bitmaps; the asserts after it fail if the 10 s
        // run out first.
        waitUntil(() -> list.getChildCount() == 2 && shown(0) && shown(1), 10_000);
        assertEquals(2, list.getChildCount());
        assertNotNull(image(0));
        assertNotNull(image(1));
        cell(1).performClick();
        assertEquals(List.of(b), picked);
    }

    @Test
    public void rowsBackToPlaceholdersDropTheirGifAndItsPendingLoad() throws Exception {
        // A GifAttachment with a null URL still gets a cell, but that cell has no click listener.
        adapter.setItems(List.of(gif(), new GifAttachment(null)));
        assertFalse(cell(1).hasOnClickListeners());
        adapter.setItems(new ArrayList<>());
        // No image is expected: the wait only gives the dropped load time to land, were it kept.
        waitUntil(() -> false, 500);
        assertPlaceholders();
    }
}
