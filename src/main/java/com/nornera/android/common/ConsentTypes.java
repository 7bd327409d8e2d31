/*
 * String constants naming consent types, plus two preset sets: ALL with seven types and the empty
 * NONE.
 */
package com.nornera.android.common;

import com.nornera.android.core.annotations.ApiAccess;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@ApiAccess

public class ConsentTypes {

	public static final String ADDRESS_VALIDATION = "address_validation";
	public static final String ADVERTISEMENT = "advertisement";
	/**
	 * ALL repeats the literals rather than the constants and leaves out covid_19_aid.
	 */
	public static final Set<String> ALL = new HashSet<>(Arrays.asList(new String[] { "address_validation",
			"advertisement", "engage", "analytics", "installed_apps", "location", "context_provider" }));
	public static final String CONTEXT_PROVIDER = "context_provider";
	public static final String COVID_19_AID = "covid_19_aid";
	public static final String ENGAGE = "engage";
	public static final String EVENTS = "analytics";
	public static final String INSTALLED_APPS = "installed_apps";
	public static final String LOCATION = "location";

	/**
	 * Collections.emptySet is immutable, so adding to NONE throws UnsupportedOperationException.
	 */
	public static final Set<String> NONE = Collections.emptySet();
	
}
