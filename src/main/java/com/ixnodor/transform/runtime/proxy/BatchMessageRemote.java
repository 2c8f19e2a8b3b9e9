/*
 * Declares BatchMessage's parsing, serializing and validating methods again for RMI, adding
 * RemoteException to each as a java.rmi.Remote interface requires. When called through RMI,
 * arguments and results cross the boundary. Data objects, contexts and results are then copies
 * unless they are remote objects themselves, so changes the server makes to a passed object do not
 * reach the caller.
 */
package com.ixnodor.transform.runtime.proxy;

import com.ixnodor.transform.runtime.BatchMessage;
import com.ixnodor.transform.runtime.BatchParser;
import com.ixnodor.transform.runtime.BatchWriter;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExternalMessage;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.Message;
import com.ixnodor.transform.runtime.MessageHandler;
import com.ixnodor.transform.runtime.MessageInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.PhasedParser;
import com.ixnodor.transform.runtime.PhasedWriter;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.Result;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import java.rmi.RemoteException;

/**
 * The remote view of BatchMessage that BatchMessageProxy serves:
 * each method runs on a pooled BatchMessage.
 */
public interface BatchMessageRemote extends java.rmi.Remote, BatchMessage {
    /**
     * Hands the parsed messages to messageHandler instead of returning them. Through RMI the
     * handler is a copy unless it is remote, so what it collects stays on the server.
     */
    public void parse(InputSource inputSource, MessageHandler messageHandler, TransformContext context)
        throws TransformException, RemoteException;

    /**
     * Through RMI, the parser and writer these getters return must be serializable or remote to
     * reach the caller at all.
     */
    public BatchParser getBatchParser()
        throws RemoteException;

    /**
     * serializeBatch takes a whole array of DataObjects and gives one RawMessage; parseBatch gives
     * an array from one InputSource.
     */
    public RawMessage serializeBatch(DataObject[] batch, TransformContext context)
        throws TransformException, RemoteException;

    public BatchWriter getBatchWriter()
        throws RemoteException;

    public DataObject[] parseBatch(InputSource inputSource, TransformContext context)
        throws TransformException, RemoteException;

    public ExternalObject createExternalObject()
        throws RemoteException;

    public PhasedParser getPhasedParser()
        throws RemoteException;

    public PhasedWriter getPhasedWriter()
        throws RemoteException;

    public byte[] getResource(String name)
        throws TransformException, RemoteException;

    public DataObject parse(byte[] rawData, TransformContext context)
        throws TransformException, RemoteException;

    public DataObject parse(InputSource inputSource, TransformContext context)
        throws TransformException, RemoteException;

    public DataObject createObject()
        throws RemoteException;

    /**
     * The methods ending in 2 return a Result and declare no TransformException. Their plain forms
     * instead return the value directly, or nothing.
     */
    public Result serialize2(DataObject dobj, TransformContext context)
        throws RemoteException;

    public MessageInfo getMessageInfo()
        throws RemoteException;

    public Result validate2(String xPath, DataObject parent, TransformContext context)
        throws RemoteException;

    public Result validate2(DataObject dobj, TransformContext context)
        throws RemoteException;

    public Result parse2(InputSource inputSource, TransformContext context)
        throws RemoteException;

    public Result parse2(byte[] rawData, TransformContext context)
        throws RemoteException;

    /**
     * The OutputDevice form returns nothing, while the other form gives the bytes back.
     */
    public void serialize(DataObject dobj, OutputDevice outpuDevice, TransformContext context)
        throws TransformException, RemoteException;

    public byte[] serialize(DataObject dobj, TransformContext context)
        throws TransformException, RemoteException;

    public void validate(String xPath, DataObject parent, TransformContext context)
        throws TransformException, RemoteException;

    public void validate(DataObject dobj, TransformContext context)
        throws TransformException, RemoteException;

    /**
     * Takes the RawMessage to use; the two-argument form returns a RawMessage instead.
     */
    public void serializeMessage(DataObject dataObject, RawMessage rawMessage, TransformContext context)
        throws TransformException, RemoteException;

    public RawMessage serializeMessage(DataObject dataObject, TransformContext context)
        throws TransformException, RemoteException;

    public Result serializeMessage2(DataObject dataObject, RawMessage rawMessage, TransformContext context)
        throws RemoteException;

    public Result serializeMessage2(DataObject dataObject, TransformContext context)
        throws RemoteException;
}
