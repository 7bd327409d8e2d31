/*
 * Supplies the DatabaseConfig for each of three local event stores: error notifier, analytics and
 * critical events. Each config pairs a manager id, a database file name, a schema version and an
 * upload endpoint. Every call builds a new config.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.Endpoint;
import com.nornera.android.core.private_.ErrorEndpoints;

public class StorageOptions
{
  /**
   * A manager id also names the EventsApiClient worker thread, as "EventsApiClient$" followed by
   * this value.
   */
  private static final String errorNotifierLogs = "InLocoErrorNotifierLogs";
  /**
   * ClientBuilder passes a config's version to DatabaseManager as the database version, so raising
   * one affects only that store.
   */
  private static final int errorNotifierVersion = 2;

  /**
   * Here the manager id and the database name are the same string; the other two stores use
   * different strings for these.
   */
  private static final String analyticsLogs = "NorneRaAnalyticsLogs";
  private static final int analyticsVersion = 3;

  private static final String criticalEventsLogs = "NorneRaCriticalEventsLogs";
  private static final int criticalEventsVersion = 1;

  public static final String errorNotifierDbName = "InLocoErrorNotifierDB";
  public static final String analyticsDbName = "NorneRaAnalyticsLogs";
  public static final String criticalEventsDbName = "NorneRaCriticalEventsDB";

  /**
   * The error endpoint is resolved once, when the class is loaded; the events endpoints each time
   * their options are made.
   */
  private static final Endpoint errorNotifierPolicy = ErrorEndpoints.createErrorEndpoint();

  public static DatabaseConfig createErrorNotifierOptions()
  {
    return new DatabaseConfig.DatabaseConfigBuilder()
        .setManagerId(errorNotifierLogs)
        .setDbName(errorNotifierDbName)
        .setDbVersion(errorNotifierVersion)
        .setEndpoint(errorNotifierPolicy)
        .build();
  }

  public static DatabaseConfig createAnalyticsOptions()
  {
    return new DatabaseConfig.DatabaseConfigBuilder()
        .setManagerId(analyticsLogs)
        .setDbName(analyticsDbName)
        .setDbVersion(analyticsVersion)
        .setEndpoint(EndpointUrls.getEventsEndpoint())
        .build();
  }

  public static DatabaseConfig createCriticalEventsOptions()
  {
    return new DatabaseConfig.DatabaseConfigBuilder()
        .setManagerId(criticalEventsLogs)
        .setDbName(criticalEventsDbName)
        .setDbVersion(criticalEventsVersion)
        .setEndpoint(EndpointUrls.getCriticalEventsEndpoint())
        .build();
  }
}
