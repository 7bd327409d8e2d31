/*
 * Bus event that copies a check-in's place name, place id, extras and address, plus the id of the
 * visit it belongs to, when it is constructed. Equality, hash code and string form all cover these
 * five fields, and each of them may be null.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.AddressRecord;
import com.nornera.android.common.data.BusEvent;
import com.nornera.android.common.data.UserAddress;
import com.nornera.android.location.CheckIn;

import java.util.Map;

public class CheckInEvent
		implements
		BusEvent
{
	private String placeName;
	private String placeId;
	private Map<String, String> extras;
	private UserAddress address;
	private String localizationId;

	public CheckInEvent(CheckIn checkIn, Visit visitEvent)
	{
		this.placeName = checkIn.getPlaceName();
		this.placeId = checkIn.getPlaceId();
		// No copy is made here; getExtras returns whatever map the check-in handed over.
		this.extras = checkIn.getExtras();
		// A null check-in address stays null; otherwise it is converted through AddressRecord into
		// a UserAddress.
		this.address = checkIn.getAddress() == null ? null : new AddressRecord(checkIn.getAddress()).toAddressInfo();
		// Without a visit, localizationId stays null, and equals and hashCode treat null as a
		// value of its own.
		if(visitEvent != null)
		{
			this.localizationId = visitEvent.getVisitId();
		}
	}

	public String getPlaceName()
	{
		return placeName;
	}

	public String getPlaceId()
	{
		return placeId;
	}

	public String getLocalizationId()
	{
		return localizationId;
	}

	public Map<String, String> getExtras()
	{
		return extras;
	}

	public UserAddress getAddress()
	{
		return address;
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;

		CheckInEvent that = (CheckInEvent) o;

		if(placeName != null ? !placeName.equals(that.placeName) : that.placeName != null) return false;
		if(placeId != null ? !placeId.equals(that.placeId) : that.placeId != null) return false;
		if(localizationId != null ? !localizationId.equals(that.localizationId) : that.localizationId != null)
			return false;
		if(extras != null ? !extras.equals(that.extras) : that.extras != null) return false;
		return address != null ? address.equals(that.address) : that.address == null;

	}

	@Override
	public int hashCode()
	{
		// Folds the same fields that equals compares using the 31 multiplier, with null fields
		// adding 0, so equal events hash alike.
		int result = placeName != null ? placeName.hashCode() : 0;
		result = 31 * result + (placeId != null ? placeId.hashCode() : 0);
		result = 31 * result + (localizationId != null ? localizationId.hashCode() : 0);
		result = 31 * result + (extras != null ? extras.hashCode() : 0);
		result = 31 * result + (address != null ? address.hashCode() : 0);
		return result;
	}

	@Override
	public String toString()
	{
		return "CheckInEvent{" +
				"placeName='" + placeName + '\'' +
				", placeId='" + placeId + '\'' +
				", localizationId='" + localizationId + '\'' +
				", extras=" + extras +
				"', address=" + address +
				'}';
	}

}
