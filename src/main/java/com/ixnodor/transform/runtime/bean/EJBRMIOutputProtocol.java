/*
 * Output protocol for device factories found through JNDI, which may be remote. createDevice only
 * builds an RMIOutputDeviceWrapper. send looks up the factory through a per-instance
 * DeviceFactoryCache and forwards the document to it.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.OutputDeviceFactory;
import com.ixnodor.transform.runtime.OutputProtocol;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class EJBRMIOutputProtocol implements OutputProtocol {
    
    private InitialContext cxt;
    
    public EJBRMIOutputProtocol() throws NamingException {
        // The constructor throws NamingException if no initial context can be created.
        cxt = new InitialContext();
    }
    
    DeviceFactoryCache deviceFactoryCache = new DeviceFactoryCache();
    
    
    
    public OutputDevice createDevice(DeviceInfo deviceInfo, TransformContext txCxt) throws TransformException {
       return new RMIOutputDeviceWrapper(deviceInfo, txCxt);
    }
    
    public void send(Object document, DeviceInfo deviceInfo, TransformContext txCxt) throws TransformException {
        try {
            OutputDeviceFactory factory = deviceFactoryCache.getDeviceFactory0(deviceInfo, txCxt);
            factory.send(document, deviceInfo, txCxt);
        } catch (RemoteException ex) {
            ex.printStackTrace();
            TransformException tex = BeanResource.createFormatted("SRT700");
            tex.setDetail(ex);
            throw tex;
        }
    }
}
