/*
 * Turns the current event's activity scan into a type 3 result; pastEvent is never read. The match
 * flag is always false, so ResultAggregator adds this score to the unmatched sum.
 */
package com.nornera.android.location.detection;

public class RecencyScorer implements MatchScorer {

  private int threshold;

  public RecencyScorer(int threshold) {this.threshold = threshold;}

  // Result type 3: activity match
  @Override
  public MatchResult score(EventContext pastEvent, EventContext currentEvent) {
    if (null == currentEvent) {
      return MatchResult.ofType(3);
    }
    ActivityScan activityScan = currentEvent.getActivityScan();
    if(null == activityScan){
      return MatchResult.ofType(3);
    }

    int activityType = activityScan.getActivityType();
    int activityConfidence = activityScan.getConfidence();
    double weight = computeWeight(activityType, activityConfidence);

    return new MatchResult.Builder().setType(3)
        .setMatch(false)
        .setScore(Score.of(weight))
        .setActivityConfidence(activityConfidence)
        .setActivityType(ActivityScanRecord.activityTypeName(activityType))
        .build();
  }

  private double computeWeight(int activityType, int activityConfidence) {
    // Only activity types 0 and 1 contribute a weight
    boolean isActivityTypeValid = !(activityType != 0
        && activityType != 1);
    if (!isActivityTypeValid) {
      return (double) 0;
    }
    // A confidence at or above the threshold gives a negative weight, for example 80 becomes -0.8.
    // A lower confidence gives 0.
    return activityConfidence >= threshold ? decay(activityConfidence) : 0;
  }

  /**
   * Confidences above 100 would fall below -1, and Score.of clamps them back to -1.
   */
  private double decay(int activityConfidence) {
    return activityConfidence / -100d;
  }

}
