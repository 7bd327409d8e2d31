/*
 * Holds an activity type name, an optional confidence and a score, with no setters; values come
 * only from the nested builder, whose fields the private constructor copies once. equals, hashCode
 * and toString all cover the same three fields, so instances compare and hash by content.
 */
package com.nornera.android.location.detection;

public class ActivityMatcherMetadata {

    private String activityType;

    /**
     * Boxed so an unset confidence stays null; equals treats two nulls as equal and hashCode
     * counts null as 0.
     */
    private Integer activityConfidence;

    private double score;

    public String getActivityType() {
        return activityType;
    }

    public Integer getActivityConfidence() {
        return activityConfidence;
    }

    public double getScore() {
        return score;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActivityMatcherMetadata that = (ActivityMatcherMetadata) o;

        // Double.compare is used instead of == so that NaN scores equal each other and 0.0 differs
        // from -0.0, which matches the bit-based hash below.
        if (Double.compare(that.score, score) != 0) return false;
        if (activityType != null ? !activityType.equals(that.activityType) : that.activityType != null)
            return false;
        return activityConfidence != null ? activityConfidence.equals(that.activityConfidence) : that.activityConfidence == null;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = activityType != null ? activityType.hashCode() : 0;
        result = 31 * result + (activityConfidence != null ? activityConfidence.hashCode() : 0);
        temp = Double.doubleToLongBits(score);
        // Folds the 64 bits into an int by XORing the high and low halves; e.g. bits
        // 0x0000000100000002 give 1 ^ 2 = 3 after the cast.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ActivityMatcherMetadata{");
        sb.append("activityType='").append(activityType).append('\'');
        sb.append(", activityConfidence=").append(activityConfidence);
        sb.append(", score=").append(score);
        sb.append('}');
        return sb.toString();
    }

    private ActivityMatcherMetadata(ActivityMatcherMetadataBuilder builder) {
        activityType = builder.activityType;
        activityConfidence = builder.activityConfidence;
        score = builder.score;
    }

    /**
     * Mutable fluent builder. Unset fields stay null, or 0.0 for the score, and each build call
     * takes a snapshot of the current values.
     */
    public static class ActivityMatcherMetadataBuilder {

        private String activityType;

        private Integer activityConfidence;

        private double score;

        public ActivityMatcherMetadataBuilder setActivityType(String activityType) {
            this.activityType = activityType;
            return this;
        }

        public ActivityMatcherMetadataBuilder setActivityConfidence(Integer activityConfidence) {
            this.activityConfidence = activityConfidence;
            return this;
        }

        public ActivityMatcherMetadataBuilder setScore(double score) {
            this.score = score;
            return this;
        }

        public ActivityMatcherMetadata build() {
            return new ActivityMatcherMetadata(this);
        }
    }

}
