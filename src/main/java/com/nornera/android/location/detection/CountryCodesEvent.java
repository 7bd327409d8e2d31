/*
 * Bus event that carries a set of country codes, storing and returning the given set itself
 * without copying it.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

import java.util.Set;

public class CountryCodesEvent implements BusEvent
{
	private Set<String> countryCodes;

	public CountryCodesEvent(Set<String> codes)
	{
		this.countryCodes = codes;
	}

	public Set<String> getCountryCodes()
	{
		return countryCodes;
	}
}
