/*
 * Stand-in for Material's TextInputLayout: a vertical LinearLayout that keeps the EditText added
 * to it and tints that field's text cursor with the colour given to setCursorColor.
 */
package com.google.android.material.textfield;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

public class TextInputLayout extends LinearLayout {

    private EditText editText;
    private ColorStateList cursorColor;

    public TextInputLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // A second EditText is kept as a plain child here, while Material's TextInputLayout throws
        // IllegalArgumentException because it allows only one.
        if (child instanceof EditText && editText == null) {
            editText = (EditText) child;
            applyCursorColor();
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public void setCursorColor(ColorStateList cursorColor) {
        this.cursorColor = cursorColor;
        applyCursorColor();
    }

    private void applyCursorColor() {
        if (editText == null || cursorColor == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        Drawable cursor = editText.getTextCursorDrawable();
        if (cursor != null) {
            cursor = cursor.mutate();
            cursor.setTintList(cursorColor);
            editText.setTextCursorDrawable(cursor);
        }
    }
}
