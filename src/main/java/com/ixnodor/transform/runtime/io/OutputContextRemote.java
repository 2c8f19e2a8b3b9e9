package com.ixnodor.transform.runtime.io;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputContext;
import com.ixnodor.transform.runtime.TransformException;

import java.io.UnsupportedEncodingException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * An output context for a client that may be in another process: besides the devices, it gives
 * access to what each device collected, addressing devices by their index.
 */
public interface OutputContextRemote extends OutputContext, Remote {
    public void writeTo(int index, Object source) throws RemoteException, TransformException;

    public void close(int index) throws RemoteException, TransformException;

    public DeviceInfo getDeviceInfo(int index) throws RemoteException;

    public byte[] getAsBytes(int index) throws RemoteException;

    public String getAsString(int index) throws RemoteException;

    public String getAsString(int index, String charset) throws RemoteException, UnsupportedEncodingException;
}
