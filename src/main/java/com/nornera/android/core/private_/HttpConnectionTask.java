/*
 * Executes one HttpRequest over an HttpURLConnection instrumented by Firebase Performance and
 * returns the outcome as an HttpResponse. fetchResponse resolves URL parameters and tries the disk
 * cache; on a miss it runs the listener, sends headers and an optional gzipped body, then reads
 * status, headers and body through readResponse and readBody. A successful body is either streamed
 * to a cache file, whose path becomes the body, or read into memory and possibly cached according
 * to Cache-Control. Failures become an HttpResponse holding an ApiException, and cancellation
 * between steps yields null. The connection field lets disconnect close the socket.
 */
package com.nornera.android.core.private_;

import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.nornera.android.core.CoreInfo;
import com.nornera.android.core.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

public class HttpConnectionTask extends NetworkTask
{

  private static final String TAG = Logger.getTag(HttpConnectionTask.class);

  /**
   * Used for both the connect and the read timeout, so a stalled step fails after 15 seconds.
   */
  private static final int TIMEOUT_MS = 15 * 1000;

  private HttpURLConnection connection;

  /**
   * Runs just before the network connection is opened, and only on a cache miss; anything it
   * throws becomes an error response.
   */
  private ThrowingAction listener;

  public HttpConnectionTask(final HttpRequest request, ResponseParser parser, final ThrowingAction
          listener)
  {
    super(request, parser);
    this.listener = listener;
  }

  private HttpResponse readResponse(HttpURLConnection connection) throws IOException
  {
    HttpResponse httpResponse = new HttpResponse((ResponseBody) null);
    httpResponse.setHeaders(connection.getHeaderFields());
    String contentType = connection.getContentType();
    if (contentType != null)
    {
      // Media type parameters are dropped, so "application/json; charset=utf-8" is stored as
      // "application/json".
      contentType = contentType.split(";")[0];
      contentType = contentType.trim();
      httpResponse.setContentType(contentType);
    }
    try
    {
      httpResponse.setStatusCode(connection.getResponseCode());
      httpResponse.setStatusMessage(connection.getResponseMessage());
    }
    catch (IOException e)
    {
      // This message is mapped to 401 Unauthorized so the response still carries a status; every
      // other IOException propagates to fetchResponse.
      if (e.getMessage() != null && e.getMessage().contains("No authentication challenges"))
      {
        //Treat a missing authentication challenge as Unauthorized
        httpResponse.setStatusCode(HttpURLConnection.HTTP_UNAUTHORIZED);
        httpResponse.setStatusMessage("Unauthorized");
      }
      else
      {
        throw e;
      }
    }
    httpResponse.setBody(readBody(httpResponse, connection));
    return httpResponse;
  }

  private ResponseBody saveStreamToFile(InputStream inputStream) throws IOException
  {
    ResponseBody responseBody = new ResponseBody();
    DiskCache diskCache = request.getCacheSpec().getCache();
    String key = request.getCacheSpec().getKey();
    File responseFile;

    // The stream goes to a temp file first and is committed under the key only after a complete,
    // uncanceled read.
    responseFile = diskCache.getTempFile(key);
    if(responseFile.exists())
    {
      responseFile.delete();
    }

    // On failure the task cancels itself before throwing, so fetchResponse builds an error
    // response but then returns null because the state is CANCELED.
    if (!responseFile.createNewFile() || inputStream == null)
    {
      cancel();
      throw new IOException();
    }

    FileOutputStream fileOutputStream = new FileOutputStream(responseFile);


    try
    {
      byte[] data = new byte[4096];
      while (!isCanceled())
      {
        final int bytesRead = inputStream.read(data);
        if (-1 == bytesRead) break;

        fileOutputStream.write(data, 0, bytesRead);
        responseBody.setSize(responseBody.getSize() + bytesRead);
      }

      if(!isCanceled())
      {
        diskCache.commit(key);
      }

    }
    finally
    {

      // This runs whether or not the copy succeeded: the temp file is removed and both streams are
      // closed.
      if (responseFile.exists())
      {
        responseFile.delete();
      }

      fileOutputStream.close();
      inputStream.close();

    }

    responseFile= diskCache.getFile(key);
    diskCache.setDirectory(responseFile);
    // The body data is the absolute path of the cached file as UTF-8 bytes, not the file's
    // content; the size is the count of bytes streamed.
    responseBody.setData(responseFile.getAbsolutePath().getBytes(
        "UTF-8"));

    return responseBody;
  }

  private HttpResponse readFromCache() throws UnsupportedEncodingException
  {
    HttpResponse httpResponse = null;

    CacheSpec cacheSpec = request.getCacheSpec();
    DiskCache cache = cacheSpec.getCache();

    // A missing key returns null, which sends fetchResponse to the network.
    if (cache.contains(cacheSpec.getKey()))
    {
      byte[] body;
      // With cacheEnabled the entry is read as text and re-encoded as UTF-8; otherwise it is read
      // as raw bytes.
      if (request.isCacheEnabled())
      {
        body = cache.readString(cacheSpec.getKey()).getBytes("UTF-8");
      }
      else
      {
        body = cache.readBytes(cacheSpec.getKey());
      }

      if (CoreInfo.isLoggingEnabled())
      {
        Log.d(TAG, "Request at " + request.getResolvedUrl() + " finished with cached value");
      }

      ResponseBody responseBody = new ResponseBody(body, 0, true);

      httpResponse = new HttpResponse(responseBody);
    }
    return httpResponse;
  }

  @Override
  public void disconnect()
  {
    super.disconnect();
    // The connection is null until fetchResponse opens it, so disconnect can run before or after a
    // request.
    if (this.connection != null)
    {
      this.connection.disconnect();
    }
  }

  @Override
  public RawResponse fetchResponse()
  {
    HttpResponse httpResponse;
    // Can't do any more work
    if (isCanceled())
    {
      disconnect();
      return null;
    }

    try
    {
      // This must run before getResolvedUrl so the URL used for the connection and the logs
      // includes the query parameters.
      request.resolveParams();

      if (request.shouldUseCache())
      {
        httpResponse = readFromCache();
      }
      else
      {
        httpResponse = null;
      }

      if (httpResponse == null)
      {
        //Build url
        String fullUrl = request.getResolvedUrl();

        if (listener != null)
        {
          listener.execute();
        }

        //Get method
        String method = request.getMethod();

        //Open connection
        connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(fullUrl)
            .openConnection());
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setInstanceFollowRedirects(true);
        connection.setRequestMethod(method);

        //Set Headers
        for (Map.Entry<String, String> header : request.getHeaders().entrySet())
        {
          connection.setRequestProperty(header.getKey(), header.getValue());
        }

        //Set body
        byte[] body = request.getBody();

        if (body != null)
        {
          byte[] bodyToSend = body;

          // Compress the body when the Content-Encoding header asks for gzip
          if (request.getHeaders().containsKey("Content-Encoding")
              && request.getHeaders().get("Content-Encoding").equals("gzip"))
          {
            bodyToSend = Utils.gzip(body);
          }

          connection.setDoOutput(true);
          connection.getOutputStream().write(bodyToSend);
        }

        if (CoreInfo.isLoggingEnabled())
        {
          logRequest();
        }

        Stopwatch stopwatch = new Stopwatch();

        // Each cancellation check returns null at once, and the finally block still disconnects.
        if (isCanceled()) return null;

        // Start the query
        connection.connect();

        if (isCanceled()) return null;

        httpResponse = readResponse(connection);
        if (isCanceled())
        {
          return null;
        }

        httpResponse.setUrl(fullUrl);

        // Unsuccessful responses get an ApiException attached. The in-memory cache write happens
        // only for successes where caching is allowed but cacheEnabled is off, because with
        // cacheEnabled readBody has already streamed the body into the cache.
        if (!httpResponse.isSuccessful())
        {

          httpResponse.setError(createResponseError(fullUrl, httpResponse));
        }
        else if (request.isCacheAllowed() && !request.isCacheEnabled())
        {
          cacheResponse(connection, httpResponse.getBody());
        }

        if (CoreInfo.isLoggingEnabled())
        {
          Log.d(TAG, "Request at " + request.getResolvedUrl() + " finished in "
              + stopwatch.getElapsedMillis() + " milliseconds.");
          httpResponse.logResponse();
        }
      }

    }
    catch (final Throwable error)
    {

      // Any Throwable, including one from the listener, ends up here and is turned into a response
      // carrying an ApiException instead of reaching the caller.
      ApiException exception = createExceptionError(request.getResolvedUrl(), error);
      httpResponse = new HttpResponse(exception);

      if (CoreInfo.isLoggingEnabled())
      {
        Logger.logError(
            TAG,
            "Request failed: " + exception.getDescription());
      }

    }
    finally
    {
      disconnect();
    }

    // Both branches set FINISHED, so a task canceled mid-run reports isCanceled false afterwards
    // while still returning null.
    if (isCanceled())
    {
      state = RequestState.FINISHED;
      return null;
    }
    else
    {
      state = RequestState.FINISHED;
    }

    return httpResponse;
  }

  private ResponseBody readBody(HttpResponse httpResponse, HttpURLConnection connection) throws
      IOException
  {
    InputStream inputStream;
    // Unsuccessful responses are read from the error stream, which may be null; readStream then
    // returns an empty body.
    if (httpResponse.isSuccessful())
    {
      inputStream = connection.getInputStream();
    }
    else
    {
      inputStream = connection.getErrorStream();
    }

    if (httpResponse.isSuccessful() && request.isCacheEnabled())
    {
      return saveStreamToFile(inputStream);
    }
    else
    {
      return readStream(inputStream);
    }
  }

  /**
   * Stops early when the task is canceled, leaving only the bytes read so far in the body.
   */
  private ResponseBody readStream(InputStream inputStream) throws IOException
  {
    ResponseBody responseBody = new ResponseBody();

    if (inputStream == null)
    {
      return responseBody;
    }
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

    try
    {
      byte[] data = new byte[4096];
      while (!isCanceled())
      {
        final int bytesRead = inputStream.read(data);
        if (-1 == bytesRead) break;
        byteArrayOutputStream.write(data, 0, bytesRead);
      }
      byte[] dataBytes = byteArrayOutputStream.toByteArray();
      responseBody.setData(dataBytes);
      responseBody.setSize(dataBytes.length);
    }
    finally
    {
      inputStream.close();
    }
    return responseBody;
  }

  private void cacheResponse(HttpURLConnection connection, byte[] body)
  {
    // The value is lower-cased with Locale.US before matching, so "No-Store" also prevents
    // caching.
    String cacheControl = connection.getHeaderField("Cache-Control");
    if (cacheControl != null)
    {
      cacheControl = cacheControl.toLowerCase(Locale.US);
      if (cacheControl.contains("no-cache")
          || cacheControl.contains("no-store"))
      {
        return;
      }
    }

    if (CoreInfo.isLoggingEnabled())
    {
      Log.d(TAG, "Caching response for url " + request.getResolvedUrl());
    }

    request.getCacheSpec().getCache().write(request.getCacheSpec().getKey(), body);
  }
}
