/*
 * Tracks whether the user is at a home or work place from Wi-Fi scans and tagged visits. While the
 * store's charging flag is set, it widens the stationary geofence and changes sleep latency for
 * prediction. A scan remembers the connected network in homeWorkPlace and marks the store active
 * if that network matches the saved session or pending session key. A visit tagged home or work
 * saves the remembered network into the session or the pending session key. Both paths write the
 * same active flag, so the latest event wins.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class HomeWorkModeHandler implements ModeHandler
{
  /**
   * Built once. withHomeWorkPrediction copies this set into a new one before adding the base
   * config's meaningful times, so the set itself is not changed.
   */
  static final Set<MeaningfulTimeData> excludedHours = createExcludedHours();

  /**
   * The last connected network seen in a scan. It keeps its value through scans where the user is
   * elsewhere. It stays null until the first scan with a present connected network, and until then
   * tagged visits store no key.
   */
  WifiKey homeWorkPlace;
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
    if (modeStorage.isCharging())
    {
      VisitPredictionConfig prediction = withHomeWorkPrediction(basePrediction);
      modes.putPredictionConfig(modeValue, prediction);
    }
  }

  /**
   * Check for home/work locations - changes prediction config
   */
  private HomeWorkModeHandler(Builder builder)
  {
    this.modeParams = builder.modeParams != null ? builder.modeParams : new VisitsModeManagerConfig();
    this.modeStorage = builder.modeStorage;
    this.modeValue = builder.modeValue;
  }

  private static Set<MeaningfulTimeData> createExcludedHours()
  {
    Set<MeaningfulTimeData> excluded = new HashSet<>();
    excluded.add(new MeaningfulTimeData(11, 30));
    excluded.add(new MeaningfulTimeData(14, 0));
    return excluded;
  }

  private void updateFromPlaces(Collection<NetworkScanResult> scanResults)
  {
    boolean at_place = false;

    WifiKey connectd = WifiUtils.findConnectedNetwork(scanResults);
    // With no connected network, or one that is not present, at_place stays false and the store is
    // marked inactive, while homeWorkPlace keeps its old value.
    if (connectd != null && connectd.isPresent())
    {
      homeWorkPlace = connectd;
      WifiKey visit = modeStorage.getSession();
      WifiKey pending = modeStorage.getPendingSession();
      // A tagged home visit stores its network as the session key and a work visit as the pending
      // session key, so a match on either counts as being at the place.
      at_place = connectd.equals(visit) || connectd.equals(pending);
    }
    modeStorage.setActive(at_place);
  }

  private void updateFromDeparture(VisitResult departureEvent)
  {
    boolean leaving = "departure".equals(departureEvent.getEventType());
    boolean home_work;
    // A departure marks the store inactive without reading tags. The short-circuit also skips
    // updateFromPlaceTypes, so no key is saved on a departure.
    home_work = !leaving && updateFromPlaceTypes(departureEvent.getUserContextSet());
    modeStorage.setActive(home_work);
  }

  // Uses the visit's user contexts to detect a home/work place.
  private boolean updateFromPlaceTypes(Set<UserContext> userContextSet)
  {
    boolean home_work = false;

    if (userContextSet != null)
    {
      Set<String> placeIds = new HashSet<>();
      for (UserContext userContext : userContextSet)
      {
        placeIds.add(userContext.getTag());
      }
      // Home is tested first, so a visit tagged both home and work updates only the session key.
      if (isHome(placeIds))
      {
        WifiKey visit = modeStorage.getSession();
        // The stored key is overwritten only when it differs from the remembered network. Either
        // way, the visit counts as home.
        if (homeWorkPlace != null && !homeWorkPlace.equals(visit))
        {
          modeStorage.setSession(homeWorkPlace);
        }
        home_work = true;
      }
      else if (isWork(placeIds))
      {
        WifiKey visit = modeStorage.getPendingSession();
        if (homeWorkPlace != null && !homeWorkPlace.equals(visit))
        {
          modeStorage.setPendingSession(homeWorkPlace);
        }
        home_work = true;
      }
    }
    return home_work;
  }

  private boolean isHome(Set<String> placeIds)
  {
    if (placeIds != null)
    {
      return toLowerCaseSet(placeIds).contains("home");
    }
    return false;
  }

  private boolean isWork(Set<String> placeIds)
  {
    if (placeIds != null)
    {
      return toLowerCaseSet(placeIds).contains("work");
    }
    return false;
  }

  private Set<String> toLowerCaseSet(Set<String> placeIds)
  {
    Set<String> lowerCase = new HashSet<>();
    for (String placeId : placeIds) {
      if (placeId != null)
      {
        // Locale.US keeps lowercasing independent of the device locale, so tags such as "Home" and
        // "HOME" both match. Null tags are dropped.
        lowerCase.add(placeId.toLowerCase(Locale.US));
      }
    }
    return lowerCase;
  }

  private VisitPredictionConfig withHomeWorkPrediction(VisitPredictionConfig baseConfig)
  {
    Set<MeaningfulTimeData> noMeaningful = new HashSet<>(excludedHours);
    // The result is the union: base meaningful times are kept, the two fixed entries are added,
    // and duplicates collapse in the set.
    noMeaningful.addAll(baseConfig.getMeaningfulTimes());

    // The stationary radius and the max sleep latency come from params. The max radius is fixed at
    // 4000 in whatever units the config uses.
    return new VisitPredictionConfig.VisitPredictionConfigBuilder(baseConfig)
        .setStationaryGeofenceRadius(modeParams.getHomeWorkGeofenceRadius())
        .setStationaryGeofenceMaxRadius(4000)
        .setMaxSleepLatency(modeParams.getHomeWorkLatency())
        .setMeaningfulTimes(noMeaningful)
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

    public HomeWorkModeHandler build()
    {
      return new HomeWorkModeHandler(this);
    }
  }
}
