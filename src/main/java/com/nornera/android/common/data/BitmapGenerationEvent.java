/*
 * Immutable bus event that pairs a primitive long bitmap with an IrregularityEvidence. Equality
 * and hashing are by value over both fields, so equal events hash alike.
 */
package com.nornera.android.common.data;

public class BitmapGenerationEvent implements BusEvent
{
	private final long bitmap;
	private final IrregularityEvidence evidence;

	public BitmapGenerationEvent( long bitmap, IrregularityEvidence evidence )
	{
		this.bitmap = bitmap;
		this.evidence = evidence;
	}

	public long getBitmap()
	{
		return bitmap;
	}

	public IrregularityEvidence getEvidence()
	{
		return evidence;
	}

	@Override
	public boolean equals( Object o )
	{
		if ( this == o )
		{
			return true;
		}
		if ( o == null || getClass() != o.getClass() )
		{
			return false;
		}

		BitmapGenerationEvent that = ( BitmapGenerationEvent ) o;

		if ( bitmap != that.bitmap )
		{
			return false;
		}
		// Evidence may be null; two events with the same bitmap and null evidence are equal.
		return evidence != null ? evidence.equals( that.evidence ) : that.evidence == null;

	}

	@Override
	public int hashCode()
	{
		// Folds the 64-bit value into an int by XORing its high and low halves. For example,
		// bitmap 1L<<32 gives 0x100000001, which truncates to 1.
		int result = ( int ) ( bitmap ^ ( bitmap >>> 32 ) );
		result = 31 * result + ( evidence != null ? evidence.hashCode() : 0 );
		return result;
	}

	@Override
	public String toString()
	{
		return "BitmapGenerationEvent{" +
				"bitmap=" + bitmap +
				", evidence=" + evidence +
				'}';
	}
}
