/*
 * Bundles the outcome of one detection: a state string, a confidence, an integer environment, and
 * the per-source results from the Wi-Fi, GPS, network and activity matchers. Instances are made
 * only through the nested builder, whose values the private constructor copies; there are no
 * setters. equals, hashCode and toString each cover all seven fields, and every object field may
 * be null, so two results are equal only when every matcher result matches as well.
 */
package com.nornera.android.location.detection;

public class DetectionMetadata {

    private String state;

    private double confidence;

    private int environment;

    /**
     * Each matcher result may be null when it was never set on the builder; the null-aware checks
     * in equals and hashCode handle that case.
     */
    private WifiMatcherMetadata wifiMatcherMetadata;

    private GpsMatcherMetadata gpsMatcherMetadata;

    /**
     * The network matcher result is typed as ConnectionDetail, and its getter and builder setter
     * use the same type.
     */
    private ConnectionDetail networkMatcherMetadata;

    private ActivityMatcherMetadata activityMatcherMetadata;

    public String getState() {
        return state;
    }

    public double getConfidence() {
        return confidence;
    }

    public int getEnvironment() {
        return environment;
    }

    public WifiMatcherMetadata getWifiMatcherMetadata() {
        return wifiMatcherMetadata;
    }

    public GpsMatcherMetadata getGpsMatcherMetadata() {
        return gpsMatcherMetadata;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DetectionMetadata that = (DetectionMetadata) o;

        // Primitives are checked first; confidence uses Double.compare, so NaN equals NaN, which
        // matches the hash built from doubleToLongBits.
        if (Double.compare(that.confidence, confidence) != 0) return false;
        if (environment != that.environment) return false;
        if (state != null ? !state.equals(that.state) : that.state != null) return false;
        // Each nested result is compared through its own equals, so the outcome here depends on
        // how those types define equality.
        if (wifiMatcherMetadata != null ? !wifiMatcherMetadata.equals(that.wifiMatcherMetadata) : that.wifiMatcherMetadata != null)
            return false;
        if (gpsMatcherMetadata != null ? !gpsMatcherMetadata.equals(that.gpsMatcherMetadata) : that.gpsMatcherMetadata != null)
            return false;
        if (networkMatcherMetadata != null ? !networkMatcherMetadata.equals(that.networkMatcherMetadata) : that.networkMatcherMetadata != null)
            return false;
        return activityMatcherMetadata != null ? activityMatcherMetadata.equals(that.activityMatcherMetadata) : that.activityMatcherMetadata == null;
    }

    public ConnectionDetail getNetworkMatcherMetadata() {
        return networkMatcherMetadata;
    }

    public ActivityMatcherMetadata getActivityMatcherMetadata() {
        return activityMatcherMetadata;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier hash over the same seven fields equals checks, in a fixed
        // order, with 0 for a null field; equals and this method must change together.
        int result;
        long temp;
        result = state != null ? state.hashCode() : 0;
        temp = Double.doubleToLongBits(confidence);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // For example, with a null state and a 0.0 confidence (bits all zero), the running value
        // is 0 before this step, so environment 2 leaves it at 2.
        result = 31 * result + environment;
        result = 31 * result + (wifiMatcherMetadata != null ? wifiMatcherMetadata.hashCode() : 0);
        result = 31 * result + (gpsMatcherMetadata != null ? gpsMatcherMetadata.hashCode() : 0);
        result = 31 * result + (networkMatcherMetadata != null ? networkMatcherMetadata.hashCode() : 0);
        result = 31 * result + (activityMatcherMetadata != null ? activityMatcherMetadata.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DetectionMetadata{");
        sb.append("state='").append(state).append('\'');
        sb.append(", confidence=").append(confidence);
        sb.append(", environment=").append(environment);
        sb.append(", wifiMatcherMetadata=").append(wifiMatcherMetadata);
        sb.append(", gpsMatcherMetadata=").append(gpsMatcherMetadata);
        sb.append(", networkMatcherMetadata=").append(networkMatcherMetadata);
        sb.append(", activityMatcherMetadata=").append(activityMatcherMetadata);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Copies the references to the nested results, so the built metadata shares those objects with
     * the builder and with whoever created them.
     */
    private DetectionMetadata(DetectionMetadataBuilder builder) {
        state = builder.state;
        confidence = builder.confidence;
        environment = builder.environment;
        wifiMatcherMetadata = builder.wifiMatcherMetadata;
        gpsMatcherMetadata = builder.gpsMatcherMetadata;
        networkMatcherMetadata = builder.networkMatcherMetadata;
        activityMatcherMetadata = builder.activityMatcherMetadata;
    }

    /**
     * Fluent builder; unset object fields stay null, confidence stays 0.0 and environment stays 0.
     */
    public static class DetectionMetadataBuilder {

        private String state;

        private double confidence;

        private int environment;

        private WifiMatcherMetadata wifiMatcherMetadata;

        private GpsMatcherMetadata gpsMatcherMetadata;

        private ConnectionDetail networkMatcherMetadata;

        private ActivityMatcherMetadata activityMatcherMetadata;

        /**
         * Sets 0 explicitly, the same value an int field would hold anyway.
         */
        public DetectionMetadataBuilder() {
            this.environment = 0;
        }

        public DetectionMetadataBuilder setState(String state) {
            this.state = state;
            return this;
        }

        public DetectionMetadataBuilder setConfidence(double confidence) {
            this.confidence = confidence;
            return this;
        }

        public DetectionMetadataBuilder setEnvironment(int environment) {
            this.environment = environment;
            return this;
        }

        public DetectionMetadataBuilder setWifiMatcherMetadata(WifiMatcherMetadata wifiMatcherMetadata) {
            this.wifiMatcherMetadata = wifiMatcherMetadata;
            return this;
        }

        public DetectionMetadataBuilder setGpsMatcherMetadata(GpsMatcherMetadata gpsMatcherMetadata) {
            this.gpsMatcherMetadata = gpsMatcherMetadata;
            return this;
        }

        public DetectionMetadataBuilder setNetworkMatcherMetadata(ConnectionDetail networkMatcherMetadata) {
            this.networkMatcherMetadata = networkMatcherMetadata;
            return this;
        }

        public DetectionMetadataBuilder setActivityMatcherMetadata(ActivityMatcherMetadata activityMatcherMetadata) {
            this.activityMatcherMetadata = activityMatcherMetadata;
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current values, so one builder can
         * produce several.
         */
        public DetectionMetadata build() {
            return new DetectionMetadata(this);
        }
    }
}
