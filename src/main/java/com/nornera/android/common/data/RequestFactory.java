package com.nornera.android.common.data;

/**
 * Turns EventData into a sendable Event; an implementation may return null.
 */
public interface RequestFactory
{
  Event buildRequest(EventData event);
}
