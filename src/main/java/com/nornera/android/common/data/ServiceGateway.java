/*
 * Declares two remote operations: fetching config with an optional timestamp through a callback,
 * and geocoding an address string to an Address.
 */
package com.nornera.android.common.data;

import android.location.Address;

import com.nornera.android.core.private_.RequestTracker;
import com.nornera.android.core.private_.ResponseCallback;

import java.util.Locale;

public interface ServiceGateway
{
  RequestTracker fetchConfig(Long configTimestamp, ResponseCallback<byte[]> callback);

  Address geocode(Locale locale, String address);

}
