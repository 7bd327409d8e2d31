package com.nornera.android.common.data;

import android.location.Location;

/**
 * Evaluates device irregularities such as emulators, root and mock locations as a bitmap of flags.
 */
public interface IrregularityDetector
{
    /**
     * Computes the irregularity bitmap, including whether the supplied Location
     * originated from a mock provider, and publishes it with the collected evidence.
     *
     * @param oldLocation The location to check, may be null
     * @return The irregularity bitmap
     */
    Long evaluateMockLocation(Location oldLocation);

    /**
     * Returns root status of the app environment as indicated by RootStatus
     */
    String getRootStatus();

    /**
     * Returns the irregularity bitmap evaluated without a location
     */
    Long getMockLocationTime();

    /**
     * Returns an IrregularityEvent containing the bitmap and the Evidence object with details
     * pertinent to the testing performed
     */
    IrregularityEvent collectEvidence();
}
