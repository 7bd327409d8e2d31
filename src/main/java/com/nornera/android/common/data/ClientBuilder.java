/*
 * Assembles the storage stack for one event database: a DatabaseManager opened with the configured
 * name and version, then an EncryptedEventStore on top of it, capped by the events config's byte
 * and row limits, then an AsyncStorage wrapping that store. The setters only record values. build
 * reads options and config directly, so both must be set before it is called. The same exception
 * handler goes to both the DatabaseManager and the AsyncStorage.
 */
package com.nornera.android.common.data;

import android.content.Context;

import com.nornera.android.core.private_.DatabaseManager;
import com.nornera.android.core.private_.EncryptedEventStore;
import com.nornera.android.core.private_.EventStore;

import java.util.List;

public class ClientBuilder
{
  private Context context;
  private DatabaseConfig options;
  private EventsConfig config;
  private Thread.UncaughtExceptionHandler exceptionHandler;
  private List<List<String>> filters;
  private EventStore.OperationCallback callbacks;

  public ClientBuilder setContext(Context context)
  {
    this.context = context;
    return this;
  }

  public ClientBuilder setOptions(DatabaseConfig options)
  {
    this.options = options;
    return this;
  }

  public ClientBuilder setConfig(EventsConfig config)
  {
    this.config = config;
    return this;
  }

  public ClientBuilder setExceptionHandler(Thread.UncaughtExceptionHandler exceptionHandler)
  {
    this.exceptionHandler = exceptionHandler;
    return this;
  }

  public ClientBuilder setFilters(List<List<String>> filters)
  {
    this.filters = filters;
    return this;
  }

  public ClientBuilder setCallbacks(EventStore.OperationCallback callbacks)
  {
    this.callbacks = callbacks;
    return this;
  }

  public AsyncStorage build()
  {
    final DatabaseManager databaseManager = new DatabaseManager(context,
                                                                options.getDbName(),
                                                                null,
                                                                options.getDbVersion(),
                                                                exceptionHandler);
    // Priority groups are passed only when the events config reports v2 enabled; otherwise the
    // store gets null, and whatever was given to setFilters is not used.
    final EventStore asyncHelper =
        new EncryptedEventStore.EncryptedEventStoreBuilder()
            .setDatabaseManager(databaseManager)
            .setMaxByteSize(config.getMaxFileSize())
            .setMaxEventCount(config.getMaxDatabaseRows())
            .setPriorityGroups(config.isV2Enabled()? filters : null)
            .setCallback(callbacks)
            .build();

    return new AsyncStorage.Builder()
        .setStorage(asyncHelper)
        .setExceptionHandler(exceptionHandler).build();
  }
}
