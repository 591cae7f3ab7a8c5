package im.crisp.client.internal.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;

/**
 * The image view of an operator's avatar or the website's logo, as the target Glide loads into.
 */
public final class OperatorAvatar implements Target<Drawable> {

    private final ImageView view;

    public OperatorAvatar(ImageView view) {
        this.view = view;
    }

    /**
     * Empties the view, so that it shows no earlier avatar.
     */
    public void reset() {
        view.setImageDrawable(null);
    }

    @Override
    public void onResourceReady(Drawable resource) {
        view.setImageDrawable(resource);
    }
}
