/*
 * Source-retained int labels for battery health; BatteryInfoReader returns UNKNOWN only when it
 * has no battery broadcast.
 */
package com.nornera.android.common.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BatteryHealth
{
    int OTHER = 0;
    int GOOD = 1;
    int UNKNOWN = 2;
}
