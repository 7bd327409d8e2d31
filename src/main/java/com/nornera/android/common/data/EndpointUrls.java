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

  private static final Endpoint CONFIGS_ENDPOINT = Endpoint.create(BASE_URL + "v4/configs");
  private static final Endpoint EVENTS_ENDPOINT = Endpoint.create(EVENTS_BASE_URL + "/events/v3");
  private static final Endpoint CRITICAL_EVENTS_ENDPOINT = Endpoint.create(CRITICAL_EVENTS_BASE_URL + "/events/v3");

  private EndpointUrls()
  {
    // Does nothing!
  }

  public static Endpoint getConfigsEndpoint()
  {
    return CONFIGS_ENDPOINT;
  }

  public static Endpoint getEventsEndpoint()
  {
    return EVENTS_ENDPOINT;
  }

  public static Endpoint getCriticalEventsEndpoint() { return CRITICAL_EVENTS_ENDPOINT; }

}
