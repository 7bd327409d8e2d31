/*
 * Bus event pairing a state string with a push message. EngageEventMapper creates it from click,
 * presented and received events with the states "clicked", "presented" and "received", then maps
 * it to PushEventData. Equality requires both fields to match, each compared null-safely.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.common.data.BusEvent;

public class PushStateEvent implements BusEvent
{
    private String state;
    private RemoteMessage message;

    public PushStateEvent(String state,RemoteMessage message)
    {
        this.state = state;
        this.message = message;
    }

    public String getState()
    {
        return state;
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
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        PushStateEvent that = (PushStateEvent) o;

        // The state is compared first; a mismatch there returns false without looking at the
        // message.
        if (state != null ? !state.equals(that.state) : that.state != null)
        {
            return false;
        }
        return message != null
                ? message.equals(that.message)
                : that.message == null;

    }

    @Override
    public int hashCode()
    {
        // Combines the two field hashes with the usual multiplier of 31. For example, a null state
        // and a null message give 31 * 0 + 0 = 0.
        int result = state != null
                ? state.hashCode()
                : 0;
        result = 31 * result + (message != null
                ? message.hashCode()
                : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "PushNotificationEvent{" +
                "state='" + state + '\'' +
                ", message=" + message +
                '}';
    }
}
