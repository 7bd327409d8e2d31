/*
 * Bus event that carries one prediction rate integer and is compared and hashed by that value
 * alone.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public class PredictionRateEvent implements BusEvent
{

	public static final int RATE_HIGH = 1;
	public static final int RATE_LOW = -1;

	/**
	 * The prediction rate.
	 */
	private int rate;

	public PredictionRateEvent(int predictionRate)
	{
		this.rate = predictionRate;
	}

	/**
	 * Only 1 and -1 have names. Every other value, such as 0 or 5, prints as MEDIUM.
	 */
	private String describeRate()
	{
		switch (rate)
		{
			case RATE_HIGH:
				return "HIGH";
			case RATE_LOW:
				return "LOW";
			default:
				return "MEDIUM";
		}
	}

	public int getRate()
	{
		return rate;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PredictionRateEvent that = (PredictionRateEvent) o;

		return rate == that.rate;

	}

	@Override
	public int hashCode()
	{
		// The rate itself serves as the hash, which is consistent with equals.
		return rate;
	}

	@Override
	public String toString()
	{
		return "PredictionRateEvent{" +
				"rate=" + describeRate() +
				'}';
	}
}
