/*
 * Holds one detected activity: a type string, an optional fingerprint, a confidence and optional
 * detection metadata, all set once through the nested Builder. Equality and hashing cover all four
 * fields. The type helpers compare the string with "transit", "stationary" or "unknown", and
 * toBuilder lets a caller derive a changed copy without touching this instance.
 */
package com.nornera.android.location.detection;

public class ActivityState
{
    private String type;
    private EventContext fingerprint;
    private double confidence;
    private DetectionMetadata detectionMetadata;

    /**
     * Returns the Builder defaults with type "unknown": confidence 0.0, no fingerprint and no
     * metadata, so isUnknown() is true and hasFingerprint() is false.
     */
    public static ActivityState createUnknown()
    {
        return new Builder()
                .setType("unknown")
                .build();
    }

    public double getConfidence()
    {
        return confidence;
    }

    public String getType()
    {
        return type;
    }

    public DetectionMetadata getDetectionMetadata()
    {
        return detectionMetadata;
    }

    public EventContext getFingerprint()
    {
        return fingerprint;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }
        if(o == null || getClass() != o.getClass())
        {
            return false;
        }

        ActivityState state = (ActivityState) o;

        // Double.compare matches the doubleToLongBits hashing below, so NaN equals NaN and 0.0
        // differs from -0.0, keeping equals and hashCode consistent.
        if(Double.compare(state.confidence, confidence) != 0)
        {
            return false;
        }
        // type is dereferenced here and in hashCode and the is* helpers, so it must be non-null;
        // the Builder starts it at "unknown" for that reason.
        if(!type.equals(state.type))
        {
            return false;
        }
        if(fingerprint != null ? !fingerprint.equals(state.fingerprint) : state.fingerprint != null)
        {
            return false;
        }
        return detectionMetadata != null ? detectionMetadata.equals(state.detectionMetadata
        ) : state.detectionMetadata == null;

    }

    public boolean hasFingerprint()
    {
        return (fingerprint != null);
    }

    public boolean isTransit()
    {
        return type.equals("transit");
    }

    public boolean isStationary()
    {
        return type.equals("stationary");
    }

    @Override
    public int hashCode()
    {
        int result;
        long temp;
        result = type.hashCode();
        result = 31 * result + (fingerprint != null ? fingerprint.hashCode() : 0);
        // The 64-bit pattern of confidence is folded into an int by XOR-ing its high and low
        // halves.
        temp = Double.doubleToLongBits(confidence);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (detectionMetadata != null ? detectionMetadata.hashCode() : 0);
        return result;
    }

    public boolean isUnknown()
    {
        return type.equals("unknown");
    }

    /**
     * The copy shares the same fingerprint and metadata references; for example
     * toBuilder().setConfidence(0.8).build() gives a state equal to this one except for
     * confidence.
     */
    public Builder toBuilder()
    {
        return new Builder()
                .setType(type)
                .setFingerprint(fingerprint)
                .setConfidence(confidence)
                .setDetectionMetadata(detectionMetadata);
    }

    @Override
    public String toString()
    {
        return "State{" +
                "type='" + type + '\'' +
                ", fingerprint=" + fingerprint +
                ", confidence=" + confidence +
                ", detectionMetadata=" + detectionMetadata +
                '}';
    }

    private ActivityState(Builder builder)
    {
        this.type = builder.type;
        this.fingerprint = builder.fingerprint;
        this.confidence = builder.confidence;
        this.detectionMetadata = builder.detectionMetadata;
    }

    public static class Builder
    {
        /**
         * Defaults to "unknown", so build() without setType yields an unknown state; confidence
         * stays 0.0 unless it is set.
         */
        private String type = "unknown";
        private EventContext fingerprint;
        private double confidence;
        private DetectionMetadata detectionMetadata;

        public Builder setFingerprint(EventContext fingerprint)
        {
            this.fingerprint = fingerprint;
            return this;
        }

        public Builder setConfidence(double confidence)
        {
            this.confidence = confidence;
            return this;
        }

        public Builder setDetectionMetadata(DetectionMetadata detectionMetadata)
        {
            this.detectionMetadata = detectionMetadata;
            return this;
        }

        public Builder setType(String type)
        {
            this.type = type;
            return this;
        }

        public ActivityState build()
        {
            return new ActivityState(this);
        }
    }
}
