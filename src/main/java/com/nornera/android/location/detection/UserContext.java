/*
 * Holds a tag and an integer reliability, taken from the nested Builder and read back through
 * getTag; reliability defaults to 0. Unlike Place and StoreChain, the constructor that takes a
 * Builder is public. Equality and hashCode use both fields, so the same tag at two reliabilities
 * yields two distinct set entries.
 */
package com.nornera.android.location.detection;

public class UserContext
{

	private String tag;
	private int reliability;


	public UserContext(Builder builder)
	{
		tag = builder.tag;
		reliability = builder.reliability;
	}

	public String getTag()
	{
		return tag;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		UserContext that = (UserContext) o;

		if (reliability != that.reliability) return false;
		return tag != null ? tag.equals(that.tag) : that.tag == null;

	}

	@Override
	public int hashCode()
	{
		int result = tag != null ? tag.hashCode() : 0;
		result = 31 * result + reliability;
		return result;
	}

	@Override
	public String toString()
	{
		return "UserContext{" +
				"tag='" + tag + '\'' +
				", reliability=" + reliability +
				'}';
	}

	public static class Builder
	{

		private String tag;
		private int reliability = 0;

		public Builder setTag(String tag)
		{
			this.tag = tag;
			return this;
		}


		public Builder setReliability(int reliability)
		{
			this.reliability = reliability;
			return this;
		}


		public UserContext build()
		{
			return new UserContext(this);
		}
	}


}
