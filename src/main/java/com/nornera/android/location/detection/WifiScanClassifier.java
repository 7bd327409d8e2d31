/*
 * Turns Wi-Fi scan statistics into an environment code by trying four threshold rules against
 * EnvironmentDetectorConfig in a fixed order. The first rule that matches wins, giving 2, 1, 1 or
 * 2 in that order, and stats with no signal or with no matching rule give 0.
 */
package com.nornera.android.location.detection;

/**
 * Class that classifies environments based on Wifi Scan information
 */
public class WifiScanClassifier
{
	private EnvironmentDetectorConfig config;

	public WifiScanClassifier(EnvironmentDetectorConfig config)
	{
		// A null config falls back to defaults, so the rule methods never dereference null.
		this.config = config == null ? new EnvironmentDetectorConfig() : config;
	}

	private boolean isPrimaryMatch(WifiScanStats stats)
	{
		return stats.getAccessPointsCount() >= config.getFirstAccessPointsNumberThreshold()
				&& stats.getLevelAverage() <= config.getSecondAccessPointsAverageThreshold();
	}

	private boolean isSecondaryMatch(WifiScanStats stats)
	{
		return stats.getFirstOrderCount() >= config.getMinimumFirstOrderAccessPoints()
				|| ((stats.getSecondOrderCount() >= config.getMinimumSecondOrderAccessPoints())
				&& stats.getLevelAverage() >= config.getFirstAccessPointsAverageThreshold());
	}

	private boolean isTertiaryMatch(WifiScanStats stats)
	{
		return stats.getAccessPointsCount() <= config.getSecondAccessPointsNumberThreshold()
				&& stats.getSecondOrderCount() <= config.getMinimumSecondOrderAccessPoints()
				&& stats.getLevelAverage() >= config.getSecondAccessPointsAverageThreshold();
	}

	private boolean isQuaternaryMatch(WifiScanStats stats)
	{
		return (stats.getAccessPointsCount() >= config.getSecondAccessPointsNumberThreshold()
				&& stats.getLevelAverage() <= config.getSecondAccessPointsAverageThreshold())
				||
				(stats.getSecondOrderCount() <= config.getMinimumSecondOrderAccessPoints()
						&& stats.getLevelAverage() >= config.getSecondAccessPointsAverageThreshold());
	}

	public int classify(WifiScanStats wifiScanStats)
	{
		int classification = 0;

		// hasNoSignal is true when the average level is exactly 0.0, which includes an empty scan,
		// so such stats always give 0.
		if(!wifiScanStats.hasNoSignal())
		{
			if(isPrimaryMatch(wifiScanStats))
			{
				classification = 2;
			}
			else if(isSecondaryMatch(wifiScanStats))
			{
				classification = 1;
			}
			else if(isTertiaryMatch(wifiScanStats))
			{
				classification = 1;
			}
			else if(isQuaternaryMatch(wifiScanStats))
			{
				classification = 2;
			}
		}

		return classification;
	}
}
