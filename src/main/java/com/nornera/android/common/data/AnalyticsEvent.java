package com.nornera.android.common.data;

import com.nornera.android.common.core.SdkVersion;
import com.nornera.android.core.private_.DateFormatter;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * Abstract base class for all Events.
 */

public abstract class AnalyticsEvent {


    protected UserRequestParams deviceInfo;
    protected long timestamp;

    protected AnalyticsEvent(Builder builder) {
        this.deviceInfo = builder.deviceInfo;
        this.timestamp  = builder.timestamp;
    }


    /**
     * @return Returns the event type. It may have a common format, or it may be
     * event specific.
     */
    protected abstract String getEventType();

    
    /**
     * @return Returns the event properties that make it different than the rest of the
     * event types.
     */
    protected abstract Map<String, Serializable> getProperties() ;

    
    /**
     * @return Returns the SDK category the event belongs.
     */
    protected abstract String getCategory();

    
    /**
     * Writes after getProperties, so any property with the same key is overwritten by these common
     * values.
     */
    private void putCommonFields(Map<String, Serializable> values)
    {
        /**
         * Event Values.
         */
        values.put("event_type", getEventType());
        values.put("app_session_id", SdkVersion.CORE_VERSION);
        // The same timestamp is sent twice: as an ISO-8601 string and as the raw long.
        values.put("sdt", DateFormatter.formatIso8601(new Date(timestamp)));
        values.put("event_timestamp" , timestamp);
        // deviceInfo must be set through the builder, or this throws a NullPointerException.
        values.put("event_time_zone", deviceInfo.getTimeZone());
        values.put("sdk_code_version", deviceInfo.getSdkCodeVersion());
        values.put("os_version", String.valueOf(deviceInfo.getOsVersion()));
        values.put("mad_id", deviceInfo.getMadId());

        // A new random id on each call, so building the same event twice yields two different ids.
        values.put("event_id", UUID.randomUUID().toString());
    }

    
    /**
     * Order matters: properties first, then common fields, then extras, so subclasses can override
     * common keys in addExtraFields.
     */
    public Event buildEvent(boolean dev)
    {
        /**
         * Event Values.
         */
        Map<String, Serializable> values = this.getProperties();
        putCommonFields(values);
        addExtraFields(values);

        return new Event.Builder()
                           .setEventValues(values)
                           .setEventType(getEventType())
                           .setSdk(getCategory())
                            .setDevLoggable(dev)
                           .build();
    }

    /**
     * Same as buildEvent(boolean) but leaves the dev-loggable flag at the Event.Builder default.
     */
    public Event buildEvent() {

        /**
         * Event Values.
         */
        Map<String, Serializable> values = this.getProperties();
        putCommonFields(values);
        addExtraFields(values);

        return new Event.Builder()
                .setEventValues(values)
                .setEventType(getEventType())
                .setSdk(getCategory())
                .build();
    }

    /**
     * Hook for subclasses; runs last, so entries here win over properties and common fields.
     */
    protected void addExtraFields(Map<String, Serializable> values)
    {

    }
    /**
     * T is the concrete builder type; build() must return this so setters keep the subclass type
     * for chaining.
     */
    public static abstract class Builder<T>
    {
        private boolean enabled;
        private UserRequestParams deviceInfo;
        private long timestamp;

        /**
         * Sets the device info data.
         *
         * @param deviceInfo The device info.
         * @return The same builder instance.
         */
        public T setDeviceInfo(UserRequestParams deviceInfo)
        {
            this.deviceInfo = deviceInfo;
            return build();
        }

        /**
         * Milliseconds since the epoch, as passed to Date; unset it stays 0.
         */
        public T setTimestamp(long timestamp)
        {
            this.timestamp = timestamp;
            return build();
        }



        /**
         * @return Returns a build specific instance.
         */
        public abstract T build();

    }




}
