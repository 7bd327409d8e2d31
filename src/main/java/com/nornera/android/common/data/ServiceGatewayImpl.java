/*
 * Implements the gateway with a config fetch built as an asynchronous typed request and a geocode
 * call that delegates to GeocodeUtils. The fetch builds a JSON body from the request-params
 * source, the advertising id and the given timestamp. It targets the configs endpoint, signs the
 * request when a signer is enabled, and hands the raw response bytes to the callback unparsed.
 * Each completed request is published on the event bus, and signing errors are logged through the
 * error reporter.
 */
package com.nornera.android.common.data;

import android.location.Address;

import com.nornera.android.common.core.CommonModules;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.BaseRequest;
import com.nornera.android.core.private_.ErrorListener;
import com.nornera.android.core.private_.HttpRequest;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.core.private_.RequestExecutor;
import com.nornera.android.core.private_.RequestRecord;
import com.nornera.android.core.private_.RequestSigner;
import com.nornera.android.core.private_.RequestTracker;
import com.nornera.android.core.private_.ResponseCallback;
import com.nornera.android.core.private_.ResponseParser;
import com.nornera.android.core.private_.ThrowingAction;
import com.nornera.android.core.private_.TypedRequest;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.GeocodeUtils;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceGatewayImpl implements ServiceGateway
{

  private static final String LOG_TAG = Logger.getTag(ServiceGateway.class);

  private static final ResponseParser PARSER = new ResponseParser();

  private final ErrorReporter logger;
  private final RequestParamsSource config;
  private final RequestSigner httpClient;
  private final ErrorListener errorHandler;
  private final ThrowingAction requestQueue;
  private final EventBus eventQueue;

  private ServiceGatewayImpl(Builder builder)
  {
    this.config = builder.config;
    this.httpClient = builder.httpClient;
    this.logger = builder.logger;
    this.requestQueue = builder.requestQueue;
    this.eventQueue = builder.eventQueue;
    // Signing failures end here: they are reported with the REMOTE_CONFIG module and false as the
    // last argument, rather than being thrown.
    this.errorHandler = new ErrorListener()
    {
      @Override
      public void handle(Throwable t)
      {
        logger.logError(LOG_TAG, t, CommonModules.REMOTE_CONFIG, false);
      }
    };
  }

  @Override
  public RequestTracker fetchConfig(final Long configTimestamp, ResponseCallback<byte[]> callback)
  {
    BaseRequest request = new TypedRequest<byte[]>(PARSER)
    {

      @Override
      public void onComplete(RequestRecord record)
      {
        // Runs for every completed request, not only failed ones; the record is published
        // unchanged as a RequestPerformedEvent.
        reportError(record);
      }

      @Override
      public byte[] parseResponse(byte[] rawBody)
      {
        // The body is handed to the callback unchanged, so callers receive the raw bytes and parse
        // them themselves.
        return passThrough(rawBody);
      }

      @Override
      public HttpRequest buildRequest() throws NetworkException, UnsupportedEncodingException, JSONException
      {
        JSONObject payload = RequestPayload.toJson(config.createUserRequestParams());
        // putOpt skips a null value, so a missing advertising id or a null configTimestamp leaves
        // that key out of the body.
        payload.putOpt("mad_id", Device.getGoogleAdvertisingId(AppContext.get()));
        payload.putOpt("config_timestamp", configTimestamp);
        // The URL comes from EndpointUrls. When the base address system property is set, it
        // replaces the scheme, host and port, and the v4/configs path is kept.
        HttpRequest req = new HttpRequest(AppContext.get(), EndpointUrls.getConfigsEndpoint());
        req.addHeader("Content-Type", "application/json");
        req.setJsonBody(payload);
        // Signing runs after the header and the JSON body are in place, so the signer sees the
        // complete request.
        dispatchRequest(req);
        return req;
      }

      public byte[] passThrough(byte[] rawBody)
      {
        return rawBody;
      }
    };
    // The request queue action is attached as the request's listener before execution starts.
    request.setListener(requestQueue);
    // Returns at once with a tracker for the async execution; the callback is invoked later by the
    // executor.
    return RequestTracker.of(RequestExecutor.executeAsync(request, callback));
  }

  @Override
  public Address geocode(Locale locale, String address)
  {
    return GeocodeUtils.geocode(AppContext.get(), locale, address);
  }

  private void dispatchRequest(HttpRequest request)
  {
    // A null or disabled signer leaves the request unsigned, and the fetch goes ahead anyway.
    if(httpClient != null && httpClient.isEnabled())
    {
      httpClient.signWithErrorHandler(request, errorHandler);
    }
  }

  private void reportError(RequestRecord rawBody)
  {
    eventQueue.publish(new RequestPerformedEvent(rawBody));
  }

  public static class Builder
  {
    private ErrorReporter logger;
    private RequestParamsSource config;
    private RequestSigner httpClient;
    private ThrowingAction requestQueue;
    private EventBus eventQueue;

    public Builder setConfig(RequestParamsSource config)
    {
      this.config = config;
      return this;
    }

    public Builder setHttpClient(RequestSigner httpClient)
    {
      this.httpClient = httpClient;
      return this;
    }

    public Builder setLogger(ErrorReporter logger)
    {
      this.logger = logger;
      return this;
    }

    public Builder setRequestQueue(ThrowingAction requestQueue)
    {
      this.requestQueue = requestQueue;
      return this;
    }

    public Builder setEventQueue(EventBus eventQueue)
    {
      this.eventQueue = eventQueue;
      return this;
    }

    /**
     * No setter is validated. Unset fields stay null: the event queue is first used when a request
     * completes, and the logger when signing reports an error.
     */
    public ServiceGatewayImpl build()
    {
      return new ServiceGatewayImpl(this);
    }
  }

}
