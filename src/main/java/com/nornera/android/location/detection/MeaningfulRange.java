/*
 * Time interval with both ends inclusive, compared by value.
 */
package com.nornera.android.location.detection;

public class MeaningfulRange
{

	private long startTime;
	private long endTime;

	public MeaningfulRange(long startTime, long endTime)
	{
		this.startTime = startTime;
		this.endTime = endTime;
	}

	/**
	 * Example: the range 100..200 contains 100 and 200 but not 99 or 201. When the start is
	 * greater than the end, no point is contained.
	 */
	public boolean contains(long point)
	{
		return point >= startTime && point <= endTime;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		MeaningfulRange that = (MeaningfulRange) o;

		if (startTime != that.startTime) return false;
		return endTime == that.endTime;

	}

	@Override
	public int hashCode()
	{
		int result = (int) (startTime ^ (startTime >>> 32));
		result = 31 * result + (int) (endTime ^ (endTime >>> 32));
		return result;
	}

	@Override
	public String toString()
	{
		return "MeaningfulRange{" +
				"startTime=" + startTime +
				", endTime=" + endTime +
				'}';
	}
}
