/*
 * Contract for obtaining a NetworkInfo snapshot of user agent and Wi-Fi policy.
 */
package com.nornera.android.common.data;

public interface NetworkInfoProvider {

  NetworkInfo getNetworkInfo();
}
