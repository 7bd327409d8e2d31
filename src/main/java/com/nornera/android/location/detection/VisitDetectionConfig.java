/*
 * Holds nineteen visit-detection tuning values: flags, float and double thresholds, and integer
 * limits, with no logic here that uses them. An instance gets its values either from the public
 * constructor, which calls applyDefaults, or from VisitDetectionConfigBuilder. The builder's
 * build() hands itself to a private constructor that replaces each null field with a default. The
 * defaults are written twice, in applyDefaults and in that constructor, and they currently match
 * field for field. equals, hashCode and toString cover every field, so configs compare by value.
 */
package com.nornera.android.location.detection;

/**
 * This object holds internal configurations used during the visit detection process.
 */
public class VisitDetectionConfig
{
	/**
	 * Defaults to true. The three matcher flags below also default to true, while
	 * wifiWeightEnabled defaults to false.
	 */
	private boolean enabled;
	private boolean wifiWeightEnabled;
	/**
	 * Default 200. applyDefaults writes it as 200f and the private constructor as the int literal
	 * 200, which widens to the same float.
	 */
	private float gpsDistanceThreshold;
	/**
	 * Default 0.15f.
	 */
	private float wifiSimilarityThreshold;
	/**
	 * Default 1, like eagernessFactor below, but stored as an int and compared with != in equals.
	 */
	private int connectedFactor;
	/**
	 * Default 75.
	 */
	private int activityRecognitionMinConfidence;
	/**
	 * Default 0.6f. This is the third float field, and like the other two it is compared with
	 * Float.compare and hashed through floatToIntBits.
	 */
	private float mobileNetworkMinimumCommonRatio;
	private boolean wifiMatcherEnabled;
	private boolean gpsMatcherEnabled;
	private boolean mobileNetworkMatcherEnabled;
	/**
	 * Default 1.0. This and every double below are compared with Double.compare in equals.
	 */
	private double eagernessFactor;
	/**
	 * Defaults are 0.75 for this field and 0.01 for the mismatch threshold that follows.
	 */
	private double wifiMatchThreshold;
	private double wifiMismatchThreshold;
	/**
	 * Defaults are 0.3 for this field, 0.9 for the match threshold and 0.1 for the mismatch
	 * threshold.
	 */
	private double networkMaxAbsoluteScore;
	private double networkMatchThreshold;
	private double networkMismatchThreshold;
	/**
	 * Both score limits default to 0.75.
	 */
	private double indoorScoreLimit;
	private double outdoorScoreLimit;
	/**
	 * Default 10.
	 */
	private int transitLocalizationLimit;

	public VisitDetectionConfig()
	{
		// applyDefaults is public, so calling it again later resets every field of an existing
		// instance, not just a new one.
		applyDefaults();
	}

	/**
	 * @return if visit detection is enabled
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * @return if WI-FI signals are weighted
	 */
	public boolean isWifiWeightEnabled()
	{
		return wifiWeightEnabled;
	}

	/**
	 * @return the gps distance threshold
	 */
	public float getGpsDistanceThreshold()
	{
		return gpsDistanceThreshold;
	}

	/**
	 * @return WI-FI similarity threshold
	 */
	public float getWifiSimilarityThreshold()
	{
		return wifiSimilarityThreshold;
	}

	/**
	 * Returned exactly as stored, with no range check, because the builder setter accepts any
	 * Integer.
	 */
	public int getConnectedFactor()
	{
		return connectedFactor;
	}

	/**
	 * @return the minimum confidence accepted for activity recognition
	 */
	public int getActivityRecognitionMinConfidence()
	{
		return activityRecognitionMinConfidence;
	}

	/**
	 * Returned as stored. The builder accepts any Float here, including values outside 0 to 1.
	 */
	public float getMobileNetworkMinimumCommonRatio()
	{
		return mobileNetworkMinimumCommonRatio;
	}

	/**
	 * Whether the WI-FI matching is performed during visit detection
	 *
	 * @return if WI-FI matching is performed
	 */
	public boolean isWifiMatcherEnabled()
	{
		return wifiMatcherEnabled;
	}

	/**
	 * Whether the GPS matching is performed during visit detection
	 *
	 * @return if GPS matching is performed
	 */
	public boolean isGpsMatcherEnabled()
	{
		return gpsMatcherEnabled;
	}

	/**
	 * Whether the Mobile Network matching is performed during visit detection
	 *
	 * @return if Mobile Network matching is performed
	 */
	public boolean isMobileNetworkMatcherEnabled()
	{
		return mobileNetworkMatcherEnabled;
	}

	/**
	 * This getter and the double getters below return the value set through the builder, or the
	 * default from applyDefaults or the private constructor.
	 */
	public double getEagernessFactor()
	{
		return eagernessFactor;
	}

	public double getWifiMatchThreshold()
	{
		return wifiMatchThreshold;
	}

	public double getWifiMismatchThreshold()
	{
		return wifiMismatchThreshold;
	}

	public double getNetworkMaxAbsoluteScore()
	{
		return networkMaxAbsoluteScore;
	}

	public double getNetworkMatchThreshold()
	{
		return networkMatchThreshold;
	}

	public double getNetworkMismatchThreshold()
	{
		return networkMismatchThreshold;
	}

	public double getIndoorScoreLimit()
	{
		return indoorScoreLimit;
	}

	public double getOutdoorScoreLimit()
	{
		return outdoorScoreLimit;
	}

	public int getTransitLocalizationLimit()
	{
		return transitLocalizationLimit;
	}

	/**
	 * Applies the default settings to this object.
	 */
	public void applyDefaults()
	{
		// Every value here must match the fallback in the private builder constructor. Otherwise a
		// default-constructed config and one built from an empty builder would no longer be equal.
		this.enabled = true;
		this.wifiWeightEnabled = false;
		this.gpsDistanceThreshold = 200f;
		this.wifiSimilarityThreshold = 0.15f;
		this.connectedFactor = 1;
		this.activityRecognitionMinConfidence = 75;
		this.mobileNetworkMinimumCommonRatio = 0.6f;
		this.wifiMatcherEnabled = true;
		this.gpsMatcherEnabled = true;
		this.mobileNetworkMatcherEnabled = true;
		this.eagernessFactor = 1;
		this.wifiMatchThreshold = 0.75;
		this.wifiMismatchThreshold = 0.01;
		this.networkMaxAbsoluteScore = 0.3;
		this.networkMatchThreshold = 0.9;
		this.networkMismatchThreshold = 0.1;
		this.indoorScoreLimit = 0.75;
		this.outdoorScoreLimit = 0.75;
		this.transitLocalizationLimit = 10;
	}

	@Override
	public boolean equals( Object o )
	{
		if ( this == o ) return true;
		// getClass rather than instanceof, so a subclass instance never equals a plain
		// VisitDetectionConfig. A null argument also returns false here.
		if ( o == null || getClass() != o.getClass() ) return false;

		VisitDetectionConfig that = (VisitDetectionConfig) o;

		if ( enabled != that.enabled ) return false;
		if ( wifiWeightEnabled != that.wifiWeightEnabled ) return false;
		// Float.compare rather than != treats NaN as equal to NaN and tells +0.0f apart from
		// -0.0f. This keeps equals reflexive for a NaN threshold.
		if ( Float.compare( that.gpsDistanceThreshold, gpsDistanceThreshold ) != 0 ) return false;
		if ( Float.compare( that.wifiSimilarityThreshold, wifiSimilarityThreshold ) != 0 ) return false;
		if ( connectedFactor != that.connectedFactor ) return false;
		if ( activityRecognitionMinConfidence != that.activityRecognitionMinConfidence ) return false;
		if ( Float.compare( that.mobileNetworkMinimumCommonRatio, mobileNetworkMinimumCommonRatio ) != 0 )
		{
			return false;
		}
		if ( wifiMatcherEnabled != that.wifiMatcherEnabled ) return false;
		if ( gpsMatcherEnabled != that.gpsMatcherEnabled ) return false;
		if ( mobileNetworkMatcherEnabled != that.mobileNetworkMatcherEnabled ) return false;
		// Double.compare gives the doubles the same NaN and signed-zero behaviour as the floats
		// above.
		if ( Double.compare( that.eagernessFactor, eagernessFactor ) != 0 ) return false;
		if ( Double.compare( that.wifiMatchThreshold, wifiMatchThreshold ) != 0 ) return false;
		if ( Double.compare( that.wifiMismatchThreshold, wifiMismatchThreshold ) != 0 ) return false;
		if ( Double.compare( that.networkMaxAbsoluteScore, networkMaxAbsoluteScore ) != 0 ) return false;
		if ( Double.compare( that.networkMatchThreshold, networkMatchThreshold ) != 0 ) return false;
		if ( Double.compare( that.networkMismatchThreshold, networkMismatchThreshold ) != 0
				) return false;
		if ( Double.compare( that.indoorScoreLimit, indoorScoreLimit ) != 0 ) return false;
		if ( Double.compare( that.outdoorScoreLimit, outdoorScoreLimit ) != 0 ) return false;
		if ( transitLocalizationLimit != that.transitLocalizationLimit ) return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		int result;
		long temp;
		// Combines the fields in declaration order with multiplier 31. Reordering these lines
		// changes hash values but not equality.
		result = ( enabled ? 1 : 0 );
		result = 31 * result + ( wifiWeightEnabled ? 1 : 0 );
		// -0.0f compares == to +0.0f and so hashes to 0, while equals treats the two as different.
		// Unequal objects may share a hash, so the contract still holds. Other values, NaN
		// included, use their canonical int bits.
		result = 31 * result + ( ( gpsDistanceThreshold != +0.0f ? Float.floatToIntBits( gpsDistanceThreshold ) : 0 ) );
		result = 31 * result + ( ( wifiSimilarityThreshold != +0.0f ? Float.floatToIntBits( wifiSimilarityThreshold ) : 0 ) );
		result = 31 * result + connectedFactor;
		result = 31 * result + activityRecognitionMinConfidence;
		result = 31 * result + ( ( mobileNetworkMinimumCommonRatio != +0.0f ? Float.floatToIntBits( mobileNetworkMinimumCommonRatio ) : 0 ) );
		result = 31 * result + ( wifiMatcherEnabled ? 1 : 0 );
		result = 31 * result + ( gpsMatcherEnabled ? 1 : 0 );
		result = 31 * result + ( mobileNetworkMatcherEnabled ? 1 : 0 );
		// Doubles have no zero special case. Each goes through doubleToLongBits and is folded to
		// 32 bits by XOR of its halves, and temp is reused for each one.
		temp = Double.doubleToLongBits( eagernessFactor );
		result = 31 * result + (int) ( temp ^ ( temp >>> 32 ) );
		temp = Double.doubleToLongBits( wifiMatchThreshold );
		result = 31 * result + (int) ( temp ^ ( temp >>> 32 ) );
		temp = Double.doubleToLongBits( wifiMismatchThreshold );
		result = 31 * result + (int) ( temp ^ ( temp >>> 32 ) );
		temp = Double.doubleToLongBits( networkMaxAbsoluteScore );
		result = 31 * result + (int) ( temp ^ ( temp >>> 32 ) );
		temp = Double.doubleToLongBits( networkMatchThreshold );
		result = 31 * result + (int) ( temp ^ ( temp >>> 32 ) );
		temp = Double.doubleToLongBits( networkMismatchThreshold );
		result = 31 * result + (int) ( temp ^ ( temp >>> 32 ) );
		temp = Double.doubleToLongBits( indoorScoreLimit );
		result = 31 * result + (int) ( temp ^ ( temp >>> 32 ) );
		temp = Double.doubleToLongBits( outdoorScoreLimit );
		result = 31 * result + (int) ( temp ^ ( temp >>> 32 ) );
		result = 31 * result + transitLocalizationLimit;
		return result;
	}

	@Override
	public String toString()
	{
		// Lists all nineteen fields in declaration order. Floats and doubles print through
		// StringBuilder's standard decimal formatting.
		final StringBuilder sb = new StringBuilder( "VisitDetectionConfig{" );
		sb.append( "enabled=" ).append( enabled );
		sb.append( ", wifiWeightEnabled=" ).append( wifiWeightEnabled );
		sb.append( ", gpsDistanceThreshold=" ).append( gpsDistanceThreshold );
		sb.append( ", wifiSimilarityThreshold=" ).append( wifiSimilarityThreshold );
		sb.append( ", connectedFactor=" ).append( connectedFactor );
		sb.append( ", activityRecognitionMinConfidence=" ).append( activityRecognitionMinConfidence );
		sb.append( ", mobileNetworkMinimumCommonRatio=" ).append( mobileNetworkMinimumCommonRatio );
		sb.append( ", wifiMatcherEnabled=" ).append( wifiMatcherEnabled );
		sb.append( ", gpsMatcherEnabled=" ).append( gpsMatcherEnabled );
		sb.append( ", mobileNetworkMatcherEnabled=" ).append( mobileNetworkMatcherEnabled );
		sb.append( ", eagernessFactor=" ).append( eagernessFactor );
		sb.append( ", wifiMatchThreshold=" ).append( wifiMatchThreshold );
		sb.append( ", wifiMismatchThreshold=" ).append( wifiMismatchThreshold );
		sb.append( ", networkMaxAbsoluteScore=" ).append( networkMaxAbsoluteScore );
		sb.append( ", networkMatchThreshold=" ).append( networkMatchThreshold );
		sb.append( ", networkMismatchThreshold=" ).append( networkMismatchThreshold );
		sb.append( ", indoorScoreLimit=" ).append( indoorScoreLimit );
		sb.append( ", outdoorScoreLimit=" ).append( outdoorScoreLimit );
		sb.append( ", transitLocalizationLimit=" ).append( transitLocalizationLimit );
		sb.append( '}' );
		return sb.toString();
	}

	/**
	 * Builder for the {@link VisitDetectionConfig} object.
	 * A null value falls back to the default when building.
	 */
	public static class VisitDetectionConfigBuilder
	{
		/**
		 * Boxed types let null mean "not set". With the no-argument constructor every field starts
		 * null, so build() on a fresh builder gives exactly the applyDefaults values.
		 */
		private Boolean enabled;
		private Boolean wifiWeightEnabled;
		private Float gpsDistanceThreshold;
		private Float wifiSimilarityThreshold;
		private Integer connectedFactor;
		private Integer activityRecognitionMinConfidence;
		private Float mobileNetworkMinimumCommonRatio;
		private Boolean wifiMatcherEnabled;
		private Boolean gpsMatcherEnabled;
		private Boolean mobileNetworkMatcherEnabled;
		private Double eagernessFactor;
		private Double wifiMatchThreshold;
		private Double wifiMismatchThreshold;
		private Double networkMaxAbsoluteScore;
		private Double networkMatchThreshold;
		private Double networkMismatchThreshold;
		private Double indoorScoreLimit;
		private Double outdoorScoreLimit;
		private Integer transitLocalizationLimit;

		public VisitDetectionConfigBuilder() {}

		public VisitDetectionConfigBuilder( VisitDetectionConfig config )
		{
			// Autoboxes every field of the source, so none stays null and build() reproduces an
			// equal config. Individual setters can then change single values before building.
			enabled = config.enabled;
			wifiWeightEnabled = config.wifiWeightEnabled;
			gpsDistanceThreshold = config.gpsDistanceThreshold;
			wifiSimilarityThreshold = config.wifiSimilarityThreshold;
			connectedFactor = config.connectedFactor;
			activityRecognitionMinConfidence = config.activityRecognitionMinConfidence;
			mobileNetworkMinimumCommonRatio = config.mobileNetworkMinimumCommonRatio;
			wifiMatcherEnabled = config.wifiMatcherEnabled;
			gpsMatcherEnabled = config.gpsMatcherEnabled;
			mobileNetworkMatcherEnabled = config.mobileNetworkMatcherEnabled;
			eagernessFactor = config.eagernessFactor;
			wifiMatchThreshold = config.wifiMatchThreshold;
			wifiMismatchThreshold = config.wifiMismatchThreshold;
			networkMaxAbsoluteScore = config.networkMaxAbsoluteScore;
			networkMatchThreshold = config.networkMatchThreshold;
			networkMismatchThreshold = config.networkMismatchThreshold;
			indoorScoreLimit = config.indoorScoreLimit;
			outdoorScoreLimit = config.outdoorScoreLimit;
			transitLocalizationLimit = config.transitLocalizationLimit;
		}

		/**
		 * Each setter stores its argument as given and returns this for chaining. Passing null
		 * after an earlier value clears it again.
		 */
		public VisitDetectionConfigBuilder setEnabled( Boolean enabled )
		{
			this.enabled = enabled;
			return this;
		}

		public VisitDetectionConfigBuilder setWifiWeightEnabled( Boolean wifiWeightEnabled )
		{
			this.wifiWeightEnabled = wifiWeightEnabled;
			return this;
		}

		public VisitDetectionConfigBuilder setMobileNetworkMinimumCommonRatio( Float mobileNetworkMinimumCommonRatio )
		{
			this.mobileNetworkMinimumCommonRatio = mobileNetworkMinimumCommonRatio;
			return this;
		}

		public VisitDetectionConfigBuilder setGpsMatcherEnabled( Boolean gpsMatcherEnabled )
		{
			this.gpsMatcherEnabled = gpsMatcherEnabled;
			return this;
		}

		public VisitDetectionConfigBuilder setMobileNetworkMatcherEnabled( Boolean mobileNetworkMatcherEnabled )
		{
			this.mobileNetworkMatcherEnabled = mobileNetworkMatcherEnabled;
			return this;
		}

		public VisitDetectionConfigBuilder setNetworkMismatchThreshold( Double networkMismatchThreshold )
		{
			this.networkMismatchThreshold = networkMismatchThreshold;
			return this;
		}

		public VisitDetectionConfigBuilder setIndoorScoreLimit( Double indoorScoreLimit )
		{
			this.indoorScoreLimit = indoorScoreLimit;
			return this;
		}

		public VisitDetectionConfigBuilder setOutdoorScoreLimit( Double outdoorScoreLimit )
		{
			this.outdoorScoreLimit = outdoorScoreLimit;
			return this;
		}

		public VisitDetectionConfigBuilder setGpsDistanceThreshold( Float gpsDistanceThreshold )
		{
			this.gpsDistanceThreshold = gpsDistanceThreshold;
			return this;
		}

		public VisitDetectionConfigBuilder setWifiSimilarityThreshold( Float wifiSimilarityThreshold )
		{
			this.wifiSimilarityThreshold = wifiSimilarityThreshold;
			return this;
		}

		public VisitDetectionConfigBuilder setWifiMatcherEnabled( Boolean wifiMatcherEnabled )
		{
			this.wifiMatcherEnabled = wifiMatcherEnabled;
			return this;
		}

		public VisitDetectionConfigBuilder setNetworkMaxAbsoluteScore( Double networkMaxAbsoluteScore )
		{
			this.networkMaxAbsoluteScore = networkMaxAbsoluteScore;
			return this;
		}

		public VisitDetectionConfigBuilder setNetworkMatchThreshold( Double networkMatchThreshold )
		{
			this.networkMatchThreshold = networkMatchThreshold;
			return this;
		}

		public VisitDetectionConfigBuilder setConnectedFactor( Integer connectedFactor )
		{
			this.connectedFactor = connectedFactor;
			return this;
		}

		public VisitDetectionConfigBuilder setActivityRecognitionMinConfidence( Integer activityRecognitionMinConfidence )
		{
			this.activityRecognitionMinConfidence = activityRecognitionMinConfidence;
			return this;
		}

		public VisitDetectionConfigBuilder setWifiMismatchThreshold( Double wifiMismatchThreshold )
		{
			this.wifiMismatchThreshold = wifiMismatchThreshold;
			return this;
		}

		public VisitDetectionConfigBuilder setEagernessFactor( Double eagernessFactor )
		{
			this.eagernessFactor = eagernessFactor;
			return this;
		}

		public VisitDetectionConfigBuilder setWifiMatchThreshold( Double wifiMatchThreshold )
		{
			this.wifiMatchThreshold = wifiMatchThreshold;
			return this;
		}

		public VisitDetectionConfigBuilder setTransitLocalizationLimit( Integer transitLocalizationLimit )
		{
			this.transitLocalizationLimit = transitLocalizationLimit;
			return this;
		}

		/**
		 * Each call creates a new config from the builder's current values. One builder can
		 * therefore produce several independent configs, and later setter calls do not affect ones
		 * already built.
		 */
		public VisitDetectionConfig build() {return new VisitDetectionConfig( this );}
	}

	private VisitDetectionConfig( VisitDetectionConfigBuilder b )
	{
		// Each unboxing happens only on the non-null branch. For example, setEagernessFactor(2.0)
		// alone yields eagernessFactor 2.0 and every other field as in applyDefaults.
		enabled = b.enabled != null ? b.enabled : true;
		wifiWeightEnabled = ( b.wifiWeightEnabled != null ) ? b.wifiWeightEnabled : false;
		// The conditional promotes the int literal 200 to float, giving 200.0f, the same value
		// that applyDefaults uses.
		gpsDistanceThreshold = ( b.gpsDistanceThreshold != null ) ? b.gpsDistanceThreshold : 200;
		wifiSimilarityThreshold = ( b.wifiSimilarityThreshold != null ) ? b.wifiSimilarityThreshold : 0.15f;
		connectedFactor = ( b.connectedFactor != null ) ? b.connectedFactor : 1;
		activityRecognitionMinConfidence = ( b.activityRecognitionMinConfidence != null ) ? b.activityRecognitionMinConfidence : 75;
		mobileNetworkMinimumCommonRatio = ( b.mobileNetworkMinimumCommonRatio != null ) ? b.mobileNetworkMinimumCommonRatio : 0.6f;
		wifiMatcherEnabled = ( b.wifiMatcherEnabled != null ) ? b.wifiMatcherEnabled : true;
		gpsMatcherEnabled = ( b.gpsMatcherEnabled != null ) ? b.gpsMatcherEnabled : true;
		mobileNetworkMatcherEnabled = ( b.mobileNetworkMatcherEnabled != null ) ? b.mobileNetworkMatcherEnabled : true;
		// The int literal 1 is promoted to double 1.0 here. Likewise 10 for
		// transitLocalizationLimit below stays an int because that field is an int.
		eagernessFactor = ( b.eagernessFactor != null ) ? b.eagernessFactor : 1;
		wifiMatchThreshold = ( b.wifiMatchThreshold != null ) ? b.wifiMatchThreshold : 0.75;
		wifiMismatchThreshold = ( b.wifiMismatchThreshold != null ) ? b.wifiMismatchThreshold : 0.01;
		networkMaxAbsoluteScore = ( b.networkMaxAbsoluteScore != null ) ? b.networkMaxAbsoluteScore : 0.3;
		networkMatchThreshold = ( b.networkMatchThreshold != null ) ? b.networkMatchThreshold : 0.9;
		networkMismatchThreshold = ( b.networkMismatchThreshold != null ) ? b.networkMismatchThreshold : 0.1;
		indoorScoreLimit = ( b.indoorScoreLimit != null ) ? b.indoorScoreLimit : 0.75;
		outdoorScoreLimit = ( b.outdoorScoreLimit != null ) ? b.outdoorScoreLimit : 0.75;
		transitLocalizationLimit = ( b.transitLocalizationLimit != null ) ? b.transitLocalizationLimit : 10;
	}
}
