/*
 * Supplies a DisplayInfo; DisplayInfoReader's version always returns an object.
 */
package com.nornera.android.common.data;

public interface DisplayInfoProvider
{
    DisplayInfo getDisplayInfo();
}
