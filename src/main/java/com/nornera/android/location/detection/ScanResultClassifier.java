package com.nornera.android.location.detection;

import com.nornera.android.core.private_.IntegerRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Class that classifies environments based on signal strength of network information
 * from {@link MobileNetworkInfo}
 */
public class ScanResultClassifier
{
	private IntegerRange outdoorRange;
	private IntegerRange indoorRange;

	public ScanResultClassifier(IntegerRange outdoorRange, IntegerRange indoorRange)
	{
		this.outdoorRange = outdoorRange;
		this.indoorRange = indoorRange;
	}

	/**
	 * Function for classifying environments based on network ranges.
	 * @see ScanResultClassifier#outdoorRange
	 * @see ScanResultClassifier#indoorRange
	 */
	public int classify(Collection<MobileNetworkInfo> networkScan)
	{
		int classification = 0;

		// A null or empty scan gives 0 (unknown).
		if(networkScan != null && !networkScan.isEmpty())
		{
			// Sorts a copy so the caller's collection is left unchanged.
			List<MobileNetworkInfo> sortedScan = new ArrayList<MobileNetworkInfo>(networkScan);
			Collections.sort(sortedScan, new Comparator<MobileNetworkInfo>()
			{
				int compareBySignalStrength(MobileNetworkInfo first, MobileNetworkInfo second)
				{
					// Subtraction is safe for RSSI-sized values, for example -60 - (-75) = 15 puts
					// -60 first.
					return second.getSignalStrength() - first.getSignalStrength();
				}

				@Override
				public int compare(MobileNetworkInfo first, MobileNetworkInfo second)
				{
					// Sorts by descending signal strength
					return compareBySignalStrength(first, second);
				}
			});

			// Get strongest signal of network scan
			MobileNetworkInfo strongestSignal = sortedScan.get(0);
			// Check if strongest signal is inside the outdoor range
			if(outdoorRange.contains(strongestSignal.getSignalStrength()))
			{
				classification = 2;
			}
			// Check if strongest signal is inside the indoor range
			else if(indoorRange.contains(strongestSignal.getSignalStrength()))
			{
				classification = 1;
			}
		}
		return classification;
	}
}
