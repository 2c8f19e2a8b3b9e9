/*
 * Declares BatchContext's methods again for RMI, each also throwing RemoteException, which RMI
 * requires of every method on a java.rmi.Remote interface.
 */
package com.ixnodor.transform.runtime.proxy;

import com.ixnodor.transform.runtime.BatchContext;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.TransformException;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * The remote view of BatchContext that BatchContextProxy serves:
 * each method runs on a pooled BatchContext.
 */
public interface BatchContextRemote extends java.rmi.Remote, BatchContext {
    public void clear()
        throws RemoteException, TransformException;

    public Map getProperties()
        throws RemoteException, TransformException;

    /**
     * When called through RMI, a device that is not itself a remote object is serialized, so the
     * server works on a copy.
     */
    public void addOutputDevice(String name, OutputDevice device)
        throws RemoteException, TransformException;

    public void writeToDevice(String name, Object value)
        throws RemoteException, TransformException;

    /**
     * The batch-property methods declare only RemoteException, not TransformException.
     */
    public Object getBatchProperty(String name)
        throws RemoteException;

    public boolean hasBatchProperty(String name)
        throws RemoteException;

    public void endBatch()
        throws RemoteException, TransformException;

    public void closeDevice(String name)
        throws RemoteException, TransformException;

    /**
     * Through RMI the value reaches the server as a copy, so later changes by the caller are not
     * seen.
     */
    public void setBatchProperty(String name, Object value)
        throws RemoteException;
}
