/*
 * Adapts an OutputContextLocal reference to both the io OutputContextRemote and the runtime
 * OutputContext interfaces, so a local bean can be handed to code written for either. Each method
 * forwards its arguments to obj and returns the result unchanged. RemoteException appears in the
 * signatures to match those interfaces. A TransformException or UnsupportedEncodingException from
 * the local call reaches the caller as thrown.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.io.ByteArrayOutputDevice;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.List;

public class OutputContextProxy implements com.ixnodor.transform.runtime.io.OutputContextRemote, com.ixnodor.transform.runtime.OutputContext
{
    /**
     * Used by every method without a null check, so a null passed to the constructor fails on the
     * first call.
     */
    OutputContextLocal obj;
    public OutputContextProxy(OutputContextLocal obj) {
        this.obj = obj;
    }

    public ByteArrayOutputDevice createOutputDevice(DeviceInfo deviceInfo) throws RemoteException
    {
        return obj.createOutputDevice(deviceInfo);
    }

    public ByteArrayOutputDevice getOutputDevice(String name) throws RemoteException, TransformException
    {
        return obj.getOutputDevice(name);
    }

    public int getOutputCount() throws RemoteException
    {
        return obj.getOutputCount();
    }

    public List getOutputNames() throws RemoteException
    {
        return obj.getOutputNames();
    }

    public void clear() throws RemoteException
    {
        obj.clear();
    }

    public void writeTo(int index, Object source) throws RemoteException, TransformException
    {
        // The index and source are passed through untouched; no range check on index is done in
        // this class.
        obj.writeTo(index,source);
    }

    public void close(int index) throws RemoteException, TransformException
    {
        obj.close(index);
    }

    public byte[] getAsBytes(int index) throws RemoteException
    {
        return obj.getAsBytes(index);
    }

    public String getAsString(int index) throws RemoteException
    {
        return obj.getAsString(index);
    }

    public String getAsString(int index, String charset) throws RemoteException, UnsupportedEncodingException
    {
        // The charset name goes to the local bean as given, so an unusable name surfaces there as
        // UnsupportedEncodingException.
        return obj.getAsString(index,charset);
    }

    public List getOutputDevices() throws RemoteException
    {
        return obj.getOutputDevices();
    }

    public DeviceInfo getDeviceInfo(int index) throws RemoteException
    {
        return obj.getDeviceInfo(index);
    }

}
