/*
 * Bus event carrying one int, the buffer size before the discard. Equality and hash code both rest
 * on that single value, so two events with the same size are equal and hash alike.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public class BufferNoiseDiscardedEvent
                implements BusEvent
{
    private int previousBufferSize;

    public int getPreviousBufferSize()
    {
        return previousBufferSize;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BufferNoiseDiscardedEvent that = (BufferNoiseDiscardedEvent) o;

        return previousBufferSize == that.previousBufferSize;

    }

    @Override
    public int hashCode()
    {
        // The int itself serves as the hash, which stays consistent with equals comparing only
        // this field.
        return previousBufferSize;
    }

    @Override
    public String toString()
    {
        return "BufferNoiseDiscardedEvent{" +
                        "previousBufferSize=" + previousBufferSize +
                        '}';
    }
}
