/*
 * A unit of work that returns a value; any exception may escape from call.
 */
package com.ixnodor.transform.runtime;

/**
 * A piece of work that a Delegator runs, where it runs its own calls.
 */
public interface Callable {

    Object call() throws Exception;
}
