/*
 * Summarises one Wi-Fi scan as a count of access points, their mean level, and how many levels are
 * strong or fall in rssiRange. fromScanResults computes all of this in one pass, and the instance
 * has no setters afterwards.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.IntegerRange;

import java.util.Collection;

/**
 * Data class for storing WifiScan Statistics
 */
public class WifiScanStats
{
	/**
	 * Levels in this range that were not already counted as strong go into secondOrderCount.
	 */
	static final IntegerRange rssiRange = IntegerRange.of(-80, -70);

	private int accessPointsCount;
	private double levelAverage;
	private int firstOrderCount;
	private int secondOrderCount;

	private WifiScanStats()
	{}

	public static WifiScanStats fromScanResults(Collection<NetworkScanResult> scanResultList)
	{
		WifiScanStats stats = new WifiScanStats();
		// An empty list leaves every field at 0, so hasNoSignal reports true for it; a null list
		// throws on size().
		stats.accessPointsCount = scanResultList.size();

		if(!scanResultList.isEmpty())
		{
			for(NetworkScanResult scanResult : scanResultList)
			{
				int level = scanResult.getLevel();
				stats.levelAverage += level;

				// Strong is checked first, so a level counts in at most one bucket. For example,
				// levels -60, -75 and -90 give count 3, average -75.0, one strong and one in
				// range, with -90 in neither.
				if(isStrongSignal(level))
				{
					stats.firstOrderCount++;
				}
				else if(isInRssiRange(level))
				{
					stats.secondOrderCount++;
				}
			}
			// The sum is divided only for a non-empty list, so an empty scan keeps an average of
			// 0.0 rather than NaN.
			stats.levelAverage = stats.levelAverage / stats.accessPointsCount;
		}

		return stats;
	}

	public double getLevelAverage()
	{
		return levelAverage;
	}

	public int getFirstOrderCount()
	{
		return firstOrderCount;
	}

	public int getSecondOrderCount()
	{
		return secondOrderCount;
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;

		WifiScanStats that = (WifiScanStats) o;

		if(accessPointsCount != that.accessPointsCount) return false;
		// Double.compare treats NaN as equal to itself and -0.0 as different from 0.0, unlike ==.
		if(Double.compare(that.levelAverage, levelAverage) != 0) return false;
		if(firstOrderCount != that.firstOrderCount) return false;
		return secondOrderCount == that.secondOrderCount;
	}

	@Override
	public int hashCode()
	{
		int result;
		long temp;
		result = accessPointsCount;
		temp = Double.doubleToLongBits(levelAverage);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + firstOrderCount;
		result = 31 * result + secondOrderCount;
		return result;
	}

	@Override
	public String toString()
	{
		return "WifiScanStats{" +
				"accessPointsCount=" + accessPointsCount +
				", levelAverage=" + levelAverage +
				", firstOrderCount=" + firstOrderCount +
				", secondOrderCount=" + secondOrderCount +
				'}';
	}

	public int getAccessPointsCount()
	{
		return accessPointsCount;
	}

	public boolean hasNoSignal()
	{
		// The comparison is exact, so a non-empty scan whose levels sum to 0 also reports no
		// signal.
		return levelAverage == 0.0;
	}

	private static boolean isStrongSignal(int level)
	{
		return level >= -69;
	}

	private static boolean isInRssiRange(int level)
	{
		return rssiRange.contains(level);
	}
}
