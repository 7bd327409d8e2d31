/*
 * Event handler variant that receives a subscriber instead of an event.
 */
package com.nornera.android.common.data;

public interface TypedEventHandler<T extends BusEvent, U extends Subscriber> extends EventHandler<T>
{
	void handle( U subscriber );
}
