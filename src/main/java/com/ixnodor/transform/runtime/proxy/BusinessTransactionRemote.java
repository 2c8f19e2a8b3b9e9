/*
 * Declares BusinessTransaction's methods again for RMI, each with RemoteException added as a
 * java.rmi.Remote interface requires. Besides message methods shaped like BatchMessageRemote's, it
 * has normalized-object processing, batch callbacks, triggers and named processing steps. Through
 * RMI, arguments and results are copied unless they are remote objects. Changes a server method
 * makes to a passed object are therefore not seen by the caller; only a returned value carries
 * them back.
 */
package com.ixnodor.transform.runtime.proxy;

import com.ixnodor.transform.runtime.BusinessTransaction;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.InternalMessage;
import com.ixnodor.transform.runtime.Message;
import com.ixnodor.transform.runtime.MessageInfo;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.PersistenceManager;
import com.ixnodor.transform.runtime.PhasedParser;
import com.ixnodor.transform.runtime.PhasedWriter;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.Result;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * The remote view of BusinessTransaction that BusinessTransactionProxy serves:
 * each method runs on a pooled BusinessTransaction.
 */
public interface BusinessTransactionRemote extends java.rmi.Remote, BusinessTransaction {
    /**
     * Unlike the parse, validate and serialize forms ending in 2 here, processNormalizedObject2
     * and the pre-, main and post-process forms ending in 2 also declare TransformException.
     */
    public Result processNormalizedObject2(NormalizedObject obj, TransformContext context)
        throws TransformException, RemoteException;

    /**
     * handleNormalizedObject returns nothing, while processNormalizedObject gives back a
     * NormalizedObject. Through RMI only the returned one carries changes back, unless the object
     * passed is itself remote.
     */
    public void handleNormalizedObject(NormalizedObject obj, TransformContext context)
        throws TransformException, RemoteException;

    public NormalizedObject processNormalizedObject(NormalizedObject obj, TransformContext context)
        throws TransformException, RemoteException;

    public void onBatchEnd(TransformContext context)
        throws TransformException, RemoteException;

    /**
     * The trigger takes a Properties object and returns a plain Object. Through RMI that result
     * must be serializable or remote to reach the caller.
     */
    public Object invokeTrigger(Properties prop)
        throws TransformException, RemoteException;

    /**
     * onBatchStart and onBatchEnd take only the context, which the server receives as a copy when
     * called through RMI.
     */
    public void onBatchStart(TransformContext context)
        throws TransformException, RemoteException;

    public NormalizedObject createNormalizedObject()
        throws RemoteException;

    /**
     * Also declares TransformException. Through RMI the manager comes back as a copy, or as a stub
     * if it is remote.
     */
    public PersistenceManager getPersistenceManager()
        throws RemoteException, TransformException;

    /**
     * process takes a name as well as the object, while preprocess and postprocess take only the
     * object.
     */
    public DataObject process(String name, DataObject obj, TransformContext context)
        throws RemoteException, TransformException;

    public DataObject postprocess(DataObject obj, TransformContext context)
        throws RemoteException, TransformException;

    public DataObjectMetaInfo getMetaInfo()
        throws RemoteException;

    public DataObject preprocess(DataObject obj, TransformContext context)
        throws RemoteException, TransformException;

    public Result postprocess2(DataObject obj, TransformContext context)
        throws RemoteException, TransformException;

    public Result process2(String name, DataObject obj, TransformContext context)
        throws RemoteException, TransformException;

    public Result preprocess2(DataObject obj, TransformContext context)
        throws RemoteException, TransformException;

    public byte[] getResource(String name)
        throws TransformException, RemoteException;

    public DataObject parse(byte[] data, TransformContext context)
        throws TransformException, RemoteException;

    public DataObject parse(InputSource doc, TransformContext context)
        throws TransformException, RemoteException;

    public DataObject createObject()
        throws RemoteException;

    public PhasedWriter getPhasedWriter()
        throws RemoteException;

    public Result validate2(DataObject obj, TransformContext context)
        throws RemoteException;

    public Result validate2(String name, DataObject obj, TransformContext context)
        throws RemoteException;

    /**
     * validate and validate2 each come with and without a leading name.
     */
    public void validate(String name, DataObject obj, TransformContext context)
        throws TransformException, RemoteException;

    public void validate(DataObject obj, TransformContext context)
        throws TransformException, RemoteException;

    public Result parse2(InputSource document, TransformContext context)
        throws RemoteException;

    public Result parse2(byte[] data, TransformContext context)
        throws RemoteException;

    /**
     * With a RawMessage argument it takes the one to use; without one it returns a RawMessage.
     */
    public void serializeMessage(DataObject inputData, RawMessage outputMessage, TransformContext context)
        throws TransformException, RemoteException;

    public RawMessage serializeMessage(DataObject inputData, TransformContext context)
        throws TransformException, RemoteException;

    public Result serialize2(DataObject data, TransformContext context)
        throws RemoteException;

    public byte[] serialize(DataObject data, TransformContext context)
        throws TransformException, RemoteException;

    public void serialize(DataObject data, OutputDevice device, TransformContext context)
        throws TransformException, RemoteException;

    public MessageInfo getMessageInfo()
        throws RemoteException;

    public PhasedParser getPhasedParser()
        throws RemoteException;

    public Result serializeMessage2(DataObject inputData, TransformContext context)
        throws RemoteException;

    public Result serializeMessage2(DataObject inputData, RawMessage outputMessage, TransformContext context)
        throws RemoteException;
}
