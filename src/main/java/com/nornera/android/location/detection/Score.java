/*
 * Wraps a value that the factory clamps to [-1, 1]. The no-arg constructor leaves 0, the neutral
 * value.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.util.MathUtils;

public class Score {

  private double score;

  public Score() {}

  public static Score of(double score) {
    return new Score(score);
  }

  private Score(double score) {
    this.score = MathUtils.clamp(score, -1d, 1d);
  }

  public double getScore() {
    return score;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    Score score = (Score) o;

    // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which matches
    // the bit-based hashCode.
    return Double.compare(score.score, this.score) == 0;
  }

  @Override
  public int hashCode() {
    long temp = Double.doubleToLongBits(score);
    return (int) (temp ^ (temp >>> 32));
  }

  @Override
  public String toString() {
    return "Score{" +
        "score=" + score +
        '}';
  }

}
