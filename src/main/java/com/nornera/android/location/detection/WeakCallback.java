package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;
import com.nornera.android.common.data.TypedEventHandler;

import java.lang.ref.WeakReference;

/**
 * Bus callback of a location service. The service is held weakly, so a pending listener never
 * keeps it alive. An event goes to onResult and an error reply to onError.
 */
public abstract class WeakCallback<T extends BusEvent> implements TypedEventHandler<T, ServiceError>
{
    final WeakReference<BaseLocationService> ownerRef;

    public WeakCallback(BaseLocationService owner)
    {
        this.ownerRef = new WeakReference<>(owner);
    }

    @Override
    public void handle(T event)
    {
        onResult(event);
    }

    @Override
    public void handle(ServiceError error)
    {
        onError(error);
    }

    public void onResult(T event)
    {
    }

    public abstract void onError(ServiceError error);
}
