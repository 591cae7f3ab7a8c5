/*
 * Checks how BottomSheetInsetsHandler turns system bar and keyboard insets into the root's margins
 * and side padding and the sheet's bottom padding. It also checks how the handler moves the root
 * by translation while a keyboard animation runs. setUp builds a root that holds a header measured
 * at exactly 56 and a sheet, both carrying the library's resource ids.
 */
package im.crisp.client.internal.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import im.crisp.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BottomSheetInsetsHandlerTest {

    private BottomSheetInsetsHandler handler;
    private FrameLayout root;
    private View sheet;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler = new BottomSheetInsetsHandler(activity.getWindow());
        root = new FrameLayout(activity);
        // Match-parent frame params give the root layout params whose margins the handler can set.
        root.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        View header = new View(activity);
        header.setId(R.id.crisp_sdk_fragment_header_placeholder);
        int height = View.MeasureSpec.makeMeasureSpec(56, View.MeasureSpec.EXACTLY);
        header.measure(height, height);
        sheet = new FrameLayout(activity);
        sheet.setId(R.id.crisp_sdk_bottomsheet);
        root.addView(header);
        root.addView(sheet);
        // Platform insets dispatched to the root go through the handler, converted to and from the
        // compat type.
        root.setOnApplyWindowInsetsListener((v, insets) -> handler.onApplyWindowInsets(v, WindowInsetsCompat.toWindowInsetsCompat(insets)).toWindowInsets());
    }

    /** Status bar 24 on top, navigation bar 16 below (4 and 6 at the sides), and the keyboard. */
    private static WindowInsetsCompat insets(int keyboard) {
        return WindowInsetsCompat.toWindowInsetsCompat(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 24, 0, 0))
                .setInsets(WindowInsets.Type.navigationBars(), Insets.of(4, 0, 6, 16))
                .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, keyboard))
                .setVisible(WindowInsets.Type.ime(), keyboard > 0).build());
    }

    /**
     * Side padding always comes from the navigation bar's sides, 4 and 6, whatever the keyboard
     * does.
     */
    private void assertPlaced(int topMargin, int bottomMargin, int sheetPadding) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) root.getLayoutParams();
        assertEquals(topMargin, lp.topMargin);
        assertEquals(bottomMargin, lp.bottomMargin);
        assertEquals(sheetPadding, sheet.getPaddingBottom());
        assertEquals(4, root.getPaddingLeft());
        assertEquals(6, root.getPaddingRight());
    }

    @Test
    public void marginsAndPaddingFollowTheInsets() {
        // Without a keyboard the top margin is the status bar plus 10 and the sheet padding is the
        // navigation bar's 16; a 300 keyboard pulls the top margin to 24 - 56 = -32, taking the
        // header above the top, and the sheet padding becomes 300.
        handler.onApplyWindowInsets(root, insets(0));
        assertPlaced(24 + 10, 0, 16);
        handler.onApplyWindowInsets(root, insets(300));
        assertPlaced(24 - 56, 0, 300);
    }

    @Test
    public void keyboardAnimationMovesTheSheetUntilItEnds() {
        WindowInsetsAnimationCompat keyboard = new WindowInsetsAnimationCompat(WindowInsets.Type.ime(), null, 200);
        // During a keyboard animation the margin keeps its start value 34 and the padding is cut
        // by the margin change 34 - (-32) = 66, to 234; at fraction 0.5 the root sits at -66 * 0.5
        // = -33, and onEnd clears the translation and applies the final -32 and 300.
        handler.onPrepare(keyboard);
        handler.onApplyWindowInsets(root, insets(300));
        assertPlaced(34, 0, 300 - 66);
        keyboard.setFraction(0.5f);
        handler.onProgress(insets(300), List.of(keyboard));
        assertEquals(-33f, root.getTranslationY(), 0.01f);
        handler.onEnd(keyboard);
        assertEquals(0f, root.getTranslationY(), 0f);
        assertPlaced(-32, 0, 300);
    }

    @Test
    public void animationBranches() {
        // A keyboard lower than status bar and header: the offset goes to the margin.
        WindowInsetsAnimationCompat keyboard = new WindowInsetsAnimationCompat(WindowInsets.Type.ime(), null, 200);
        handler.onPrepare(keyboard);
        // With a 40 keyboard the 66 offset appears as a -66 bottom margin, and the padding stays
        // at 40.
        handler.onApplyWindowInsets(root, insets(40));
        assertPlaced(34, -66, 40);
        // Keyboard going down: the sheet starts up, pushed down by the offset.
        handler.onApplyWindowInsets(root, insets(0));
        // The top margin already has the keyboard value -32, and the sheet padding is the 16
        // navigation bar plus the 66 offset, 82.
        assertPlaced(-32, 0, 66 + 16);
        // Any other animation leaves the sheet where it is.
        WindowInsetsAnimationCompat bars = new WindowInsetsAnimationCompat(WindowInsets.Type.statusBars(), null, 200);
        // Even at full fraction, a status-bar animation leaves the translation at 0.
        bars.setFraction(1f);
        handler.onPrepare(bars);
        handler.onProgress(insets(0), List.of(bars));
        assertEquals(0f, root.getTranslationY(), 0f);
    }
}
