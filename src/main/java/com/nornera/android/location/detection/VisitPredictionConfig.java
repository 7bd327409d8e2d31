/*
 * Holds twenty-one prediction settings: enable flags, geofence radii, millisecond timings, run
 * limits, and three sets of MeaningfulTimeData and SdkActivityTransition entries. Values arrive
 * either through the public constructor, which calls applyDefaults, or through
 * VisitPredictionConfigBuilder, whose build() passes the builder to a private constructor that
 * substitutes a default for each null. toBuilder and the builder's copy constructor go the other
 * way, starting a builder from an existing config. The default sets are static and stored by
 * reference, as are sets handed to the builder, so every instance using a default shares one set
 * object. equals, hashCode and toString cover all fields.
 */
package com.nornera.android.location.detection;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Object storing predictors settings.
 */
public class VisitPredictionConfig
{
	/**
	 * 5 minutes = 300000 ms, the default transit dwell time.
	 */
	private static final long DEFAULT_TRANSIT_GEOFENCE_DWELL_TIME = TimeUnit.MINUTES.toMillis( 5 );
	/**
	 * 10 minutes = 600000 ms, the default for defaultSleepLatency.
	 */
	private static final long DEFAULT_SLEEP_LATENCY = TimeUnit.MINUTES.toMillis( 10 );
	/**
	 * 3 hours = 10800000 ms, the default for maxSleepLatency.
	 */
	private static final long MAX_SLEEP_LATENCY = TimeUnit.HOURS.toMillis( 3 );
	/**
	 * Built once when the class loads and handed out by reference to every config that takes the
	 * default. A change made through getMeaningfulTimes on such a config would therefore show up
	 * in all of them.
	 */
	private static final Set<MeaningfulTimeData> DEFAULT_MEANINGFUL_TIMES = new HashSet<MeaningfulTimeData>( Arrays.asList( new MeaningfulTimeData( 12, 0 ),
			new MeaningfulTimeData( 12, 30 ), new MeaningfulTimeData( 13, 0 ) ) );
	/**
	 * 1 day = 86400000 ms, the default for geofenceDuration.
	 */
	private static final long DEFAULT_GEOFENCE_DURATION = TimeUnit.DAYS.toMillis( 1 );
	/**
	 * 7 minutes = 420000 ms, cast to int because the field is an int. The value is far below
	 * Integer.MAX_VALUE, so the cast loses nothing.
	 */
	private static final int DEFAULT_RESPONSIVENESS_DELAY = (int) TimeUnit.MINUTES.toMillis( 7 );
	/**
	 * The transit default holds these same four entries plus one more; deduplication and equality
	 * depend on how SdkActivityTransition implements equals and hashCode.
	 */
	private static final Set<SdkActivityTransition> DEFAULT_STATIONARY_TRANSITIONS = new HashSet<SdkActivityTransition>( Arrays.asList(
			new SdkActivityTransition( 0, 0 ),
			new SdkActivityTransition( 1, 0 ),
			new SdkActivityTransition( 0, 1 ),
			new SdkActivityTransition( 1, 1 ) ) );
	/**
	 * Shared by reference like the stationary default. equals compares it with Set.equals, so two
	 * configs match only if their transit sets hold equal elements.
	 */
	private static final Set<SdkActivityTransition> DEFAULT_TRANSIT_TRANSITIONS = new HashSet<SdkActivityTransition>( Arrays.asList(
			new SdkActivityTransition( 0, 0 ),
			new SdkActivityTransition( 1, 0 ),
			new SdkActivityTransition( 0, 1 ),
			new SdkActivityTransition( 1, 1 ),
			new SdkActivityTransition( 3, 0 ) ) );

	/**
	 * Defaults: enabled and activityTransitionsEnabled are true, while transitGeofenceEnabled,
	 * proximityAlertEnabled and stationaryGeofenceEnabled are false.
	 */
	private boolean enabled;
	private boolean transitGeofenceEnabled;
	private boolean proximityAlertEnabled;
	private boolean activityTransitionsEnabled;
	private boolean stationaryGeofenceEnabled;
	/**
	 * Milliseconds, default 300000.
	 */
	private long transitGeofenceDwellTime;
	/**
	 * The transit radii are doubles (defaults 500 and 4000) and the stationary radii below are
	 * ints (defaults 350 and 2800). equals therefore compares the first pair with Double.compare
	 * and the second with !=.
	 */
	private double transitGeofenceRadius;
	private double transitGeofenceMaxRadius;
	private int stationaryGeofenceRadius;
	private int stationaryGeofenceMaxRadius;
	/**
	 * Milliseconds; the defaults are 600000 here and 10800000 for the maximum.
	 */
	private long defaultSleepLatency;
	private long maxSleepLatency;
	/**
	 * Defaults 10 for this field and 6 for exponentialThreshold.
	 */
	private int maxRunsPerInterval;
	private int exponentialThreshold;
	/**
	 * Default true.
	 */
	private boolean useWakeupAlarm;
	private long geofenceDuration;
	/**
	 * Default 0.
	 */
	private int transitBackoff;
	/**
	 * Never null after construction, because both constructors fill it and the builder path falls
	 * back to the static default. equals and hashCode rely on this when they call methods on this
	 * set and the two transition sets.
	 */
	private Set<MeaningfulTimeData> meaningfulTimes;
	/**
	 * Milliseconds, default 420000.
	 */
	private int responsivenessDelay;
	private Set<SdkActivityTransition> stationaryTransitions;
	private Set<SdkActivityTransition> transitTransitions;

	/**
	 * @return true if predictions are enabled, false otherwise
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * @return true if transit geofence is enabled, false otherwise
	 */
	public boolean isTransitGeofenceEnabled()
	{
		return transitGeofenceEnabled;
	}

	/**
	 * @return true if proximity alerts are enabled, false otherwise
	 */
	public boolean isProximityAlertEnabled()
	{
		return proximityAlertEnabled;
	}

	/**
	 * @return true if activity transitions are enabled, false otherwise
	 */
	public boolean isActivityTransitionsEnabled()
	{
		return activityTransitionsEnabled;
	}

	/**
	 * @return true if stationary geofence is enabled, false otherwise
	 */
	public boolean isStationaryGeofenceEnabled()
	{
		return stationaryGeofenceEnabled;
	}

	/**
	 * @return transit geofence dwell time
	 */
	public long getTransitGeofenceDwellTime()
	{
		return transitGeofenceDwellTime;
	}

	/**
	 * @return standard radius used for creating the transit geofence
	 */
	public double getTransitGeofenceRadius()
	{
		return transitGeofenceRadius;
	}

	/**
	 * @return max radius used for creating the transit geofence
	 */
	public double getTransitGeofenceMaxRadius()
	{
		return transitGeofenceMaxRadius;
	}

	/**
	 * @return standard radius used for creating the stationary geofence
	 */
	public int getStationaryGeofenceRadius()
	{
		return stationaryGeofenceRadius;
	}

	/**
	 * @return max radius used for creating the stationary geofence
	 */
	public int getStationaryGeofenceMaxRadius()
	{
		return stationaryGeofenceMaxRadius;
	}

	/**
	 * @return initial latency between predictions
	 */
	public long getDefaultSleepLatency()
	{
		return defaultSleepLatency;
	}

	/**
	 * @return max latency between predictions
	 */
	public long getMaxSleepLatency()
	{
		return maxSleepLatency;
	}

	/**
	 * @return max number of runs per interval
	 */
	public int getMaxRunsPerInterval()
	{
		return maxRunsPerInterval;
	}

	/**
	 * @return exponential threshold
	 */
	public int getExponentialThreshold()
	{
		return exponentialThreshold;
	}

	/**
	 * @return transit backoff
	 */
	public int getTransitBackoff()
	{
		return transitBackoff;
	}

	/**
	 * @return set of {@link MeaningfulTimeData}
	 */
	public Set<MeaningfulTimeData> getMeaningfulTimes()
	{
		// Returns the stored reference, not a copy. For a default config this is the shared static
		// set.
		return meaningfulTimes;
	}

	/**
	 * @return responsiveness delay
	 */
	public int getResponsivenessDelay()
	{
		return responsivenessDelay;
	}

	/**
	 * @return set of stationary {@link SdkActivityTransition}
	 */
	public Set<SdkActivityTransition> getStationaryTransitions()
	{
		// Same reference semantics as getMeaningfulTimes: either the caller's set passed to the
		// builder or the shared static default.
		return stationaryTransitions;
	}

	/**
	 * @return set of transit {@link SdkActivityTransition}
	 */
	public Set<SdkActivityTransition> getTransitTransitions()
	{
		return transitTransitions;
	}

	/**
	 * @return true if wake-up alarms should be used, false otherwise
	 */
	public boolean isUseWakeupAlarm()
	{
		return useWakeupAlarm;
	}

	/**
	 * @return duration in milliseconds of the geofence
	 */
	public long getGeofenceDuration()
	{
		return geofenceDuration;
	}

	/**
	 * Applies the default settings to this object.
	 */
	public void applyDefaults()
	{
		// Values match the private builder constructor's fallbacks field for field. The three sets
		// are assigned the static instances themselves, and since the method is public, calling it
		// resets an existing config.
		enabled = true;
		transitGeofenceEnabled = false;
		proximityAlertEnabled = false;
		activityTransitionsEnabled = true;
		stationaryGeofenceEnabled = false;
		transitGeofenceDwellTime = DEFAULT_TRANSIT_GEOFENCE_DWELL_TIME;
		transitGeofenceRadius = 500;
		transitGeofenceMaxRadius = 4000;
		stationaryGeofenceRadius = 350;
		stationaryGeofenceMaxRadius = 2800;
		defaultSleepLatency = DEFAULT_SLEEP_LATENCY;
		maxSleepLatency = MAX_SLEEP_LATENCY;
		maxRunsPerInterval = 10;
		exponentialThreshold = 6;
		transitBackoff = 0;
		meaningfulTimes = DEFAULT_MEANINGFUL_TIMES;
		responsivenessDelay = DEFAULT_RESPONSIVENESS_DELAY;
		stationaryTransitions = DEFAULT_STATIONARY_TRANSITIONS;
		transitTransitions = DEFAULT_TRANSIT_TRANSITIONS;
		useWakeupAlarm = true;
		geofenceDuration = DEFAULT_GEOFENCE_DURATION;
	}

	@Override
	public boolean equals( Object o )
	{
		if ( this == o ) return true;
		// Uses instanceof, unlike the getClass test in the other config classes, so a subclass
		// instance can equal a base instance with the same values. A null argument fails
		// instanceof and returns false.
		if ( !( o instanceof VisitPredictionConfig ) ) return false;

		VisitPredictionConfig that = (VisitPredictionConfig) o;

		if ( enabled != that.enabled ) return false;
		if ( proximityAlertEnabled != that.proximityAlertEnabled ) return false;
		if ( transitGeofenceEnabled != that.transitGeofenceEnabled ) return false;
		if ( activityTransitionsEnabled != that.activityTransitionsEnabled ) return false;
		if ( stationaryGeofenceEnabled != that.stationaryGeofenceEnabled ) return false;
		if ( transitGeofenceDwellTime != that.transitGeofenceDwellTime ) return false;
		if ( Double.compare( that.transitGeofenceRadius, transitGeofenceRadius ) != 0 ) return false;
		if ( Double.compare( that.transitGeofenceMaxRadius, transitGeofenceMaxRadius ) != 0 ) return false;
		if ( stationaryGeofenceRadius != that.stationaryGeofenceRadius ) return false;
		if ( stationaryGeofenceMaxRadius != that.stationaryGeofenceMaxRadius ) return false;
		if ( defaultSleepLatency != that.defaultSleepLatency ) return false;
		if ( maxSleepLatency != that.maxSleepLatency ) return false;
		if ( maxRunsPerInterval != that.maxRunsPerInterval ) return false;
		if ( exponentialThreshold != that.exponentialThreshold ) return false;
		if ( useWakeupAlarm != that.useWakeupAlarm ) return false;
		if ( geofenceDuration != that.geofenceDuration ) return false;
		if ( transitBackoff != that.transitBackoff ) return false;
		if ( responsivenessDelay != that.responsivenessDelay ) return false;
		// Set equality is element-based, so configs holding different but equal set objects
		// compare equal. The result depends on the elements' own equals.
		if ( !meaningfulTimes.equals( that.meaningfulTimes ) ) return false;
		if ( !stationaryTransitions.equals( that.stationaryTransitions ) ) return false;
		return transitTransitions.equals( that.transitTransitions );

	}

	@Override
	public int hashCode()
	{
		// Fields are folded in the same order that equals checks them, with multiplier 31. The
		// order only affects the hash value, not equality.
		int result = enabled ? 1 : 0;
		result = 31 * result + ( proximityAlertEnabled ? 1 : 0 );
		result = 31 * result + ( transitGeofenceEnabled ? 1 : 0 );
		result = 31 * result + ( activityTransitionsEnabled ? 1 : 0 );
		result = 31 * result + ( stationaryGeofenceEnabled ? 1 : 0 );
		// Long folding by XOR of the two halves. For the default 300000 the high half is zero, so
		// this term is 300000.
		result = 31 * result + (int) ( transitGeofenceDwellTime ^ ( transitGeofenceDwellTime >>> 32 ) );
		// Radii are doubles, so they go through doubleToLongBits before the same folding.
		long tempTransitGeofenceRadius = Double.doubleToLongBits( transitGeofenceRadius );
		result = 31 * result + (int) ( tempTransitGeofenceRadius ^ ( tempTransitGeofenceRadius >>> 32 ) );
		long tempTransitGeofenceMaxRadius = Double.doubleToLongBits( transitGeofenceMaxRadius );
		result = 31 * result + (int) ( tempTransitGeofenceMaxRadius ^ ( tempTransitGeofenceMaxRadius >>> 32 ) );
		result = 31 * result + stationaryGeofenceRadius;
		result = 31 * result + stationaryGeofenceMaxRadius;
		result = 31 * result + (int) ( defaultSleepLatency ^ ( defaultSleepLatency >>> 32 ) );
		result = 31 * result + (int) ( maxSleepLatency ^ ( maxSleepLatency >>> 32 ) );
		result = 31 * result + maxRunsPerInterval;
		result = 31 * result + exponentialThreshold;
		result = 31 * result + ( useWakeupAlarm ? 1 : 0 );
		result = 31 * result + (int) ( geofenceDuration ^ ( geofenceDuration >>> 32 ) );
		result = 31 * result + transitBackoff;
		// Set.hashCode sums element hashes, so it does not depend on iteration order and agrees
		// with the element-based Set.equals in equals.
		result = 31 * result + meaningfulTimes.hashCode();
		result = 31 * result + responsivenessDelay;
		result = 31 * result + stationaryTransitions.hashCode();
		result = 31 * result + transitTransitions.hashCode();
		return result;
	}

	@Override
	public String toString()
	{
		// The three sets print through their own toString, so the output includes each element's
		// string form.
		final StringBuilder sb = new StringBuilder( "VisitPredictionConfig{" );
		sb.append( "enabled=" ).append( enabled );
		sb.append( ", proximityAlertEnabled=" ).append( proximityAlertEnabled );
		sb.append( ", transitGeofenceEnabled=" ).append( transitGeofenceEnabled );
		sb.append( ", activityTransitionsEnabled=" ).append( activityTransitionsEnabled );
		sb.append( ", stationaryGeofenceEnabled=" ).append( stationaryGeofenceEnabled );
		sb.append( ", transitGeofenceDwellTime=" ).append( transitGeofenceDwellTime );
		sb.append( ", transitGeofenceRadius=" ).append( transitGeofenceRadius );
		sb.append( ", transitGeofenceMaxRadius=" ).append( transitGeofenceMaxRadius );
		sb.append( ", stationaryGeofenceRadius=" ).append( stationaryGeofenceRadius );
		sb.append( ", stationaryGeofenceMaxRadius=" ).append( stationaryGeofenceMaxRadius );
		sb.append( ", defaultSleepLatency=" ).append( defaultSleepLatency );
		sb.append( ", maxSleepLatency=" ).append( maxSleepLatency );
		sb.append( ", maxRunsPerInterval=" ).append( maxRunsPerInterval );
		sb.append( ", exponentialThreshold=" ).append( exponentialThreshold );
		sb.append( ", useWakeupAlarm=" ).append( useWakeupAlarm );
		sb.append( ", geofenceDuration=" ).append( geofenceDuration );
		sb.append( ", transitBackoff=" ).append( transitBackoff );
		sb.append( ", meaningfulTimes=" ).append( meaningfulTimes );
		sb.append( ", responsivenessDelay=" ).append( responsivenessDelay );
		sb.append( ", stationaryTransitions=" ).append( stationaryTransitions );
		sb.append( ", transitTransitions=" ).append( transitTransitions );
		sb.append( '}' );
		return sb.toString();
	}

	public VisitPredictionConfig()
	{
		// Fills every field with the same values a fresh builder would produce, so new
		// VisitPredictionConfig() equals new VisitPredictionConfigBuilder().build().
		applyDefaults();
	}

	public VisitPredictionConfigBuilder toBuilder()
	{
		// Passes every field, each boxed and so non-null, so build() on the result returns a
		// config equal to this one. The sets are passed by reference, not copied. The result
		// matches new VisitPredictionConfigBuilder(this).
		return new VisitPredictionConfigBuilder().setEnabled( enabled )
				.setTransitGeofenceEnabled( transitGeofenceEnabled )
				.setProximityAlertEnabled( proximityAlertEnabled )
				.setActivityTransitionsEnabled( activityTransitionsEnabled )
				.setStationaryGeofenceEnabled( stationaryGeofenceEnabled )
				.setTransitGeofenceDwellTime( transitGeofenceDwellTime )
				.setTransitGeofenceRadius( transitGeofenceRadius )
				.setTransitGeofenceMaxRadius( transitGeofenceMaxRadius )
				.setStationaryGeofenceRadius( stationaryGeofenceRadius )
				.setStationaryGeofenceMaxRadius( stationaryGeofenceMaxRadius )
				.setDefaultSleepLatency( defaultSleepLatency )
				.setMaxSleepLatency( maxSleepLatency )
				.setMaxRunsPerInterval( maxRunsPerInterval )
				.setExponentialThreshold( exponentialThreshold )
				.setTransitBackoff( transitBackoff )
				.setMeaningfulTimes( meaningfulTimes )
				.setResponsivenessDelay( responsivenessDelay )
				.setStationaryTransitions( stationaryTransitions )
				.setTransitTransitions( transitTransitions )
				.setUseWakeupAlarm( useWakeupAlarm )
				.setGeofenceDuration( geofenceDuration );
	}

	/**
	 * Builder for the {@link VisitPredictionConfig} object.
	 * A null value falls back to the default when building.
	 */
	public static class VisitPredictionConfigBuilder
	{
		/**
		 * Boxed types and nullable sets let null mean "not set". A freshly constructed builder has
		 * every field null.
		 */
		private Boolean enabled;
		private Boolean transitGeofenceEnabled;
		private Boolean proximityAlertEnabled;
		private Boolean activityTransitionsEnabled;
		private Boolean stationaryGeofenceEnabled;
		private Long transitGeofenceDwellTime;
		private Double transitGeofenceRadius;
		private Double transitGeofenceMaxRadius;
		private Integer stationaryGeofenceRadius;
		private Integer stationaryGeofenceMaxRadius;
		private Long defaultSleepLatency;
		private Long maxSleepLatency;
		private Integer maxRunsPerInterval;
		private Integer exponentialThreshold;
		private Integer transitBackoff;
		private Set<MeaningfulTimeData> meaningfulTimes;
		private Integer responsivenessDelay;
		private Set<SdkActivityTransition> stationaryTransitions;
		private Set<SdkActivityTransition> transitTransitions;
		private Boolean useWakeupAlarm;
		private Long geofenceDuration;

		public VisitPredictionConfigBuilder() {}

		public VisitPredictionConfigBuilder( VisitPredictionConfig config )
		{
			// Copies all twenty-one fields, autoboxing the primitives, so nothing is left null.
			// The three sets are the source config's own set objects.
			enabled = config.enabled;
			transitGeofenceEnabled = config.transitGeofenceEnabled;
			proximityAlertEnabled = config.proximityAlertEnabled;
			activityTransitionsEnabled = config.activityTransitionsEnabled;
			stationaryGeofenceEnabled = config.stationaryGeofenceEnabled;
			transitGeofenceDwellTime = config.transitGeofenceDwellTime;
			transitGeofenceRadius = config.transitGeofenceRadius;
			transitGeofenceMaxRadius = config.transitGeofenceMaxRadius;
			stationaryGeofenceRadius = config.stationaryGeofenceRadius;
			stationaryGeofenceMaxRadius = config.stationaryGeofenceMaxRadius;
			defaultSleepLatency = config.defaultSleepLatency;
			maxSleepLatency = config.maxSleepLatency;
			maxRunsPerInterval = config.maxRunsPerInterval;
			exponentialThreshold = config.exponentialThreshold;
			transitBackoff = config.transitBackoff;
			meaningfulTimes = config.meaningfulTimes;
			responsivenessDelay = config.responsivenessDelay;
			stationaryTransitions = config.stationaryTransitions;
			transitTransitions = config.transitTransitions;
			useWakeupAlarm = config.useWakeupAlarm;
			geofenceDuration = config.geofenceDuration;
		}

		/**
		 * Each setter stores its argument as given, null included, and returns this for chaining.
		 * Passing null after a value clears it again.
		 */
		public VisitPredictionConfigBuilder setEnabled( Boolean enabled )
		{
			this.enabled = enabled;
			return this;
		}

		public VisitPredictionConfigBuilder setTransitGeofenceEnabled( Boolean transitGeofenceEnabled )
		{
			this.transitGeofenceEnabled = transitGeofenceEnabled;
			return this;
		}

		public VisitPredictionConfigBuilder setProximityAlertEnabled( Boolean proximityAlertEnabled )
		{
			this.proximityAlertEnabled = proximityAlertEnabled;
			return this;
		}

		public VisitPredictionConfigBuilder setStationaryGeofenceEnabled( Boolean stationaryGeofenceEnabled )
		{
			this.stationaryGeofenceEnabled = stationaryGeofenceEnabled;
			return this;
		}

		public VisitPredictionConfigBuilder setTransitBackoff( Integer transitBackoff )
		{
			this.transitBackoff = transitBackoff;
			return this;
		}

		public VisitPredictionConfigBuilder setResponsivenessDelay( Integer responsivenessDelay )
		{
			this.responsivenessDelay = responsivenessDelay;
			return this;
		}

		public VisitPredictionConfigBuilder setTransitGeofenceDwellTime( Long transitGeofenceDwellTime )
		{
			this.transitGeofenceDwellTime = transitGeofenceDwellTime;
			return this;
		}

		public VisitPredictionConfigBuilder setTransitGeofenceMaxRadius( Double transitGeofenceMaxRadius )
		{
			this.transitGeofenceMaxRadius = transitGeofenceMaxRadius;
			return this;
		}

		public VisitPredictionConfigBuilder setMaxSleepLatency( Long maxSleepLatency )
		{
			this.maxSleepLatency = maxSleepLatency;
			return this;
		}

		public VisitPredictionConfigBuilder setExponentialThreshold( Integer exponentialThreshold )
		{
			this.exponentialThreshold = exponentialThreshold;
			return this;
		}

		public VisitPredictionConfigBuilder setActivityTransitionsEnabled( Boolean activityTransitionsEnabled )
		{
			this.activityTransitionsEnabled = activityTransitionsEnabled;
			return this;
		}

		public VisitPredictionConfigBuilder setUseWakeupAlarm( Boolean useWakeupAlarm )
		{
			this.useWakeupAlarm = useWakeupAlarm;
			return this;
		}

		public VisitPredictionConfigBuilder setTransitGeofenceRadius( Double transitGeofenceRadius )
		{
			this.transitGeofenceRadius = transitGeofenceRadius;
			return this;
		}

		public VisitPredictionConfigBuilder setStationaryGeofenceMaxRadius( Integer stationaryGeofenceMaxRadius )
		{
			this.stationaryGeofenceMaxRadius = stationaryGeofenceMaxRadius;
			return this;
		}

		public VisitPredictionConfigBuilder setMaxRunsPerInterval( Integer maxRunsPerInterval )
		{
			this.maxRunsPerInterval = maxRunsPerInterval;
			return this;
		}

		public VisitPredictionConfigBuilder setGeofenceDuration( Long geofenceDuration )
		{
			this.geofenceDuration = geofenceDuration;
			return this;
		}

		public VisitPredictionConfigBuilder setStationaryGeofenceRadius( Integer stationaryGeofenceRadius )
		{
			this.stationaryGeofenceRadius = stationaryGeofenceRadius;
			return this;
		}

		public VisitPredictionConfigBuilder setDefaultSleepLatency( Long defaultSleepLatency )
		{
			this.defaultSleepLatency = defaultSleepLatency;
			return this;
		}

		public VisitPredictionConfigBuilder setTransitTransitions( Set<SdkActivityTransition> transitTransitions )
		{
			this.transitTransitions = transitTransitions;
			return this;
		}

		public VisitPredictionConfigBuilder setMeaningfulTimes( Set<MeaningfulTimeData> meaningfulTimes )
		{
			this.meaningfulTimes = meaningfulTimes;
			return this;
		}

		public VisitPredictionConfigBuilder setStationaryTransitions( Set<SdkActivityTransition> stationaryTransitions )
		{
			this.stationaryTransitions = stationaryTransitions;
			return this;
		}

		/**
		 * Each call builds a new config from the current builder state, so later setter calls do
		 * not affect configs already built.
		 */
		public VisitPredictionConfig build() {return new VisitPredictionConfig( this );}
	}

	private VisitPredictionConfig( VisitPredictionConfigBuilder b )
	{
		// Each unboxing happens only on the non-null branch of its test, so no field here can
		// throw for a missing value.
		enabled = b.enabled != null ? b.enabled : true;
		transitGeofenceEnabled = b.transitGeofenceEnabled != null ? b.transitGeofenceEnabled : false;
		proximityAlertEnabled = b.proximityAlertEnabled != null ? b.proximityAlertEnabled : false;
		activityTransitionsEnabled = b.activityTransitionsEnabled != null ? b.activityTransitionsEnabled : true;
		stationaryGeofenceEnabled = b.stationaryGeofenceEnabled != null ? b.stationaryGeofenceEnabled : false;
		// Example: a builder with only setDefaultSleepLatency(60000L) yields defaultSleepLatency
		// 60000, maxSleepLatency 10800000 and all other fields at their defaults.
		transitGeofenceDwellTime = ( b.transitGeofenceDwellTime != null ) ? b.transitGeofenceDwellTime : DEFAULT_TRANSIT_GEOFENCE_DWELL_TIME;
		transitGeofenceRadius = ( b.transitGeofenceRadius != null ) ? b.transitGeofenceRadius : 500;
		transitGeofenceMaxRadius = ( b.transitGeofenceMaxRadius != null ) ? b.transitGeofenceMaxRadius : 4000;
		stationaryGeofenceRadius = ( b.stationaryGeofenceRadius != null ) ? b.stationaryGeofenceRadius : 350;
		stationaryGeofenceMaxRadius = ( b.stationaryGeofenceMaxRadius != null ) ? b.stationaryGeofenceMaxRadius : 2800;
		defaultSleepLatency = ( b.defaultSleepLatency != null ) ? b.defaultSleepLatency : DEFAULT_SLEEP_LATENCY;
		maxSleepLatency = ( b.maxSleepLatency != null ) ? b.maxSleepLatency : MAX_SLEEP_LATENCY;
		maxRunsPerInterval = ( b.maxRunsPerInterval != null ) ? b.maxRunsPerInterval : 10;
		exponentialThreshold = ( b.exponentialThreshold != null ) ? b.exponentialThreshold : 6;
		transitBackoff = ( b.transitBackoff != null ) ? b.transitBackoff : 0;
		// Only null triggers the default. An empty set passed to setMeaningfulTimes is kept as an
		// empty set, and any set passed in is stored by reference.
		meaningfulTimes = ( b.meaningfulTimes != null ) ? b.meaningfulTimes : DEFAULT_MEANINGFUL_TIMES;
		responsivenessDelay = ( b.responsivenessDelay != null ) ? b.responsivenessDelay : DEFAULT_RESPONSIVENESS_DELAY;
		stationaryTransitions = ( b.stationaryTransitions != null ) ? b.stationaryTransitions : DEFAULT_STATIONARY_TRANSITIONS;
		transitTransitions = ( b.transitTransitions != null ) ? b.transitTransitions : DEFAULT_TRANSIT_TRANSITIONS;
		useWakeupAlarm = ( b.useWakeupAlarm != null ) ? b.useWakeupAlarm : true;
		geofenceDuration = ( b.geofenceDuration != null ) ? b.geofenceDuration : DEFAULT_GEOFENCE_DURATION;
	}

}
