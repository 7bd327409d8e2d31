/*
 * Loads bitmaps into ImageViews off the main thread, with a subclass doing the decoding in
 * processBitmap. loadImage first checks the optional ImageCache. On a miss it starts a
 * BitmapWorkerTask and shows a placeholder AsyncDrawable that links the view to that task. The
 * task checks that link again, so a view reused for other data never gets a stale bitmap.
 * setPaused and the shared pauseLock hold pending tasks before decoding, and finished bitmaps are
 * cached and faded in. Caching only happens after addImageCache has been called.
 */
package com.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import java.io.FileDescriptor;
import java.lang.ref.WeakReference;

public abstract class ImageWorker {

    private boolean fadeIn = true;
    private ImageCache imageCache;
    private boolean paused = false;
    private final Object pauseLock = new Object();
    private Resources resources;
    private Bitmap loadingImage;
    private int imageSize;

    protected ImageWorker(Context context, int imageSize) {
        this.resources = context.getResources();
        this.imageSize = imageSize;
    }

    /**
     * Picks a decode subsampling factor: the smaller of the two rounded size ratios, raised until
     * the decoded pixel count is at most twice the requested area. For 4000×3000 into 1000×1000
     * this gives min(3, 4) = 3. Then 12,000,000 / 9 ≈ 1,333,333 is under the 2,000,000 cap, so the
     * result is 3. An image within both bounds stays at 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = Math.round((float) height / reqHeight);
            final int halfWidth = Math.round((float) width / reqWidth);
            inSampleSize = Math.min(halfHeight, halfWidth);
            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Returns false when the view's current task already loads equal data, so no duplicate load
     * starts. Otherwise it cancels any other task on the view, with interruption, and returns
     * true.
     */
    public static boolean cancelPotentialWork(Object data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            final Object bitmapData = bitmapWorkerTask.data;
            if (bitmapData != null && bitmapData.equals(data)) {
                return false;
            } else {
                bitmapWorkerTask.cancel(true);
            }
        }
        return true;
    }

    public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Cleared so that the second pass decodes the actual subsampled bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            // Only a placeholder set by loadImage carries a task; any other drawable means no load
            // is pending.
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getWorkerTask();
            }
        }
        return null;
    }

    protected abstract Bitmap processBitmap(Object data);

    public void addImageCache(FragmentManager fragmentManager, float cacheSize) {
        imageCache = ImageCache.getInstance(fragmentManager, cacheSize);
    }

    public int getImageSize() {
        return imageSize;
    }

    private void setImageBitmapFaded(ImageView imageView, Bitmap bitmap) {
        if (fadeIn) {
            TransitionDrawable td =
                    new TransitionDrawable(new Drawable[]{
                            new ColorDrawable(resources.getColor(android.R.color.transparent)),
                            new BitmapDrawable(resources, bitmap)
                    });
            // The old drawable moves to the background, so it stays visible beneath the
            // transparent first layer while the new bitmap fades in over 200 ms.
            imageView.setBackgroundDrawable(imageView.getDrawable());
            imageView.setImageDrawable(td);
            td.startTransition(200);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    public void loadImage(Object data, ImageView imageView) {
        // Null data shows the loading image, which stays null until setLoadingImage is called.
        if (data == null) {
            imageView.setImageBitmap(loadingImage);
            return;
        }
        Bitmap bitmap = null;
        if (imageCache != null) {
            // The key is String.valueOf(data), the same key doInBackground stores under.
            bitmap = imageCache.getBitmap(String.valueOf(data));
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (cancelPotentialWork(data, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
            // The placeholder shows the loading image and ties the view to this task.
            // cancelPotentialWork and getAttachedImageView later read that link back.
            final AsyncDrawable asyncDrawable = new AsyncDrawable(resources, loadingImage, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(data);
        }
    }

    public void setLoadingImage(int resId) {
        loadingImage = BitmapFactory.decodeResource(resources, resId);
    }

    public void setPaused(boolean pause) {
        synchronized (pauseLock) {
            paused = pause;
            // Only resuming wakes waiters; pausing just sets the flag that tasks check before
            // decoding.
            if (!paused) {
                pauseLock.notifyAll();
            }
        }
    }

    private static class AsyncDrawable extends BitmapDrawable {
        /**
         * Held weakly so the placeholder does not keep a finished task reachable; getWorkerTask
         * may then return null.
         */
        private final WeakReference<BitmapWorkerTask> workerReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask workerTask) {
            super(res, bitmap);
            workerReference = new WeakReference<BitmapWorkerTask>(workerTask);
        }

        public BitmapWorkerTask getWorkerTask() {
            return workerReference.get();
        }
    }

    private class BitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {

        private Object data;
        private final WeakReference<ImageView> imageViewReference;

        public BitmapWorkerTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        /**
         * Returns the view only while its drawable still points to this task. If the view was
         * collected or has moved on to another load, the caller gets null and drops the result.
         */
        private ImageView getAttachedImageView() {
            final ImageView imageView = imageViewReference.get();
            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
            if (this == bitmapWorkerTask) {
                return imageView;
            }
            return null;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            data = params[0];
            final String dataString = String.valueOf(data);
            Bitmap bitmap = null;
            synchronized (pauseLock) {
                // cancel(true) interrupts this thread, which ends the wait with an exception; the
                // loop then sees isCancelled and leaves. A resume wakes it through notifyAll.
                while (paused && !isCancelled()) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            // Skips decoding when the task is cancelled or the view no longer wants this result.
            if (!isCancelled() && getAttachedImageView() != null) {
                bitmap = processBitmap(params[0]);
            }
            // The bitmap is cached even if the view moved on after decoding, so a later request
            // for the same data hits the cache.
            if (bitmap != null && imageCache != null) {
                imageCache.putBitmap(dataString, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
            synchronized (pauseLock) {
                // Wakes tasks waiting on the pause lock so they recheck their cancelled state.
                pauseLock.notifyAll();
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }
            final ImageView imageView = getAttachedImageView();
            if (bitmap != null && imageView != null) {
                setImageBitmapFaded(imageView, bitmap);
            }
        }
    }
}
