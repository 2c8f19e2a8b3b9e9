/*
 * Implements CallListener with call-start and call-end callbacks that do nothing, exposed through
 * one shared static instance.
 */
package com.ixnodor.transform.lang;

public class NoOpCallListener implements CallListener {
    
    public static NoOpCallListener INSTANCE = new NoOpCallListener ();

    public void onCallStart (Object reference, Object instance, Object method) {
    }

    public void onCallEnd (Object reference, Object instance, Object method) {
    }

}
