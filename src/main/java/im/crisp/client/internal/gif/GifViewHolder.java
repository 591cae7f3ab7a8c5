package im.crisp.client.internal.gif;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import im.crisp.client.R;
import im.crisp.client.internal.attachment.GifAttachment;
import im.crisp.client.internal.controller.CrispController;

import java.net.URL;
import java.util.Objects;

final class GifViewHolder extends RecyclerView.ViewHolder {
    private final ImageView imageView;

    private GifAttachment attachment;

    /**
     * Shortcut to create the GIF view.
     *
     * @param view Provided by the Adapter
     */
    public GifViewHolder(View view) {
        super(view);

        this.imageView = view.findViewById(R.id.crisp_sdk_gif_img);
    }

    /**
     * Bind attachment to the GIF view.
     *
     * @param attachment {@link GifAttachment} object to be displayed
     */
    public void bind(@Nullable GifAttachment attachment) {
        RequestManager requestManager = Glide.with(itemView);
        // A null attachment comes from the adapter's placeholder rows. Clearing drops any GIF left
        // by an earlier binding of this recycled holder, and removing the listener stops an empty
        // cell from reporting a selection.
        if (attachment == null || attachment.getUrl() == null) {
            clearGif(requestManager);
            itemView.setOnClickListener(null);
        } else {
            loadGif(attachment, requestManager);
            itemView.setOnClickListener(v -> onGifClicked(attachment, v));
        }
    }

    /**
     * Action upon GIF click event.
     *
     * @param attachment {@link GifAttachment} object to be displayed
     * @param v          Clicked view
     */
    private static void onGifClicked(@NonNull GifAttachment attachment, View v) {
        CrispController.getInstance().onGifSelected(attachment);
    }

    /**
     * Display GIF in the GIF view.
     *
     * @param attachment {@link GifAttachment} object to be displayed
     */
    private void loadGif(GifAttachment attachment, RequestManager requestManager) {
        // The old request and image are cleared before the new load, so this recycled view does
        // not keep showing the previous GIF while the new one loads.
        clearGif(requestManager);
        this.attachment = attachment;

        URL url = attachment.getUrl();
        // bind only gets here with a non-null URL; this check fails fast if that changes.
        Objects.requireNonNull(url);
        requestManager
                .load(url.toExternalForm())
                .centerCrop()
                .into(imageView);
    }

    /**
     * Clear current attachment and it's associated GIF.
     */
    private void clearGif(RequestManager requestManager) {
        requestManager.clear(imageView);
        this.attachment = null;
        imageView.setImageBitmap(null);
    }
}
