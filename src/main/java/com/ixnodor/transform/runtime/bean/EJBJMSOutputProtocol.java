/*
 * Base for JMS output protocols; it keeps one AbstractJMSOutputDeviceFactory per device factory
 * name. Subclasses supply createOutputDeviceFactory, and getFactory creates and caches a factory
 * on first use; both createDevice and send go through it. Remote, naming and JMS failures become
 * TransformExceptions SRT707, SRT708 and SRT709, each with the cause as its detail. cleanup shuts
 * down each cached factory and then empties the map.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.OutputProtocol;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.log.Log;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jms.JMSException;
import javax.naming.NamingException;

public abstract class EJBJMSOutputProtocol implements OutputProtocol {

    /**
     * Keyed by JNDI name. A factory whose creation throws is not stored, so the next call tries to
     * create it again.
     */
    Map factories = new HashMap();
    
   
    static Log log = LogFactory.getRuntimeLog("jmsbean");
    
    
    void cleanup() {
        for (Iterator it = factories.values().iterator(); it.hasNext(); ) {
            AbstractJMSOutputDeviceFactory factory = (AbstractJMSOutputDeviceFactory) it.next();
            factory.cleanup();
        }
        // Cleared only after every factory's cleanup has been called, so the next getFactory
        // builds fresh factories.
        factories.clear();
    }
    
    protected AbstractJMSOutputDeviceFactory getFactory(String jndiName) throws NamingException, JMSException {
        AbstractJMSOutputDeviceFactory factory = (AbstractJMSOutputDeviceFactory) factories.get(jndiName);
        if (factory == null) {
            factory = createOutputDeviceFactory(jndiName);
            factories.put(jndiName, factory);
        }
        return factory;
    }

    protected abstract AbstractJMSOutputDeviceFactory createOutputDeviceFactory(String jndiName) throws JMSException, NamingException;
    
    public String getFactoryName(String jndiName) {
        // Derives the connection factory name by adding a suffix, for example "jms/Orders" becomes
        // "jms/OrdersConnectionFactory".
        return jndiName + "ConnectionFactory";
    }
        
    public OutputDevice createDevice(DeviceInfo deviceInfo, TransformContext cxt) throws TransformException {
        OutputDevice device;
        String deviceFactoryName = deviceInfo.getDeviceFactoryName();
        try {
            AbstractJMSOutputDeviceFactory factory = getFactory(deviceFactoryName);
            device = factory.createDevice(deviceInfo, cxt);
        } catch(RemoteException ex) {
        	TransformException tex = BeanResource.createFormatted("SRT707", new Object[] { deviceFactoryName });
            tex.setDetail(ex);
			// The failure is logged with its cause before it is rethrown to the caller.
			log.error(tex.getMessage(), ex);
			throw tex;            
        } catch(NamingException ex) {
        	TransformException tex = BeanResource.createFormatted("SRT708", new Object[] { deviceFactoryName });
            tex.setDetail(ex);
			log.error(tex.getMessage(), ex);
			throw tex;            
        } catch(JMSException ex) {
        	TransformException tex = BeanResource.createFormatted("SRT709", new Object[] { deviceFactoryName });
            tex.setDetail(ex);
            // JMSException carries the provider's underlying error as a separate linked exception,
            // so that is dumped as well before logging.
            com.ixnodor.transform.runtime.bean.AbstractJMSOutputDeviceFactory.dumpLinkedException(ex);
			log.error(tex.getMessage(), ex);
			throw tex;            
        } 
        return device;
    }
    
    /**
     * Uses the same factory lookup and error mapping as createDevice, but these failures are not
     * logged here.
     */
    public void send(Object document, DeviceInfo deviceInfo, TransformContext cxt) throws TransformException {
        String deviceFactoryName = deviceInfo.getDeviceFactoryName();
        try {
            AbstractJMSOutputDeviceFactory factory = getFactory(deviceFactoryName);
            factory.send(document, deviceInfo, cxt);
        } catch(RemoteException ex) {
        	TransformException tex = BeanResource.createFormatted("SRT707", new Object[] { deviceFactoryName });
            tex.setDetail(ex);
            throw tex;            
        } catch(NamingException ex) {
        	TransformException tex = BeanResource.createFormatted("SRT708", new Object[] { deviceFactoryName });
            tex.setDetail(ex);
            throw tex;            
        } catch(JMSException ex) {
        	TransformException tex = BeanResource.createFormatted("SRT709", new Object[] { deviceFactoryName });
            tex.setDetail(ex);
            com.ixnodor.transform.runtime.bean.AbstractJMSOutputDeviceFactory.dumpLinkedException(ex);
            throw tex;            
        } 
    }
}
