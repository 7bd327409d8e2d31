/*
 * Result of matching Wi-Fi data, built through its Builder: a nullable connected-match flag, a
 * primitive score and a nullable similarity. Values are set only in the Builder and copied once by
 * the private constructor, and the class has no setters, so an instance does not change after
 * build.
 */
package com.nornera.android.location.detection;

/**
 * Metadata object used to map wifi matching information.
 */
public class WifiMatcherMetadata {

  /**
   * Boolean rather than boolean, so it has three states: true, false, and null when unset.
   */
  private Boolean connectedMatch;

  /**
   * Primitive, so a builder that never calls setScore yields 0.0.
   */
  private double score;

  private Double similarity;

  /**
   * @return the connected match flag
   */
  public Boolean getConnectedMatch() {
    return connectedMatch;
  }

  /**
   * @return the matching score
   */
  public double getScore() {
    return score;
  }

  /**
   * @return the similarity score
   */
  public Double getSimilarity() {
    return similarity;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    WifiMatcherMetadata that = (WifiMatcherMetadata) o;

    // Double.compare treats NaN as equal to NaN and tells 0.0 apart from -0.0, which matches the
    // doubleToLongBits hash below; Double.equals on similarity follows the same rule.
    if (Double.compare(that.score, score) != 0) return false;
    if (connectedMatch != null ? !connectedMatch.equals(that.connectedMatch)
        : that.connectedMatch != null) {
      return false;
    }
    return similarity != null ? similarity.equals(that.similarity) : that.similarity == null;
  }

  @Override public int hashCode() {
    int result;
    long temp;
    result = connectedMatch != null ? connectedMatch.hashCode() : 0;
    // Spreads the score's 64 bits into the hash by xoring the high half into the low half, the
    // same folding Double.hashCode uses.
    temp = Double.doubleToLongBits(score);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + (similarity != null ? similarity.hashCode() : 0);
    return result;
  }

  @Override public String toString() {
    return "WifiMatcherMetadata{" +
        "connectedMatch=" + connectedMatch +
        ", score=" + score +
        ", similarity=" + similarity +
        '}';
  }

  //region Constructor
  private WifiMatcherMetadata(Builder builder) {
    this.connectedMatch = builder.connectedMatch;
    this.score = builder.score;
    this.similarity = builder.similarity;
  }
  //endregion

  /**
   * Builder for the WifiMatcherMetadata
   */
  public static class Builder {

    private Boolean connectedMatch;

    private double score;

    private Double similarity;

    public Builder setConnectedMatch(Boolean connectedMatch) {
      this.connectedMatch = connectedMatch;
      return this;
    }

    public Builder setScore(double score) {
      this.score = score;
      return this;
    }

    public Builder setSimilarity(Double similarity) {
      this.similarity = similarity;
      return this;
    }

    public WifiMatcherMetadata build() {
      return new WifiMatcherMetadata(this);
    }
  }
}
