/*
 * Robolectric tests that TextStyleUtils tints an EditText's drawables. setCursorColor is given the
 * TextInputLayout holding the field and must reach the field's cursor. setSelectionHandleColor
 * must tint the middle, left and right selection handles. Each drawable is a recording Handle, so
 * each check reads the tint handed over, not pixels.
 */
package im.crisp.client.internal.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextStyleUtilsTest {

    /**
     * Keeps the last tint list passed to it. tint stays null until setTintList runs, so a drawable
     * that was never tinted fails its check with a NullPointerException.
     */
    private static final class Handle extends ColorDrawable {
        ColorStateList tint;

        @Override
        public void setTintList(ColorStateList tint) {
            this.tint = tint;
        }
    }

    @Test
    public void cursorTakesTheColour() {
        Context context = RuntimeEnvironment.getApplication();
        TextInputLayout input = new TextInputLayout(context);
        EditText edit = new EditText(context);
        Handle cursor = new Handle();
        // The cursor is set before the field joins the layout, so setCursorColor can reach this
        // drawable only through the layout's child.
        edit.setTextCursorDrawable(cursor);
        input.addView(edit);
        TextStyleUtils.setCursorColor(input, Color.RED);
        assertEquals(Color.RED, cursor.tint.getDefaultColor());
    }

    @Test
    public void selectionHandlesAreTinted() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        Handle middle = new Handle(), left = new Handle(), right = new Handle();
        edit.setTextSelectHandle(middle);
        edit.setTextSelectHandleLeft(left);
        edit.setTextSelectHandleRight(right);
        TextStyleUtils.setSelectionHandleColor(edit, Color.GREEN);
        for (Handle handle : new Handle[] {middle, left, right}) {
            assertEquals(Color.GREEN, handle.tint.getDefaultColor());
        }
    }
}
