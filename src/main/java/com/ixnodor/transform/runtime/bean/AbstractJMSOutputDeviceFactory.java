/*
 * Supplies the shared JMS sending logic for output device factories, leaving subclasses to provide
 * init, which opens the connection, and sendMessage, which delivers one object. send passes a
 * device's message identifier to write. write opens a session on demand, retries a failed JMS send
 * with a fresh connection, and lets send turn naming and JMS failures into coded
 * TransformExceptions. The connection, destination and session fields are the state shared by
 * init, sendMessage, createMessage and cleanup. write only reconnects while session is null, so
 * init must set session for later sends to reuse it.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.OutputDeviceFactory;
import com.ixnodor.transform.runtime.OutputProtocol;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.jms.JMSMessageTransformer;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.rmi.RemoteException;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.naming.NamingException;

public abstract class AbstractJMSOutputDeviceFactory implements OutputDeviceFactory {

    protected static Log log = LogFactory.getLog(AbstractJMSOutputDeviceFactory.class);

    /**
     * This is the total number of attempts, not extra retries: with 3, a send that fails twice is
     * tried once more, and a third JMSException is rethrown.
     */
    public static final int RETRIES = 3;

    private static String jmsPrefix = "java:comp/env/jms/";

    private OutputProtocol factoryBean;

    /**
     * These are transient, so they are skipped if the factory is serialized, and a copy rebuilt
     * from it starts with a null session, which makes the next write reconnect.
     */
    transient Connection connection;
    transient Destination destination;
    transient Session session;

    protected AbstractJMSOutputDeviceFactory(OutputProtocol factoryBean) {
        this.factoryBean = factoryBean;
    }

    public abstract void init() throws NamingException, JMSException;

    protected abstract void sendMessage(Object obj, String filter) throws JMSException, TransformException;

    /**
     * Builds a component-environment JNDI name; for example, "Orders" becomes
     * "java:comp/env/jms/Orders".
     */
    protected String getLookupName(String name) {
        return jmsPrefix + name;
    }

    public void write(String filter, Object obj) throws RemoteException, JMSException, NamingException, TransformException {

        if (obj == null) {
            throw BeanResource.createFormatted("SRT710");
        }

        // retry on JMS failure, dropping the connection so the next attempt reconnects
        for (int i = 0; i < RETRIES; i++) {
            try {
                // A null session means the factory has not connected yet or that cleanup tore the
                // session down after a failure; a NamingException from reconnect is not caught
                // here and ends the loop at once.
                if (session == null) {
                    reconnect();
                }
                sendMessage(obj, filter);
                break;
            } catch (JMSException ex) {
                if (i == RETRIES - 1) {
                    throw ex;
                }
                // Closing and nulling the session forces the next pass through reconnect.
                cleanup();
            }
        }
    }

    /**
     * Builds the JMS message on the current session, so it only works once init has opened one.
     */
    Message createMessage(Object obj) throws JMSException, TransformException {
        return JMSMessageTransformer.createJMSMessage(session, obj);
    }

    void reconnect() throws NamingException, JMSException {
        // Closing first means init never leaves an earlier session or connection open behind it.
        cleanup();
        init();
    }

    public void cleanup() {
        // Close failures are ignored so that the connection is still closed and both fields are
        // still nulled; destination keeps its value.
        try {
            if (session != null) {
                session.close();
            }
        } catch (JMSException ex) {
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (JMSException ex) {
        }

        session = null;
        connection = null;
    }

    /*
     * @see OutputDeviceFactory#createDevice(DeviceInfo, TransformContext)
     */
    public OutputDevice createDevice(DeviceInfo deviceInfo, TransformContext cxt)
            throws RemoteException, TransformException {
        // The factory name is only checked for null here; the device is built from the whole
        // DeviceInfo plus the protocol bean given to this factory's constructor.
        String deviceFactoryName = deviceInfo.getDeviceFactoryName();
        if (deviceFactoryName == null)
            throw BeanResource.createFormatted("SRT711");
        return new QueueOutputDevice(deviceInfo, factoryBean);
    }

    /*
     * @see OutputDeviceFactory#send(Object, DeviceInfo, TransformContext)
     */
    public void send(Object obj, DeviceInfo deviceInfo, TransformContext cxt)
            throws RemoteException, TransformException {
        String factoryName = deviceInfo.getDeviceFactoryName();
        String messageIdentifier = deviceInfo.getMessageIdentifier();
        // Each checked failure from write becomes a TransformException that takes the factory name
        // as a format argument and the cause as its detail; a TransformException from write passes
        // through unchanged.
        try {
            write(messageIdentifier, obj);
        } catch (RemoteException re) {
            TransformException te = BeanResource.createFormatted("SRT707", new Object[]{factoryName});
            te.setDetail(re);
            throw te;
        } catch (NamingException ne) {
            TransformException te = BeanResource.createFormatted("SRT708", new Object[]{factoryName});
            te.setDetail(ne);
            throw te;
        } catch (JMSException jme) {
            TransformException te = BeanResource.createFormatted("SRT709", new Object[]{factoryName});
            // Logs the provider's linked cause before the JMSException is wrapped.
            dumpLinkedException(jme);
            te.setDetail(jme);
            throw te;
        }
    }

    /**
     * Logs at error level only when a linked exception is present and otherwise does nothing.
     */
    public static void dumpLinkedException(JMSException jme) {
        if (jme.getLinkedException() != null) {
            log.error("JMS error - linked exception is : ", jme.getLinkedException());
        }
    }

}
