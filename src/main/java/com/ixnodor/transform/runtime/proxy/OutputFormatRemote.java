/*
 * Declares the operations of OutputFormat as an RMI remote interface, with RemoteException on
 * every method as RMI requires. It writes or maps NormalizedObjects under a context and brackets
 * batches with writeBatchStart and writeBatchEnd, each a separate remote call.
 */
package com.ixnodor.transform.runtime.proxy;

import com.ixnodor.transform.runtime.MappingInfo;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.OutputFormat;
import com.ixnodor.transform.runtime.TransformContext;

/**
 * The remote view of OutputFormat that OutputFormatProxy serves:
 * each method runs on a pooled OutputFormat.
 */
public interface OutputFormatRemote extends java.rmi.Remote, OutputFormat {
    public void write(NormalizedObject row, TransformContext context)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    /**
     * Returns a plain Object, not a typed result, so callers must cast it.
     */
    public Object map(NormalizedObject ordata, TransformContext context)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    /**
     * Takes only the context. Any state shared with writeBatchEnd lives on the serving side.
     */
    public void writeBatchStart(TransformContext context)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public void writeBatchEnd(TransformContext context)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public MappingInfo getMappingInfo()
        throws java.rmi.RemoteException;
}
