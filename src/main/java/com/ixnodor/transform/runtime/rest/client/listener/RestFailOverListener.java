/*
 * Fail-over callback that takes a RestFailOverInfo, returns a boolean and may throw
 * TransformException.
 */
package com.ixnodor.transform.runtime.rest.client.listener;

import com.ixnodor.transform.runtime.TransformException;

public interface RestFailOverListener {

    boolean onFailOver(RestFailOverInfo failOverInfo) throws TransformException;

}
