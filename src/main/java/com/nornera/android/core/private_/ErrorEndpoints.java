package com.nornera.android.core.private_;

/**
 * Holds the endpoint to which SDK errors are posted.
 */
public final class ErrorEndpoints
{
  private static final String ERRORS_BASE_URL = "https://sdk-errors.example";

  private ErrorEndpoints()
  {
  }

  public static Endpoint createErrorEndpoint()
  {
    // The error endpoint uses method code 1 and the "/v1" path on the base URL, or on the base
    // address setting when it is set.
    return new Endpoint(1, UrlResolver.atBaseAddress(ERRORS_BASE_URL + "/v1"));
  }

}
