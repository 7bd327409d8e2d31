/*
 * Immutable bus event that describes what woke the app: a trigger type string, a timestamp, an
 * alarm origin and optional geofence and activity transition types, built through the nested
 * Builder. WakeUpScheduler sets only the first three, so both transition types stay null.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public class WakeUpTriggerEvent implements BusEvent
{

	private String triggerType;
	private long timestamp;
	private String alarmOrigin;
	/**
	 * Integer wrappers let "not set" be null rather than a numeric code.
	 */
	private Integer geofenceTransitionType;
	private Integer activityTransitionType;

	public String getTriggerType()
	{
		return triggerType;
	}

	public long getTimestamp()
	{
		return timestamp;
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

	private WakeUpTriggerEvent(Builder builder)
	{
		triggerType = builder.triggerType;
		timestamp = builder.timestamp;
		alarmOrigin = builder.alarmOrigin;
		geofenceTransitionType = builder.geofenceTransitionType;
		activityTransitionType = builder.activityTransitionType;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		WakeUpTriggerEvent that = (WakeUpTriggerEvent) o;

		// The primitive timestamp is compared first. The remaining fields use null-safe
		// comparisons in which two nulls count as equal.
		if (timestamp != that.timestamp) return false;
		if (triggerType != null ? !triggerType.equals(that.triggerType) : that.triggerType != null)
			return false;
		if (alarmOrigin != null ? !alarmOrigin.equals(that.alarmOrigin) : that.alarmOrigin != null)
			return false;
		if (geofenceTransitionType != null ? !geofenceTransitionType
				.equals(that.geofenceTransitionType) : that.geofenceTransitionType != null)
			return false;
		return activityTransitionType != null ? activityTransitionType
				.equals(that.activityTransitionType) : that.activityTransitionType == null;

	}

	@Override
	public int hashCode()
	{
		int result = triggerType != null ? triggerType.hashCode() : 0;
		// The timestamp folds its high and low halves by XOR, and null references add 0, so equal
		// events always hash alike.
		result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
		result = 31 * result + (alarmOrigin != null ? alarmOrigin.hashCode() : 0);
		result = 31 * result + (geofenceTransitionType != null ? geofenceTransitionType.hashCode() : 0);
		result = 31 * result + (activityTransitionType != null ? activityTransitionType.hashCode() : 0);
		return result;
	}

	@Override
	public String toString()
	{
		// String fields are wrapped in single quotes, so a null trigger type prints as 'null'.
		return "WakeUpTriggerEvent{" +
				"triggerType='" + triggerType + '\'' +
				", timestamp=" + timestamp +
				", alarmOrigin='" + alarmOrigin + '\'' +
				", geofenceTransitionType=" + geofenceTransitionType +
				", activityTransitionType=" + activityTransitionType +
				'}';
	}

	/**
	 * Setters return the builder for chaining and accept null. The timestamp defaults to 0 when
	 * unset, and each build call creates a new event from the current values.
	 */
	public static class Builder
	{
		private String triggerType;
		private long timestamp;
		private String alarmOrigin;
		private Integer geofenceTransitionType;
		private Integer activityTransitionType;

		public Builder setTriggerType(String triggerType)
		{
			this.triggerType = triggerType;
			return this;
		}

		public Builder setAlarmOrigin(String alarmOrigin)
		{
			this.alarmOrigin = alarmOrigin;
			return this;
		}

		public Builder setTimestamp(long timestamp)
		{
			this.timestamp = timestamp;
			return this;
		}

		public Builder setActivityTransitionType(Integer activityTransitionType)
		{
			this.activityTransitionType = activityTransitionType;
			return this;
		}

		public Builder setGeofenceTransitionType(Integer geofenceTransitionType)
		{
			this.geofenceTransitionType = geofenceTransitionType;
			return this;
		}

		public WakeUpTriggerEvent build()
		{
			return new WakeUpTriggerEvent(this);
		}
	}

}
