/*
 * Bus event describing a resolved visit: event id and type, sets of places, labels, user contexts
 * and store chains, and a GpsFix. It is filled through the nested Builder, whose fields the
 * constructor copies as references, so the sets are shared with whoever built them. Only labels,
 * user contexts and event type have getters. equals and hashCode cover all seven fields, with
 * nulls treated as equal.
 */
package com.nornera.android.location.detection;

import java.util.Set;

import com.nornera.android.common.data.BusEvent;

public class VisitResult implements BusEvent
{

	private String eventId;
	private Set<Place> placeSet;
	private Set<Label> labelSet;
	private Set<UserContext> userContextSet;
	private Set<StoreChain> storeChainSet;
	private String eventType;
	private GpsFix gpsFix;

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		VisitResult that = (VisitResult) o;

		// Each field is compared with its own equals, so set comparisons rest on the element
		// types' equality; a null field matches only a null field.
		if (eventId != null ? !eventId.equals(that.eventId) : that.eventId != null) return false;
		if (placeSet != null ? !placeSet.equals(that.placeSet) : that.placeSet != null) return false;
		if (labelSet != null ? !labelSet.equals(that.labelSet) : that.labelSet != null) return false;
		if (userContextSet != null ? !userContextSet.equals(that.userContextSet) : that.userContextSet != null)
			return false;
		if (storeChainSet != null ? !storeChainSet.equals(that.storeChainSet) : that.storeChainSet != null)
			return false;
		if (eventType != null ? !eventType.equals(that.eventType) : that.eventType != null) return false;
		return gpsFix != null ? gpsFix.equals(that.gpsFix) : that.gpsFix == null;

	}

	@Override
	public int hashCode()
	{
		// Folds the seven fields in declaration order with the multiplier 31, using 0 for null;
		// int overflow simply wraps, and equal results still give equal hashes.
		int result = eventId != null ? eventId.hashCode() : 0;
		result = 31 * result + (placeSet != null ? placeSet.hashCode() : 0);
		result = 31 * result + (labelSet != null ? labelSet.hashCode() : 0);
		result = 31 * result + (userContextSet != null ? userContextSet.hashCode() : 0);
		result = 31 * result + (storeChainSet != null ? storeChainSet.hashCode() : 0);
		result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
		result = 31 * result + (gpsFix != null ? gpsFix.hashCode() : 0);
		return result;
	}

	@Override
	public String toString()
	{
		return "VisitResult{" +
				"eventId='" + eventId + '\'' +
				", placeSet=" + placeSet +
				", labelSet=" + labelSet +
				", userContextSet=" + userContextSet +
				", storeChainSet=" + storeChainSet +
				", eventType='" + eventType + '\'' +
				", gpsFix=" + gpsFix +
				'}';
	}

	public Set<Label> getLabelSet()
	{
		return labelSet;
	}

	public Set<UserContext> getUserContextSet()
	{
		return userContextSet;
	}

	public String getEventType()
	{
		return eventType;
	}

	/**
	 * Every setter returns the builder for chaining; fields never set stay null in the built
	 * VisitResult, and build can be called repeatedly to make separate results from the same
	 * values.
	 */
	public static class Builder
	{

		private String eventId;
		private Set<Place> placeSet;
		private Set<Label> labelSet;
		private Set<UserContext> userContextSet;
		private Set<StoreChain> storeChainSet;
		private String eventType;
		private GpsFix gpsFix;

		public Builder setEventId(String eventId)
		{
			this.eventId = eventId;
			return this;
		}

		public Builder setLabelSet(Set<Label> labelSet)
		{
			this.labelSet = labelSet;
			return this;
		}

		public Builder setUserContextSet(Set<UserContext> userContextSet)
		{
			this.userContextSet = userContextSet;
			return this;
		}

		public Builder setStoreChainSet(Set<StoreChain> storeChainSet)
		{
			this.storeChainSet = storeChainSet;
			return this;
		}

		public Builder setPlaceSet(Set<Place> placeSet)
		{
			this.placeSet = placeSet;
			return this;
		}

		public Builder setEventType(String eventType)
		{
			this.eventType = eventType;
			return this;
		}

		public Builder setGpsFix(GpsFix gpsFix)
		{
			this.gpsFix = gpsFix;
			return this;
		}

		public VisitResult build()
		{
			return new VisitResult(this);
		}
	}

	/**
	 * Public, so a result can also be created directly from a Builder without calling build.
	 */
	public VisitResult(Builder builder)
	{
		eventId = builder.eventId;
		placeSet = builder.placeSet;
		labelSet = builder.labelSet;
		userContextSet = builder.userContextSet;
		storeChainSet = builder.storeChainSet;
		eventType = builder.eventType;
		gpsFix = builder.gpsFix;
	}

}
