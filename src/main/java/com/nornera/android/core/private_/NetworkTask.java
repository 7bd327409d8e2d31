/*
 * Base for running one HttpRequest. It holds the request, an optional ResponseParser for server
 * error bodies, and a RequestState that subclasses update directly. Subclasses implement
 * fetchResponse and call createResponseError or createExceptionError to turn a bad status or a
 * thrown error into an ApiException. cancel only changes the state, and running work notices it at
 * its next isCanceled check.
 */
package com.nornera.android.core.private_;

import android.util.Log;

import com.nornera.android.core.log.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetworkTask
{

  private static final String TAG = Logger.getTag(NetworkTask.class);

  private final ResponseParser parser;


  /**
   * Package-private so HttpConnectionTask can mark the task FINISHED; it starts as INACTIVE.
   */
  RequestState state;

  protected final HttpRequest request;

  NetworkTask(HttpRequest request, ResponseParser parser)
  {
    this.request = request;
    this.state = RequestState.INACTIVE;
    this.parser = parser;
  }

  /**
   * Removes the cached entry for the spec's key only when shouldClear is true; otherwise it does
   * nothing.
   */
  public void storeInCache()
  {
    if(request.getCacheSpec().shouldClear())
    {
      request.getCacheSpec().getCache().remove(request.getCacheSpec().getKey());
    }

  }

  public void cancel()
  {
    this.state = RequestState.CANCELED;
  }

  public boolean isFinished()
  {
    return state == RequestState.FINISHED;
  }

  public boolean isRunning()
  {
    return state == RequestState.RUNNING;
  }

  public boolean isCanceled()
  {
    return state == RequestState.CANCELED;
  }

  /**
   * Returns the request represented by this task.
   */
  public HttpRequest getRequest()
  {
    return request;
  }

  /**
   * Returns the current status of this request.
   */
  public RequestState getState()
  {
    return state;
  }

  /**
   * Returns response that represents the outcome of an {@link HttpRequest} execution. This response
   * might have an error if anything goes wrong during the execution. If this object is null,
   * that means that the request was canceled.
   *
   * @return RawResponse object or null if the request was canceled.
   */
  public abstract RawResponse fetchResponse();

  /**
   * Body text is logged only for text bodies; byte bodies show just their length.
   */
  protected void logRequest() throws UnsupportedEncodingException
  {
    Log.d(TAG, "Request " + request.getMethod() + " at " + request.getResolvedUrl());
    Log.d(TAG, "Request Headers: " + request.getHeaders());
    if (request.getBody() != null)
    {
      Log.d(TAG, "Request Body: Size: " + request.getBody().length + (request.isTextBody() ?
          "bytes, Content:  " + request.getBodyText() : ""));
    }
  }


  protected ApiException createExceptionError(String url, Throwable error)
  {
    return buildError(url, null, error);
  }

  protected ApiException createResponseError(String url, RawResponse response)
  {
    return buildError(url, response, null);
  }

  /**
   * For a response, an unauthorized status wins, then a parser result from a JSON error body, then
   * a UrlException with the status; a JSON or read failure while parsing becomes a UrlException
   * wrapping that failure. For an error, a connect or socket timeout becomes
   * RequestTimeoutException, an ApiResponseException passes through unchanged, any other
   * IOException becomes a UrlException with " at url " and the URL appended, and anything else
   * becomes a WrappedException. With neither a response nor an error, a generic UrlException
   * results.
   */
  private ApiException buildError(String url, RawResponse response, Throwable error)
  {
    ApiException httpError;

    if (response != null)
    {
      if(response.isUnauthorized())
      {
        return new UnauthorizedException("Unauthorized: " + response.getStatusMessage());
      }
      if (parser != null)
      {
        try
        {
          JSONObject errorBody = parseErrorBody(response);
          if (errorBody != null)
          {
            httpError = parser.parse(errorBody);
            // A null result from the parser falls through to the status-based UrlException.
            if (httpError != null)
            {
              return httpError;
            }
          }

        }
        catch (JSONException | IOException exception)
        {
          return new UrlException(exception, url);
        }
      }
      httpError = new UrlException(response.getStatusMessage(), response.getStatusCode(), url);


    }
    else if(error != null)
    {
      if(error instanceof ConnectTimeoutException || error instanceof SocketTimeoutException)
      {
        httpError = new RequestTimeoutException(ApiException.describe(error), url, error);
      }
      else if(error instanceof ApiResponseException)
      {
        httpError = (ApiResponseException) error;
      }
      else if (error instanceof IOException)
      {
        httpError = new UrlException(ApiException.describe(error)
            + " at url " + url, error);
      }
      else
      {
        httpError = new WrappedException(ApiException.describe(error), error);
      }

    }
    else
    {
      httpError = new UrlException("An unexpected flow occurred. No HttpResponse nor error was received");
    }


    return httpError;
  }

  /**
   * Returns null unless the body is non-empty and the content type contains application/json.
   * Malformed JSON throws JSONException, which buildError turns into a UrlException.
   */
  private JSONObject parseErrorBody(RawResponse httpResponse) throws
      UnsupportedEncodingException, JSONException
  {
    //Read body as JSON
    if(httpResponse.getBody() != null
        && httpResponse.getBody().length != 0)
    {

      String contentType = httpResponse.getContentType();

      if (contentType != null
          && contentType.contains("application/json"))
      {
        String body = new String(httpResponse.getBody(), "UTF-8");
        return new JSONObject(body);
      }
    }

    return null;
  }

  /**
   * Does nothing by default; HttpConnectionTask overrides it to close its connection.
   */
  public void disconnect() {}
}
