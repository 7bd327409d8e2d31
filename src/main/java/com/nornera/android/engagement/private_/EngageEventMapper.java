/*
 * Converts engage bus events into analytics events. Click, presented and received events are first
 * rewrapped as a PushStateEvent with the state "clicked", "presented" or "received" and mapped
 * again. Push state events become PushEventData, and resource request events become
 * ResourceRequestEventData, each carrying device info from the params source and a timestamp from
 * the time source. Any other bus event maps to null, which EngageEventRegistrar drops.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.common.data.BusEvent;
import com.nornera.android.common.data.Event;
import com.nornera.android.common.data.RequestFactory;
import com.nornera.android.common.data.RequestParamsSource;
import com.nornera.android.common.data.UserRequestParams;
import com.nornera.android.core.private_.TimeSource;

public class EngageEventMapper implements RequestFactory
{

    private TimeSource timeProvider;
    private RequestParamsSource configProvider;

    public EngageEventMapper(RequestParamsSource configProvider, TimeSource timeProvider)
    {
        this.configProvider = configProvider;
        this.timeProvider = timeProvider;
    }

    @Override
    public Event buildRequest(BusEvent busEvent)
    {
        // Read on every call, including the recursive one, so a rewrapped event gets the params
        // and time of the inner call. The values read in the outer call go unused in that case.
        UserRequestParams deviceInfo = configProvider.createUserRequestParams();
        long currentTimeMillis = timeProvider.getCurrentTimeMillis();
        // Example: a PushClickEvent with message m returns the result for
        // PushStateEvent("clicked", m), which lands in the next branch.
        if (busEvent instanceof PushClickEvent)
        {
            return buildRequest(
                    new PushStateEvent("clicked", ((PushClickEvent) busEvent).getMessage()));
        }
        else if (busEvent instanceof PushStateEvent)
        {
            PushEventData.PushEventBuilder builder = new PushEventData.PushEventBuilder();
            // Each setter result is cast back to the push builder so the variable keeps its
            // specific type for setPushEvent.
            builder = (PushEventData.PushEventBuilder) builder.setDeviceInfo(deviceInfo);
            builder = (PushEventData.PushEventBuilder) builder.setTimestamp(currentTimeMillis);
            builder.setPushEvent((PushStateEvent) busEvent);
            // create builds the PushEventData, and its buildEvent result is what the caller
            // receives.
            return builder.create().buildEvent();
        }
        else if (busEvent instanceof PushPresentedEvent)
        {
            return buildRequest(new PushStateEvent(
                    "presented", ((PushPresentedEvent) busEvent).getMessage()));
        }
        else if (busEvent instanceof PushReceivedEvent)
        {
            return buildRequest(
                    new PushStateEvent("received", ((PushReceivedEvent) busEvent).getMessage()));
        }
        else if (busEvent instanceof ResourceRequestEvent)
        {
            ResourceRequestEventData.ResourceRequestEventBuilder builder = new ResourceRequestEventData.ResourceRequestEventBuilder();
            builder = (ResourceRequestEventData.ResourceRequestEventBuilder) builder.setDeviceInfo(deviceInfo);
            builder = (ResourceRequestEventData.ResourceRequestEventBuilder) builder.setTimestamp(currentTimeMillis);
            builder = builder.setResourceRequest((ResourceRequestEvent) busEvent);
            return builder.create().buildEvent();
        }

        // null marks a bus event type this mapper does not handle.
        return null;
    }

}
