/*
 * Records one activity sample as an integer activity type, a confidence and a timestamp, created
 * only through the nested builder, which supplies defaults for type and confidence. equals,
 * hashCode and toString all cover those three fields.
 */
package com.nornera.android.location.detection;

public class ActivityScan {

    private int activityType;

    private int confidence;

    private long timestamp;

    public int getActivityType() {
        return activityType;
    }

    public int getConfidence() {
        return confidence;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActivityScan that = (ActivityScan) o;

        if (activityType != that.activityType) return false;
        if (confidence != that.confidence) return false;
        return timestamp == that.timestamp;

    }

    @Override
    public int hashCode() {
        int result = activityType;
        result = 31 * result + confidence;
        // The long timestamp is folded by XOR of its two 32-bit halves; e.g. 4294967297 (2^32 + 1)
        // gives 1 ^ 1, so it adds 0 here.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ActivityScan{");
        sb.append("activityType=").append(activityType);
        sb.append(", confidence=").append(confidence);
        sb.append(", timestamp=").append(timestamp);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Copies the builder's values at build time, so later calls on the builder leave this scan
     * unchanged.
     */
    private ActivityScan(ActivityScanBuilder builder) {
        activityType = builder.activityType;
        confidence = builder.confidence;
        timestamp = builder.timestamp;
    }

    public static class ActivityScanBuilder {

        // 4 is the "unknown" activity type
        private int activityType = 4;

        /**
         * Used when setConfidence is never called; the timestamp has no default other than 0.
         */
        private int confidence = 90;

        private long timestamp;

        public ActivityScanBuilder setActivityType(int activityType) {
            this.activityType = activityType;
            return this;
        }

        public ActivityScanBuilder setConfidence(int confidence) {
            this.confidence = confidence;
            return this;
        }


        public ActivityScanBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public ActivityScan build() {
            return new ActivityScan(this);
        }
    }

}
