package com.welvetix.zoopandroidsdk.commons;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * This latch extends the Java CountDownLatch class by providing a flag
 * to signal that the latch has been signaled, regardless of the 
 * state of the counter.  
 */
public class TrackedCountDownLatch extends CountDownLatch {

	Boolean signaled;

	public TrackedCountDownLatch(int count) {
		
		super(count);

		signaled = false;

		//Add this object to the tracing collection
		LatchRegistry.getInstance().register(this);
		this.toString();
	}
	
    /**
     * Marks the latch as signaled and counts it down. 
     */
    public void signal() {
    	
    	// The lock is on the current Boolean value, which is replaced inside the block, so other
    	// threads may lock a different object. isSignaled uses the latch's own lock instead.
    	synchronized (signaled) {
    		signaled=true;
    		countDown(); 
    	}
    	
    }
    
    @Override
    public void await() throws InterruptedException {
    	
    	//Proceed to await the CountDownLatch routine as normally
    	super.await();
    	// Each countDown or await removes the latch from the registry, even when the count has not
    	// reached zero.
    	LatchRegistry.getInstance().unregister(this);

    }
	
	public synchronized boolean isSignaled() {
		return signaled;
	}
	
	@Override
	public void countDown(){
		super.countDown();
		LatchRegistry.getInstance().unregister(this);
	}
	
    @Override
    public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
    	boolean result = super.await(timeout, unit);
    	LatchRegistry.getInstance().unregister(this);
    	return result;
    }
	

}
