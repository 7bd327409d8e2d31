package com.nornera.android.location.detection;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Class that classifies environments based on activity recognition events
 */
public class ThresholdEvaluator
{
	/**
	 * Activity types accepted as outdoor evidence.
	 */
	private static final Set<Integer> VALID_CLASSIFICATIONS = Collections.unmodifiableSet(
			new HashSet<Integer>(Arrays.asList(0, 1)));

	private int minimumLevel;

	public ThresholdEvaluator(int confidenceLevel)
	{
		this.minimumLevel = confidenceLevel;
	}

	/**
	 * Function for classifying environments based on {@link RecognizedActivity} and min confidence level
	 * @see ThresholdEvaluator#VALID_CLASSIFICATIONS
	 */
	public int classify(SdkDetectedActivity detectedActivity)
	{
		int classification = 0;

		if(detectedActivity != null)
		{
			int confidenceLevel = detectedActivity.getConfidence();
			int type = detectedActivity.getActivityType();

			if(confidenceLevel >= minimumLevel && VALID_CLASSIFICATIONS.contains(type))
			{
				classification = 2;
			}
		}

		return classification;
	}
}
