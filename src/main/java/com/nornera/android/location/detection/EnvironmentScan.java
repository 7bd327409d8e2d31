/*
 * Records an integer environment state together with its timestamp. Instances are created through
 * the nested builder, and equals, hashCode and toString cover both fields.
 */
package com.nornera.android.location.detection;

public class EnvironmentScan {

    private int environmentState;

    private long timestamp;

    public int getEnvironmentState() {
        return environmentState;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EnvironmentScan that = (EnvironmentScan) o;

        if (environmentState != that.environmentState) return false;
        return timestamp == that.timestamp;

    }

    @Override
    public int hashCode() {
        int result = environmentState;
        // Starts from the state and mixes in the timestamp folded to 32 bits; e.g. state 1 with
        // timestamp 0 gives 31 * 1 + 0 = 31.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("EnvironmentScan{");
        sb.append("environmentState=").append(environmentState);
        sb.append(", timestamp=").append(timestamp);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Reads the builder's fields only at build time, so later changes to the builder leave this
     * scan untouched.
     */
    private EnvironmentScan(EnvironmentScanBuilder builder) {
        environmentState = builder.environmentState;
        timestamp = builder.timestamp;
    }

    /**
     * If no setter is called, build yields state 0 and timestamp 0.
     */
    public static class EnvironmentScanBuilder {

        private int environmentState;

        private long timestamp;

        /**
         * The explicit 0 is the same as the int default for this field.
         */
        public EnvironmentScanBuilder() {
            this.environmentState = 0;
        }

        public EnvironmentScanBuilder setEnvironmentState(int environmentState) {
            this.environmentState = environmentState;
            return this;
        }


        public EnvironmentScanBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public EnvironmentScan build() {
            return new EnvironmentScan(this);
        }
    }
}
