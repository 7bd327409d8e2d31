/*
 * Base for a service's bus callbacks, built with its owning service; errors reach an onError that
 * does nothing unless overridden.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public abstract class ServiceEventListener<T extends BusEvent> extends WeakCallback<T>
{
    public ServiceEventListener(BaseLocationService owner)
    {
        super(owner);
    }

    @Override
    public void onError(ServiceError error)
    {

    }
}
