/*
 * A bus event carrying a listener type number and a collection of geofences, both fixed in the
 * constructor.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

import java.util.Collection;

public class ListenerAttributes implements BusEvent {

    private int listenerType;
    private Collection<SdkGeofence> geofences;


    public ListenerAttributes(int listenerType, Collection<SdkGeofence> geofences) {
        this.listenerType = listenerType;
        this.geofences = geofences;
    }
}
