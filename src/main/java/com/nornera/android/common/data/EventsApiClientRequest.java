/*
 * Pairs a batch of event entries with the listener told of its outcome. The constructor copies the
 * given list, so later changes to the caller's list don't reach the batch. Two requests are equal
 * when their entry lists match element by element and their listeners are equal or both null.
 * hashCode combines the same two values, so it agrees with equals.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.EventEntry;

import java.util.ArrayList;
import java.util.List;

public class EventsApiClientRequest
{
  private List<EventEntry> requests;
  private ProgressListener listener;

  public EventsApiClientRequest(List<EventEntry> records, ProgressListener listener)
  {
    this.requests = new ArrayList<>(records);
    this.listener = listener;
  }

  public List<EventEntry> getRequests()
  {
    return requests;
  }

  public ProgressListener getListener()
  {
    return listener;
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

    EventsApiClientRequest eventsApiClientRequest = (EventsApiClientRequest) o;

    if (!requests.equals(eventsApiClientRequest.requests))
    {
      return false;
    }
    return listener != null ? listener.equals(eventsApiClientRequest.listener) : eventsApiClientRequest.listener == null;

  }

  @Override
  public int hashCode()
  {
    int result = requests.hashCode();
    result = 31 * result + (listener != null ? listener.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return "EventsApiClientRequest{" +
        "eventList=" + requests +
        ", clientListener=" + listener +
        '}';
  }
}
