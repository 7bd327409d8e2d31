/*
 * Keeps a shopping-mall flag from Wi-Fi names and visit labels. While the store's connected flag
 * is set, it files a shorter-sleep prediction config under this handler's mode value. Each Wi-Fi
 * scan overwrites the flag through setRunning, based on a keyword match against the configured
 * mall Wi-Fi names. Each VisitResult also overwrites it from the shopping_mall label, and a
 * departure always clears it.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Shortens prediction sleep to 10 to 30 minutes while LocationStateStore marks the user as in a shopping
 * mall.
 */
public class MallModeHandler implements ModeHandler
{
  /**
   * The one keyword checked against visit labels through KeywordMatcher.
   */
  private static final List<String> MALL_TYPES = Collections.singletonList("shopping_mall");
  static final long SHORT_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(10);
  static final long LONG_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(30);

  private VisitsModeManagerConfig modeParams;
  private LocationStateStore modeStorage;
  private int modeValue;

  @Override
  public void onEvent(BusEvent lastEvent, ModeConfigurations modes)
  {
    if (lastEvent instanceof WifiScanEvent)
    {
      WifiScanEvent wifiScanEvent = (WifiScanEvent) lastEvent;
      updateFromPlaces(wifiScanEvent.getScanResults());
    }
    else if (lastEvent instanceof VisitResult)
    {
      updateFromDeparture((VisitResult) lastEvent);
    }

    VisitPredictionConfig basePrediction = modes.getPredictionConfig();
    // When the flag is off nothing is put, so this mode has no entry on that pass.
    if (modeStorage.isConnected())
    {
      VisitPredictionConfig prediction = withMallPrediction(basePrediction);
      modes.putPredictionConfig(modeValue, prediction);
    }
  }

  /**
   *  Check for shopping malls - changes prediction config
   */
  private MallModeHandler(Builder builder)
  {
    // A missing params object falls back to a fresh VisitsModeManagerConfig, so modeParams is
    // never null.
    this.modeParams = builder.modeParams != null ? builder.modeParams : new VisitsModeManagerConfig();
    this.modeStorage = builder.modeStorage;
    this.modeValue = builder.modeValue;
  }

  private void updateFromPlaces(Collection<NetworkScanResult> scanResults)
  {
    // Every scan overwrites the flag, so a scan without a matching name clears a flag that a visit
    // label set.
    boolean isMall = WifiUtils.hasKeywordMatch(scanResults, modeParams.getShoppingMallWifiNames());
    modeStorage.setRunning(isMall);
  }

  private void updateFromDeparture(VisitResult departureEvent)
  {
    boolean departure = "departure".equals(departureEvent.getEventType());
    // A departure short-circuits to false without checking labels. Any other result with no mall
    // label also clears the flag.
    boolean mall = !departure && hasMallType(departureEvent.getLabelSet());
    modeStorage.setRunning(mall);
  }

  private boolean hasMallType(Set<Label> labels)
  {
    return KeywordMatcher.hasMatchingKeyword(labels, MALL_TYPES);
  }

  private VisitPredictionConfig withMallPrediction(VisitPredictionConfig baseConfig)
  {
    return new VisitPredictionConfig.VisitPredictionConfigBuilder(baseConfig)
        .setDefaultSleepLatency(SHORT_INTERVAL_MILLIS)
        .setMaxSleepLatency(LONG_INTERVAL_MILLIS)
        .build();
  }

  public static class Builder
  {
    private VisitsModeManagerConfig modeParams;
    private LocationStateStore modeStorage;
    private int modeValue;

    public Builder setModeParams(VisitsModeManagerConfig modeParams)
    {
      this.modeParams = modeParams;
      return this;
    }

    public Builder setModeStorage(LocationStateStore modeStorage)
    {
      this.modeStorage = modeStorage;
      return this;
    }

    public Builder setModeValue(int modeValue)
    {
      this.modeValue = modeValue;
      return this;
    }

    public MallModeHandler build()
    {
      return new MallModeHandler(this);
    }
  }
}
