/*
 * Value object pairing an environment state code with the time it was decided. Equality and hash
 * cover both fields, and toString shows the state through environmentStateName.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

/**
 * Event containing the last detected environment state along with its timestamp
 */
public class EnvironmentStateEvent
	implements
		BusEvent
{
	private int environmentState;
	private long timestamp;

	public EnvironmentStateEvent(int environmentState, long timestamp)
	{
		this.environmentState = environmentState;
		this.timestamp = timestamp;
	}

	public int getEnvironmentState()
	{
		return environmentState;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;

		EnvironmentStateEvent that = (EnvironmentStateEvent) o;

		if(environmentState != that.environmentState) return false;
		return timestamp == that.timestamp;
	}

	@Override
	public int hashCode()
	{
		int result = environmentState;
		// Folds the 64-bit timestamp into an int by XORing its high and low halves, as
		// Long.hashCode does.
		result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
		return result;
	}

	@Override
	public String toString()
	{
		return "EnvironmentStateEvent{" +
				"environmentState=" + environmentStateName(environmentState) +
				", timestamp=" + timestamp +
				'}';
	}

	/**
	 * Maps 2 to [OUTDOOR], 1 to [INDOOR] and any other code to [UNKNOWN], including 0; for
	 * example, 3 prints [UNKNOWN].
	 */
	public static String environmentStateName(int environmentState)
	{
		String environmentMessage;
		switch(environmentState)
		{
			case 2:
				environmentMessage = "[OUTDOOR]";
				break;
			case 1:
				environmentMessage = "[INDOOR]";
				break;
			default:
				environmentMessage = "[UNKNOWN]";
				break;
		}
		return environmentMessage;
	}
}
