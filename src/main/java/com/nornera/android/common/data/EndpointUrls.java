package com.nornera.android.common.data;

import com.nornera.android.core.private_.Endpoint;

/**
 * Holds the API URLs for all endpoints.
 */
public class EndpointUrls
{

  /**
   * The configs path is appended without a leading slash, because this base URL ends in one. The
   * events bases have no trailing slash.
   */
  private static final String BASE_URL = "https://sdk.vendor.example/";
  private static final String EVENTS_BASE_URL = "https://events-handler.vendor.example";
  private static final String CRITICAL_EVENTS_BASE_URL = "https://events-handler-critical.vendor.example";

  /**
   * System property holding another base address (scheme, host and port) for the config, events
   * and push registration servers; the paths stay. It is read each time an endpoint is made.
   */
  public static final String BASE_ADDRESS_PROPERTY = "nornera.base.url";

  private EndpointUrls()
  {
    // Does nothing!
  }

  public static Endpoint getConfigsEndpoint()
  {
    return Endpoint.create(atBaseAddress(BASE_URL + "v4/configs"));
  }

  public static Endpoint getEventsEndpoint()
  {
    return Endpoint.create(atBaseAddress(EVENTS_BASE_URL + "/events/v3"));
  }

  public static Endpoint getCriticalEventsEndpoint() { return Endpoint.create(atBaseAddress(CRITICAL_EVENTS_BASE_URL + "/events/v3")); }

  /**
   * The url itself without the base address property, else the property followed by the url's
   * path.
   */
  public static String atBaseAddress(String url)
  {
    String baseAddress = System.getProperty(BASE_ADDRESS_PROPERTY);
    return baseAddress == null ? url : baseAddress + url.substring(url.indexOf('/', url.indexOf("//") + 2));
  }

}
