package com.nornera.android.common.data;

/**
 * Turns a BusEvent into a sendable Event; an implementation may return null.
 */
public interface RequestFactory
{
  Event buildRequest(BusEvent event);
}
