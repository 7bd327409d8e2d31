/*
 * Describes the engage SDK to the common registry: its name, description, shared initializer, an
 * empty list of database names and the class names of the receiver and job service it requires.
 * Every getter returns the same static object on each call, so callers share these list and
 * initializer instances.
 */
package com.nornera.android.engagement.core;

import com.nornera.android.common.core.Initializer;
import com.nornera.android.common.core.SdkDescriptor;
import com.nornera.android.core.annotations.ApiAccess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@ApiAccess public class EngageSdkDescriptor implements SdkDescriptor
{
	public static final String NAME = "engage";

	private static final String DESCRIPTION = "In Loco Engage SDK";

	private static final EngageInitializer INITIALIZER = new EngageInitializer();

	private static final List<String> DATABASE_NAMES = new ArrayList<String>();

	/**
	 * Components are named by fully qualified class name strings rather than class references.
	 */
	private static final List<String> REQUIRED_COMPONENTS = Arrays.asList(
			"com.nornera.android.engagement.InLocoEngagementReceiver",
			"com.nornera.android.engagement.EngagementReceiverJobService"
	);

	@Override
	public List<String> getDatabaseNames()
	{
		return DATABASE_NAMES;
	}

	@Override
	public Initializer getInitializer()
	{
		return INITIALIZER;
	}

	@Override
	public List<String> getRequiredComponents()
	{
		return REQUIRED_COMPONENTS;
	}

	@Override
	public String getDescription()
	{
		return DESCRIPTION;
	}

	@Override
	public String getName()
	{
		return NAME;
	}
}
