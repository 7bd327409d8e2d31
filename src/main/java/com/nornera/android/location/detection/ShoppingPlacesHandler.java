/*
 * Adjusts the detection config rather than the prediction config. A Wi-Fi scan sets the store's
 * verbose flag when a network matches the configured grocery Wi-Fi names. A VisitResult sets the
 * flag from two label categories, and a departure clears it. While the store's ready flag is set,
 * a detection config with Wi-Fi weighting on and a 0.05 similarity threshold is filed under this
 * handler's mode value.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Turns on Wi-Fi-weighted detection while LocationStateStore marks the user as at a shopping place. The
 * flag comes from Wi-Fi names or visit labels.
 */
public class ShoppingPlacesHandler implements ModeHandler
{
  /**
   * A visit label that matches either category through KeywordMatcher counts as a shopping place.
   */
  private static final List<String> shoppingCategories = Arrays.asList("grocery_or_supermarket", "department_store");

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

    // Builds on the base detection config, not on entries other handlers added. When the flag is
    // off, this mode has no entry.
    if (modeStorage.isReady())
    {
      VisitDetectionConfig config = withShoppingDetection(modes.getDetectionConfig());
      modes.putDetectionConfig(modeValue, config);
    }
  }

  private ShoppingPlacesHandler(Builder builder)
  {
    // A missing params object falls back to a fresh VisitsModeManagerConfig, so modeParams is
    // never null.
    this.modeParams = builder.modeParams != null ? builder.modeParams : new VisitsModeManagerConfig();
    this.modeStorage = builder.modeStorage;
    this.modeValue = builder.modeValue;
  }

  private void updateFromPlaces(Collection<NetworkScanResult> scanResults)
  {
    boolean shoppingWifi = WifiUtils.hasKeywordMatch(scanResults, modeParams.getGroceryStoreWifiNames());
    // Each scan overwrites the flag, so a later scan without a match clears a flag that a visit
    // label set.
    modeStorage.setVerbose(shoppingWifi);
  }

  private void updateFromDeparture(VisitResult departureEvent)
  {
    boolean departure = "departure".equals(departureEvent.getEventType());
    // A departure short-circuits to false without reading labels.
    boolean shopping = !departure && hasShoppingType(departureEvent.getLabelSet());
    modeStorage.setVerbose(shopping);
  }

  private boolean hasShoppingType(Set<Label> labels)
  {
    return KeywordMatcher.hasMatchingKeyword(labels, shoppingCategories);
  }

  private VisitDetectionConfig withShoppingDetection(VisitDetectionConfig baseConfig)
  {
    return new VisitDetectionConfig.VisitDetectionConfigBuilder(baseConfig)
        .setWifiWeightEnabled(Boolean.TRUE)
        .setWifiSimilarityThreshold(0.05f)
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

    public ShoppingPlacesHandler build()
    {
      return new ShoppingPlacesHandler(this);
    }
  }
}
