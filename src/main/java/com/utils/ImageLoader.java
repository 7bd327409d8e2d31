package com.utils;

import android.content.Context;

/**
 * Clears the images that the image loader keeps in memory and on disk; nothing to clear before
 * the loader is set up.
 */
public class ImageLoader {

    private final com.nostra13.universalimageloader.core.ImageLoader loader =
            com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    public ImageLoader(Context context) {
    }

    public void clearMemoryCache() {
        if (loader.isInited()) {
            loader.clearMemoryCache();
        }
    }

    public void clearDiskCache() {
        if (loader.isInited()) {
            loader.clearDiskCache();
        }
    }
}
