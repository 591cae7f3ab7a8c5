/*
 * Stand-in for androidx.recyclerview's RecyclerView (with its Adapter, ViewHolder, ItemDecoration,
 * State and EdgeEffectFactory): a LinearLayout, vertical unless android:orientation says
 * otherwise, that shows one row per adapter item through the adapter's holders, rebinding the
 * holders it has when the adapter tells it the data changed. It does not scroll.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EdgeEffect;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {

    public static final int NO_POSITION = -1;

    private final List<ViewHolder> holders = new ArrayList<>();
    private Adapter<?> adapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
            setOrientation(VERTICAL);
        }
    }

    /** The adapter position of a row view of this RecyclerView, or NO_POSITION. */
    public int getChildAdapterPosition(View child) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) return holder.position;
        }
        return NO_POSITION;
    }

    public Adapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) this.adapter.recyclerView = null;
        this.adapter = adapter;
        holders.clear();
        removeAllViews();
        if (adapter != null) {
            adapter.recyclerView = this;
            bindAll();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void bindAll() {
        Adapter a = adapter;
        int count = a.getItemCount();
        while (holders.size() > count) {
            removeView(holders.remove(holders.size() - 1).itemView);
        }
        for (int i = 0; i < count; i++) {
            ViewHolder holder;
            if (i < holders.size()) {
                holder = holders.get(i);
            } else {
                holder = a.onCreateViewHolder(this, 0);
                holders.add(holder);
                addView(holder.itemView);
            }
            holder.position = i;
            a.onBindViewHolder(holder, i);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (recyclerView != null) recyclerView.bindAll();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }
    }

    /** The offsets it gives an item view; none by default. */
    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    /** The state of a layout pass handed to item decorations; it carries nothing the callers read. */
    public static class State {
    }

    public static class EdgeEffectFactory {
        public EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
            return new EdgeEffect(view.getContext());
        }
    }
}
