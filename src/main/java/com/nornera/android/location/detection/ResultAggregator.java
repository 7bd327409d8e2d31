/*
 * Merges the results of several scorers. combine reduces them to one Score, and buildResult packs
 * the current environment state, the given state and confidence, and each result's details into
 * DetectionMetadata. Matched scores are multiplied by the constructor weight, while unmatched ones
 * count at face value. Score.of then clamps the sum to [-1, 1].
 */
package com.nornera.android.location.detection;

import java.util.Set;

public class ResultAggregator {

    /**
     * Applies to matched results only; a weight of 1 makes the match flags irrelevant to combine.
     */
    private double weight;

    public ResultAggregator(double weight) {
        this.weight = weight;
    }

    /**
     * Each result falls in exactly one of sumMatched and sumUnmatched, according to its match
     * flag.
     */
    private double sumMatched(Set<MatchResult> currentScores) {
        double total = 0;
        for (MatchResult matchResult : currentScores) {
            total += matchResult.isMatch() ? matchResult.getScore().getScore() : 0;
        }
        return total;
    }

    private double sumUnmatched(Set<MatchResult> currentScores) {
        double total = 0;
        for (MatchResult matchResult : currentScores) {
            total += !matchResult.isMatch() ? matchResult.getScore().getScore() : 0;
        }
        return total;
    }

    /**
     * currentContext must be non-null. A missing environment scan is reported as environment 0.
     */
    public DetectionMetadata buildResult(EventContext currentContext,
                                         String state,
                                         double confidence,
                                         Set<MatchResult> currentScores) {
        EnvironmentScan locationType = currentContext.getEnvironmentScan();
        int environment = 0;

        if (locationType != null) {
            environment = locationType.getEnvironmentState();
        }

        DetectionMetadata.DetectionMetadataBuilder detectionMetadataBuilder =
                new DetectionMetadata.DetectionMetadataBuilder()
                        .setState(state)
                        .setEnvironment(environment)
                        .setConfidence(confidence);

        addDetails(detectionMetadataBuilder, currentScores);

        return detectionMetadataBuilder.build();
    }

    /**
     * Example with weight 1.5: a matched Wi-Fi score 0.6, an unmatched GPS score -0.2 and an
     * activity score -0.8 give -1.0 + 1.5 * 0.6 = -0.1. A raw sum of 1.7 would be clamped to 1.
     */
    public Score combine(Set<MatchResult> currentScores) {
        double scoreU = sumUnmatched(currentScores);
        double scoreM = sumMatched(currentScores);
        return Score.of(scoreU + weight * scoreM);
    }

    /**
     * Returns only the magnitude, dropping the sign of the combined score.
     */
    public double absScore(Score ptU) {
        return Math.abs(ptU.getScore());
    }

    /**
     * Routes each result to the metadata setter for its type, and skips types without a case.
     * Boxed metrics such as similarity or scanSize are passed as they are, so null reaches the
     * metadata wherever the scorer left them unset.
     */
    private void addDetails(DetectionMetadata.DetectionMetadataBuilder detectionMetadataBuilder,
                            Set<MatchResult> currentScores) {
        for (MatchResult matchResult : currentScores) {
            switch (matchResult.getType()) {
                case 0: // Wi-Fi
                    detectionMetadataBuilder.setWifiMatcherMetadata(
                            new WifiMatcherMetadata.Builder()
                                    .setScore(matchResult.getScore().getScore())
                                    .setConnectedMatch(matchResult.getConnectedMatch())
                                    .setSimilarity(matchResult.getSimilarity())
                                    .build());
                    break;

                case 2: // mobile network
                    detectionMetadataBuilder.setNetworkMatcherMetadata(
                            new ConnectionDetail.Builder()
                                    .setScore(matchResult.getScore().getScore())
                                    .setScanSize(matchResult.getScanSize())
                                    .setSimilarity(matchResult.getSimilarity())
                                    .build());
                    break;

                case 1: // GPS
                    detectionMetadataBuilder.setGpsMatcherMetadata(
                            new GpsMatcherMetadata.Builder()
                                    .setScore(matchResult.getScore().getScore())
                                    .setDistance(matchResult.getDistance())
                                    .setAverageAccuracy(matchResult.getAverageAccuracy())
                                    .build());
                    break;

                case 3: // activity
                    detectionMetadataBuilder.setActivityMatcherMetadata(
                            new ActivityMatcherMetadata.ActivityMatcherMetadataBuilder()
                                    .setScore(matchResult.getScore().getScore())
                                    .setActivityConfidence(matchResult.getActivityConfidence())
                                    .setActivityType(matchResult.getActivityType())
                                    .build());
                    break;
            }
        }
    }
}
