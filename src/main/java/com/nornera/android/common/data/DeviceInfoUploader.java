/*
 * Sends one DeviceInfo as a DeviceInfoEvent through an EventSender and passes the outcome to an
 * optional DeviceInfoCallback. The TimeSource stamps the event with the current time, and the
 * RequestParamsSource supplies the user request parameters attached to it. All three come from
 * DeviceInfoUploaderBuilder. Each must be set before upload is called, because upload uses them
 * without a null check.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.ApiException;
import com.nornera.android.core.private_.TimeSource;

public class DeviceInfoUploader
{

    private final EventSender dispatcher;
    private final TimeSource tracker;
    private final RequestParamsSource provider;

    /**
     * A null callback is allowed; the outcome is then not reported. data must be non-null for the
     * event's properties to be built.
     */
    public void upload(DeviceInfo data, final DeviceInfoCallback callback)
    {
        DeviceInfoEvent.DeviceInfoEventBuilder builder = new DeviceInfoEvent.DeviceInfoEventBuilder();

        // The casts are needed because setTimestamp and setDeviceInfo(UserRequestParams) are
        // inherited and do not return the subclass type that create requires.
        AnalyticsEvent event = ((DeviceInfoEvent.DeviceInfoEventBuilder) ((DeviceInfoEvent.DeviceInfoEventBuilder) builder
                .setDeviceInfo(data).setTimestamp(tracker.getCurrentTimeMillis()))
                .setDeviceInfo(provider.createUserRequestParams())).create();

        // The anonymous EventCallback only forwards results: onComplete becomes onSuccess, and
        // onError passes the exception through unchanged.
        dispatcher.send(event.buildEvent(), new EventCallback()
        {
            @Override
            public void onComplete()
            {
                if(callback != null)
                {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(ApiException exception)
            {
                if(callback != null)
                {
                    callback.onError(exception);
                }
            }
        });
    }

    private DeviceInfoUploader(DeviceInfoUploaderBuilder builder)
    {
        dispatcher = builder.dispatcher;
        tracker = builder.tracker;
        provider = builder.provider;
    }

    /**
     * A chainable builder with no checks; an unset collaborator stays null until upload tries to
     * use it.
     */
    public static class DeviceInfoUploaderBuilder
    {

        private EventSender dispatcher;
        private TimeSource tracker;
        private RequestParamsSource provider;

        public DeviceInfoUploaderBuilder setDispatcher(EventSender dispatcher)
        {
            this.dispatcher = dispatcher;
            return this;
        }

        public DeviceInfoUploaderBuilder setTracker(TimeSource tracker)
        {
            this.tracker = tracker;
            return this;
        }

        public DeviceInfoUploaderBuilder setProvider(RequestParamsSource provider)
        {
            this.provider = provider;
            return this;
        }

        public DeviceInfoUploader build()
        {
            return new DeviceInfoUploader(this);
        }

    }

}
