/*
 * Extends RawResponse with the response header map taken from the connection; logResponse prints
 * those headers, when there are any, before the base logging.
 */
package com.nornera.android.core.private_;

import android.util.Log;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;

import java.util.List;
import java.util.Map;

public class HttpResponse extends RawResponse
{


  private static final String TAG = Logger.getTag(HttpResponse.class);
  private Map<String, List<String>> headers;

  public HttpResponse(ResponseBody body)
  {
    super(body);
  }

  public Map<String, List<String>> getHeaders()
  {
    return headers;
  }

  @Override
  public void logResponse()
  {
    if(!Validator.isNullOrEmpty(getHeaders()))
    {
      Log.d(TAG, "Response headers: " + getHeaders());
    }
    super.logResponse();
  }

  /**
   * Wraps raw bytes in a ResponseBody, whereas the exception constructor builds a failed response.
   */
  public HttpResponse(byte[] body)
  {
    this(new ResponseBody(body));
  }

  public void setHeaders(Map<String, List<String>> headers)
  {
    this.headers = headers;
  }

  public HttpResponse(ApiException exception)
  {
    super(exception);
  }
}
