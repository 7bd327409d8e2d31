/*
 * Bus event carrying the restricted-country flag. Equality and hash depend only on that flag, so
 * two events with the same value are equal.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public class LimitedModeEvent implements BusEvent
{
	private boolean limited;

	public LimitedModeEvent(boolean inRestrictedCountry)
	{
		this.limited = inRestrictedCountry;
	}

	public boolean isLimited()
	{
		return limited;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if ((o == null) || (getClass() != o.getClass()))
		{
			return false;
		}

		LimitedModeEvent that = (LimitedModeEvent) o;

		return limited == that.limited;

	}

	@Override
	public int hashCode()
	{
		// Returns 1 when limited and 0 otherwise, consistent with equals.
		return (limited ? 1 : 0);
	}

	@Override
	public String toString()
	{
		return "LimitedModeEvent{" +
				"limited=" + limited +
				'}';
	}
}
