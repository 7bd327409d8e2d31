/*
 * Immutable bus event carrying a nullable boxed bitmap and an IrregularityEvidence, compared and
 * hashed by value over both fields.
 */
package com.nornera.android.common.data;

public class IrregularityEvent implements BusEvent
{
	private final Long bitmap;
	private final IrregularityEvidence evidence;

	public IrregularityEvent( Long bitmap, IrregularityEvidence evidence )
	{
		this.bitmap = bitmap;
		this.evidence = evidence;
	}

	public Long getBitmap()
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

		IrregularityEvent that = ( IrregularityEvent ) o;

		// Uses equals rather than ==, since two Long objects holding the same value need not be
		// the same instance.
		if ( bitmap != null ? !bitmap.equals( that.bitmap ) : that.bitmap != null )
		{
			return false;
		}
		return evidence != null ? evidence.equals( that.evidence ) : that.evidence == null;

	}

	@Override
	public int hashCode()
	{
		// A null bitmap or null evidence contributes 0. A non-null bitmap hashes as Long.hashCode,
		// folding its 64 bits into an int.
		int result = bitmap != null ? bitmap.hashCode() : 0;
		result = 31 * result + ( evidence != null ? evidence.hashCode() : 0 );
		return result;
	}

	@Override
	public String toString()
	{
		return "IrregularityEvent{" +
				"bitmap=" + bitmap +
				", evidence=" + evidence +
				'}';
	}
}
