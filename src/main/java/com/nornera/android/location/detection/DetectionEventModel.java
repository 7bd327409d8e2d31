/*
 * Carries one detection event as a fixed record of two metadata objects and four strings.
 * Instances come only from the nested Builder. toBuilder copies every field back into a fresh
 * Builder, so a caller can change one field and build a new event while the old one stays as it
 * was. Equality, hashing and toString cover all six fields, and any of them may be null.
 */
package com.nornera.android.location.detection;

public class DetectionEventModel
{

    /**
     * Final fields with no setters keep the instance fixed after build, though the referenced
     * metadata objects are shared with the builder rather than copied.
     */
    private final DetectionMetadata detectionMetadata;

    private final PredictionMetadataModel predictionMetadata;

    private final String eventType;

    private final String eventId;

    private final String triggerReason;

    private final String appState;

    private DetectionEventModel( Builder builder)
    {
        this.detectionMetadata = builder.detectionMetadata;
        this.predictionMetadata = builder.predictionMetadata;
        this.eventType = builder.eventType;
        this.eventId = builder.eventId;
        this.triggerReason = builder.triggerReason;
        this.appState = builder.appState;
    }

    /**
     * All six fields are carried over. Because the nested metadata objects are passed by
     * reference, the new builder and this event point at the same DetectionMetadata and
     * PredictionMetadataModel.
     */
    public Builder toBuilder()
    {
        return new Builder()
                .detectionMetadata( detectionMetadata )
                .predictionMetadata( predictionMetadata )
                .eventId( eventId )
                .eventType( eventType )
                .triggerReason( triggerReason )
                .appState( appState );
    }

    public DetectionMetadata getDetectionMetadata()
    {
        return detectionMetadata;
    }

    public PredictionMetadataModel getPredictionMetadata()
    {
        return predictionMetadata;
    }

    public String getEventType()
    {
        return eventType;
    }

    public String getEventId()
    {
        return eventId;
    }

    public String getTriggerReason()
    {
        return triggerReason;
    }

    public String getAppState()
    {
        return appState;
    }

    @Override
    public boolean equals( Object o )
    {
        if( this == o )
            return true;
        if( o == null || getClass() != o.getClass() )
            return false;

        DetectionEventModel that = ( DetectionEventModel ) o;

        // Each field is compared with a null check on both sides: two nulls count as equal, and a
        // null on only one side makes the events unequal.
        if( detectionMetadata != null ? !detectionMetadata.equals( that.detectionMetadata ) : that.detectionMetadata != null )
        {
            return false;
        }
        if( predictionMetadata != null ? !predictionMetadata.equals( that.predictionMetadata ) : that.predictionMetadata != null )
        {
            return false;
        }
        if( eventType != null ? !eventType.equals( that.eventType ) : that.eventType != null )
        {
            return false;
        }
        if( eventId != null ? !eventId.equals( that.eventId ) : that.eventId != null )
        {
            return false;
        }
        if( triggerReason != null ? !triggerReason.equals( that.triggerReason ) : that.triggerReason != null )
        {
            return false;
        }
        return appState != null ? appState.equals( that.appState ) : that.appState == null;

    }

    @Override
    public int hashCode()
    {
        // Fields are folded in declaration order with the multiplier 31, and a null adds 0. For
        // example, an event with only appState "a" set hashes to 97, the hash of "a", because
        // every earlier step stays 0.
        int result = detectionMetadata != null ? detectionMetadata.hashCode() : 0;
        result = 31 * result + ( predictionMetadata != null ? predictionMetadata.hashCode() : 0 );
        result = 31 * result + ( eventType != null ? eventType.hashCode() : 0 );
        result = 31 * result + ( eventId != null ? eventId.hashCode() : 0 );
        result = 31 * result + ( triggerReason != null ? triggerReason.hashCode() : 0 );
        result = 31 * result + ( appState != null ? appState.hashCode() : 0 );
        return result;
    }

    @Override
    public String toString()
    {
        // String fields are wrapped in single quotes, so leading or trailing spaces and empty
        // values stay visible in logs.
        return "Metadata{" +
                "detectionMetadata=" + detectionMetadata +
                ", predictionMetadata=" + predictionMetadata +
                ", eventType='" + eventType + '\'' +
                ", eventId='" + eventId + '\'' +
                ", triggerReason='" + triggerReason + '\'' +
                ", appState='" + appState + '\'' +
                '}';
    }

    /**
     * No field has a default, so any setter left uncalled leaves that field null in the built
     * event. Setters may be called in any order and return the builder for chaining.
     */
    public static class Builder
    {

        private DetectionMetadata detectionMetadata;

        private PredictionMetadataModel predictionMetadata;

        private String eventType;

        private String eventId;

        private String triggerReason;

        private String appState;

        public Builder detectionMetadata( DetectionMetadata detectionMetadata )
        {
            this.detectionMetadata = detectionMetadata;
            return this;
        }

        public Builder eventId( String eventId )
        {
            this.eventId = eventId;
            return this;
        }

        public Builder triggerReason( String triggerReason )
        {
            this.triggerReason = triggerReason;
            return this;
        }

        public Builder appState( String appState )
        {
            this.appState = appState;
            return this;
        }

        public Builder predictionMetadata( PredictionMetadataModel predictionMetadata )
        {
            this.predictionMetadata = predictionMetadata;
            return this;
        }

        public Builder eventType( String eventType )
        {
            this.eventType = eventType;
            return this;
        }

        /**
         * Each call makes a new event from the builder's current values, so one builder can
         * produce several events.
         */
        public DetectionEventModel build()
        {
            return new DetectionEventModel( this );
        }

    }

}
