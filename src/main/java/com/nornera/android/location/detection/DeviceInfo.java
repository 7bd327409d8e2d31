/*
 * Immutable bus event that carries a root detection bitmap, the device model, the ad tracking
 * flag, the last location and two token strings, assembled through the nested Builder. Every field
 * is a wrapper or reference type, so any value left unset on the builder stays null.
 * DeviceInfoPayload reads it through the getters to build its serializable form.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public class DeviceInfo implements BusEvent
{

	private Long rootDetectionBitmap;
	private String deviceModel;
	private Boolean adTrackingEnabled;
	private LocationData lastLocation;
	private String recaptchaToken;
	private String attestationToken;

	public Long getRootDetectionBitmap()
	{
		return rootDetectionBitmap;
	}

	public String getDeviceModel()
	{
		return deviceModel;
	}

	public Boolean getAdTrackingEnabled()
	{
		return adTrackingEnabled;
	}

	public LocationData getLastLocation()
	{
		return lastLocation;
	}

	public String getRecaptchaToken()
	{
		return recaptchaToken;
	}

	public String getAttestationToken()
	{
		return attestationToken;
	}

	/**
	 * Reachable only through Builder.build, which copies the builder's current values. Setter
	 * calls made on the same builder afterwards do not change an instance that is already built.
	 */
	private DeviceInfo(Builder builder)
	{
		rootDetectionBitmap = builder.rootDetectionBitmap;
		deviceModel = builder.deviceModel;
		adTrackingEnabled = builder.adTrackingEnabled;
		lastLocation = builder.lastLocation;
		recaptchaToken = builder.recaptchaToken;
		attestationToken = builder.attestationToken;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DeviceInfo that = (DeviceInfo) o;

		// Each field comparison is null-safe: two nulls count as equal, while null against a value
		// does not.
		if (rootDetectionBitmap != null ? !rootDetectionBitmap.equals(that.rootDetectionBitmap) : that.rootDetectionBitmap != null)
			return false;
		if (deviceModel != null ? !deviceModel.equals(that.deviceModel) : that.deviceModel != null)
			return false;
		if (adTrackingEnabled != null ? !adTrackingEnabled.equals(that.adTrackingEnabled) : that.adTrackingEnabled != null)
			return false;
		if (lastLocation != null ? !lastLocation.equals(that.lastLocation) : that.lastLocation != null)
			return false;
		if (recaptchaToken != null ? !recaptchaToken.equals(that.recaptchaToken) : that.recaptchaToken != null)
			return false;
		return attestationToken != null ? attestationToken.equals(that.attestationToken) : that.attestationToken == null;

	}

	@Override
	public int hashCode()
	{
		// All six fields are combined with the multiplier 31, and a null field adds 0. Equal
		// instances therefore always hash alike, as equals requires.
		int result = rootDetectionBitmap != null ? rootDetectionBitmap.hashCode() : 0;
		result = 31 * result + (deviceModel != null ? deviceModel.hashCode() : 0);
		result = 31 * result + (adTrackingEnabled != null ? adTrackingEnabled.hashCode() : 0);
		result = 31 * result + (lastLocation != null ? lastLocation.hashCode() : 0);
		result = 31 * result + (recaptchaToken != null ? recaptchaToken.hashCode() : 0);
		result = 31 * result + (attestationToken != null ? attestationToken.hashCode() : 0);
		return result;
	}

	/**
	 * Setters return the builder for chaining and do not check their argument, so null is accepted
	 * and stored. A builder can be reused, because each build call creates a new DeviceInfo from
	 * the current values.
	 */
	public static class Builder
	{
		private Long rootDetectionBitmap;
		private String deviceModel;
		private Boolean adTrackingEnabled;
		private LocationData lastLocation;
		private String recaptchaToken;
		private String attestationToken;

		public Builder setRootDetectionBitmap(Long rootDetectionBitmap)
		{
			this.rootDetectionBitmap = rootDetectionBitmap;
			return this;
		}

		public Builder setRecaptchaToken(String recaptchaToken)
		{
			this.recaptchaToken = recaptchaToken;
			return this;
		}

		public Builder setAttestationToken(String attestationToken)
		{
			this.attestationToken = attestationToken;
			return this;
		}

		public Builder setDeviceModel(String deviceModel)
		{
			this.deviceModel = deviceModel;
			return this;
		}

		public Builder setAdTrackingEnabled(Boolean adTrackingEnabled)
		{
			this.adTrackingEnabled = adTrackingEnabled;
			return this;
		}

		public Builder setLastLocation(LocationData lastLocation)
		{
			this.lastLocation = lastLocation;
			return this;
		}

		public DeviceInfo build()
		{
			return new DeviceInfo(this);
		}
	}


}
