/*
 * Turns the success and error callbacks of a weakly held activity-detection callback into two
 * abstract hooks, so a subclass only implements onLocationEvent and onStateEvent.
 */
package com.nornera.android.location.detection;

public abstract class BaseEventHandler extends WeakCallback<ActivityDetectedEvent>
{

    public BaseEventHandler(BaseLocationService service)
    {
        super(service);
    }

    @Override
    public void onResult(ActivityDetectedEvent event)
    {
        onLocationEvent(event);
    }

    @Override
    public void onError(ServiceError error)
    {
        onStateEvent(error);
    }

    public abstract void onLocationEvent(ActivityDetectedEvent event);

    public abstract void onStateEvent(ServiceError error);
}
