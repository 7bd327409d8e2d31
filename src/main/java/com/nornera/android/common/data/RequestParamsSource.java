package com.nornera.android.common.data;

/**
 * Basic interface to fetch and retrieve information about the user request.
 */
public interface RequestParamsSource
{
    /**
     * Builds a {@link UserRequestParams} object with all the parameter information that the SDK wants to send to the server.
     * If consent is enabled deviceIds are collected.
     * This method should not be called in the main thread.
     *
     * @return User request params.
     */
    UserRequestParams createUserRequestParams();

    /**
     * Builds a {@link UserRequestParams} object with all the parameter information that the SDK wants to send to the server.
     * This method should not be called in the main thread.
     *
     * @param shouldCollectDeviceIds If {@code true}, device identifiers are collected only when consent is enabled;
     *                               if {@code false}, they are always collected.
     * @return User request params.
     */
    UserRequestParams createUserRequestParams(boolean shouldCollectDeviceIds);

    /**
     * Fetches information about the device.
     * @return Device information.
     */
    GooglePlayServicesInfo getDeviceInfo();

    /**
     * Returns whether ads operations are enabled
     */
    boolean isAdsEnabled();

}
