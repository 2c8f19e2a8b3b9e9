/*
 * Declares the operations of InternalMessage as an RMI remote interface, with RemoteException on
 * every method as RMI requires. Besides the parse, validate and serialize family shared with
 * ExternalMessageRemote, it adds process, preprocess and postprocess on DataObjects, each with a
 * Result-returning twin. Unlike parse2, validate2 and serialize2, those twins still declare
 * TransformException. A caller must therefore catch it as well as read the Result. It also hands
 * out a PersistenceManager, the local type, which PersistenceManagerRemote in this package does
 * not extend.
 */
package com.ixnodor.transform.runtime.proxy;

import com.ixnodor.transform.runtime.InternalMessage;
import com.ixnodor.transform.runtime.Message;

/**
 * The remote view of InternalMessage that InternalMessageProxy serves:
 * each method runs on a pooled InternalMessage.
 */
public interface InternalMessageRemote extends java.rmi.Remote, InternalMessage {
    /**
     * Takes a String, then the DataObject and context. process2 below takes the same three
     * arguments in the same order.
     */
    public com.ixnodor.transform.runtime.DataObject process(java.lang.String a0, com.ixnodor.transform.runtime.DataObject a1, com.ixnodor.transform.runtime.TransformContext a2)
        throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException;

    /**
     * The only getter here that declares TransformException, so obtaining the manager can fail
     * apart from transport errors.
     */
    public com.ixnodor.transform.runtime.PersistenceManager getPersistenceManager()
        throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException;

    /**
     * Returns a NormalizedObject. createObject below returns a DataObject, so the two factory
     * methods are not interchangeable.
     */
    public com.ixnodor.transform.runtime.NormalizedObject createNormalizedObject()
        throws java.rmi.RemoteException;

    /**
     * Same shape as preprocess: a DataObject and context in, a DataObject out.
     */
    public com.ixnodor.transform.runtime.DataObject postprocess(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.TransformContext a1)
        throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException;

    public com.ixnodor.transform.runtime.DataObjectMetaInfo getMetaInfo()
        throws java.rmi.RemoteException;

    /**
     * Returns a Result, yet declares TransformException too. Callers need both the catch and a
     * check of the Result.
     */
    public com.ixnodor.transform.runtime.Result process2(java.lang.String a0, com.ixnodor.transform.runtime.DataObject a1, com.ixnodor.transform.runtime.TransformContext a2)
        throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException;

    public com.ixnodor.transform.runtime.Result postprocess2(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.TransformContext a1)
        throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException;

    /**
     * Pairs with postprocess: both take and return a DataObject under the same context.
     */
    public com.ixnodor.transform.runtime.DataObject preprocess(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.TransformContext a1)
        throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException;

    /**
     * Like process2 and postprocess2, this Result variant also declares TransformException.
     */
    public com.ixnodor.transform.runtime.Result preprocess2(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.TransformContext a1)
        throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException;

    /**
     * Fails with TransformException as well as RemoteException. The other getters here can only
     * fail with RemoteException, except getPersistenceManager.
     */
    public byte[] getResource(java.lang.String a0)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.DataObject parse(byte[] a0, com.ixnodor.transform.runtime.TransformContext a1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.DataObject parse(com.ixnodor.transform.runtime.InputSource a0, com.ixnodor.transform.runtime.TransformContext a1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.DataObject createObject()
        throws java.rmi.RemoteException;

    /**
     * The two-argument form returns a Result and declares only RemoteException. The three-argument
     * form below also takes a RawMessage.
     */
    public com.ixnodor.transform.runtime.Result serializeMessage2(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.TransformContext a1)
        throws java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.Result serializeMessage2(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.RawMessage a1, com.ixnodor.transform.runtime.TransformContext a2)
        throws java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.PhasedParser getPhasedParser()
        throws java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.PhasedWriter getPhasedWriter()
        throws java.rmi.RemoteException;

    /**
     * Declares no TransformException, unlike parse. Failures must be read from the Result.
     */
    public com.ixnodor.transform.runtime.Result parse2(byte[] a0, com.ixnodor.transform.runtime.TransformContext a1)
        throws java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.Result parse2(com.ixnodor.transform.runtime.InputSource a0, com.ixnodor.transform.runtime.TransformContext a1)
        throws java.rmi.RemoteException;

    /**
     * The String comes before the DataObject. The two-argument overload drops it.
     */
    public void validate(java.lang.String a0, com.ixnodor.transform.runtime.DataObject a1, com.ixnodor.transform.runtime.TransformContext a2)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public void validate(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.TransformContext a1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    /**
     * The Result twin of the three-argument validate. It declares only RemoteException.
     */
    public com.ixnodor.transform.runtime.Result validate2(java.lang.String a0, com.ixnodor.transform.runtime.DataObject a1, com.ixnodor.transform.runtime.TransformContext a2)
        throws java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.Result validate2(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.TransformContext a1)
        throws java.rmi.RemoteException;

    /**
     * Returns void and takes the RawMessage as an argument. Under RMI that argument is a copy
     * unless RawMessage is a remote type.
     */
    public void serializeMessage(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.RawMessage a1, com.ixnodor.transform.runtime.TransformContext a2)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.RawMessage serializeMessage(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.TransformContext a1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.MessageInfo getMessageInfo()
        throws java.rmi.RemoteException;

    /**
     * Takes an OutputDevice and returns void, while the overload below returns the bytes.
     */
    public void serialize(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.OutputDevice a1, com.ixnodor.transform.runtime.TransformContext a2)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public byte[] serialize(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.TransformContext a1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.Result serialize2(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.TransformContext a1)
        throws java.rmi.RemoteException;
}
