package com.nornera.android.location.detection;

public interface LocationRequester
{

    /**
     * Request the current location. The locationCallback will be called asap with the location
     * found, or null if no location available.
     *
     * @param reason,         description of the reason for which the location was requested.
     * @param locationCallback to receive location.
     * @param maxRange,       in ms, considering the current timestamp as reference, during which a location
     *                        is still valid.
     */
    void requestLocation(String reason,
                         LocationCallback locationCallback, long maxRange);

    /**
     * Starts following the visits that answer the requests.
     */
    void start();

}
