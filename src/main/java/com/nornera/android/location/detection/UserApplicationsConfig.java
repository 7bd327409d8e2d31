package com.nornera.android.location.detection;

import java.util.concurrent.TimeUnit;

/**
 * This object holds the settings related to uploading the apps installed by the user.
 */
public class UserApplicationsConfig
{
	/**
	 * The default interval between uploads.
	 */
	public static final long DEFAULT_INTERVAL_BETWEEN_EACH_UPLOAD = TimeUnit.DAYS.toMillis( 7 );

	/**
	 * Milliseconds; the default of 7 days is 604800000 ms.
	 */
	private long intervalBetweenEachUpload;
	private boolean systemAppsFilterEnabled;
	private boolean installedAppsUploadEnabled;

	/**
	 * creates a new object with default values
	 */
	public UserApplicationsConfig()
	{
		// Gives the same values as building from an empty UserApplicationsConfigBuilder.
		applyDefaults();
	}

	/**
	 * @return the interval in milliseconds between each time these information should be sent
	 */
	public long getIntervalBetweenEachUpload()
	{
		return intervalBetweenEachUpload;
	}

	/**
	 * @return if the applications the user has installed should be uploaded
	 */
	public boolean isInstalledAppsUploadEnabled()
	{
		return installedAppsUploadEnabled;
	}

	/**
	 * @return if system apps should be filtered
	 */
	public boolean isSystemAppsFilterEnabled()
	{
		return systemAppsFilterEnabled;
	}

	/**
	 * Applies the default settings to this object.
	 */
	public void applyDefaults()
	{
		// Uploading is off and the system-app filter is on by default; the builder's null
		// fallbacks must match these values.
		intervalBetweenEachUpload = DEFAULT_INTERVAL_BETWEEN_EACH_UPLOAD;
		installedAppsUploadEnabled = false;
		systemAppsFilterEnabled = true;
	}

	@Override
	public boolean equals( Object o )
	{
		if ( this == o ) return true;
		// Compares exact runtime classes, so subclasses are never equal to this class.
		if ( o == null || getClass() != o.getClass() ) return false;

		UserApplicationsConfig that = (UserApplicationsConfig) o;

		if ( intervalBetweenEachUpload != that.intervalBetweenEachUpload ) return false;
		if ( installedAppsUploadEnabled != that.installedAppsUploadEnabled ) return false;
		if ( systemAppsFilterEnabled != that.systemAppsFilterEnabled ) return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		// Uses the same high/low 32-bit fold as Long.hashCode for the interval.
		int result = (int) ( intervalBetweenEachUpload ^ ( intervalBetweenEachUpload >>> 32 ) );
		result = 31 * result + ( installedAppsUploadEnabled ? 1 : 0 );
		result = 31 * result + ( systemAppsFilterEnabled ? 1 : 0 );
		return result;
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder( "UserApplicationsConfig{" );
		sb.append( "intervalBetweenEachUpload=" ).append( intervalBetweenEachUpload );
		sb.append( ", installedAppsUploadEnabled=" ).append( installedAppsUploadEnabled );
		sb.append( ", systemAppsFilterEnabled=" ).append( systemAppsFilterEnabled );
		sb.append( '}' );
		return sb.toString();
	}

	/**
	 * Builder for the {@link UserApplicationsConfig} object.
	 * A null value falls back to the default when building.
	 */
	public static class UserApplicationsConfigBuilder
	{
		/**
		 * Boxed fields are null until set, which build() reads as a request for the default.
		 */
		private Long intervalBetweenEachUpload;
		private Boolean systemAppsFilterEnabled;
		private Boolean installedAppsUploadEnabled;

		public UserApplicationsConfigBuilder() {}

		public UserApplicationsConfigBuilder setIntervalBetweenEachUpload( Long intervalBetweenEachUpload )
		{
			this.intervalBetweenEachUpload = intervalBetweenEachUpload;
			return this;
		}

		public UserApplicationsConfigBuilder setSystemAppsFilterEnabled( Boolean systemAppsFilterEnabled )
		{
			this.systemAppsFilterEnabled = systemAppsFilterEnabled;
			return this;
		}

		public UserApplicationsConfigBuilder setInstalledAppsUploadEnabled( Boolean installedAppsUploadEnabled )
		{
			this.installedAppsUploadEnabled = installedAppsUploadEnabled;
			return this;
		}

		public UserApplicationsConfig build() {return new UserApplicationsConfig( this );}
	}

	/**
	 * Unlike the other config classes this constructor is public, so a caller can build from a
	 * builder without calling build().
	 */
	public UserApplicationsConfig( UserApplicationsConfigBuilder b )
	{
		// A null field falls back to the matching applyDefaults value; a non-null value is taken
		// as given, with no range check.
		intervalBetweenEachUpload = b.intervalBetweenEachUpload != null ? b.intervalBetweenEachUpload : DEFAULT_INTERVAL_BETWEEN_EACH_UPLOAD;
		installedAppsUploadEnabled = b.installedAppsUploadEnabled != null ? b.installedAppsUploadEnabled : false;
		systemAppsFilterEnabled = b.systemAppsFilterEnabled != null ? b.systemAppsFilterEnabled : true;
	}
}
