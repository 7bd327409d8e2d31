package com.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads the store and item images of the purchase screens into their views, with a progress bar
 * shown while each loads, loads the last one again on refresh, and clears the images kept in
 * memory and on disk.
 */
public class ImageLoader {

    private final com.nostra13.universalimageloader.core.ImageLoader loader =
            com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    private String lastUrl;
    private ImageView lastImage;
    private ProgressBar lastProgress;

    public ImageLoader(Context context) {
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public void load(Context context, String url, ImageView image, final ProgressBar progress) {
        lastUrl = url;
        lastImage = image;
        lastProgress = progress;
        loader.displayImage(url, image, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    public void display(Context context, String url, ImageView image, ProgressBar progress) {
        load(context, url, image, progress);
    }

    /** Loads the last image again, as a purchase does once it succeeds. */
    public void refresh() {
        if (lastImage != null) {
            load(lastImage.getContext(), lastUrl, lastImage, lastProgress);
        }
    }

    /** Stops the loads still running. */
    public void cancel() {
        loader.stop();
    }

    public void release() {
        cancel();
    }

    public void clearMemoryCache() {
        loader.clearMemoryCache();
    }

    public void clearDiskCache() {
        loader.clearDiskCache();
    }
}
