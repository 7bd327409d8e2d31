/*
 * Flattens an IrregularityEvidence into a map of Serializable values under short string keys.
 * Non-null lists are copied into new ArrayLists, telephony details are merged in from
 * TelephonyInfoMapper, and scalar fields go through MapUtils.put. A null evidence yields an empty
 * map.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IrregularityEvidenceMapper
{
	public static Map<String, Serializable> toMap( final IrregularityEvidence evidence )
	{
		Map<String, Serializable> map = new HashMap<String, Serializable>();

		if ( evidence != null )
		{
			if ( evidence.getRootPackages() != null )
			{
				// The copy is needed because the List type is not Serializable while ArrayList is.
				// It also detaches the map from later changes to the evidence's list.
				map.put( "rt_pkgs", new ArrayList<String>( evidence.getRootPackages() ) );
			}

			if ( evidence.getRootOnlyPackages() != null )
			{
				map.put( "rt_only_pkgs", new ArrayList<String>( evidence.getRootOnlyPackages() ) );
			}

			if ( evidence.getAppsWithFakeLocationPermission() != null )
			{
				map.put( "fk_loc", new ArrayList<String>( evidence.getAppsWithFakeLocationPermission() ) );
			}

			if ( evidence.getPathsWithSu() != null )
			{
				map.put( "pth_w_su", new ArrayList<String>( evidence.getPathsWithSu() ) );
			}

			if ( evidence.getRootFiles() != null )
			{
				map.put( "rt_fls", new ArrayList<String>( evidence.getRootFiles() ) );
			}

			if ( evidence.getSuspectSystemProperties() != null )
			{
				map.put( "sys_prop", new ArrayList<String>( evidence.getSuspectSystemProperties() ) );
			}

			if ( evidence.getSuspectWritablePaths() != null )
			{
				map.put( "wt_pths", new ArrayList<String>( evidence.getSuspectWritablePaths() ) );
			}

			if ( evidence.getSupportedAbis() != null )
			{
				map.put( "spp_abis", new ArrayList<String>( evidence.getSupportedAbis() ) );
			}

			if ( evidence.getTelephonyInfo() != null )
			{
				// Telephony entries are merged flat into this map rather than nested under a
				// single key, and only when telephonyInfo is present.
				map.putAll( TelephonyInfoMapper.toMap( evidence.getTelephonyInfo() ) );
			}

			// Scalar fields are handed to MapUtils.put, which decides how a null value is
			// recorded.
			MapUtils.put( map, "inst_pkg", evidence.getInstallerPackageName() );
			MapUtils.put( map, "bd_tags", evidence.getBuildTags() );
			MapUtils.put( map, "fgpt", evidence.getFingerprint() );
			MapUtils.put( map, "mdl", evidence.getModel() );
			MapUtils.put( map, "hdw", evidence.getHardware() );
			MapUtils.put( map, "pdt", evidence.getProduct() );
			MapUtils.put( map, "brd", evidence.getBoard() );
			MapUtils.put( map, "btld", evidence.getBootloader() );
			MapUtils.put( map, "brnd", evidence.getBrand() );
			MapUtils.put( map, "mnfct", evidence.getManufacturer() );
			MapUtils.put( map, "dvc", evidence.getDevice() );
			MapUtils.put( map, "hst", evidence.getHost() );
			MapUtils.put( map, "bd_id", evidence.getBuildId() );
			MapUtils.put( map, "rdo", evidence.getRadio() );
			MapUtils.put( map, "srl", evidence.getSerial() );
			MapUtils.put( map, "usr", evidence.getUser() );
			MapUtils.put( map, "app_sig", evidence.getAppSignature() );
			MapUtils.put( map, "app_v_nm", evidence.getAppVersionName() );
			MapUtils.put( map, "app_v_cd", evidence.getAppVersionCode() );
		}

		return map;
	}

}
