/*
 * Receives notice when a pooling proxy forwards calls to pooled objects, with the registration,
 * pooled instance and method as arguments.
 */
package com.ixnodor.transform.lang;

/**
 * Told of each call that a pooling proxy hands to a pooled object: reference is the object the
 * listener was registered with, instance the pooled object, method the called method.
 */
public interface CallListener {

    void onCallStart(Object reference, Object instance, Object method);

    void onCallEnd(Object reference, Object instance, Object method);
}
