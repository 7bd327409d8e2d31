/*
 * Bus event carrying an optional trigger reason string, which the no-argument constructor leaves
 * null. Two events are equal when their reasons are equal or both null, and the hash code falls
 * back to 0 for a null reason.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public class LocationRefreshEvent implements BusEvent
{
	private String triggerReason;

	public LocationRefreshEvent()
	{
	}

	public String getTriggerReason()
	{
		return triggerReason;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		LocationRefreshEvent that = (LocationRefreshEvent) o;

		return triggerReason != null ? triggerReason.equals(that.triggerReason) : that.triggerReason == null;

	}

	@Override
	public int hashCode()
	{
		return triggerReason != null ? triggerReason.hashCode() : 0;
	}

	@Override
	public String toString()
	{
		return "LocationRefreshEvent{" +
				"triggerReason='" + triggerReason + '\'' +
				'}';
	}

	public LocationRefreshEvent(String triggerReason)
	{
		this.triggerReason = triggerReason;
	}
}
