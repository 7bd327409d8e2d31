/*
 * Bus event that wraps a single Visit to announce it; equality, hashing and text all delegate to
 * the wrapped visit, and a null visit is handled.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public class VisitReadyEvent implements BusEvent {

  private Visit visitEvent;

  public VisitReadyEvent(Visit visitEvent) {
    this.visitEvent = visitEvent;
  }

  public Visit getVisitEvent() {
    return visitEvent;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    VisitReadyEvent that = (VisitReadyEvent) o;

    return visitEvent != null ? visitEvent.equals(that.visitEvent) : that.visitEvent == null;

  }

  @Override
  public int hashCode() {
    return visitEvent != null ? visitEvent.hashCode() : 0;
  }

  @Override
  public String toString() {
    return "VisitReadyEvent{" +
        "visitEvent=" + visitEvent +
        '}';
  }
}
