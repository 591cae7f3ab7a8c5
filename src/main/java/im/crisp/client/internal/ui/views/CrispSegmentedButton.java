/*
 * A LinearLayout that accepts only MaterialButton children and keeps at most one of them checked,
 * like a radio group. Each added button gets this view as its checked-change listener. A tap on a
 * button, or a call to checkButton, ends in selectButton, which walks every child and checks the
 * chosen id while unchecking the rest through setButtonState. checkedButtonId holds the current
 * choice. The OnButtonCheckedListener is told only about checks that come from the buttons
 * themselves, never about checkButton calls or buttons added already checked.
 */
package im.crisp.client.internal.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;

import java.util.HashSet;
import java.util.Set;

public final class CrispSegmentedButton
  extends LinearLayout
  implements MaterialButton.OnCheckedChangeListener
{
  /**
   * Holds the id of every MaterialButton added through addView, not just the checked ones;
   * selectIfAllowed ignores any id missing from this set.
   */
  private Set<Integer> buttonIds = new HashSet();
  private OnButtonCheckedListener checkedListener;
  /**
   * -1 means no button has been selected yet.
   */
  private int checkedButtonId = -1;
  /**
   * True while selectButton walks the children, so the checks it makes itself are not taken for
   * taps.
   */
  private boolean selecting;
  
  public CrispSegmentedButton(Context context)
  {
    super(context);
  }
  
  public CrispSegmentedButton(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public CrispSegmentedButton(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }
  
  public CrispSegmentedButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
  }
  
  public void addView(View child, int index, ViewGroup.LayoutParams params)
  {
    // Other view types are dropped without error, so the cast in getButtonAt holds for every child
    // added this way.
    if (!(child instanceof MaterialButton)) {
      return;
    }
    super.addView(child, index, params);
    MaterialButton button = (MaterialButton)child;
    int id = button.getId();
    this.buttonIds.add(Integer.valueOf(id));
    button.addOnCheckedChangeListener(this);
    // A button inflated as already checked becomes the selection at once, without notifying the
    // listener.
    selectIfAllowed(id, button.isChecked());
  }
  
  private void selectIfAllowed(int id, boolean checked)
  {
    // Selecting an unknown id, or the id that is already selected, does nothing and skips the full
    // walk over the children.
    if ((checked) && (this.buttonIds.contains(Integer.valueOf(id))) && (id != this.checkedButtonId)) {
      selectButton(id);
    }
  }
  
  public void checkButton(int id)
  {
    selectIfAllowed(id, true);
  }
  
  public int getCheckedButtonId()
  {
    return this.checkedButtonId;
  }
  
  public void onCheckedChanged(MaterialButton button, boolean checked)
  {
    int id = button.getId();
    // Uncheck events are ignored, including the ones selectButton itself triggers when it clears
    // the other buttons; this stops them from feeding back into the selection.
    if ((checked) && (!this.selecting))
    {
      setButtonState(id, true);
      selectButton(id);
      notifyListener(id);
    }
  }
  
  private void notifyListener(int id)
  {
    if (this.checkedListener != null) {
      this.checkedListener.onButtonChecked(id);
    }
  }
  
  private void selectButton(int id)
  {
    this.checkedButtonId = id;
    this.selecting = true;
    // Example: with buttons A, B and C, selecting B leaves B checked and disabled, and A and C
    // enabled and unchecked.
    for (int i = 0; i < getChildCount(); i++)
    {
      MaterialButton current = getButtonAt(i);
      int currentId = current.getId();
      boolean shouldBeChecked = currentId == id;
      setButtonState(currentId, shouldBeChecked);
    }
    this.selecting = false;
  }
  
  public void onViewRemoved(View child)
  {
    super.onViewRemoved(child);
    // Only buttons that were registered in addView have the listener taken off; remove returns
    // false for any other child.
    if (((child instanceof MaterialButton)) && (this.buttonIds.remove(Integer.valueOf(child.getId())))) {
      ((MaterialButton)child).removeOnCheckedChangeListener(this);
    }
  }
  
  // The checked button is disabled so it cannot be unchecked by tapping it again.
  private void setButtonState(int id, boolean checked)
  {
    // The id is resolved through this view's own tree, so a button that is not found is skipped.
    View view = findViewById(id);
    if ((view instanceof MaterialButton))
    {
      MaterialButton button = (MaterialButton)view;
      if (checked)
      {
        button.setChecked(true);
        button.setEnabled(false);
      }
      else
      {
        button.setEnabled(true);
        button.setChecked(false);
      }
    }
  }
  
  private MaterialButton getButtonAt(int index)
  {
    return (MaterialButton)getChildAt(index);
  }
  
  public void setOnButtonCheckedListener(OnButtonCheckedListener listener)
  {
    this.checkedListener = listener;
  }
  
  public static abstract interface OnButtonCheckedListener
  {
    public abstract void onButtonChecked(int checkedId);
  }
}
