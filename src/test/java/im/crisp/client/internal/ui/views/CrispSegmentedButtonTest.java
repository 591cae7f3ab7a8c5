/*
 * Checks that CrispSegmentedButton keeps one checked MaterialButton at a time, reports only taps
 * to its listener, and ignores foreign views, removed buttons and unknown ids.
 */
package im.crisp.client.internal.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrispSegmentedButtonTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final CrispSegmentedButton group = new CrispSegmentedButton(context);
    /**
     * Ids the group passes to its listener, in order; JUnit builds a new instance per test, so
     * each test starts with an empty list and the listener set by the initializer.
     */
    private final List<Integer> told = new ArrayList<>();

    {
        group.setOnButtonCheckedListener(told::add);
    }

    /**
     * Adds a checkable button with a fresh view id, checked or unchecked before it joins the
     * group.
     */
    private MaterialButton add(boolean checked) {
        MaterialButton button = new MaterialButton(context, null);
        button.setId(View.generateViewId());
        button.setCheckable(true);
        button.setChecked(checked);
        group.addView(button);
        return button;
    }

    /**
     * The group disables its checked button and enables the others, so selection is asserted
     * through both states.
     */
    private static void assertSelected(MaterialButton button, boolean selected) {
        assertEquals(selected, button.isChecked());
        assertEquals(!selected, button.isEnabled());
    }

    @Test
    public void tapChecksOnlyThatButtonAndTellsOnce() {
        MaterialButton a = add(false), b = add(false), c = add(false);
        b.performClick();
        assertSelected(b, true);
        assertSelected(a, false);
        assertSelected(c, false);
        // One tap reports its button exactly once.
        assertEquals(List.of(b.getId()), told);
        assertEquals(b.getId(), group.getCheckedButtonId());
    }

    @Test
    public void checkButtonSelectsWithoutTelling() {
        MaterialButton a = add(false), b = add(false);
        // checkButton moves the selection without calling the listener.
        group.checkButton(b.getId());
        group.checkButton(a.getId());
        assertSelected(a, true);
        assertSelected(b, false);
        assertTrue(told.isEmpty());
    }

    @Test
    public void dropsOtherViewsAndAdoptsButtonAddedChecked() {
        // A child that is not a MaterialButton is not kept, and a button added already checked
        // becomes the checked id without a report.
        group.addView(new TextView(context));
        assertEquals(0, group.getChildCount());
        MaterialButton a = add(true);
        assertEquals(a.getId(), group.getCheckedButtonId());
        assertSelected(a, true);
        assertTrue(told.isEmpty());
    }

    @Test
    public void removedOrUnknownButtonsChangeNothing() {
        MaterialButton a = add(false), b = add(false);
        group.checkButton(a.getId());
        // An id that matches no button leaves the selection alone, and a click on a removed button
        // neither reports nor changes it.
        group.checkButton(View.generateViewId());
        assertEquals(a.getId(), group.getCheckedButtonId());
        group.removeView(b);
        b.performClick();
        assertTrue(told.isEmpty());
        assertSelected(a, true);
    }
}
