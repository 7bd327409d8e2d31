/*
 * Value of a name and an integer reliability, built only through the nested Builder since its
 * constructor is private; reliability defaults to 0 and name to null. Two chains are equal only
 * when both fields match, so the same name at different reliabilities counts as two set entries.
 */
package com.nornera.android.location.detection;

public class StoreChain
{


	private String name;
	private int reliability;


	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		StoreChain that = (StoreChain) o;

		if (reliability != that.reliability) return false;
		return name != null ? name.equals(that.name) : that.name == null;

	}

	@Override
	public int hashCode()
	{
		int result = name != null ? name.hashCode() : 0;
		result = 31 * result + reliability;
		return result;
	}

	@Override
	public String toString()
	{
		return "StoreChain{" +
				"name='" + name + '\'' +
				", reliability=" + reliability +
				'}';
	}

	public static class Builder
	{

		private String name;
		private int reliability = 0;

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

		public StoreChain build()
		{
			return new StoreChain(this);
		}
	}

	private StoreChain(Builder builder)
	{
		name = builder.name;
		reliability = builder.reliability;
	}


}
