/*
 * Checks the offsets SpacingItemDecoration gives each item of a linear list with spacing 8, in
 * both orientations and in right-to-left layout.
 */
package im.crisp.client.internal.spacing;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpacingItemDecorationTest {

    /**
     * Builds a list of count plain items, asks the decoration for each position's offsets with a
     * fresh State, and returns them in order; the list is never attached or laid out.
     */
    private static Rect[] offsets(int orientation, int count) {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context, null);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count;
            }
        });
        SpacingItemDecoration decoration = new SpacingItemDecoration(context, orientation, 8);
        Rect[] rects = new Rect[count];
        for (int i = 0; i < count; i++) {
            rects[i] = new Rect();
            decoration.getItemOffsets(rects[i], list.getChildAt(i), list, new RecyclerView.State());
        }
        return rects;
    }

    @Test
    public void gapsBetweenItemsNoneAtTheEdges() {
        // Inner edges get 8 and outer edges 0, so neighbours end up 16 apart: item 0 has only a
        // trailing gap, item 1 has both, and item 2 has only a leading gap; a single item gets no
        // offset at all.
        Rect[] vertical = offsets(LinearLayout.VERTICAL, 3);
        assertEquals(new Rect(0, 0, 0, 8), vertical[0]);
        assertEquals(new Rect(0, 8, 0, 8), vertical[1]);
        assertEquals(new Rect(0, 8, 0, 0), vertical[2]);
        Rect[] horizontal = offsets(LinearLayout.HORIZONTAL, 3);
        assertEquals(new Rect(0, 0, 8, 0), horizontal[0]);
        assertEquals(new Rect(8, 0, 8, 0), horizontal[1]);
        assertEquals(new Rect(8, 0, 0, 0), horizontal[2]);
        assertEquals(new Rect(), offsets(LinearLayout.HORIZONTAL, 1)[0]);
    }

    @Test
    public void rightToLeftSwapsHorizontalSides() {
        // The ldrtl qualifier makes the layout right-to-left, which mirrors the horizontal case:
        // the first item's gap moves to its left side and the last item's to its right.
        RuntimeEnvironment.setQualifiers("+ldrtl");
        Rect[] horizontal = offsets(LinearLayout.HORIZONTAL, 2);
        assertEquals(new Rect(8, 0, 0, 0), horizontal[0]);
        assertEquals(new Rect(0, 0, 8, 0), horizontal[1]);
    }
}
