/*
 * Supplies a device signature string and an irregularity bitmap as Long.
 */
package com.nornera.android.location.core;

public interface LocationInfoProvider
{
    String getDeviceSignature();

    Long getIrregularityBitmap();
}
