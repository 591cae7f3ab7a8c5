/*
 * Stand-in for androidx.recyclerview's RecyclerView.ItemDecoration, under its shrunk name: the
 * offsets it gives an item view; none by default.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class i32 {
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, x32 state) {
        outRect.set(0, 0, 0, 0);
    }
}
