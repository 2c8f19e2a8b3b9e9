/*
 * The method receives the parsed external object, the normalized object being filled and the
 * transform context. Any failure propagates as TransformException.
 */
package com.ixnodor.transform.runtime.handler;

import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

/**
 * A user class that completes an input mapping; it runs after the generated mapping rules.
 */
public interface IInputMapping {
    public void map(ExternalObject inputObj, NormalizedObject normalizedObj, TransformContext cxt)
        throws TransformException;
}
