package im.crisp.client.internal.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;

import im.crisp.client.R;
import im.crisp.client.external.Crisp;

import java.lang.reflect.Field;

/**
 * Class with helpers for better text styling
 *
 */
public final class TextStyleUtils {

  /**
   * Sets cursor color in EditText with workarounds for older Androids
   *
   * @param input  EditText to set cursor color of
   * @param color  cursor color to use
   */
  @SuppressLint("DiscouragedPrivateApi")
  public static void setCursorColor(TextInputLayout input, int color) {
    // Below Android 10 the cursor color comes from R.drawable.crisp_sdk_textview_cursor, not from
    // color.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      input.setCursorColor(ColorUtil.toStateList(color));
      return;
    }

    try {
      // Below Android 10
      Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
      f.setAccessible(true);
      f.set(input.getEditText(), R.drawable.crisp_sdk_textview_cursor);
    } catch (Throwable e) {
      Crisp.logError("Crisp", e);
    }
  }

  /**
   * Sets selection handle color (teardrop and cursor handles) in EditText
   * with workarounds for older Androids
   *
   * @param editText  EditText to set selection handle color of
   * @param color     selection handle color to use
   */
  @SuppressLint("DiscouragedPrivateApi")
  public static void setSelectionHandleColor(TextView editText, int color) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      Drawable d = editText.getTextSelectHandle();
      // Each handle drawable may be null, and tinting is skipped for that handle.
      if (d != null) d.setTint(color);
      d = editText.getTextSelectHandleLeft();
      if (d != null) d.setTint(color);
      d = editText.getTextSelectHandleRight();
      if (d != null) d.setTint(color);
      return;
    }

    try {
      // Replaces the editor's private selection handle drawables via reflection
      Context context = editText.getContext();
      Field fEditor = TextView.class.getDeclaredField("mEditor");
      fEditor.setAccessible(true);
      Object editor = fEditor.get(editText);
      Class<?> clazz = editor.getClass();

      Field f;
      Drawable d;

      // Each handle follows the same steps: read its resource id from TextView, load and tint the
      // drawable, then store it in the matching editor field.
      f = TextView.class.getDeclaredField("mTextSelectHandleLeftRes");
      f.setAccessible(true);
      d = ContextCompat.getDrawable(context, f.getInt(editText));
      d.setTint(color);
      f = clazz.getDeclaredField("mSelectHandleLeft");
      f.setAccessible(true);
      f.set(editor, d);

      f = TextView.class.getDeclaredField("mTextSelectHandleRightRes");
      f.setAccessible(true);
      d = ContextCompat.getDrawable(context, f.getInt(editText));
      d.setTint(color);
      f = clazz.getDeclaredField("mSelectHandleRight");
      f.setAccessible(true);
      f.set(editor, d);

      f = TextView.class.getDeclaredField("mTextSelectHandleRes");
      f.setAccessible(true);
      d = ContextCompat.getDrawable(context, f.getInt(editText));
      d.setTint(color);
      f = clazz.getDeclaredField("mSelectHandleCenter");
      f.setAccessible(true);
      f.set(editor, d);
    } catch (Throwable ignored) {}
  }
}
