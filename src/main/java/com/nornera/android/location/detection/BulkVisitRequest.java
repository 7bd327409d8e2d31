/*
 * Pairs two sets of Visit objects, realtime and bulk, as one request value; VisitRequestSerializer
 * reads each set through its getter, and getAllEvents merges them. Equality and hash code come
 * from the two sets' own equals and hashCode, with a null set matching only a null set.
 */
package com.nornera.android.location.detection;

import java.util.HashSet;
import java.util.Set;

public class BulkVisitRequest
{
	private final Set<Visit> realtimeEvents;
	private final Set<Visit> bulkEvents;

	public BulkVisitRequest(Set<Visit> realtimeEvents, Set<Visit> bulkEvents)
	{
		this.realtimeEvents = realtimeEvents;
		this.bulkEvents = bulkEvents;
	}


	public Set<Visit> getRealtimeEvents()
	{
		return realtimeEvents;
	}

	public Set<Visit> getBulkEvents()
	{
		return bulkEvents;
	}

	/**
	 * Returns a new HashSet seeded from the bulk events, with the realtime ones added when
	 * present, so a visit found in both sets appears once and changes to the result leave the
	 * stored sets untouched.
	 */
	public Set<Visit> getAllEvents(){
		HashSet<Visit> set = new HashSet<>(bulkEvents);
		if(realtimeEvents != null){
			set.addAll(realtimeEvents);
		}
		return set;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		BulkVisitRequest request = (BulkVisitRequest) o;

		if(realtimeEvents != null ? !realtimeEvents.equals(request.realtimeEvents) : request.realtimeEvents != null)
			return false;
		return bulkEvents != null ? bulkEvents.equals(request.bulkEvents) : request.bulkEvents == null;

	}

	@Override
	public int hashCode()
	{
		int result = realtimeEvents != null ? realtimeEvents.hashCode() : 0;
		result = 31 * result + (bulkEvents != null ? bulkEvents.hashCode() : 0);
		return result;
	}

	@Override
	public String toString()
	{
		return "BulkVisitRequest{" +
				"realtimeEvents=" + realtimeEvents +
				", bulkEvents=" + bulkEvents +
				'}';
	}

}
