/*
 * Carries a request for activity-transition updates as a BusEvent: a request type, a listener and
 * a set of transitions. These are assembled through the nested Builder, whose build passes itself
 * to the private constructor, and the class has no setters. Equality and hashing cover all three
 * fields. The constructor guarantees a non-null transition set, so equals and hashCode use it
 * without a check.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

import java.util.HashSet;
import java.util.Set;

public class SdkActivityTransitionRequest implements BusEvent
{
    private int requestType;

    private ServiceLocationListener<SdkActivityTransitionEvent> listenerAttributes;

    private Set<SdkActivityTransition> transitions;


    public int getRequestType()
    {
        return requestType;
    }

    public ServiceLocationListener<SdkActivityTransitionEvent> getListenerAttributes()
    {
        return listenerAttributes;
    }

    public Set<SdkActivityTransition> getTransitions()
    {
        return transitions;
    }

    @Override
    public boolean equals(Object o)
    {
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals an instance of this class.
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        SdkActivityTransitionRequest that = (SdkActivityTransitionRequest) o;

        if (requestType != that.requestType)
        {
            return false;
        }
        // A null listener equals only another null listener.
        if (listenerAttributes != null ? !listenerAttributes.equals(that.listenerAttributes) : that.listenerAttributes != null)
        {
            return false;
        }
        return transitions.equals(that.transitions);
    }

    @Override
    public int hashCode()
    {
        // This is the usual 31-multiplier combination. For requestType 2, a null listener and an
        // empty set (hash 0), the result is 31 * (31 * 2 + 0) + 0 = 1922.
        int result = requestType;
        result = 31 * result + (listenerAttributes != null ? listenerAttributes.hashCode() : 0);
        result = 31 * result + transitions.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        return "ActivityTransitionRequest{" +
                "requestType=" + requestType +
                ", listenerAttributes=" + listenerAttributes +
                ", transitions=" + transitions +
                '}';
    }

    private SdkActivityTransitionRequest(Builder builder)
    {
        requestType = builder.requestType;
        listenerAttributes = builder.listenerAttributes;
        // The given set is kept as the same instance, so later changes to it by the caller also
        // change this request's equals and hashCode.
        transitions =
                builder.transitions != null ? builder.transitions : new HashSet<SdkActivityTransition>();
    }

    /**
     * Each build call creates a new request. Requests built without a transitions set each get
     * their own empty set, while those built with one share it.
     */
    public static class Builder
    {
        /**
         * The location listener.
         */
        private ServiceLocationListener<SdkActivityTransitionEvent> listenerAttributes;
        /**
         * The set of transitions.
         */
        private Set<SdkActivityTransition> transitions;
        private int requestType;

        /**
         * requestType is the only value required up front. The listener and transitions may be
         * left unset, becoming null and an empty set respectively.
         */
        public Builder(int requestType)
        {
            this.requestType = requestType;
        }

        /**
         * Sets the {@link ServiceLocationListener}
         *
         * @param listenerAttributes {@link ServiceLocationListener}
         * @return the {@link Builder}
         */
        public Builder setListenerAttributes(ServiceLocationListener<SdkActivityTransitionEvent> listenerAttributes)
        {
            this.listenerAttributes = listenerAttributes;
            return this;
        }


        /**
         * Sets the {@link Set} of {@link SdkActivityTransition}
         *
         * @param transitions the activity transitions
         * @return the {@link Builder}
         */
        public Builder setTransitions(Set<SdkActivityTransition> transitions)
        {
            this.transitions = transitions;

            return this;
        }

        /**
         * Builds a {@link SdkActivityTransitionRequest} object according to the provided parameters
         *
         * @return {@link SdkActivityTransitionRequest}
         */
        public SdkActivityTransitionRequest build()
        {

            return new SdkActivityTransitionRequest(this);
        }
    }
}
