package com.ixnodor.transform.runtime.external;

import com.ixnodor.transform.runtime.TransformException;

/**
 * This interface defines the methods to be used for managing certain life-cycle of an object.
 */
public interface LifeCycle {
    
    /**
     * Start and stop failures are reported as TransformException.
     */
    public void start() throws TransformException;
	public void stop() throws TransformException;
	
}
