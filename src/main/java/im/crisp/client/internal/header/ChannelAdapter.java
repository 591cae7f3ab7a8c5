/*
 * Shows one button row per contact channel option, in list order. The list is given once at
 * construction and this class never replaces it.
 */
package im.crisp.client.internal.header;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.channel.Channels.ChannelOption;

import java.util.List;

public final class ChannelAdapter extends RecyclerView.Adapter<ChannelViewHolder> {
    final private List<ChannelOption> channels;

    /**
     * {@link ChannelAdapter} constructor.
     *
     * @param channels List of {@link ChannelOption}, will be displayed for the user
     */
    public ChannelAdapter(List<ChannelOption> channels) {
        // The list is kept by reference, not copied.
        this.channels = channels;
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
        // The holder sets the icon, label and tooltip, plus a click that opens the channel and
        // then notifies the controller.
        holder.bind(channels.get(position));
    }

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.crisp_sdk_row_channel, parent, false);
        return new ChannelViewHolder(view);
    }
}
