/*
 * Holds an id and an integer reliability, set once from the nested Builder (reliability defaults
 * to 0 if never set) and read back only through getId.
 */
package com.nornera.android.location.detection;

public class Label
{

	private String id;
	private int reliability;

	public Label(Builder builder)
	{
		id = builder.id;
		reliability = builder.reliability;
	}

	public String getId()
	{
		return id;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Label label = (Label) o;

		if (reliability != label.reliability) return false;
		return id != null ? id.equals(label.id) : label.id == null;

	}

	@Override
	public int hashCode()
	{
		// Combines the fields as 31 times the id hash plus reliability; for id "a" (hash 97) and
		// reliability 2 that gives 3009, and a null id counts as 0.
		int result = id != null ? id.hashCode() : 0;
		result = 31 * result + reliability;
		return result;
	}

	@Override
	public String toString()
	{
		return "Label{" +
				"id='" + id + '\'' +
				", reliability=" + reliability +
				'}';
	}

	public static class Builder
	{
		private String id;
		private int reliability = 0;

		public Builder setId(String id)
		{
			this.id = id;
			return this;
		}

		public Builder setReliability(int reliability)
		{
			this.reliability = reliability;
			return this;
		}

		public Label build()
		{
			return new Label(this);
		}
	}
}
