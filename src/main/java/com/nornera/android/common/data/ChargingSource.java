/*
 * Source-retained int codes for the charging source; 0 (NONE) is also an unset builder's default.
 */
package com.nornera.android.common.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ChargingSource
{
    int NONE = 0;
    int AC = 1;
    int USB = 2;
    int WIRELESS = 3;
}
