/*
 * Describes what triggered a prediction: a trigger type and time, a prediction rate, an alarm
 * origin, and optional geofence and activity transition codes. Instances are made only through the
 * nested Builder, whose trigger type starts as "unknown". toBuilder copies every field back, so
 * one value can be changed and a new model built. Equality and hashing cover all six fields.
 */
package com.nornera.android.location.detection;

public class PredictionMetadataModel
{

    private String triggerType;

    /**
     * This is a Long wrapper, so null stands for no trigger time, unlike predictionRate, which
     * reads 0 when never set.
     */
    private Long triggerTimestamp;

    private int predictionRate;

    private String alarmOrigin;

    /**
     * Both transition types are nullable Integers and stay null unless the builder sets them.
     */
    private Integer geofenceTransitionType;

    private Integer activityTransitionType;

    private PredictionMetadataModel(Builder builder)
    {
        this.triggerType = builder.triggerType;
        this.predictionRate = builder.predictionRate;
        this.alarmOrigin = builder.alarmOrigin;
        this.geofenceTransitionType = builder.geofenceTransitionType;
        this.activityTransitionType = builder.activityTransitionType;
        this.triggerTimestamp = builder.triggerTimestamp;
    }

    /**
     * Passes the current trigger type through even when it is null, so a model built with a null
     * type keeps null on rebuild instead of going back to "unknown".
     */
    public Builder toBuilder()
    {
        return new Builder()
                .triggerType( triggerType )
                .triggerTimestamp( triggerTimestamp )
                .predictionRate( predictionRate )
                .alarmOrigin( alarmOrigin )
                .geofenceTransitionType( geofenceTransitionType )
                .activityTransitionType( activityTransitionType );
    }

    public String getTriggerType()
    {
        return triggerType;
    }

    public Long getTriggerTimestamp()
    {
        return triggerTimestamp;
    }

    public int getPredictionRate()
    {
        return predictionRate;
    }

    public String getAlarmOrigin()
    {
        return alarmOrigin;
    }

    public Integer getGeofenceTransitionType()
    {
        return geofenceTransitionType;
    }

    public Integer getActivityTransitionType()
    {
        return activityTransitionType;
    }

    @Override
    public boolean equals( Object o )
    {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;

        PredictionMetadataModel that = ( PredictionMetadataModel ) o;

        // The primitive rate is compared with != first. The wrapper and string fields then use
        // equals with a null check on each side, so two nulls match.
        if( predictionRate != that.predictionRate ) return false;
        if( triggerType != null ? !triggerType.equals( that.triggerType ) : that.triggerType != null )
        {
            return false;
        }
        if( triggerTimestamp != null ? !triggerTimestamp.equals( that.triggerTimestamp ) : that.triggerTimestamp != null )
        {
            return false;
        }
        if( alarmOrigin != null ? !alarmOrigin.equals( that.alarmOrigin ) : that.alarmOrigin != null )
        {
            return false;
        }
        if( geofenceTransitionType != null ? !geofenceTransitionType.equals( that.geofenceTransitionType ) : that.geofenceTransitionType != null )
        {
            return false;
        }
        return activityTransitionType != null ? activityTransitionType.equals( that.activityTransitionType ) : that.activityTransitionType == null;

    }

    @Override
    public int hashCode()
    {
        int result = triggerType != null ? triggerType.hashCode() : 0;
        result = 31 * result + ( triggerTimestamp != null ? triggerTimestamp.hashCode() : 0 );
        // The rate is added as is, and three more multiplications by 31 follow. So two models that
        // differ only by a rate of 1 versus 2 have hashes that differ by 31 cubed, 29791, under
        // int overflow arithmetic.
        result = 31 * result + predictionRate;
        result = 31 * result + ( alarmOrigin != null ? alarmOrigin.hashCode() : 0 );
        result = 31 * result + ( geofenceTransitionType != null ? geofenceTransitionType.hashCode() : 0 );
        result = 31 * result + ( activityTransitionType != null ? activityTransitionType.hashCode() : 0 );
        return result;
    }

    @Override
    public String toString()
    {
        // Strings are shown in single quotes, while numbers and nulls print bare.
        return "PredictionMetadata{" +
                "triggerType='" + triggerType + '\'' +
                ", triggerTimestamp=" + triggerTimestamp +
                ", predictionRate=" + predictionRate +
                ", alarmOrigin='" + alarmOrigin + '\'' +
                ", geofenceTransitionType=" + geofenceTransitionType +
                ", activityTransitionType=" + activityTransitionType +
                '}';
    }

    public static class Builder
    {
        /**
         * Used when triggerType is never called; passing null explicitly replaces it with null.
         */
        private String triggerType = "unknown";

        private Long triggerTimestamp;

        private int predictionRate;

        private String alarmOrigin;

        private Integer geofenceTransitionType;

        private Integer activityTransitionType;

        public Builder triggerType(String triggerType)
        {
            this.triggerType = triggerType;
            return this;
        }

        public Builder alarmOrigin(String alarmOrigin)
        {
            this.alarmOrigin = alarmOrigin;
            return this;
        }

        public Builder triggerTimestamp(Long triggerTimestamp)
        {
            this.triggerTimestamp = triggerTimestamp;
            return this;
        }

        public Builder activityTransitionType(Integer activityTransitionType)
        {
            this.activityTransitionType = activityTransitionType;
            return this;
        }

        public Builder predictionRate(int predictionRate)
        {
            this.predictionRate = predictionRate;
            return this;
        }

        public Builder geofenceTransitionType(Integer geofenceTransitionType)
        {
            this.geofenceTransitionType = geofenceTransitionType;
            return this;
        }

        /**
         * Each call builds a new model from the builder's current values, so the builder can be
         * reused.
         */
        public PredictionMetadataModel build()
        {
            return new PredictionMetadataModel( this );
        }
    }

}
