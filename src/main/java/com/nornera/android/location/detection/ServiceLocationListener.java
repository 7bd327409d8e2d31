/*
 * Wraps a service callback as a location-module subscription labelled with the owning service's
 * name, falling back to this class's name when the owner is gone.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;
import com.nornera.android.common.data.EventSubscription;
import com.nornera.android.location.core.LocationModules;

public class ServiceLocationListener<EventType extends BusEvent> extends EventSubscription<EventType>
{
    public ServiceLocationListener(WeakCallback<EventType> callback)
    {
        super(LocationModules.LOCATION_MODULE, locationServiceName(callback), callback);
    }

    private static String locationServiceName(WeakCallback callback)
    {

        // The reference may return null, and toString looks the owner up again on each call, so
        // the label can fall back later.
        BaseLocationService owner = (BaseLocationService) callback.ownerRef.get();

        if (owner != null)
        {
            return owner.getServiceName();
        }
        else
        {
            return ServiceLocationListener.class.getName();
        }
    }

    @Override
    public String toString()
    {
        return "ServiceLocationListenerAttributes{" +
                "class=" + locationServiceName((WeakCallback) this.getHandler()) +
                '}';
    }
}
