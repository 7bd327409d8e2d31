/*
 * Decides whether two scan fingerprints (EventContext) describe the same place and turns that into
 * an activity state. A set of MatchScorer instances, chosen from VisitDetectionConfig when the
 * resolver is built, scores the pair; ResultAggregator combines the results into a Score whose
 * sign gives the type: negative is "transit", positive "stationary" and zero "unknown". resolve()
 * moves the current state into the previous slot and derives a new one from the incoming
 * fingerprint, while matches() only asks whether the combined score is positive. The scorers are
 * fixed after construction, so a new config needs a new resolver.
 */
package com.nornera.android.location.detection;

import java.util.HashSet;
import java.util.Set;

public class DefaultVisitsStateResolver
    implements VisitsStateResolver
{

  /**
   * A HashSet, so the scorers run in no defined order.
   */
  Set<MatchScorer> scorers;

  ResultAggregator resultAggregator;

  public DefaultVisitsStateResolver(VisitDetectionConfig config)
  {
    // The eagerness factor from the config is used by the aggregator to combine scores and to turn
    // them into confidence and metadata.
    this.resultAggregator = new ResultAggregator(config.getEagernessFactor());
    scorers = new HashSet<>();
    addScorers(scorers, config);
  }

  @Override
  public StateTransitionEvent resolve(StateTransitionEvent transition, EventContext eventContext)
  {
    ActivityState lastState = transition.getCurrentState();
    // The old current state becomes the previous state of the returned event.
    ActivityState newState = applyFingerprint(lastState, eventContext);
    return new StateTransitionEvent.Builder()
        .setPreviousState(lastState)
        .setCurrentState(newState)
        .build();
  }

  @Override
  public boolean matches(EventContext left, EventContext right)
  {
    // The results set is thrown away; a score of exactly zero counts as no match.
    return aggregateScores(new HashSet<MatchResult>(), left, right).getScore() > 0;
  }

  private void addScorers(Set<MatchScorer> scorers, VisitDetectionConfig detectionConfig)
  {
    if (detectionConfig.isWifiMatcherEnabled())
    {
      scorers.add(new BssidScorer.Builder()
          .setThreshold(detectionConfig.getWifiSimilarityThreshold())
          .setLowerBound(detectionConfig.getWifiMismatchThreshold())
          .setUseAverage(detectionConfig.isWifiWeightEnabled())
          .setUpperBound(detectionConfig.getWifiMatchThreshold())
          .setConnectedWeight(detectionConfig.getConnectedFactor())
          .setPenaltyLimit(detectionConfig.getOutdoorScoreLimit())
          .build());
    }

    if (detectionConfig.isGpsMatcherEnabled())
    {
      scorers.add(new DistanceScorer(detectionConfig.getGpsDistanceThreshold(), detectionConfig.getIndoorScoreLimit()));
    }

    if (detectionConfig.isMobileNetworkMatcherEnabled())
    {
      scorers.add(
          new CellScorer.Builder()
              .setThreshold(detectionConfig.getMobileNetworkMinimumCommonRatio())
              .setMaxDelta(detectionConfig.getNetworkMaxAbsoluteScore())
              .setUpperBound(detectionConfig.getNetworkMatchThreshold())
              .setLowerBound(detectionConfig.getNetworkMismatchThreshold())
              .build()
      );
    }

    scorers.add(new RecencyScorer(detectionConfig.getActivityRecognitionMinConfidence()));
  }

  /**
   * Updates {@code state} with the {@code next} fingerprint, producing a new state.
   */
  private ActivityState applyFingerprint(ActivityState state, EventContext next)
  {
    if (next == null)
    {
      return state;
    }

    if (!state.hasFingerprint())
    {
      // The first fingerprint has nothing to be compared against, so it is stored with type
      // "unknown" and the state's other fields are kept through toBuilder().
      return state.toBuilder()
          .setType("unknown")
          .setFingerprint(next)
          .build();
    }

    EventContext last = state.getFingerprint();
    Set<MatchResult> results = new HashSet<>();
    Score score = aggregateScores(results, last, next);
    // Confidence comes from the aggregator's absolute score.
    double confidence = resultAggregator.absScore(score);

    String type = "unknown";
    // For example, a combined score of -0.4 gives "transit", 0.7 gives "stationary" and 0 stays
    // "unknown".
    if (score.getScore() != 0)
    {
      type = score.getScore() < 0 ?
          "transit" :
          "stationary";
    }

    DetectionMetadata detectionMetadata = resultAggregator.buildResult(
            next,
            type,
            confidence,
            results
    );
    // Built from scratch rather than with toBuilder(), so nothing from the previous state carries
    // over beyond the values set here.
    return new ActivityState.Builder()
        .setType(type)
        .setFingerprint(next)
        .setConfidence(confidence)
        .setDetectionMetadata(detectionMetadata)
        .build();
  }

  private Score aggregateScores(Set<MatchResult> results, EventContext first, EventContext second)
  {
    for (MatchScorer scorer : scorers)
    {
      results.add(scorer.score(first, second));
    }
    return resultAggregator.combine(results);
  }
}
