/*
 * Wraps an IrregularityEvent as a CommonEvent of type irregularity_event. Its properties are the
 * evidence flattened by IrregularityEvidenceMapper, plus the bitmap under irr_bitmap. The nested
 * builder extends the CommonEvent builder with the event: buildPayload creates the payload, while
 * build only returns the builder itself.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class IrregularityEventPayload extends CommonEvent
{

	private IrregularityEvent event;

	protected IrregularityEventPayload( IrregularityEventPayloadBuilder builder )
	{
		super( builder );
		this.event = builder.event;
	}

	@Override
	protected Map<String, Serializable> getProperties()
	{
		Map<String, Serializable> map = new HashMap<String, Serializable>();

		// With no event set, the property map is empty.
		if ( event != null )
		{
			map.putAll( IrregularityEvidenceMapper.toMap( event.getEvidence() ) );
			MapUtils.put( map, "irr_bitmap", event.getBitmap() );
		}

		return map;
	}

	@Override
	protected String getEventType()
	{
		return "irregularity_event";
	}


	public static class IrregularityEventPayloadBuilder extends Builder<IrregularityEventPayloadBuilder>
	{
		private IrregularityEvent event;

		public IrregularityEventPayload buildPayload()
		{
			return new IrregularityEventPayload( this );
		}

		@Override
		public IrregularityEventPayloadBuilder build()
		{
			// Returns this builder, not a payload; callers need buildPayload to obtain the object.
			return self();
		}

		public IrregularityEventPayloadBuilder setEvent( IrregularityEvent event )
		{
			this.event = event;
			return this;
		}

		public IrregularityEventPayloadBuilder self()
		{
			return this;
		}
	}
}
