/*
 * Marker type accepted by EventBus.register alongside its subscriptions.
 */
package com.nornera.android.common.data;

public interface Subscriber
{
}
