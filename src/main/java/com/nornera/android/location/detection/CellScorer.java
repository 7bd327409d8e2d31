/*
 * Scores how well the mobile network cells listed in two events' Bluetooth snapshots agree, and
 * returns a type 2 MatchResult. Missing contexts, snapshots or cell lists give a neutral result.
 * Otherwise cells are keyed by their identifiers and weighted by signal strength, and the shared
 * fraction of that weight becomes the similarity. scaleScore turns the similarity into a score
 * capped at ±maxDelta. A match needs both a similarity above the threshold and a positive score.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.util.MathUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CellScorer implements MatchScorer {

  /**
   * Symmetric cap on the scaled score, set through Builder.setMaxDelta. If it is left at 0, every
   * score becomes 0 and nothing can match.
   */
  private double limit;

  private float threshold;

  private double upperBound;

  private double lowerBound;

  // Result type 2: mobile network match
  @Override
  public MatchResult score(EventContext pastEvent, EventContext currentEvent) {
    if (null == pastEvent || null == currentEvent) {
      return MatchResult.ofType(2);
    }

    final BluetoothSnapshot snapshot1 = pastEvent.getBluetoothSnapshot();
    final BluetoothSnapshot snapshot2 = currentEvent.getBluetoothSnapshot();
    if (null == snapshot1 || null == snapshot2) {
      return MatchResult.ofType(2);
    }

    Collection<MobileNetworkInfo> p1Infos = snapshot1.getMobileNetworkInfos();
    Collection<MobileNetworkInfo> p2Infos = snapshot2.getMobileNetworkInfos();

    if (null == p1Infos
        || null == p2Infos
        || p1Infos.isEmpty()
        || p2Infos.isEmpty()) {
      return MatchResult.ofType(2);
    }
    // Taken from the raw lists before duplicate keys collapse.
    int scanSize = Math.min(p1Infos.size(), p2Infos.size());
    double similarity = similarity(p1Infos, p2Infos);
    double score = scaleScore(similarity, scanSize);
    // Because a positive score is required, a comparison where either side lists only one cell
    // never matches.
    boolean isMatch = similarity > threshold && score > 0;

    return new MatchResult.Builder().setType(2)
        .setMatch(isMatch)
        .setScore(Score.of(score))
        .setSimilarity(similarity)
        .setScanSize(scanSize)
        .build();
  }

  public static class Builder {

    private double maxDelta;

    private float threshold;

    private double upperBound;

    private double lowerBound;

    public Builder setMaxDelta(double maxDelta) {
      this.maxDelta = maxDelta;
      return this;
    }

    public Builder setLowerBound(double lowerBound) {
      this.lowerBound = lowerBound;
      return this;
    }

    public Builder setUpperBound(double upperBound) {
      this.upperBound = upperBound;
      return this;
    }

    public Builder setThreshold(float threshold) {
      this.threshold = threshold;
      return this;
    }

    public CellScorer build() {
      return new CellScorer(this);
    }
  }

  private CellScorer(Builder builder) {
    limit = builder.maxDelta;
    threshold = builder.threshold;
    upperBound = builder.upperBound;
    lowerBound = builder.lowerBound;
  }

  /**
   * Divides shared signal weight by total signal weight, giving a value in [0, 1]. Example: cells
   * X at -80 and Y at -90 against X at -80 give (1/256 + 1/256) / (1/256 + 1/512 + 1/256) = 0.8.
   */
  private double similarity(Collection<MobileNetworkInfo> p1MobileInfoCollection,
                            Collection<MobileNetworkInfo> p2MobileInfoCollection) {

    Map<MobileNetworkKey, Integer> map1 = toCountMap(p1MobileInfoCollection);
    Map<MobileNetworkKey, Integer> map2 = toCountMap(p2MobileInfoCollection);

    double weightSum = sharedWeight(map1, map2);
    double totalSum = sumCounts(map1, map2);

    return totalSum != 0 ? weightSum / totalSum : 0;
  }

  // Piecewise linear: -1 at the lower bound, 0 at the threshold, 1 at the upper bound
  private double scaleScore(double similarity, int scanSize) {
    // With one cell or fewer on a side, the score is neutral whatever the similarity.
    if (scanSize <= 1) {
      return 0;
    }
    // This is the same threshold-centred line as the Wi-Fi curve, but clamped to ±limit. Example:
    // threshold 0.5, upperBound 0.9 and limit 0.6 with similarity 0.8 give 0.75, which is clamped
    // to 0.6.
    double fStart = similarity <= threshold ?
        -1d / (lowerBound - threshold) :
        1d / (upperBound - threshold);
    double fCenter = similarity <= threshold ?
        threshold / (lowerBound - threshold) :
        -threshold / (upperBound - threshold);

    double value = MathUtils.linear(fStart, fCenter, similarity);
    value = MathUtils.clamp(value, -limit, limit);
    return value;
  }

  /**
   * Duplicate keys keep the last signal strength seen.
   */
  private Map<MobileNetworkKey, Integer> toCountMap(Collection<MobileNetworkInfo> infos) {

    Map<MobileNetworkKey, Integer> map = new HashMap<>();

    for (MobileNetworkInfo next : infos) {
      map.put(MobileNetworkKey.keyOf(next), next.getSignalStrength());
    }
    return map;
  }

  private double sharedWeight(Map<MobileNetworkKey, Integer> map1,
                              Map<MobileNetworkKey, Integer> map2) {

    double total = 0;
    for (MobileNetworkKey k : map1.keySet()) {

      if (!map2.containsKey(k)) {
        continue;
      }
      total += exponentialWeight(map1.get(k)) + exponentialWeight(map2.get(k));
    }
    return total;
  }

  /**
   * Sums over the deduplicated values of both maps, so a shared cell counts once per side.
   */
  private double sumCounts(Map<MobileNetworkKey, Integer> p1, Map<MobileNetworkKey, Integer> p2) {

    Collection<Integer> allCounts = new ArrayList<>(p1.values());
    allCounts.addAll(p2.values());

    double total = 0;
    for (Integer rssi : allCounts) {
      total += exponentialWeight(rssi);
    }
    return total;
  }

  /**
   * Computes 2^(strength/10), so every 10 units doubles the weight.
   */
  private double exponentialWeight(int base) {
    return Math.pow(2, base / 10d);
  }
}
