/*
 * Bus event carrying one flag that is set at construction and never changed; two events are equal
 * exactly when their flags match.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public class LifecycleProtectedEvent implements BusEvent
{
    private boolean lifecycleProtected;

    public LifecycleProtectedEvent(boolean isLifecycleProtected)
    {
        lifecycleProtected = isLifecycleProtected;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LifecycleProtectedEvent that = (LifecycleProtectedEvent) o;

        return lifecycleProtected == that.lifecycleProtected;
    }

    @Override
    public int hashCode()
    {
        // Returns 1 for true and 0 for false, consistent with equals comparing only the flag.
        return (lifecycleProtected ? 1 : 0);
    }

    @Override
    public String toString()
    {
        return "LifecycleProtectedEvent{" +
                "lifecycleProtected=" + lifecycleProtected +
                '}';
    }
}
