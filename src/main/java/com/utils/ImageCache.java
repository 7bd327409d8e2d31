/*
 * Keeps decoded bitmaps in an in-memory LRU cache keyed by string and sized as a share of the VM's
 * maximum heap. The cache instance lives on a headless fragment that retains itself, so
 * getInstance returns the same cache after the host is recreated. Only the first call's percent
 * takes effect. The capacity and each entry's cost are both in kilobytes.
 */
package com.utils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.collection.LruCache;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class ImageCache {

    private LruCache<String, Bitmap> cache;

    private ImageCache(float memCacheSizePercent) {
        initCache(memCacheSizePercent);
    }

    /**
     * Returns the capacity in KB. For example, a 268,435,456-byte max heap at 0.25 gives
     * 67,108,864 / 1024 = 65,536. Values outside 0.05 to 0.8 throw.
     */
    public static int getMemCacheSize(float percent) {
        if (percent < 0.05f || percent > 0.8f) {
            throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
                    + "between 0.05 and 0.8 (inclusive)");
        }
        return Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
    }

    public static RetainFragment getRetainFragment(FragmentManager fm) {
        RetainFragment fragment = (RetainFragment) fm.findFragmentByTag("ImageCache");
        if (fragment == null) {
            fragment = new RetainFragment();
            FragmentTransaction fg = fm.beginTransaction();
            fg.add(fragment, "ImageCache");
            // commitAllowingStateLoss lets the fragment be added even after the host's state has
            // been saved.
            fg.commitAllowingStateLoss();
        }
        return fragment;
    }

    @TargetApi(12)
    public static int getBitmapSize(Bitmap value) {
        if (AppUtils.hasHoneycombMr1()) {
            return value.getByteCount();
        }
        return value.getRowBytes() * value.getHeight();
    }

    public static ImageCache getInstance(FragmentManager fm, float percent) {
        RetainFragment fragment = getRetainFragment(fm);
        ImageCache cache = (ImageCache) fragment.getObject();
        if (cache == null) {
            cache = new ImageCache(percent);
            fragment.setObject(cache);
        }
        return cache;
    }

    private void initCache(float percent) {
        int cacheSize = getMemCacheSize(percent);
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Cost is in KB to match the capacity unit. A 100×100 ARGB_8888 bitmap is 40,000
                // bytes, so it costs 39. Bitmaps under 1 KB count as 1, so no entry is free.
                int bitmapSize = getBitmapSize(bitmap) / 1024;
                return bitmapSize == 0 ? 1 : bitmapSize;
            }
        };
    }

    public void putBitmap(String key, Bitmap value) {
        // Only the first bitmap for a key is stored, and a later one for the same key is dropped.
        // The get also marks an existing entry as recently used.
        if (key != null && value != null && cache != null && cache.get(key) == null) {
            cache.put(key, value);
        }
    }

    public Bitmap getBitmap(String key) {
        if (cache != null) {
            Bitmap bitmap = cache.get(key);
            if (bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }

    public static class RetainFragment extends Fragment {
        private Object object;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps this fragment, and so the stored object, across configuration changes.
            setRetainInstance(true);
        }

        public Object getObject() {
            return object;
        }

        public void setObject(Object object) {
            this.object = object;
        }
    }
}
