/*
 * Downloads a notification's icon and, when one is given, its large image in parallel, then
 * reports a single outcome: a built NotificationIcons on success, or the first error after
 * cancelling the downloads. A CompletionCounter tracks successes, an AtomicBoolean lets the
 * failure path run once, and success also publishes a ResourceRequestEvent with the elapsed time.
 */
package com.nornera.android.engagement.private_;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.nornera.android.common.data.ComponentLocator;
import com.nornera.android.common.data.EventBus;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.ApiException;
import com.nornera.android.core.private_.RequestTracker;
import com.nornera.android.core.private_.ResponseCallback;
import com.nornera.android.core.util.CompletionCounter;
import com.nornera.android.core.util.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NotificationImageLoader {

    private static final String logTag = Logger.getTag(NotificationImageLoader.class);

    private EngagementApi requestApi;

    private EventBus stream;

    public NotificationImageLoader(EngagementApi requestApi) {
        this.requestApi = requestApi;

        // The event bus comes from ComponentLocator rather than the constructor, so the locator
        // must be ready before this loader is created.
        this.stream = ComponentLocator.getEventBus();
    }

    public void loadImages(RemoteMessage.RemoteMessageContent content, ImageLoadCallback callback) {

        // This state is local to one loadImages call and shared only by that call's callbacks, so
        // separate calls do not interfere.
        final long startTime = SystemClock.elapsedRealtime();
        final AtomicBoolean failed = new AtomicBoolean(false);
        final NotificationIcons.NotificationIconsBuilder builder = new NotificationIcons.NotificationIconsBuilder();
        final List<RequestTracker> requests = new ArrayList<>();

        final CompletionCounter counter = new CompletionCounter() {
            @Override
            protected void onComplete() {
                // The duration uses the elapsed-realtime clock from the start of loadImages, so
                // wall-clock changes do not affect it.
                long duration = SystemClock.elapsedRealtime() - startTime;
                stream.publish(new ResourceRequestEvent(duration));

                if (callback != null) {
                    callback.onSuccess(builder.build());
                }
            }
        };

        // One download for the icon, plus one for the optional image
        counter.setCount(Validator.isNullOrEmpty(content.getImageUrl()) ? 1 : 2);

        // The icon is requested whatever its URL. Each success stores its bitmap in the shared
        // builder and counts down once. Example: with no image URL the count is 1, so the icon
        // alone finishes the load.
        requests.add(this.requestApi.downloadImage(content.getIconUrl(), new ResponseCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap result) {
                builder.setIcon(result);
                counter.countDown();
            }

            @Override
            public void onFailure(ApiException exception) {
                onImageFailed(callback, exception, failed, requests);
            }
        }));

        // This uses the same empty check as the count set above, so the number of possible
        // countDown calls always matches the count.
        if (!Validator.isNullOrEmpty(content.getImageUrl())) {
            requests.add(this.requestApi.downloadImage(content.getImageUrl(), new ResponseCallback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap result) {
                    builder.setImage(result);
                    counter.countDown();
                }

                @Override
                public void onFailure(ApiException exception) {
                    onImageFailed(callback, exception, failed, requests);
                }
            }));
        }
    }

    /**
     * compareAndSet lets only the first failure act; a later failure from the other download is
     * ignored, so onError fires at most once. Null entries in the list are skipped before cancel.
     */
    private void onImageFailed(ImageLoadCallback callback, ApiException exception, AtomicBoolean failed, List<RequestTracker> requests) {

        if (failed.compareAndSet(false, true)) {

            for (RequestTracker request : requests) {
                if (request != null) {
                    request.cancel();
                }
            }

            if (callback != null) {
                callback.onError(exception);
            }
        }
    }

    /**
     * Receives onSuccess with the built icons once every download has succeeded, or onError with
     * the first download failure.
     */
    public interface ImageLoadCallback {
        void onSuccess(NotificationIcons result);
        void onError(ApiException exception);
    }


}
