/*
 * Presents a BatchContextLocal through the BatchContext interface by forwarding every call to the
 * wrapped object with the same arguments. It adds no state or checks of its own, and exceptions
 * from the delegate reach the caller as thrown.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.BatchContext;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;
import java.util.Map;

public class BatchContextProxy implements BatchContext {

    /**
     * This is the delegate for every method; because it is not checked for null, a null value
     * fails with a NullPointerException on the first call.
     */
    BatchContextLocal obj;

    public BatchContextProxy(BatchContextLocal obj) {
        this.obj = obj;
    }

    public Object getBatchProperty(String name) throws RemoteException {
        return obj.getBatchProperty(name);
    }

    public boolean hasBatchProperty(String name) throws RemoteException {
        return obj.hasBatchProperty(name);
    }

    /*
     * @see BatchContext#getProperties()
     */
    public Map getProperties() throws RemoteException, TransformException {
        return obj.getProperties();
    }

    /*
     * @see BatchContext#setBatchProperty(String, Object)
     */
    public void setBatchProperty(String name, Object value) throws RemoteException {
        obj.setBatchProperty(name, value);
    }

    /*
     * @see BatchContext#endBatch()
     */
    public void endBatch() throws RemoteException, TransformException {
        obj.endBatch();
    }

    /*
     * @see BatchContext#addOutputDevice(String, OutputDevice)
     */
    public void addOutputDevice(String name, OutputDevice device) throws RemoteException, TransformException {

        // Device names go straight to the local context, which alone decides how devices are
        // registered, written to and closed.
        obj.addOutputDevice(name, device);
    }

    /*
     * @see BatchContext#writeToDevice(String, Object)
     */
    public void writeToDevice(String name, Object object) throws RemoteException, TransformException {

        obj.writeToDevice(name, object);
    }

    /*
     * @see BatchContext#closeDevice(String)
     */
    public void closeDevice(String name) throws RemoteException, TransformException {

        obj.closeDevice(name);
    }

    /*
     * @see BatchContext#clear()
     */
    public void clear() throws RemoteException, TransformException {
        // Clearing is done entirely by the delegate; this proxy holds nothing of its own to reset.
        obj.clear();
    }

}
