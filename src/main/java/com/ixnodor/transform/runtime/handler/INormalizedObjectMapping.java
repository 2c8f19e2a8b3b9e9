/*
 * map receives the source and destination normalized objects with the transform context. Failures
 * propagate as TransformException.
 */
package com.ixnodor.transform.runtime.handler;

import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

/**
 * A user class that completes a mapping between normalized objects; it runs after the generated
 * mapping rules.
 */
public interface INormalizedObjectMapping {
    public void map(NormalizedObject source, NormalizedObject destination, TransformContext cxt)
        throws TransformException;
}
