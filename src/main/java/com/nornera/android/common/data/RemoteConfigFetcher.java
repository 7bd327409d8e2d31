/*
 * Requests remote config from ServiceGateway, sending the version it last received, and passes the
 * parsed result or the failure to a single optional listener. On success the response bytes are
 * decoded as a string and parsed by ConfigsJsonParser. The stored version is then advanced to the
 * config's version before the listener is called. Exceptions from parsing or from the listener are
 * logged to ErrorReporter rather than rethrown.
 */
package com.nornera.android.common.data;

import android.content.Context;

import com.nornera.android.common.core.CommonModules;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.ApiException;
import com.nornera.android.core.private_.ResponseCallback;

public class RemoteConfigFetcher
{

  /**
   * Replaceable at any time; after clearListener, later responses are ignored.
   */
  RemoteConfigListener listener;

  private ServiceGateway apiClient;
  private ErrorReporter           logger;
  private long                    version;

  public static final String TAG = Logger.getTag(RemoteConfigFetcher.class);

  public void fetch()
  {
    apiClient.fetchConfig(Long.valueOf(version), new ResponseCallback<byte[]>()
    {
      @Override
      public void onSuccess(byte[] response)
      {
        try
        {
          // With no listener, the response is not parsed and the version stays the same, so the
          // next fetch asks again with the old version.
          if (RemoteConfigFetcher.this.listener != null)
          {
            // new String(byte[]) decodes the response with the platform default charset.
            RemoteConfig config = ConfigsJsonParser.fromJsonString(new String(response));
            // Updated before notifying, so a listener that throws still leaves the new version in
            // place.
            version = config.getVersion();

            RemoteConfigFetcher.this.listener.onConfigReceived(config);
          }
        }
        catch (Throwable e)
        {
          logger.logError(TAG, e, CommonModules.REMOTE_CONFIG, false);
        }
      }

      @Override
      public void onFailure(ApiException exception)
      {
        try
        {
          // Copied into a local so the null check and the call use the same reference even if
          // clearListener runs in between.
          RemoteConfigListener listener = RemoteConfigFetcher.this.listener;
          if (listener != null)
          {
            listener.onConfigFailed(exception);
          }
        }
        catch (Throwable e)
        {
          logger.logError(TAG, e, CommonModules.REMOTE_CONFIG, false);
        }
      }
    });
  }

  private RemoteConfigFetcher(Builder builder)
  {
    // Building a fetcher also sets the global AppContext, which the preference-backed storages
    // read through AppContext.get.
    AppContext.setContext(builder.context);
    
    this.apiClient = builder.apiClient;
    this.logger = builder.logger;
    this.version = builder.version;

  }

  public void setListener(RemoteConfigListener listener)
  {
    this.listener = listener;
  }

  public void clearListener()
  {
    this.listener = null;
  }

  public static class Builder
  {

    private Context context;
    private ServiceGateway    apiClient;
    private ErrorReporter     logger;
    /**
     * Version sent with the first fetch; it stays 0 if never set.
     */
    private long              version;

    public Builder setContext(Context context)
    {
      this.context = context;
      return this;
    }

    public Builder setApiClient(ServiceGateway apiClient)
    {
      this.apiClient = apiClient;
      return this;
    }

    public Builder setLogger(ErrorReporter logger)
    {
      this.logger = logger;
      return this;
    }

    public Builder setVersion(long version)
    {
      this.version = version;
      return this;
    }


    public RemoteConfigFetcher build()
    {
      return new RemoteConfigFetcher(this);
    }
  }
}
