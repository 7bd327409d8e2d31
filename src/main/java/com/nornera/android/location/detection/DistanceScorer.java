/*
 * Scores two events by the distance between their GPS fixes, and returns a type 1 MatchResult. The
 * score is the mean of two accuracy factors in [0, 1] times a proximity factor in [-1, 1], so its
 * sign depends on distance alone. The score is capped to ±maxPenalty when either environment state
 * is 1. The match flag only checks distance against the threshold, inclusively.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.util.MathUtils;

public class DistanceScorer implements MatchScorer {

  /**
   * Distance up to which the fixes match and at which proximityFactor is 0.
   */
  private float threshold;

  private double maxPenalty;

  public DistanceScorer(float threshold, double maxPenalty) {
    this.threshold = threshold;
    this.maxPenalty = maxPenalty;
  }

  // Result type 1: GPS match
  @Override
  public MatchResult score(final EventContext pastEvent, final EventContext currentEvent) {
    if (null == pastEvent || null == currentEvent) {
      return MatchResult.ofType(1);
    }

    final FixHolder pFix = pastEvent.getGpsScan();
    final FixHolder cFix = currentEvent.getGpsScan();
    if (null == pFix || null == cFix) {
      return MatchResult.ofType(1);
    }

    final GpsFix fix1 = pFix.getGpsFix();
    final GpsFix fix2 = cFix.getGpsFix();
    if ((null == fix1 || null == fix2)) {
      return MatchResult.ofType(1);
    }

    final float acc1 = fix1.getAccuracy();
    final float acc2 = fix2.getAccuracy();
    // Only reported in the result; the score uses each accuracy separately.
    final float averageAccuracy = 0.5f * (acc1 + acc2);
    final float distanceMeters = GeoUtils.distanceMeters(fix1.getLatitude(), fix1.getLongitude(),
        fix2.getLatitude(), fix2.getLongitude());
    final boolean isMatch = distanceMeters <= threshold;
    final double score = combinedScore(distanceMeters, acc1, acc2);
    final double penalizedScore = applyPenalty(score, pastEvent.getEnvironmentScan(),
        currentEvent.getEnvironmentScan());

    return new MatchResult.Builder().setType(1)
        .setMatch(isMatch)
        .setDistance(distanceMeters)
        .setAverageAccuracy(averageAccuracy)
        .setScore(Score.of(penalizedScore))
        .build();
  }

  /**
   * Example: accuracies 50 and 275 give factors 1 and 0.5, with mean 0.75. Times a proximity
   * factor of 1 at distance 50, the score is 0.75.
   */
  private double combinedScore(float distance, float acc1, float acc2) {
    double accuracyScore1 = clampedCurve(acc1);
    double accuracyScore2 = clampedCurve(acc2);
    return 0.5 * (accuracyScore1 + accuracyScore2) * proximityFactor(distance);
  }

  // Linear from 1 at accuracy 50 down to 0 at accuracy 500, clamped to [0, 1]
  private double clampedCurve(float accuracy) {
    double fStart = -1 / 450d;
    double fCenter = 500 / 450d;
    double value = MathUtils.linear(fStart, fCenter, accuracy);
    value = MathUtils.clamp(value, 0d, 1d);
    return value;
  }

  private double applyPenalty(double score, EnvironmentScan lt1, EnvironmentScan lt2) {
    if (null == lt1 && null == lt2) {
      return score;
    }
    double penalizedScore = score;

    // Here environment state 1 triggers the cap, whereas the Wi-Fi scorer uses state 2.
    if(isTypeOne(lt1) || isTypeOne(lt2)){
      penalizedScore = MathUtils.clamp(score, -maxPenalty, maxPenalty);
    }
    return penalizedScore;
  }

  private boolean isTypeOne(EnvironmentScan locationType) {
    return  locationType != null && 1 == locationType.getEnvironmentState();
  }

  // 1 at distance 50, 0 at the threshold, -1 at distance 500, clamped to [-1, 1]
  private double proximityFactor(float distance) {
    // Example with threshold 100: distance 75 gives (100 - 75) / 50 = 0.5, and distance 300 gives
    // (100 - 300) / 400 = -0.5.
    double fStart = distance <= threshold ?
        -1d / (threshold - 50f) :
        -1d / (500f - threshold);

    double fCenter = distance <= threshold ?
        threshold / (threshold - 50f) :
        threshold / (500f - threshold);

    double value = MathUtils.linear(fStart, fCenter, distance);
    value = MathUtils.clamp(value, -1f, 1f);

    return value;
  }

}
