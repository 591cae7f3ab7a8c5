/*
 * Stand-in for Material's MaterialButton: a Button that can be checkable (android:checkable or
 * setCheckable), with a start icon tinted by setIconTint. A tap on an enabled checkable button
 * toggles it. setChecked changes the state only while the button is enabled, and tells the
 * OnCheckedChangeListeners of each change, whether it comes from a tap or from code.
 */
package com.google.android.material.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.Checkable;

import java.util.ArrayList;
import java.util.List;

public class MaterialButton extends Button implements Checkable {

    private final List<OnCheckedChangeListener> listeners = new ArrayList<>();
    private boolean checkable;
    private boolean checked;
    private Drawable icon;
    private ColorStateList iconTint;

    public MaterialButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public MaterialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        checkable = attrs != null
                && attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "checkable", false);
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (checkable && isEnabled() && this.checked != checked) {
            this.checked = checked;
            for (OnCheckedChangeListener listener : new ArrayList<>(listeners)) {
                listener.onCheckedChanged(this, checked);
            }
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        if (checkable && isEnabled()) {
            toggle();
        }
        return super.performClick();
    }

    public void addOnCheckedChangeListener(OnCheckedChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnCheckedChangeListener(OnCheckedChangeListener listener) {
        listeners.remove(listener);
    }

    public void setIconResource(int iconResourceId) {
        icon = iconResourceId == 0 ? null : getContext().getDrawable(iconResourceId);
        updateIcon();
    }

    public void setIconTint(ColorStateList iconTint) {
        this.iconTint = iconTint;
        updateIcon();
    }

    private void updateIcon() {
        if (icon != null) {
            icon = icon.mutate();
            icon.setTintList(iconTint);
        }
        setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MaterialButton button, boolean isChecked);
    }
}
