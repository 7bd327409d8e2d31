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

  public static EndpointSpec createErrorEndpoint()
  {
    // The error endpoint uses method code 1 and the "/v1" path on the base URL.
    return new EndpointSpec(1, ERRORS_BASE_URL + "/v1");
  }

}
