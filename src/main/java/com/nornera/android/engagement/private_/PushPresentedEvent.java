/*
 * Bus event carrying the message of a push notification that was presented; EngageEventMapper
 * rewraps it as a "presented" push state event. Equality and hash use only the message, which may
 * be null.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.common.data.BusEvent;

public class PushPresentedEvent implements BusEvent
{

    private RemoteMessage message;

    public PushPresentedEvent(RemoteMessage message)
    {
        this.message = message;
    }

    public RemoteMessage getMessage()
    {
        return message;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // The exact class match means a subclass instance is never equal to this type, even with
        // the same message.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        PushPresentedEvent that = (PushPresentedEvent) o;

        return message != null ? message.equals(that.message) : that.message == null;

    }

    @Override
    public int hashCode()
    {
        // A null message hashes to 0, consistent with equals treating two null messages as equal.
        return message != null
                ? message.hashCode()
                : 0;
    }

    @Override
    public String toString()
    {
        return "PushNotificationPresentedEvent{" +
                "message=" + message +
                '}';
    }

}
