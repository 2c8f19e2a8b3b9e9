/*
 * Methods come in pairs: one form returns the value or throws TransformException, and the form
 * ending in 2 returns a Result. validate2, serialize2, serializeMessage2 and parse2 declare no
 * checked exception, while process2, preprocess2, postprocess2 and processNormalizedObject2 still
 * declare TransformException. InternalMessageLocalBean casts its local object to this interface
 * and wraps it in InternalMessageProxy for the message.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.InputSource;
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

import java.util.Properties;

import javax.ejb.EJBLocalObject;

/**
 * Local interface of the internal message session bean: the business transaction of one internal
 * message, called in the caller's JVM, so no RemoteException is declared.
 */
public interface InternalMessageLocal extends EJBLocalObject
{
    /**
     * The accessors and factories at the top declare no checked exception, so their failures
     * surface unchecked.
     */
    public PhasedParser getPhasedParser();

    public PhasedWriter getPhasedWriter();

    public DataObject createObject();

    public NormalizedObject createNormalizedObject();

    /**
     * Takes a name along with the data and context; preprocess and postprocess take only data and
     * context.
     */
    public DataObject process(String name, DataObject data, TransformContext cxt) throws TransformException;

    public Result process2(String name, DataObject data, TransformContext cxt) throws TransformException;

    public DataObject preprocess(DataObject dataobject, TransformContext cxt) throws TransformException;

    public Result preprocess2(DataObject dataobject, TransformContext cxt) throws TransformException;

    public DataObject postprocess(DataObject dataobject, TransformContext cxt) throws TransformException;

    public Result postprocess2(DataObject data, TransformContext cxt) throws TransformException;

    /**
     * Returns a NormalizedObject, whereas handleNormalizedObject takes the same arguments and
     * returns nothing.
     */
    public NormalizedObject processNormalizedObject(NormalizedObject object, TransformContext cxt) throws TransformException;

    public void handleNormalizedObject(NormalizedObject object, TransformContext cxt) throws TransformException;

    /**
     * The batch hooks take only the context; the bean implementation keeps no batch state of its
     * own.
     */
    public void onBatchStart(TransformContext cxt) throws TransformException;

    public void onBatchEnd(TransformContext cxt) throws TransformException;

    public Object invokeTrigger(Properties params) throws TransformException;

    public PersistenceManager getPersistenceManager() throws TransformException;

    /**
     * parse reads from an InputSource or a byte array; parse2 below offers the same two sources
     * with a Result.
     */
    public DataObject parse(InputSource source, TransformContext cxt) throws TransformException;

    public DataObject parse(byte[] source, TransformContext cxt) throws TransformException;

    public void validate(DataObject data, TransformContext cxt) throws TransformException;

    public void validate(String ns, DataObject data, TransformContext cxt) throws TransformException;

    /**
     * Returns the bytes, while the next overload writes to an OutputDevice the caller supplies.
     */
    public byte[] serialize(DataObject data, TransformContext cxt) throws TransformException;

    public void serialize(DataObject data, OutputDevice target,TransformContext cxt) throws TransformException;

    public byte[] getResource(String path) throws TransformException;

    public Result validate2(DataObject data, TransformContext cxt);

    public Result validate2(String ns, DataObject data, TransformContext cxt);

    public Result serialize2(DataObject data, TransformContext cxt);

    /**
     * Returns a RawMessage, while the next overload takes one from the caller and returns nothing.
     */
    public RawMessage serializeMessage(DataObject data, TransformContext cxt) throws TransformException;

    public void serializeMessage(DataObject data, RawMessage msg, TransformContext cxt) throws TransformException;

    public Result serializeMessage2(DataObject data, TransformContext cxt);

    public Result serializeMessage2(DataObject data, RawMessage target, TransformContext cxt);

    public Result parse2(InputSource source, TransformContext cxt);

    public Result parse2(byte[] source, TransformContext cxt);

    public Result processNormalizedObject2(NormalizedObject object, TransformContext cxt) throws TransformException;

    /**
     * Both metadata getters declare no checked exception.
     */
    public MessageInfo getMessageInfo();

    public DataObjectMetaInfo getMetaInfo();
}
