/*
 * Value of an id, a name and an integer reliability, created only through the nested Builder
 * because the constructor is private. Unset builder strings stay null and reliability defaults to
 * 0. Equality compares all three fields with nulls matching nulls, and hashCode folds them in the
 * same order with the factor 31, a null string contributing 0.
 */
package com.nornera.android.location.detection;

public class Place
{
	private String id;
	private String name;
	private int reliability;

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Place place = (Place) o;

		if (reliability != place.reliability) return false;
		if (id != null ? !id.equals(place.id) : place.id != null) return false;
		return name != null ? name.equals(place.name) : place.name == null;

	}

	@Override
	public int hashCode()
	{
		int result = id != null ? id.hashCode() : 0;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + reliability;
		return result;
	}

	@Override
	public String toString()
	{
		return "Place{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				", reliability=" + reliability +
				'}';
	}

	public static class Builder
	{
		private String id;
		private String name;
		private int reliability = 0;

		public Builder setId(String id)
		{
			this.id = id;
			return this;
		}

		public Builder setName(String name)
		{
			this.name = name;
			return this;
		}


		public Builder setReliability(int reliability)
		{
			this.reliability = reliability;
			return this;
		}


		public Place build()
		{
			return new Place(this);
		}
	}

	/**
	 * Copies the builder fields, so later setter calls on the same builder do not alter a Place
	 * already built.
	 */
	private Place(Builder builder)
	{
		id = builder.id;
		name = builder.name;
		reliability = builder.reliability;
	}
}
