/*
 * Local view of the output context bean. It creates output devices from a DeviceInfo, looks them
 * up by name or by int index, and returns an output's content as bytes or as a string. None of its
 * methods declares RemoteException.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.io.ByteArrayOutputDevice;

import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.ejb.EJBLocalObject;

/**
 * Local interface  for Enterprise Bean: OutputContext
 */
public interface OutputContextLocal extends javax.ejb.EJBLocalObject
{
	public ByteArrayOutputDevice createOutputDevice(DeviceInfo deviceInfo);
    public ByteArrayOutputDevice getOutputDevice(String name) throws TransformException;
    public int getOutputCount();
    public List getOutputNames();
    public void clear();
    public List getOutputDevices();
    public void writeTo(int index, Object source) throws TransformException ;
    public void close(int index) throws TransformException ;
    public byte[] getAsBytes(int index) ;
    public String getAsString(int index);
    /**
     * This overload declares UnsupportedEncodingException for a charset name that cannot be used.
     */
    public String getAsString(int index, String charset) throws UnsupportedEncodingException;
    public DeviceInfo getDeviceInfo(int index); 
}
