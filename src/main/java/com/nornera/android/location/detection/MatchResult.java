/*
 * Holds one scorer's verdict: a type tag, a match flag, a score and metrics that only some scorers
 * fill. The scorers set type 0 for Wi-Fi, 1 for GPS, 2 for mobile network and 3 for activity.
 * Instances are made through the nested Builder, which copies its current values into a new
 * result. Metrics a scorer does not set stay null. ofType gives the neutral result returned when a
 * scorer lacks input. equals and hashCode cover every field.
 */
package com.nornera.android.location.detection;

public class MatchResult {

  /**
   * Null only if the builder's setScore was never called; ResultAggregator reads it without a null
   * check.
   */
  private Score score;

  /**
   * Decides whether ResultAggregator multiplies this score by its weight.
   */
  private boolean match;

  /**
   * Set only by the Wi-Fi scorer: true when both scans share a connected network, false otherwise.
   * It is null for neutral results and other types.
   */
  private Boolean connectedMatch;

  /**
   * Filled by the Wi-Fi and mobile network scorers. It stays null for other types and on the Wi-Fi
   * shared-connected-network path.
   */
  private Double similarity;

  private Float distance;

  private Float averageAccuracy;

  /**
   * Smaller of the two cell list sizes; set only by the mobile network scorer.
   */
  private Integer scanSize;

  /**
   * Readable activity name; set, together with activityConfidence, only by the activity scorer.
   */
  private String activityType;

  private Integer activityConfidence;

  /**
   * Selects the metadata branch in ResultAggregator.addDetails; values outside 0 to 3 are skipped
   * there.
   */
  private int type;

  public Score getScore() {
    return score;
  }

  public boolean isMatch() {
    return match;
  }

  public Boolean getConnectedMatch() {
    return connectedMatch;
  }

  public Double getSimilarity() {
    return similarity;
  }

  public Float getDistance() {
    return distance;
  }

  public Float getAverageAccuracy() {
    return averageAccuracy;
  }

  public Integer getScanSize() {
    return scanSize;
  }

  public String getActivityType() {
    return activityType;
  }

  public Integer getActivityConfidence() {
    return activityConfidence;
  }

  public int getType() {
    return type;
  }

  /**
   * Two results of the same type with identical values are equal, so a hash-based set keeps only
   * one of them.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    MatchResult that = (MatchResult) o;

    if (match != that.match) {
      return false;
    }
    if (type != that.type) {
      return false;
    }
    if (score != null ? !score.equals(that.score) : that.score != null) {
      return false;
    }
    if (connectedMatch != null ? !connectedMatch.equals(that.connectedMatch)
        : that.connectedMatch != null) {
      return false;
    }
    if (similarity != null ? !similarity.equals(that.similarity) : that.similarity != null) {
      return false;
    }
    if (distance != null ? !distance.equals(that.distance) : that.distance != null) {
      return false;
    }
    if (averageAccuracy != null ? !averageAccuracy.equals(that.averageAccuracy)
        : that.averageAccuracy != null) {
      return false;
    }
    if (scanSize != null ? !scanSize.equals(that.scanSize) : that.scanSize != null) {
      return false;
    }
    if (activityType != null ? !activityType.equals(that.activityType)
        : that.activityType != null) {
      return false;
    }
    return activityConfidence != null ? activityConfidence.equals(that.activityConfidence)
        : that.activityConfidence == null;
  }

  /**
   * Combines the same fields as equals with the multiply-by-31 scheme, so equal results get equal
   * hashes.
   */
  @Override
  public int hashCode() {
    int result = score != null ? score.hashCode() : 0;
    result = 31 * result + (match ? 1 : 0);
    result = 31 * result + (connectedMatch != null ? connectedMatch.hashCode() : 0);
    result = 31 * result + (similarity != null ? similarity.hashCode() : 0);
    result = 31 * result + (distance != null ? distance.hashCode() : 0);
    result = 31 * result + (averageAccuracy != null ? averageAccuracy.hashCode() : 0);
    result = 31 * result + (scanSize != null ? scanSize.hashCode() : 0);
    result = 31 * result + (activityType != null ? activityType.hashCode() : 0);
    result = 31 * result + (activityConfidence != null ? activityConfidence.hashCode() : 0);
    result = 31 * result + type;
    return result;
  }

  /**
   * Unset fields keep null, false or type 0. build can be called repeatedly, and each call
   * produces a separate result.
   */
  public static class Builder {

    private Score score;

    private boolean match;

    private Boolean connectedMatch;

    private Double similarity;

    private Float distance;

    private Float averageAccuracy;

    private Integer scanSize;

    private String activityType;

    private Integer activityConfidence;

    private int type;

    public Builder setScore(Score score) {
      this.score = score;
      return this;
    }

    public Builder setAverageAccuracy(Float averageAccuracy) {
      this.averageAccuracy = averageAccuracy;
      return this;
    }

    public Builder setMatch(boolean match) {
      this.match = match;
      return this;
    }

    public Builder setActivityConfidence(Integer activityConfidence) {
      this.activityConfidence = activityConfidence;
      return this;
    }

    public Builder setConnectedMatch(Boolean connectedMatch) {
      this.connectedMatch = connectedMatch;
      return this;
    }

    public Builder setSimilarity(Double similarity) {
      this.similarity = similarity;
      return this;
    }

    public Builder setDistance(Float distance) {
      this.distance = distance;
      return this;
    }

    public Builder setScanSize(Integer scanSize) {
      this.scanSize = scanSize;
      return this;
    }

    public Builder setActivityType(String activityType) {
      this.activityType = activityType;
      return this;
    }

    public Builder setType(int type) {
      this.type = type;
      return this;
    }

    public MatchResult build() {
      return new MatchResult(this);
    }
  }

  /**
   * Neutral result: not a match, score 0 from Score's no-arg constructor, and no metrics.
   */
  public static MatchResult ofType(int type) {
    return new Builder().setType(type).setScore(new Score()).build();
  }

  @Override
  public String toString() {
    return "MatchResult{" +
        "score=" + score +
        ", match=" + match +
        ", connectedMatch=" + connectedMatch +
        ", similarity=" + similarity +
        ", distance=" + distance +
        ", averageAccuracy=" + averageAccuracy +
        ", scanSize=" + scanSize +
        ", activityType='" + activityType + '\'' +
        ", activityConfidence=" + activityConfidence +
        ", type=" + type +
        '}';
  }

  private MatchResult(Builder builder) {
    score = builder.score;
    match = builder.match;
    connectedMatch = builder.connectedMatch;
    similarity = builder.similarity;
    distance = builder.distance;
    averageAccuracy = builder.averageAccuracy;
    scanSize = builder.scanSize;
    activityType = builder.activityType;
    activityConfidence = builder.activityConfidence;
    type = builder.type;
  }
}
