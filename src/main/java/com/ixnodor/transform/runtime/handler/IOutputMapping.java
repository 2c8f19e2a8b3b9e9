/*
 * map receives the normalized object, the external object it is written into and the transform
 * context. Failures propagate as TransformException.
 */
package com.ixnodor.transform.runtime.handler;

import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

/**
 * A user class that completes an output mapping; generated output mapping rules import it.
 */
public interface IOutputMapping {
    public void map(NormalizedObject normalizedObj, ExternalObject outputObj, TransformContext cxt)
        throws TransformException;
}
