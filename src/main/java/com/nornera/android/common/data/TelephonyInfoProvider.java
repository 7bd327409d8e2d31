/*
 * Source of a TelephonyInfo snapshot; the collector implementation may return null.
 */
package com.nornera.android.common.data;

public interface TelephonyInfoProvider {

    TelephonyInfo getTelephonyInfo();

}
