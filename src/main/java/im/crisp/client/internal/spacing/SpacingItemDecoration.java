/*
 * Sets per-item offsets so that neighbouring list items get a gap while the outer edges get none,
 * along either vertical or horizontal orientation, with the horizontal sides mirrored for
 * right-to-left layouts.
 */
package im.crisp.client.internal.spacing;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.internal.view.ViewUtils;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int orientation;

    public SpacingItemDecoration(Context context, int orientation, int spacing) {
        this.orientation = orientation;
        // The spacing argument is taken as dp and converted to pixels once here, so every later
        // offset is already in pixels.
        this.spacing = im.crisp.client.internal.util.DimensUtil.dpToPx(context, spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter().getItemCount();

        boolean isFirst = position == 0;
        // With a count of 1 the single item is both first and last, so it gets no offsets at all.
        boolean isLast = position == count - 1;
        boolean isLTR = !ViewUtils.isRtl(view.getContext());

        if (orientation == LinearLayout.VERTICAL) {
            outRect.left = 0;
            outRect.right = 0;
            // Each inner item gets spacing on both sides, so the gap between two neighbours is
            // twice the value: with 8dp spacing, items 0 and 1 end up 16dp apart.
            outRect.top = isFirst ? 0 : spacing;
            outRect.bottom = isLast ? 0 : spacing;
        } else {
            outRect.top = 0;
            outRect.bottom = 0;
            if (isLTR) {
                outRect.left = isFirst ? 0 : spacing;
                outRect.right = isLast ? 0 : spacing;
            } else {
                // In right-to-left layouts position 0 sits at the right edge, so the first and
                // last rules swap sides.
                outRect.right = isFirst ? 0 : spacing;
                outRect.left = isLast ? 0 : spacing;
            }
        }
    }
}
