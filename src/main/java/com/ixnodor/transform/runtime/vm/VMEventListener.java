/*
 * Declares the single callback through which VM events are delivered.
 */
package com.ixnodor.transform.runtime.vm;

/**
 * Receives the VM's events, on the thread that raised them.
 */
public interface VMEventListener {
    public void onEvent(VMEvent event);
}
