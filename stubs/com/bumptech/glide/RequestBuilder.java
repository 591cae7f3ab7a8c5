/*
 * Stand-in for Glide's RequestBuilder: reads the image at a URL (file, http, https) on a
 * background thread, decodes it with BitmapFactory, sampled down by the downsample strategy when
 * the target's size is known, applies the transformation, and hands the result to the ImageView
 * or Target on the main thread, unless a newer load or a clear for that target came first.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

public final class RequestBuilder<T> {

    private static final Executor LOADER = Executors.newFixedThreadPool(2, r -> {
        Thread thread = new Thread(r, "image-loader");
        thread.setDaemon(true);
        return thread;
    });
    /** The latest load of each view or target; a load delivers only while it is still the latest. */
    private static final Map<Object, Object> LATEST = Collections.synchronizedMap(new WeakHashMap<>());

    private final Context context;
    private final String url;
    private DownsampleStrategy strategy;
    private BitmapTransformation transformation;

    RequestBuilder(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    static void cancel(Object target) {
        LATEST.remove(target);
    }

    public RequestBuilder<T> centerCrop() {
        return transform(DownsampleStrategy.CENTER_OUTSIDE, new CenterCrop());
    }

    public RequestBuilder<T> circleCrop() {
        return transform(DownsampleStrategy.CENTER_INSIDE, new CircleCrop());
    }

    /** Downsamples with the strategy and applies the transformation. */
    private RequestBuilder<T> transform(DownsampleStrategy strategy, BitmapTransformation transformation) {
        this.strategy = strategy;
        this.transformation = transformation;
        return this;
    }

    public void into(ImageView view) {
        start(view, view.getWidth(), view.getHeight(), view::setImageDrawable);
    }

    @SuppressWarnings("unchecked")
    public <Y extends Target<T>> Y into(Y target) {
        start(target, 0, 0, drawable -> target.onResourceReady((T) drawable));
        return target;
    }

    private void start(Object target, int width, int height, Consumer<Drawable> deliver) {
        Object load = new Object();
        LATEST.put(target, load);
        if (url == null) return;
        LOADER.execute(() -> {
            Bitmap bitmap = decode(width, height);
            if (bitmap == null) return;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (LATEST.get(target) == load) {
                    LATEST.remove(target);
                    deliver.accept(new BitmapDrawable(context.getResources(), bitmap));
                }
            });
        });
    }

    private Bitmap decode(int width, int height) {
        try (InputStream in = new URL(url).openStream()) {
            byte[] bytes = in.readAllBytes();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            int sample = 1;
            if (strategy != null && width > 0 && height > 0 && options.outWidth > 0 && options.outHeight > 0) {
                float scale = strategy.getScaleFactor(options.outWidth, options.outHeight, width, height);
                while (scale * sample * 2 <= 1) sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            return bitmap == null || transformation == null ? bitmap : transformation.transform(bitmap, width, height);
        } catch (Exception e) {
            return null;
        }
    }
}
