/*
 * Batch properties are read, tested and set by name. Output devices are registered by name with
 * addOutputDevice, so that writeToDevice and closeDevice can find them later. Only the property
 * map, device, clear and endBatch calls declare TransformException; the single-property calls
 * declare no checked exception.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.TransformException;

import java.util.Map;

import javax.ejb.EJBLocalObject;

/**
 * Local interface of the batch context session bean: the properties and output devices shared by
 * the messages of one batch. Calls stay in the caller's JVM, so no RemoteException is declared.
 */
public interface BatchContextLocal extends EJBLocalObject
{
    public Map getProperties() throws TransformException;

    public Object getBatchProperty(String name);

    public boolean hasBatchProperty(String name);

    public void setBatchProperty(String name, Object value);

    public void addOutputDevice(String name, OutputDevice device) throws TransformException;

    public void writeToDevice(String name, Object object) throws TransformException;

    public void closeDevice(String name) throws TransformException;

    public void clear() throws TransformException;

    public void endBatch() throws TransformException;
}
