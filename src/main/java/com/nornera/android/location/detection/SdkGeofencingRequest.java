/*
 * Describes a geofencing request sent on the bus: an event type, a listener for request results, a
 * listener for geofence events and the geofences involved. It is built only through
 * GeofencingRequestBuilder and has no setters. equals, hashCode and toString all use these four
 * fields.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

import java.util.Collection;

public class SdkGeofencingRequest implements BusEvent {

    private int eventType;
    private ServiceLocationListener<ListenerAttributes> requestListenerAttributes;
    private ServiceLocationListener<GeofenceEvent> geofencingListenerAttributes;
    /**
     * The collection reference is kept as given, not copied, so later changes by its owner also
     * change equals and hashCode results.
     */
    private Collection<SdkGeofence> geofences;


    public ServiceLocationListener<GeofenceEvent> getGeofencingListenerAttributes() {
        return geofencingListenerAttributes;
    }

    public ServiceLocationListener<ListenerAttributes> getRequestListenerAttributes() {
        return requestListenerAttributes;
    }

    public Collection<SdkGeofence> getGeofences() {
        return geofences;
    }


    public int getEventType() {
        return eventType;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass() rather than instanceof, so an instance of a subclass never equals a
        // plain request.
        if (o == null || getClass() != o.getClass()) return false;

        SdkGeofencingRequest that = (SdkGeofencingRequest) o;

        if (eventType != that.eventType) return false;
        // Each reference field is compared null-safely: two nulls match, null against non-null
        // differs, and otherwise the field's own equals decides.
        if (requestListenerAttributes != null ? !requestListenerAttributes.equals(that.requestListenerAttributes) : that.requestListenerAttributes != null)
            return false;
        if (geofencingListenerAttributes != null ? !geofencingListenerAttributes.equals(that.geofencingListenerAttributes) : that.geofencingListenerAttributes != null)
            return false;
        return geofences != null ? geofences.equals(that.geofences) : that.geofences == null;

    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals with the usual multiplier 31, so equal requests hash
        // equally; null fields add 0. Example: eventType 2 with all fields null gives
        // ((2*31)*31)*31 = 59582.
        int result = eventType;
        result = 31 * result + (requestListenerAttributes != null ? requestListenerAttributes.hashCode() : 0);
        result = 31 * result + (geofencingListenerAttributes != null ? geofencingListenerAttributes.hashCode() : 0);
        result = 31 * result + (geofences != null ? geofences.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "GeofencingRequest{" +
                "eventType=" + eventType +
                ", requestListenerAttributes=" + requestListenerAttributes +
                ", geofencingListenerAttributes=" + geofencingListenerAttributes +
                ", geofences=" + geofences +
                '}';
    }

    /**
     * Copies the builder's current values, so reusing the builder after build() does not affect
     * earlier requests except through a shared geofence collection.
     */
    private SdkGeofencingRequest(GeofencingRequestBuilder requestBuilder) {
        eventType = requestBuilder.eventType;
        requestListenerAttributes = requestBuilder.requestListenerAttributes;
        geofencingListenerAttributes = requestBuilder.geofencingListenerAttributes;
        geofences = requestBuilder.geofences;
    }


    /**
     * Fields left unset keep their defaults: eventType 0, and null listeners and geofences.
     */
    public static class GeofencingRequestBuilder {

        private int eventType;
        private ServiceLocationListener<ListenerAttributes> requestListenerAttributes;
        private ServiceLocationListener<GeofenceEvent> geofencingListenerAttributes;
        private Collection<SdkGeofence> geofences;


        public SdkGeofencingRequest build() {
            return new SdkGeofencingRequest(this);
        }


        /**
         * Setters return the builder for chaining; when a field is set twice, the last call wins.
         */
        public GeofencingRequestBuilder setGeofencingListenerAttributes(ServiceLocationListener<GeofenceEvent> geofencingListenerAttributes) {
            this.geofencingListenerAttributes = geofencingListenerAttributes;

            return this;
        }


        public GeofencingRequestBuilder setEventType(int eventType) {
            this.eventType = eventType;

            return this;
        }


        public GeofencingRequestBuilder setRequestListenerAttributes(ServiceLocationListener<ListenerAttributes> requestListenerAttributes) {
            this.requestListenerAttributes = requestListenerAttributes;

            return this;
        }


        public GeofencingRequestBuilder setGeofences(Collection<SdkGeofence> geofences) {
            this.geofences = geofences;

            return this;
        }
    }
}
