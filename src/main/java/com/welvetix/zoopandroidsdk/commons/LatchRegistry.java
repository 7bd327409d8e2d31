package com.welvetix.zoopandroidsdk.commons;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * This class registers the CountDownLatch objects currently in use that 
 * may be blocking an execution thread. 
 */
public class LatchRegistry {


	/**
	 * Vector is synchronized, so registering and unregistering from several threads does not
	 * corrupt the list.
	 */
	private Vector<TrackedCountDownLatch> latches;
	private static LatchRegistry instance;

	private LatchRegistry() {
		latches = new Vector<TrackedCountDownLatch>();
	}

	public static LatchRegistry getInstance() {
		if ( null == instance ) {
			instance = new LatchRegistry();
		}
		return instance;
	}
	
	public void register( TrackedCountDownLatch latch ) {
		latches.add(latch);
	}
	
	/**
	 * Removal is by equals, so removing a latch that is not registered does nothing.
	 */
	public void unregister( CountDownLatch latch ) {
		latches.remove(latch);
	}
	
}
