/*
 * Declares the backend calls the engagement code makes. These are device registration with a
 * versioned config, an image download delivered as a Bitmap, and three tracking calls that each
 * take a list of URLs and return a list of RequestTracker rather than a single one.
 */
package com.nornera.android.engagement.private_;

import android.graphics.Bitmap;

import com.nornera.android.core.private_.RequestTracker;
import com.nornera.android.core.private_.ResponseCallback;

import java.util.List;

/**
 * Describes the backend requests used by the engagement module.
 */
public interface EngagementApi
{
    /**
     * Takes the versioned wrapper rather than a bare RegisterDeviceConfig, so the request carries
     * a version number alongside the config.
     */
    RequestTracker registerDevice(VersionedRegisterDeviceConfig config,
                                  ResponseCallback<Void> callback);

    RequestTracker downloadImage(String imageUrl, ResponseCallback<Bitmap> listener);

    List<RequestTracker> trackReceived(List<String> urls, ResponseCallback<Void> callback);

    List<RequestTracker> trackImpressions(List<String> urls, ResponseCallback<Void> callback);

    List<RequestTracker> trackEngaged(List<String> urls, ResponseCallback<Void> callback);
}
