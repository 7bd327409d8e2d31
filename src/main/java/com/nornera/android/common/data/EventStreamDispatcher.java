/*
 * Dispatches bus events over a small pool of worker threads. Bookkeeping (subscribe, unsubscribe,
 * register and the fan-out of publish and publishTo) is posted to the first shared thread. That
 * thread then posts each handler run to a thread chosen by the subscription's name. Names map
 * round-robin onto the shared threads, unless remove has given that name an exclusive thread. Each
 * handler run and scheduled task is wrapped so that a thrown Throwable is republished as an
 * UncaughtExceptionEvent. The constructor creates the shared threads without starting them; flush
 * starts them and stop quits every thread.
 */
package com.nornera.android.common.data;

import android.content.Context;

import com.nornera.android.common.core.SdkModule;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.WorkerThread;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Event handling system that creates and manages worker threads to process published events.
 *
 */
public class EventStreamDispatcher implements EventBus, Thread.UncaughtExceptionHandler
{
	static final String logTag = Logger.getTag( EventStreamDispatcher.class );

	/**
	 * Number of shared stream threads; get reduces each stored index modulo this value.
	 */
	private static final int threadCount = 2;

	private final WorkerThread defaultThread;
	final WorkerThread[] streamThreads;
	final ConcurrentHashMap<String, WorkerThread> exclusiveThreads;
	/**
	 * Maps a reference name to the index it was given on first use; its thread is that index
	 * modulo threadCount.
	 */
	final ConcurrentHashMap<String, Integer> threadAssignments;
	/**
	 * Next round-robin index; it is only ever incremented, and get applies the modulo when picking
	 * a thread.
	 */
	private int nextThreadIndex;

	/**
	 * Subscriptions per exact event class. This is a plain HashMap, read and written only from
	 * tasks posted to defaultThread.
	 */
	final Map<Class<? extends BusEvent>, Set<EventSubscription>> subscribers;

	private BusErrorReporter crashReporter;

	/**
	 * Creates a new {@link EventStreamDispatcher}.
	 */
	public EventStreamDispatcher( Context context )
	{
		AppContext.setContext( context );
		streamThreads = new WorkerThread[threadCount];
		for ( int i = 0; i < threadCount; i++ )
		{
			streamThreads[i] = new WorkerThread( "EventStreamThread" + i, this );
		}
		// The first shared thread doubles as the control thread, so its queue also carries handler
		// runs for names mapped to index 0.
		defaultThread = streamThreads[0];
		exclusiveThreads = new ConcurrentHashMap<>();
		threadAssignments = new ConcurrentHashMap<>();
		nextThreadIndex = 0;

		subscribers = new HashMap<>();
	}

	@Override
	public WorkerThread get( final String reference )
	{
		// An exclusive thread wins; otherwise references are spread round-robin over the shared threads
		if ( exclusiveThreads.containsKey( reference ) )
		{
			return exclusiveThreads.get( reference );
		}
		else
		{
			if ( threadAssignments.containsKey( reference ) )
			{
				// A name seen before keeps its thread. For example, first-seen names A, B, C get
				// indexes 0, 1, 2 and land on threads 0, 1, 0.
				final int index = threadAssignments.get( reference );
				return streamThreads[index % threadCount];
			}
			else
			{
				// The index is stored before the post-increment, so the saved index matches the
				// thread returned now.
				threadAssignments.put( reference, nextThreadIndex );
				return streamThreads[( nextThreadIndex++ ) % threadCount];
			}
		}
	}

	@Override
	public void remove( String reference )
	{
		// Gives the reference a dedicated worker thread of its own
		if ( !exclusiveThreads.containsKey( reference ) )
		{
			// Started at once, unlike the shared threads, which wait for flush. Tasks already
			// queued for this name on a shared thread stay there; only later get calls return the
			// exclusive thread.
			WorkerThread exclusiveThread = new WorkerThread( "EventStreamExclusiveThread", this );
			exclusiveThread.start();
			exclusiveThreads.put( reference, exclusiveThread );
		}
	}

	@Override
	public void schedule( final String reference, final SdkModule module, final Runnable runnable )
	{
		get( reference ).post( new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					runnable.run();
				}
				catch ( Throwable throwable )
				{
					publish( new UncaughtExceptionEvent( Thread.currentThread(), throwable, module ) );
				}
			}
		} );
	}

	@Override
	public void publish( final BusEvent event )
	{
		defaultThread.post( new Runnable()
		{
			@Override
			public void run()
			{
				// Matches the exact runtime class only; subscriptions made for a supertype of the
				// event are not notified.
				Class<?> key = event.getClass();

				if ( subscribers.containsKey( key ) )
				{
					for ( EventSubscription subscription : subscribers.get( key ) )
					{
						threadForSubscriber( subscription ).post( wrapHandler( subscription.getHandler(), subscription.getScope(), event ) );
					}
				}
			}
		} );
	}

	@Override
	public void publishTo( final BusEvent event, final Collection<? extends EventSubscription> subscriptions )
	{
		defaultThread.post( new Runnable()
		{
			@Override
			public void run()
			{
				// Copying into a set merges explicit recipients with registered ones. A recipient
				// equal to a registered subscription is handled only once.
				Set<EventSubscription> recipients = new HashSet<>( subscriptions );

				Class<?> key = event.getClass();

				if ( subscribers.containsKey( key ) )
				{
					recipients.addAll( subscribers.get( key ) );
				}

				for ( EventSubscription subscription : recipients )
				{
					threadForSubscriber( subscription ).post( wrapHandler( subscription.getHandler(), subscription.getScope(), event ) );
				}
			}
		} );

	}

	@Override
	public void register( final Subscriber subscriber, final Collection<? extends EventSubscription> eventSubscriptions )
	{
		defaultThread.post( new Runnable()
		{
			@Override
			public void run()
			{
				for ( EventSubscription subscription : eventSubscriptions )
				{
					// Null entries are skipped. Every other subscription must hold a
					// TypedEventHandler, because the cast below runs on the control thread,
					// outside any try block.
					if ( subscription != null )
					{
						// The handler is given the subscriber itself rather than an event.
						threadForSubscriber( subscription ).post( wrapHandler( ( TypedEventHandler ) subscription.getHandler(), subscription.getScope(), subscriber ) );
					}
				}
			}
		} );
	}

	private WorkerThread threadForSubscriber( EventSubscription subscriber )
	{
		// Routing by name means all subscriptions sharing a name share one thread, with or without
		// an exclusive thread.
		String key = subscriber.getName();
		return get( key );
	}

	@Override
	public void subscribe( final Class<? extends BusEvent> eventType, final EventSubscription subscription )
	{
		defaultThread.post( new Runnable()
		{
			@Override
			public void run()
			{
				Set<EventSubscription> subscribers = EventStreamDispatcher.this.subscribers.get( eventType );
				// The set is created on first subscription; adding an equal subscription again
				// leaves a single entry.
				if ( subscribers == null )
				{
					subscribers = new HashSet<>();
					EventStreamDispatcher.this.subscribers.put( eventType, subscribers );
				}
				subscribers.add( subscription );
			}
		} );
	}

	@Override
	public void unsubscribe( final Class<? extends BusEvent> eventType, final EventSubscription subscription )
	{
		defaultThread.post( new Runnable()
		{
			@Override
			public void run()
			{
				Set<EventSubscription> subscribers = EventStreamDispatcher.this.subscribers.get( eventType );
				if ( subscribers == null )
				{
					return;
				}

				subscribers.remove( subscription );
				// Drops the empty set, so publish finds no key for types that have no subscribers
				// left.
				if ( subscribers.isEmpty() )
				{
					EventStreamDispatcher.this.subscribers.remove( eventType );
				}
			}
		} );
	}

	/**
	 * Used by register. A failure inside the handler becomes a new UncaughtExceptionEvent, which
	 * publish posts back through defaultThread.
	 */
	private <T extends BusEvent, U extends Subscriber> Runnable wrapHandler( final TypedEventHandler<T, U> handler, final SdkModule module, final U subscriber )
	{
		return new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					handler.handle( subscriber );
				}
				catch ( Throwable throwable )
				{
					publish( new UncaughtExceptionEvent( Thread.currentThread(), throwable, module ) );
				}
			}
		};
	}

	/**
	 * Used by publish and publishTo to deliver one event. Failures are republished, tagged with
	 * the subscription's scope module.
	 */
	private <T extends BusEvent> Runnable wrapHandler( final EventHandler<T> handler, final SdkModule module, final T event )
	{
		return new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					handler.handle( event );
				}
				catch ( Throwable throwable )
				{
					publish( new UncaughtExceptionEvent( Thread.currentThread(), throwable, module ) );
				}
			}
		};
	}

	@Override
	public void uncaughtException( Thread t, Throwable e )
	{
		// Reads the field once, so a concurrent setErrorReporter(null) cannot clear it between the
		// check and the call.
		BusErrorReporter reporter = crashReporter;
		if ( reporter != null )
		{
			reporter.reportError( logTag, e );
		}
	}

	@Override
	public void setErrorReporter( BusErrorReporter errorReporter )
	{
		crashReporter = errorReporter;
	}

	@Override
	public synchronized void flush()
	{
		// Shared threads are started only here, so handler runs queued before flush wait until it
		// is called.
		for ( WorkerThread workerThread : streamThreads )
		{
			workerThread.start();
		}

		for ( WorkerThread exclusiveWorkerThread : exclusiveThreads.values() )
		{
			exclusiveWorkerThread.start();
		}
	}

	@Override
	public void stop()
	{
		for ( WorkerThread workerThread : streamThreads )
		{
			workerThread.quit();
		}

		for ( WorkerThread exclusiveWorkerThread : exclusiveThreads.values() )
		{
			exclusiveWorkerThread.quit();
		}
	}
}
