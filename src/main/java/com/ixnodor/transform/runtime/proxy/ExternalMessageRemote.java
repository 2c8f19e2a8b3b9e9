/*
 * Declares the operations of ExternalMessage as an RMI remote interface, so one type covers both
 * the client stub and the serving proxy. Every method declares RemoteException, which RMI requires
 * of each method of a remote interface. Most operations come in pairs. The plain parse, validate,
 * serialize and serializeMessage throw TransformException. Their parse2, validate2, serialize2 and
 * serializeMessage2 twins return a Result and declare only RemoteException. Under RMI a non-remote
 * argument reaches the server as a copy. So the void methods that take an object to fill only
 * affect the caller's object when that type is itself remote.
 */
package com.ixnodor.transform.runtime.proxy;

import com.ixnodor.transform.runtime.ExternalMessage;
import com.ixnodor.transform.runtime.Message;
import java.rmi.RemoteException;

/**
 * The remote view of ExternalMessage that ExternalMessageProxy serves:
 * each method runs on a pooled ExternalMessage.
 */
public interface ExternalMessageRemote extends java.rmi.Remote, ExternalMessage {
    /**
     * Each call is a separate remote round trip. The returned object is whatever RMI hands back
     * for the ExternalObject type, so a caller should not assume it shares state with the serving
     * instance.
     */
    public com.ixnodor.transform.runtime.ExternalObject createExternalObject()
        throws java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.PhasedParser getPhasedParser()
        throws java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.PhasedWriter getPhasedWriter()
        throws java.rmi.RemoteException;

    /**
     * Fetches a resource by name. Unlike the getters in this interface, it can also fail with
     * TransformException, so callers must handle both exception types.
     */
    public byte[] getResource(java.lang.String arg0)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    /**
     * The byte-array overload. The InputSource overload below takes the same context and returns
     * the same DataObject type. parse2 with these arguments returns a Result instead of throwing
     * TransformException.
     */
    public com.ixnodor.transform.runtime.DataObject parse(byte[] arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.DataObject parse(com.ixnodor.transform.runtime.InputSource arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.DataObject createObject()
        throws java.rmi.RemoteException;

    /**
     * Takes no RawMessage, matching the serializeMessage overload that returns a RawMessage. The
     * three-argument form below also takes one.
     */
    public com.ixnodor.transform.runtime.Result serializeMessage2(com.ixnodor.transform.runtime.DataObject arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.Result serializeMessage2(com.ixnodor.transform.runtime.DataObject arg0, com.ixnodor.transform.runtime.RawMessage arg1, com.ixnodor.transform.runtime.TransformContext arg2)
        throws java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.MessageInfo getMessageInfo()
        throws java.rmi.RemoteException;

    /**
     * The String comes before the DataObject. The two-argument overload below drops it. validate2
     * accepts the same two argument lists.
     */
    public void validate(java.lang.String arg0, com.ixnodor.transform.runtime.DataObject arg1, com.ixnodor.transform.runtime.TransformContext arg2)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public void validate(com.ixnodor.transform.runtime.DataObject arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    /**
     * Declares no TransformException, so a caller switching from parse to parse2 loses the checked
     * failure path. It must inspect the returned Result.
     */
    public com.ixnodor.transform.runtime.Result parse2(com.ixnodor.transform.runtime.InputSource arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.Result parse2(byte[] arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.Result validate2(java.lang.String arg0, com.ixnodor.transform.runtime.DataObject arg1, com.ixnodor.transform.runtime.TransformContext arg2)
        throws java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.Result validate2(com.ixnodor.transform.runtime.DataObject arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws java.rmi.RemoteException;

    public byte[] serialize(com.ixnodor.transform.runtime.DataObject arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    /**
     * Returns void and takes an OutputDevice, while the overload above returns the serialized
     * bytes directly. Under RMI the device is a copy unless OutputDevice is a remote type.
     */
    public void serialize(com.ixnodor.transform.runtime.DataObject arg0, com.ixnodor.transform.runtime.OutputDevice arg1, com.ixnodor.transform.runtime.TransformContext arg2)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.Result serialize2(com.ixnodor.transform.runtime.DataObject arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws java.rmi.RemoteException;

    /**
     * The void form that takes a RawMessage. The overload below takes none and returns a
     * RawMessage.
     */
    public void serializeMessage(com.ixnodor.transform.runtime.DataObject arg0, com.ixnodor.transform.runtime.RawMessage arg1, com.ixnodor.transform.runtime.TransformContext arg2)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.RawMessage serializeMessage(com.ixnodor.transform.runtime.DataObject arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;
}
