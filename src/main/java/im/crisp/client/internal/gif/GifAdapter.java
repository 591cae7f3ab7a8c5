/*
 * Feeds a GIF picker list, showing ten placeholder rows while no GIF items are set. Placeholder
 * rows bind null, which clears the image and removes the click action.
 */
package im.crisp.client.internal.gif;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.attachment.GifAttachment;

import java.util.ArrayList;
import java.util.List;

public final class GifAdapter extends RecyclerView.Adapter<GifViewHolder> {
    /**
     * The 10 here is only an initial capacity, so the list still starts empty and getItemCount
     * falls back to placeholders.
     */
    private List<GifAttachment> items = new ArrayList<>(10);

    public void setItems(List<GifAttachment> items) {
        // Setting an empty list brings the ten placeholder rows back.
        this.items = items;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int size = items.size();
        // Show placeholder rows while no GIF is loaded
        return size > 0 ? size : 10;
    }

    @Override
    public void onBindViewHolder(@NonNull GifViewHolder holder, int position) {
        // With an empty list, positions 0 to 9 bind null; otherwise the row count equals the list
        // size, so get(position) stays in range.
        GifAttachment attachment = items.isEmpty() ? null : items.get(position);
        holder.bind(attachment);
    }

    @NonNull
    @Override
    public GifViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.crisp_sdk_row_gif, parent, false);
        return new GifViewHolder(view);
    }
}
