/*
 * Stand-in for Glide's entry point: with(view) gives a RequestManager for the view's context.
 */
package com.bumptech.glide;

import android.view.View;

public final class Glide {

    private Glide() {
    }

    public static RequestManager with(View view) {
        return new RequestManager(view.getContext());
    }
}
