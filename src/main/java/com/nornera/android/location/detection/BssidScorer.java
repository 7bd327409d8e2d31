/*
 * Scores how well the Wi-Fi scans of a past and a current event agree, and returns a type 0
 * MatchResult. Missing contexts, missing scans or empty result lists give a neutral result. If
 * both scans report the same present connected network, the result is a full match. Otherwise a
 * similarity in [0, 1] comes from key overlap or from signal-weighted shared networks. That
 * similarity is mapped through a threshold-centred linear curve to a score in [-1, 1], which is
 * capped when either environment state is 2.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.util.MathUtils;
import com.nornera.android.core.util.SetUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BssidScorer implements MatchScorer {

  private float threshold;

  private boolean useAverage;

  /**
   * Multiplies the weight of each side's connected network in the weighted similarity. At the
   * Builder default of 0, the connected network adds nothing to either sum.
   */
  private int connectedWeight;

  private double upperBound;

  private double lowerBound;

  private double penaltyLimit;

  // Result type 0: Wi-Fi match
  @Override
  public MatchResult score(EventContext pastEvent, EventContext currentEvent) {
    // Missing input yields a neutral result: not a match, score 0 and no similarity.
    if (null == pastEvent || null == currentEvent) {
      return MatchResult.ofType(0);
    }

    WifiScan wifiScan1 = pastEvent.getWifiScan();
    WifiScan wifiScan2 = currentEvent.getWifiScan();

    if (wifiScan1 == null || wifiScan2 == null) {
      return MatchResult.ofType(0);
    }

    Collection<NetworkScanResult> c1 = wifiScan1.getNetworkScanResults();
    Collection<NetworkScanResult> c2 = wifiScan2.getNetworkScanResults();
    if (c1.isEmpty()
        || c2.isEmpty()) {
      return MatchResult.ofType(0);
    }

    // When both sides share a connected network, the result is a match with the maximum score, and
    // no similarity is computed or recorded.
    if (isSamePrimary(c1, c2)) {
      return new MatchResult.Builder().setType(0)
          .setMatch(true)
          .setConnectedMatch(true)
          .setScore(Score.of(1.0))
          .build();
    }

    double similarity = useAverage ?
        weightedSimilarity(c1, c2) :
        overlapSimilarity(c1, c2);

    // Score and match flag follow different rules. The score is curved and may be capped, while
    // the match flag only checks the raw similarity against the threshold, strictly greater.
    double score = penalizedScore(pastEvent, currentEvent, similarity);

    boolean isMatch = similarity > threshold;
    return new MatchResult.Builder().setType(0)
        .setMatch(isMatch)
        .setConnectedMatch(false)
        .setSimilarity(similarity)
        .setScore(Score.of(score))
        .build();
  }

  /**
   * A setter that is never called leaves its field at 0 or false. Each build creates a new scorer
   * from the current values.
   */
  public static class Builder {

    private float threshold;

    private boolean useAverage;

    private int connectedWeight;

    private double upperBound;

    private double lowerBound;

    private double penaltyLimit;

    public Builder setThreshold(float threshold) {
      this.threshold = threshold;
      return this;
    }

    public Builder setUpperBound(double upperBound) {
      this.upperBound = upperBound;
      return this;
    }

    public Builder setPenaltyLimit(double penaltyLimit) {
      this.penaltyLimit = penaltyLimit;
      return this;
    }

    public Builder setUseAverage(boolean useAverage) {
      this.useAverage = useAverage;
      return this;
    }

    public Builder setConnectedWeight(int connectedWeight) {
      this.connectedWeight = connectedWeight;
      return this;
    }

    public Builder setLowerBound(double lowerBound) {
      this.lowerBound = lowerBound;
      return this;
    }

    public BssidScorer build() {
      return new BssidScorer(this);
    }
  }

  private BssidScorer(Builder builder) {
    threshold = builder.threshold;
    useAverage = builder.useAverage;
    connectedWeight = builder.connectedWeight;
    upperBound = builder.upperBound;
    lowerBound = builder.lowerBound;
    penaltyLimit = builder.penaltyLimit;
  }

  /**
   * Uses only the bssid/ssid keys; signal level and connection state play no part.
   */
  private double overlapSimilarity(Collection<NetworkScanResult> c1,
                                   Collection<NetworkScanResult> c2) {

    return SetUtils.similarity(toKeySet(c1), toKeySet(c2));
  }

  private Set<WifiKey> toKeySet(Collection<NetworkScanResult> networkScanResults) {

    Set<WifiKey> keySet = new HashSet<>();
    for (NetworkScanResult nsr : networkScanResults) {
      keySet.add(new WifiKey(nsr.getBssid(), nsr.getSsid()));
    }
    return keySet;
  }

  private double penalizedScore(final EventContext pastEvent,
                                final EventContext currentEvent,
                                final double similarity) {

    double score = curveFactor(similarity);
    return applyPenalty(score, pastEvent.getEnvironmentScan(), currentEvent.getEnvironmentScan());
  }

  /**
   * Divides the weight of networks seen in both scans by the weight of all networks in either
   * scan. Example with no connected network: scan one has A at -50 and B at -70, scan two has A at
   * -60. The weights are 1/32, 1/128 and 1/64, so shared = 3/64, total = 7/128 and similarity =
   * 6/7 ≈ 0.857.
   */
  private double weightedSimilarity(final Collection<NetworkScanResult> c1,
                                    final Collection<NetworkScanResult> c2) {

    WifiKey connectedScan1 = WifiUtils.findConnectedNetwork(c1);
    WifiKey connectedScan2 = WifiUtils.findConnectedNetwork(c2);

    Map<WifiKey, Integer> map1 = toCountMap(c1);
    Map<WifiKey, Integer> map2 = toCountMap(c2);

    double weightedCount = sharedWeight(map1, map2, connectedScan1, connectedScan2);
    double totalWeight = sumWeights(map1, map2, connectedScan1, connectedScan2);

    // A zero total, for example when only connected networks weighted by a connectedWeight of 0
    // remain, gives 0 instead of a division by zero.
    return totalWeight != 0 ? weightedCount / totalWeight : 0;
  }

  // Piecewise linear: -1 at the lower bound, 0 at the threshold, 1 at the upper bound
  private double curveFactor(double similarity) {
    double fStart = similarity <= threshold ?
        -1d / (lowerBound - threshold) :
        1d / (upperBound - threshold);
    double fCenter = similarity <= threshold ?
        threshold / (lowerBound - threshold) :
        -threshold / (upperBound - threshold);

    double value = MathUtils.linear(fStart, fCenter, similarity);
    value = MathUtils.clamp(value, -1f, 1f);
    return value;
  }

  /**
   * Maps each key to its reported level. If a key appears twice, the later level replaces the
   * earlier one.
   */
  private Map<WifiKey, Integer> toCountMap(Collection<NetworkScanResult> networkScanResults) {

    Map<WifiKey, Integer> countMap = new HashMap<>();
    for (NetworkScanResult next : networkScanResults) {
      countMap.put(new WifiKey(next.getBssid(), next.getSsid()), next.getLevel());
    }
    return countMap;
  }

  /**
   * For each key found in both maps, adds its weight from each side. A side's term is boosted by
   * connectedWeight only when the key is that side's present connected network.
   */
  private double sharedWeight(Map<WifiKey, Integer> map1,
                              Map<WifiKey, Integer> map2,
                              WifiKey connectedScan1,
                              WifiKey connectedScan2) {

    double total = 0;

    for (WifiKey bssid : map1.keySet()) {
      if (!map2.containsKey(bssid)) {
        continue;
      }

      boolean isConnected1 = null != connectedScan1 && connectedScan1.isPresent()
          && bssid.equals(connectedScan1);

      boolean isConnected2 = null != connectedScan2 && connectedScan2.isPresent()
          && bssid.equals(connectedScan2);
      total += countWeight(map1.get(bssid), isConnected1)
          + countWeight(map2.get(bssid), isConnected2);
    }
    return total;
  }

  /**
   * Uses the same connected boost as sharedWeight, so for a non-negative connectedWeight the
   * shared weight never exceeds this total.
   */
  private double sumWeights(Map<WifiKey, Integer> map1,
                            Map<WifiKey, Integer> map2,
                            WifiKey connectedScan1,
                            WifiKey connectedScan2) {

    double total = 0;

    for (WifiKey bssid : map1.keySet()) {

      boolean isConnected = null != connectedScan1 && connectedScan1.isPresent()
          && bssid.equals(connectedScan1);

      total += countWeight(map1.get(bssid), isConnected);
    }

    for (WifiKey bssid : map2.keySet()) {

      boolean isConnected = null != connectedScan2 && connectedScan2.isPresent()
          && bssid.equals(connectedScan2);

      total += countWeight(map2.get(bssid), isConnected);
    }
    return total;
  }

  private boolean isSamePrimary(Collection<NetworkScanResult> scan1,
                                Collection<NetworkScanResult> scan2) {

    WifiKey connectedWifi1 = WifiUtils.findConnectedNetwork(scan1);
    WifiKey connectedWifi2 = WifiUtils.findConnectedNetwork(scan2);
    return null != connectedWifi1
        && connectedWifi1.isPresent()
        && connectedWifi1.equals(connectedWifi2);
  }

  private double countWeight(int base, boolean isConnected) {

    double baseWeight = exponentialWeight(base);
    return isConnected ? connectedWeight * baseWeight : baseWeight;
  }

  /**
   * The weight doubles every 10 units of level: -50 gives 1/32, -60 gives 1/64 and 0 gives 1.
   */
  private double exponentialWeight(int base) {
    return Math.pow(2, base / 10d);
  }

  /**
   * Clamps to ±penaltyLimit when either environment scan reports state 2. Otherwise the score
   * passes through unchanged, including when both scans are missing.
   */
  private double applyPenalty(double score, EnvironmentScan lt1, EnvironmentScan lt2) {
    if (null == lt1 && null == lt2) {
      return score;
    }
    double penalizedScore = score;

    if (isTypeTwo(lt1) || isTypeTwo(lt2)) {
      penalizedScore = MathUtils.clamp(penalizedScore, -penaltyLimit, penaltyLimit);
    }
    return penalizedScore;
  }

  private boolean isTypeTwo(EnvironmentScan locationType) {
    return locationType != null && 2 == locationType.getEnvironmentState();
  }

}
