/*
 * Stand-in for Glide's RequestManager: load(url) starts a request; clear(view or target) drops
 * whatever load is under way for it, so its image is never delivered.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;

public final class RequestManager {

    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder<Drawable> load(String url) {
        return new RequestBuilder<>(context, url);
    }

    public void clear(ImageView view) {
        RequestBuilder.cancel(view);
    }

    public void clear(Target<?> target) {
        RequestBuilder.cancel(target);
    }
}
