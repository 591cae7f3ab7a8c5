package im.crisp.client.internal.header;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.TooltipCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import im.crisp.client.R;
import im.crisp.client.internal.channel.Channels.ChannelOption;
import im.crisp.client.internal.controller.CrispController;
import im.crisp.client.internal.util.UiTheme.StringResolver;
import im.crisp.client.internal.util.UiTheme.ThemeProvider;

final class ChannelViewHolder extends RecyclerView.ViewHolder {
    private final MaterialButton button;

    /**
     * Shortcut to create the Channel element view.
     *
     * @param view Provided by the Adapter
     */
    public ChannelViewHolder(View view) {
        super(view);

        // The root of the row layout must be a MaterialButton, or this cast throws.
        this.button = (MaterialButton) view;
        applyIconTint(view.getContext());
    }

    /**
     * Apply custom colored icon.
     *
     * @param context Context
     */
    private void applyIconTint(Context context) {
        int regularColor = ThemeProvider.getThemeColor().getRegular(context);
        int pressedColor = regularColor;
        int focusedColor = regularColor;
        int hoveredColor = regularColor;
        int defaultColor = context.getResources().getColor(R.color.crisp_sdk_chat_header_ongoing_channel_icon_default);

        // ColorStateList uses the first state set that matches, so the empty set must stay last as
        // the fallback. Pressed, focused and hovered all take the theme color; any other state
        // takes the default header icon color.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_focused},
                new int[]{android.R.attr.state_hovered},
                new int[]{}
        };

        int[] colors = new int[]{
                pressedColor,
                focusedColor,
                hoveredColor,
                defaultColor
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);

        button.setIconTint(colorStateList);
    }

    /**
     * Bind the channel element option into this view.
     *
     * @param channel ChannelOption element
     */
    public void bind(@NonNull ChannelOption channel) {
        Context context = itemView.getContext();

        int iconResId = channel.getIconResource(context);
        // A zero id means the channel has no icon. The current icon is then left unchanged.
        if (iconResId != 0) {
            button.setIconResource(iconResId);
        }

        String label = StringResolver.resolve(context, channel.getLabelResource(context));
        TooltipCompat.setTooltipText(button, label);
        // The same resolved label is used as the visible text and as the accessibility
        // description.
        button.setContentDescription(label);

        // The context is taken from itemView at bind time and is passed on when the channel is
        // opened.
        button.setOnClickListener(v -> onChannelClicked(channel, context, v));
    }

    /**
     * Action upon Channel click event.
     *
     * @param channel ChannelOption object
     * @param context Context
     * @param v Clicked view
     */
    private static void onChannelClicked(@NonNull ChannelOption channel, Context context, View v) {
        // The channel is opened before CrispController is notified.
        channel.open(context);
        CrispController.getInstance().onChannelOpened();
    }
}
