/*
 * Holds three service settings, an idle lifespan in milliseconds and two flags. The public
 * constructor fills them through applyDefaults, or the nested builder's build() hands the builder
 * to a private constructor that fills each unset field. Any builder field left null takes the same
 * default that applyDefaults sets, so the two default paths must be edited together. equals,
 * hashCode and toString cover all three fields, so instances compare by value.
 */
package com.nornera.android.location.detection;

import java.util.concurrent.TimeUnit;

/**
 * This object holds internal configurations for the service used during the detection process.
 */
public class ServiceConfig
{

	/**
	 * The default idle service lifespan
	 */
	public static final long DEFAULT_IDLE_SERVICE_LIFESPAN = TimeUnit.MINUTES.toMillis( 3 );

	/**
	 * Milliseconds; the default from TimeUnit is 3 × 60 × 1000 = 180000.
	 */
	private long idleServiceLifespan;
	private boolean jobSchedulerEnabled;
	private boolean visitsEnabled;

	public ServiceConfig()
	{
		applyDefaults();
	}

	/**
	 * @return idle service lifespan
	 */
	public long getIdleServiceLifespan() { return idleServiceLifespan; }

	/**
	 * @return if the visit detection is enabled
	 */
	public boolean isVisitsEnabled()
	{
		return visitsEnabled;
	}

	/**
	 * @return if job scheduler is enabled
	 */
	public boolean isJobSchedulerEnabled()
	{
		return jobSchedulerEnabled;
	}

	/**
	 * Applies the default settings to this object.
	 */
	protected void applyDefaults()
	{
		idleServiceLifespan = DEFAULT_IDLE_SERVICE_LIFESPAN;
		visitsEnabled = true;
		jobSchedulerEnabled = true;
	}

	@Override
	public boolean equals( Object o )
	{
		if ( this == o ) return true;
		// The getClass test means a subclass instance is never equal to a plain ServiceConfig,
		// even when all three values match.
		if ( o == null || getClass() != o.getClass() ) return false;

		ServiceConfig that = (ServiceConfig) o;

		if ( idleServiceLifespan != that.idleServiceLifespan ) return false;
		if ( jobSchedulerEnabled != that.jobSchedulerEnabled ) return false;
		if ( visitsEnabled != that.visitsEnabled ) return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		// Folds the 64-bit lifespan into 32 bits by XOR of its halves. For the default 180000 the
		// high half is zero, so this gives 180000. The two true flags then give 31 × 180000 + 1 =
		// 5580001 and 31 × 5580001 + 1 = 172980032.
		int result = (int) ( idleServiceLifespan ^ ( idleServiceLifespan >>> 32 ) );
		result = 31 * result + ( visitsEnabled ? 1 : 0 );
		result = 31 * result + ( jobSchedulerEnabled ? 1 : 0 );
		return result;
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder( "ServiceConfig{" );
		sb.append( "idleServiceLifespan=" ).append( idleServiceLifespan );
		sb.append( ", jobSchedulerEnabled=" ).append( jobSchedulerEnabled );
		sb.append( ", visitsEnabled=" ).append( visitsEnabled );
		sb.append( '}' );
		return sb.toString();
	}

	/**
	 * Builder for the {@link ServiceConfig} object.
	 * A null value falls back to the default when building.
	 */
	public static class ServiceConfigBuilder
	{
		private Long idleServiceLifespan;
		private Boolean visitsEnabled;
		private Boolean jobSchedulerEnabled;

		public ServiceConfigBuilder() {}

		public ServiceConfigBuilder( ServiceConfig config )
		{
			// Copies all three fields, so build() on an otherwise untouched builder returns a
			// config equal to the source.
			idleServiceLifespan = config.idleServiceLifespan;
			visitsEnabled = config.visitsEnabled;
			jobSchedulerEnabled = config.jobSchedulerEnabled;
		}

		public ServiceConfigBuilder setIdleServiceLifespan( Long idleServiceLifespan )
		{
			this.idleServiceLifespan = idleServiceLifespan;
			return this;
		}

		public ServiceConfigBuilder setJobSchedulerEnabled( Boolean jobSchedulerEnabled )
		{
			this.jobSchedulerEnabled = jobSchedulerEnabled;
			return this;
		}

		public ServiceConfigBuilder setVisitsEnabled( Boolean visitsEnabled )
		{
			this.visitsEnabled = visitsEnabled;
			return this;
		}

		public ServiceConfig build() {return new ServiceConfig( this );}
	}

	private ServiceConfig( ServiceConfigBuilder b )
	{
		// Unboxing happens only after the null test. For example, a builder with only
		// setVisitsEnabled(false) yields lifespan 180000, visits false and job scheduler true.
		idleServiceLifespan = b.idleServiceLifespan != null ? b.idleServiceLifespan : DEFAULT_IDLE_SERVICE_LIFESPAN;
		visitsEnabled = b.visitsEnabled != null ? b.visitsEnabled : true;
		jobSchedulerEnabled = b.jobSchedulerEnabled != null ? b.jobSchedulerEnabled : true;
	}
}
