/*
 * Bus event carrying the message of a clicked push notification; EngageEventMapper rewraps it as a
 * "clicked" push state event. Equality and hash depend only on the message, which may be null.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.common.data.BusEvent;

public class PushClickEvent implements BusEvent
{

    private RemoteMessage message;

    public PushClickEvent(RemoteMessage message)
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
        // The exact class comparison means a subclass instance is never equal to a PushClickEvent,
        // even with the same message.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        PushClickEvent that = (PushClickEvent) o;

        return message != null
                ? message.equals(that.message)
                : that.message == null;

    }

    @Override
    public int hashCode()
    {
        // A null message hashes to 0, matching equals, which treats two null messages as equal.
        return message != null
                ? message.hashCode()
                : 0;
    }

    @Override
    public String toString()
    {
        return "PushNotificationClickEvent{" +
                "message=" + message +
                '}';
    }
}
