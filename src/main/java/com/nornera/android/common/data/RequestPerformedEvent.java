/*
 * Event that wraps one RequestRecord, possibly null, and delegates equality, hashing and text form
 * to it.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.RequestRecord;

public class RequestPerformedEvent implements BusEvent
{

    /**
     * Package-private and not final, so code in the same package can replace the record after
     * construction, which changes this event's hash.
     */
    RequestRecord requestOverview;

    public RequestPerformedEvent(RequestRecord requestOverview)
    {
        this.requestOverview = requestOverview;
    }

    public RequestRecord getRequestOverview()
    {
        return requestOverview;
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

        RequestPerformedEvent that = (RequestPerformedEvent) o;

        // Two events with null records are equal; otherwise RequestRecord.equals decides.
        return requestOverview != null ? requestOverview.equals(that.requestOverview)
            : that.requestOverview == null;
    }

    @Override
    public int hashCode()
    {
        return requestOverview != null ? requestOverview.hashCode() : 0;
    }

    @Override
    public String toString()
    {
        return "RequestPerformedEvent{" +
                   "requestOverview=" + requestOverview +
                   '}';
    }
}
