/*
 * Immutable bus event with a distance, a movement duration, an average velocity and a geofence
 * radius, built through the nested Builder. The builder's copy constructor lets a caller start
 * from an existing event, change some values and build a new event. Values left unset on a builder
 * default to 0.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public class PredictedGeofenceEvent implements BusEvent
{
	private double distance;
	private long movementDuration;
	private double averageVelocity;
	private double geofenceRadius;

	public double getDistance()
	{
		return distance;
	}

	public long getMovementDuration()
	{
		return movementDuration;
	}

	public double getAverageVelocity()
	{
		return averageVelocity;
	}

	public double getGeofenceRadius()
	{
		return geofenceRadius;
	}

	private PredictedGeofenceEvent(Builder builder)
	{
		this.distance = builder.distance;
		this.movementDuration = builder.movementDuration;
		this.averageVelocity = builder.averageVelocity;
		this.geofenceRadius = builder.geofenceRadius;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PredictedGeofenceEvent that = (PredictedGeofenceEvent) o;

		// Double.compare is used instead of ==, so NaN matches NaN while 0.0 and -0.0 differ.
		// hashCode hashes doubleToLongBits so that it agrees with this rule.
		if (Double.compare(that.distance, distance) != 0) return false;
		if (movementDuration != that.movementDuration) return false;
		if (Double.compare(that.averageVelocity, averageVelocity) != 0) return false;
		return Double.compare(that.geofenceRadius, geofenceRadius) == 0;

	}

	@Override
	public int hashCode()
	{
		int result;
		long temp;
		temp = Double.doubleToLongBits(distance);
		result = (int) (temp ^ (temp >>> 32));
		// The long field is folded by XOR of its high and low 32 bits, the same way Long.hashCode
		// does it.
		result = 31 * result + (int) (movementDuration ^ (movementDuration >>> 32));
		temp = Double.doubleToLongBits(averageVelocity);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(geofenceRadius);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public String toString()
	{
		return "PredictedGeofenceEvent{" +
				"distance=" + distance +
				", movementDuration=" + movementDuration +
				", averageVelocity=" + averageVelocity +
				", geofenceRadius=" + geofenceRadius +
				'}';
	}

	public static class Builder
	{
		private double distance;
		private long movementDuration;
		private double averageVelocity;
		private double geofenceRadius;

		public Builder setDistance(double distance)
		{
			this.distance = distance;
			return this;
		}

		public Builder setMovementDuration(long movementDuration)
		{
			this.movementDuration = movementDuration;
			return this;
		}

		public Builder setAverageVelocity(double averageVelocity)
		{
			this.averageVelocity = averageVelocity;
			return this;
		}

		public Builder setGeofenceRadius(double geofenceRadius)
		{
			this.geofenceRadius = geofenceRadius;
			return this;
		}

		public PredictedGeofenceEvent build()
		{
			return new PredictedGeofenceEvent(this);
		}

		/**
		 * Copies every value from an existing event, so a changed copy can be built without
		 * touching the original.
		 */
		public Builder(PredictedGeofenceEvent event)
		{
			this.distance = event.getDistance();
			this.movementDuration = event.getMovementDuration();
			this.averageVelocity = event.getAverageVelocity();
			this.geofenceRadius = event.getGeofenceRadius();
		}

		public Builder()
		{
		}
	}


}
