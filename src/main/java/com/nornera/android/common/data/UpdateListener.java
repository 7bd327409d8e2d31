package com.nornera.android.common.data;

/**
 * The callback for async events
 *
 * @suppress
 */
public interface UpdateListener
{

    /**
     * Called when an update is triggered.
     */
    void onUpdated();

}
