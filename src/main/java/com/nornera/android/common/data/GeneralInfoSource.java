/*
 * Contract for anything that can supply a GeneralInfo snapshot on demand.
 */
package com.nornera.android.common.data;

public interface GeneralInfoSource {

    GeneralInfo getGeneralInfo();
}
