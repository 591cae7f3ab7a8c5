/*
 * Stand-in for Glide's Target: what a loaded resource is handed to, on the main thread.
 */
package com.bumptech.glide.request.target;

public interface Target<R> {
    void onResourceReady(R resource);
}
