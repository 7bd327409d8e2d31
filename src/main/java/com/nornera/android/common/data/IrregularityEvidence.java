/*
 * Holds device and app signals gathered together. These include lists of found root files,
 * packages, suspect properties and paths, apps with fake-location permission, su paths and
 * supported ABIs, plus telephony details, build strings, the installer package and app identity.
 * Only the nested builder can create one, through the private constructor, which stores each
 * builder field as given. The fields are final, but lists are kept by reference and getters hand
 * them out directly. equals and hashCode cover all 28 fields null-safely, so two evidences are
 * equal only when every field matches.
 */
package com.nornera.android.common.data;

import java.util.List;

public class IrregularityEvidence
{

	//detail types
	private final List<String> rootFiles;
	/**
	 * A list left unset on the builder stays null, and IrregularityEvidenceMapper then writes no
	 * key for it; an empty list still produces a key.
	 */
	private final List<String> rootOnlyPackages;
	private final List<String> rootPackages;
	private final List<String> suspectSystemProperties;
	private final List<String> suspectWritablePaths;
	private final List<String> appsWithFakeLocationPermission;
	private final String installerPackageName;
	private final List<String> pathsWithSu;
	private final List<String> supportedAbis;
	/**
	 * Equality and hashing of this field rely on TelephonyInfo's own equals and hashCode.
	 */
	private final TelephonyInfo telephonyInfo;

	/**
	 * Build strings; any may be null, and equals treats two nulls as matching.
	 */
	private final String buildTags;
	private final String fingerprint;
	private final String model;
	private final String hardware;
	private final String product;
	private final String board;
	private final String bootloader;
	private final String brand;
	private final String manufacturer;
	private final String device;
	private final String host;
	private final String buildId;
	private final String radio;
	private final String serial;
	private final String user;

	/**
	 * appVersionCode is boxed so an unset value stays null rather than 0.
	 */
	private final String appSignature;
	private final String appVersionName;
	private final Long appVersionCode;

	public String getUser()
	{
		return user;
	}

	public Long getAppVersionCode()
	{
		return appVersionCode;
	}

	/**
	 * Returns the stored list itself. A caller that changes it also changes this evidence's equals
	 * and hashCode results.
	 */
	public List<String> getRootPackages()
	{
		return rootPackages;
	}

	public List<String> getRootOnlyPackages()
	{
		return rootOnlyPackages;
	}

	public List<String> getRootFiles()
	{
		return rootFiles;
	}

	public List<String> getSuspectSystemProperties()
	{
		return suspectSystemProperties;
	}

	public List<String> getSuspectWritablePaths()
	{
		return suspectWritablePaths;
	}

	@Override
	public boolean equals( Object o )
	{
		if ( this == o )
		{
			return true;
		}
		// Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
		// IrregularityEvidence.
		if ( o == null || getClass() != o.getClass() )
		{
			return false;
		}

		IrregularityEvidence that = ( IrregularityEvidence ) o;

		// Each check calls equals when this side is non-null and otherwise requires the other side
		// to be null. Lists compare element by element in order, as List.equals does.
		if ( rootPackages != null ? !rootPackages.equals( that.rootPackages ) : that.rootPackages != null )
		{
			return false;
		}
		if ( rootOnlyPackages != null ? !rootOnlyPackages.equals( that.rootOnlyPackages ) : that.rootOnlyPackages != null )
		{
			return false;
		}
		if ( rootFiles != null ? !rootFiles.equals( that.rootFiles ) : that.rootFiles != null )
		{
			return false;
		}
		if ( suspectSystemProperties != null ? !suspectSystemProperties.equals( that.suspectSystemProperties ) : that.suspectSystemProperties != null )
		{
			return false;
		}
		if ( suspectWritablePaths != null ? !suspectWritablePaths.equals( that.suspectWritablePaths ) : that.suspectWritablePaths != null )
		{
			return false;
		}
		if ( appsWithFakeLocationPermission != null ? !appsWithFakeLocationPermission.equals( that.appsWithFakeLocationPermission ) : that.appsWithFakeLocationPermission != null )
		{
			return false;
		}
		if ( installerPackageName != null ? !installerPackageName.equals( that.installerPackageName ) : that.installerPackageName != null )
		{
			return false;
		}
		if ( pathsWithSu != null ? !pathsWithSu.equals( that.pathsWithSu ) : that.pathsWithSu != null )
		{
			return false;
		}
		if ( supportedAbis != null ? !supportedAbis.equals( that.supportedAbis ) : that.supportedAbis != null )
		{
			return false;
		}
		if ( telephonyInfo != null ? !telephonyInfo.equals( that.telephonyInfo ) : that.telephonyInfo != null )
		{
			return false;
		}
		if ( buildTags != null ? !buildTags.equals( that.buildTags ) : that.buildTags != null )
		{
			return false;
		}
		if ( fingerprint != null ? !fingerprint.equals( that.fingerprint ) : that.fingerprint != null )
		{
			return false;
		}
		if ( model != null ? !model.equals( that.model ) : that.model != null )
		{
			return false;
		}
		if ( hardware != null ? !hardware.equals( that.hardware ) : that.hardware != null )
		{
			return false;
		}
		if ( product != null ? !product.equals( that.product ) : that.product != null )
		{
			return false;
		}
		if ( board != null ? !board.equals( that.board ) : that.board != null )
		{
			return false;
		}
		if ( bootloader != null ? !bootloader.equals( that.bootloader ) : that.bootloader != null )
		{
			return false;
		}
		if ( brand != null ? !brand.equals( that.brand ) : that.brand != null )
		{
			return false;
		}
		if ( manufacturer != null ? !manufacturer.equals( that.manufacturer ) : that.manufacturer != null )
		{
			return false;
		}
		if ( device != null ? !device.equals( that.device ) : that.device != null )
		{
			return false;
		}
		if ( appSignature != null ? !appSignature.equals( that.appSignature ) : that.appSignature != null )
		{
			return false;
		}
		if ( appVersionName != null ? !appVersionName.equals( that.appVersionName ) : that.appVersionName != null )
		{
			return false;
		}
		if ( host != null ? !host.equals( that.host ) : that.host != null )
		{
			return false;
		}
		if ( buildId != null ? !buildId.equals( that.buildId ) : that.buildId != null )
		{
			return false;
		}
		if ( radio != null ? !radio.equals( that.radio ) : that.radio != null )
		{
			return false;
		}
		if ( serial != null ? !serial.equals( that.serial ) : that.serial != null )
		{
			return false;
		}
		if ( user != null ? !user.equals( that.user ) : that.user != null )
		{
			return false;
		}
		// The version code is compared with Long.equals, not ==, since boxed instances of equal
		// value may differ.
		return appVersionCode != null ? appVersionCode.equals( that.appVersionCode ) : that.appVersionCode == null;

	}

	public List<String> getAppsWithFakeLocationPermission()
	{
		return appsWithFakeLocationPermission;
	}

	public List<String> getPathsWithSu()
	{
		return pathsWithSu;
	}

	public List<String> getSupportedAbis()
	{
		return supportedAbis;
	}

	@Override
	public int hashCode()
	{
		// Accumulates with the 31 multiplier over the same 28 fields that equals checks, so equal
		// evidences hash alike. For example, an evidence whose only set field is an empty
		// rootPackages list (hash 1) yields 1 multiplied by 31 twenty-seven times, truncated to
		// int.
		int result = rootPackages != null ? rootPackages.hashCode() : 0;
		result = 31 * result + ( rootOnlyPackages != null ? rootOnlyPackages.hashCode() : 0 );
		result = 31 * result + ( rootFiles != null ? rootFiles.hashCode() : 0 );
		result = 31 * result + ( suspectSystemProperties != null ? suspectSystemProperties.hashCode() : 0 );
		result = 31 * result + ( suspectWritablePaths != null ? suspectWritablePaths.hashCode() : 0 );
		result = 31 * result + ( appsWithFakeLocationPermission != null ? appsWithFakeLocationPermission.hashCode() : 0 );
		result = 31 * result + ( pathsWithSu != null ? pathsWithSu.hashCode() : 0 );
		result = 31 * result + ( supportedAbis != null ? supportedAbis.hashCode() : 0 );
		result = 31 * result + ( telephonyInfo != null ? telephonyInfo.hashCode() : 0 );
		result = 31 * result + ( installerPackageName != null ? installerPackageName.hashCode() : 0 );
		result = 31 * result + ( buildTags != null ? buildTags.hashCode() : 0 );
		result = 31 * result + ( fingerprint != null ? fingerprint.hashCode() : 0 );
		result = 31 * result + ( model != null ? model.hashCode() : 0 );
		result = 31 * result + ( hardware != null ? hardware.hashCode() : 0 );
		result = 31 * result + ( product != null ? product.hashCode() : 0 );
		result = 31 * result + ( board != null ? board.hashCode() : 0 );
		result = 31 * result + ( bootloader != null ? bootloader.hashCode() : 0 );
		result = 31 * result + ( brand != null ? brand.hashCode() : 0 );
		result = 31 * result + ( manufacturer != null ? manufacturer.hashCode() : 0 );
		result = 31 * result + ( device != null ? device.hashCode() : 0 );
		result = 31 * result + ( appSignature != null ? appSignature.hashCode() : 0 );
		result = 31 * result + ( appVersionName != null ? appVersionName.hashCode() : 0 );
		result = 31 * result + ( host != null ? host.hashCode() : 0 );
		result = 31 * result + ( buildId != null ? buildId.hashCode() : 0 );
		result = 31 * result + ( radio != null ? radio.hashCode() : 0 );
		result = 31 * result + ( serial != null ? serial.hashCode() : 0 );
		result = 31 * result + ( user != null ? user.hashCode() : 0 );
		result = 31 * result + ( appVersionCode != null ? appVersionCode.hashCode() : 0 );
		return result;
	}

	public TelephonyInfo getTelephonyInfo()
	{
		return telephonyInfo;
	}

	public String getInstallerPackageName()
	{
		return installerPackageName;
	}

	public String getBuildTags()
	{
		return buildTags;
	}

	public String getFingerprint()
	{
		return fingerprint;
	}

	public String getModel()
	{
		return model;
	}

	public String getHardware()
	{
		return hardware;
	}

	public String getProduct()
	{
		return product;
	}

	public String getBoard()
	{
		return board;
	}

	public String getBootloader()
	{
		return bootloader;
	}

	public String getBrand()
	{
		return brand;
	}

	public String getManufacturer()
	{
		return manufacturer;
	}

	public String getDevice()
	{
		return device;
	}

	@Override
	public String toString()
	{
		// Prints every field, with strings quoted; lists and telephonyInfo use their own toString.
		return "IrregularityEvidence{" +
				"rootPackages=" + rootPackages +
				", rootOnlyPackages=" + rootOnlyPackages +
				", rootFiles=" + rootFiles +
				", suspectSystemProperties=" + suspectSystemProperties +
				", suspectWritablePaths=" + suspectWritablePaths +
				", appsWithFakeLocationPermission=" + appsWithFakeLocationPermission +
				", pathsWithSu=" + pathsWithSu +
				", supportedAbis=" + supportedAbis +
				", telephonyInfo=" + telephonyInfo +
				", installerPackageName='" + installerPackageName + '\'' +
				", buildTags='" + buildTags + '\'' +
				", fingerprint='" + fingerprint + '\'' +
				", model='" + model + '\'' +
				", hardware='" + hardware + '\'' +
				", product='" + product + '\'' +
				", board='" + board + '\'' +
				", bootloader='" + bootloader + '\'' +
				", brand='" + brand + '\'' +
				", manufacturer='" + manufacturer + '\'' +
				", device='" + device + '\'' +
				", appSignature='" + appSignature + '\'' +
				", appVersionName='" + appVersionName + '\'' +
				", host='" + host + '\'' +
				", buildId='" + buildId + '\'' +
				", radio='" + radio + '\'' +
				", serial='" + serial + '\'' +
				", user='" + user + '\'' +
				", appVersionCode=" + appVersionCode +
				'}';
	}

	public String getHost()
	{
		return host;
	}

	public String getBuildId()
	{
		return buildId;
	}

	public String getRadio()
	{
		return radio;
	}

	public String getSerial()
	{
		return serial;
	}

	public String getAppSignature()
	{
		return appSignature;
	}

	public String getAppVersionName()
	{
		return appVersionName;
	}

	/**
	 * Constructs a new {@link IrregularityEvidence} from the values held by the provided builder.
	 *
	 * @param builder the builder whose values are copied into the new {@link IrregularityEvidence}
	 */
	private IrregularityEvidence( IrregularityEvidenceBuilder builder )
	{
		// References are assigned, not copied, so a list the caller still holds and later mutates
		// changes this evidence.
		this.rootFiles = builder.rootFiles;
		this.rootOnlyPackages = builder.rootOnlyPackages;
		this.rootPackages = builder.rootPackages;
		this.suspectSystemProperties = builder.suspectSystemProperties;
		this.suspectWritablePaths = builder.suspectWritablePaths;
		this.appsWithFakeLocationPermission = builder.appsWithFakeLocationPermission;
		this.installerPackageName = builder.installerPackageName;
		this.pathsWithSu = builder.pathsWithSu;
		this.supportedAbis = builder.supportedAbis;
		this.telephonyInfo = builder.telephonyInfo;

		this.buildTags = builder.buildTags;
		this.fingerprint = builder.fingerprint;
		this.model = builder.model;
		this.hardware = builder.hardware;
		this.product = builder.product;
		this.board = builder.board;
		this.bootloader = builder.bootloader;
		this.brand = builder.brand;
		this.manufacturer = builder.manufacturer;
		this.device = builder.device;
		this.host = builder.host;
		this.buildId = builder.buildId;
		this.radio = builder.radio;
		this.serial = builder.serial;
		this.user = builder.user;

		this.appSignature = builder.appSignature;
		this.appVersionName = builder.appVersionName;
		this.appVersionCode = builder.appVersionCode;
	}

	/**
	 * Helper class to help constructing a {@link IrregularityEvidence} object
	 */
	public static class IrregularityEvidenceBuilder
	{
		/**
		 * All fields start null; any setter left uncalled leaves the matching evidence field null.
		 */
		private List<String> rootFiles;
		private List<String> rootOnlyPackages;
		private List<String> rootPackages;
		private List<String> suspectSystemProperties;
		private List<String> suspectWritablePaths;
		private List<String> appsWithFakeLocationPermission;
		private String installerPackageName;
		private List<String> pathsWithSu;
		private List<String> supportedAbis;
		private TelephonyInfo telephonyInfo;
		private String buildTags;
		private String fingerprint;
		private String model;
		private String hardware;
		private String product;
		private String board;
		private String bootloader;
		private String brand;
		private String manufacturer;
		private String device;
		private String host;
		private String buildId;
		private String radio;
		private String serial;
		private String user;
		private String appSignature;
		private String appVersionName;
		private Long appVersionCode;

		/**
		 * Each setter stores its argument as is, accepts null and returns this for chaining.
		 * Calling a setter twice keeps the last value.
		 */
		public IrregularityEvidenceBuilder setRootFiles( List<String> rootFiles )
		{
			this.rootFiles = rootFiles;
			return this;
		}

		public IrregularityEvidenceBuilder setRootPackages( List<String> rootPackages )
		{
			this.rootPackages = rootPackages;
			return this;
		}

		public IrregularityEvidenceBuilder setRootOnlyPackages( List<String> rootOnlyPackages )
		{
			this.rootOnlyPackages = rootOnlyPackages;
			return this;
		}

		public IrregularityEvidenceBuilder setSuspectSystemProperties( List<String> suspectSystemProperties )
		{
			this.suspectSystemProperties = suspectSystemProperties;
			return this;
		}

		public IrregularityEvidenceBuilder setSuspectWritablePaths( List<String> suspectWritablePaths )
		{
			this.suspectWritablePaths = suspectWritablePaths;
			return this;
		}

		public IrregularityEvidenceBuilder setAppsWithFakeLocationPermission( List<String> appsWithFakeLocationPermission )
		{
			this.appsWithFakeLocationPermission = appsWithFakeLocationPermission;
			return this;
		}

		public IrregularityEvidenceBuilder setPathsWithSu( final List<String> pathsWithSu )
		{
			this.pathsWithSu = pathsWithSu;
			return this;
		}

		public IrregularityEvidenceBuilder setSupportedAbis( final List<String> supportedAbis )
		{
			this.supportedAbis = supportedAbis;
			return this;
		}

		/**
		 * Constructs the {@link IrregularityEvidence} object based on the values set.
		 *
		 * @return the newly built {@link IrregularityEvidence}
		 */
		public IrregularityEvidence build()
		{
			// Each call creates a new evidence that shares the builder's current references. The
			// builder stays usable, and later setters affect only later builds.
			return new IrregularityEvidence( this );
		}

		public IrregularityEvidenceBuilder setBootloader( final String bootloader )
		{
			this.bootloader = bootloader;
			return this;
		}

		public IrregularityEvidenceBuilder setBrand( final String brand )
		{
			this.brand = brand;
			return this;
		}

		public IrregularityEvidenceBuilder setManufacturer( final String manufacturer )
		{
			this.manufacturer = manufacturer;
			return this;
		}

		public IrregularityEvidenceBuilder setDevice( final String device )
		{
			this.device = device;
			return this;
		}

		public IrregularityEvidenceBuilder setAppSignature( final String appSignature )
		{
			this.appSignature = appSignature;
			return this;
		}

		public IrregularityEvidenceBuilder setAppVersionName( final String appVersionName )
		{
			this.appVersionName = appVersionName;
			return this;
		}

		public IrregularityEvidenceBuilder setHost( final String host )
		{
			this.host = host;
			return this;
		}

		public IrregularityEvidenceBuilder setBuildId( final String buildId )
		{
			this.buildId = buildId;
			return this;
		}

		public IrregularityEvidenceBuilder setRadio( final String radio )
		{
			this.radio = radio;
			return this;
		}

		public IrregularityEvidenceBuilder setSerial( final String serial )
		{
			this.serial = serial;
			return this;
		}

		public IrregularityEvidenceBuilder setUser( final String user )
		{
			this.user = user;
			return this;
		}

		public IrregularityEvidenceBuilder setInstallerPackageName( final String installerPackageName )
		{
			this.installerPackageName = installerPackageName;
			return this;
		}

		public IrregularityEvidenceBuilder setBuildTags( final String buildTags )
		{
			this.buildTags = buildTags;
			return this;
		}

		public IrregularityEvidenceBuilder setFingerprint( final String fingerprint )
		{
			this.fingerprint = fingerprint;
			return this;
		}

		public IrregularityEvidenceBuilder setModel( final String model )
		{
			this.model = model;
			return this;
		}

		public IrregularityEvidenceBuilder setHardware( final String hardware )
		{
			this.hardware = hardware;
			return this;
		}

		public IrregularityEvidenceBuilder setProduct( final String product )
		{
			this.product = product;
			return this;
		}

		public IrregularityEvidenceBuilder setBoard( final String board )
		{
			this.board = board;
			return this;
		}

		/**
		 * Accepts null, which equals then treats as matching only another null version code.
		 */
		public IrregularityEvidenceBuilder setAppVersionCode( final Long appVersionCode )
		{
			this.appVersionCode = appVersionCode;
			return this;
		}

		public IrregularityEvidenceBuilder setTelephonyInfo( final TelephonyInfo telephonyInfo )
		{
			this.telephonyInfo = telephonyInfo;
			return this;
		}

	}
}
