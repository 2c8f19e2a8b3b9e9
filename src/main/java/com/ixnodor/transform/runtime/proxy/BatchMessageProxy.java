/*
 * Routes every operation of BatchMessageRemote to a BatchMessage instance borrowed from the pool
 * that AbstractStaticProxy manages, so callers never hold a real message object themselves. A
 * static initializer resolves one reflective Method per operation, and the instances share that
 * array. Each operation passes its Method to getPooledObject to borrow an instance, invokes the
 * same call on it, and hands the instance back with the same Method in a finally block. The array
 * index used by each operation must match the position of its signature in the array.
 */
package com.ixnodor.transform.runtime.proxy;

import com.ixnodor.transform.lang.AbstractStaticProxy;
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

import java.lang.reflect.Method;
import java.rmi.RemoteException;

/**
 * A RMI proxy implementation class for the BatchMessage interface.
 */
public class BatchMessageProxy extends AbstractStaticProxy implements BatchMessageRemote {
    
    
    /**
     * Index i holds the Method that the i-th operation uses as its pool key, in declaration order;
     * for example, methods[9] is Message.parse(byte[], TransformContext) and methods[10] is the
     * InputSource overload. Inserting or reordering an entry without renumbering the indices below
     * would give operations the wrong key.
     */
    static Method methods[];
    
    static {
        // getMethod throws NoSuchMethodException when a listed interface lacks the exact parameter
        // types, so any signature drift in BatchMessage, ExternalMessage or Message is caught here
        // at class initialization.
        try {
            // Each signature is looked up on the interface that names it (BatchMessage,
            // ExternalMessage or Message), so the Method keys carry those declaring interfaces
            // rather than the proxy class.
            methods = new Method[] {
                BatchMessage.class.getMethod("parse", new Class[] {InputSource.class, MessageHandler.class, TransformContext.class}),
                BatchMessage.class.getMethod("getBatchParser", new Class[0]),
                BatchMessage.class.getMethod("serializeBatch", new Class[] {DataObject[].class, TransformContext.class}),
                BatchMessage.class.getMethod("getBatchWriter", new Class[0]),
                BatchMessage.class.getMethod("parseBatch", new Class[] {InputSource.class, TransformContext.class}),
                ExternalMessage.class.getMethod("createExternalObject", new Class[0]),
                ExternalMessage.class.getMethod("getPhasedParser", new Class[0]),
                ExternalMessage.class.getMethod("getPhasedWriter", new Class[0]),
                Message.class.getMethod("getResource", new Class[] {String.class}),
                Message.class.getMethod("parse", new Class[] {byte[].class, TransformContext.class}),
                Message.class.getMethod("parse", new Class[] {InputSource.class, TransformContext.class}),
                Message.class.getMethod("createObject", new Class[0]),
                Message.class.getMethod("serialize2", new Class[] {DataObject.class, TransformContext.class}),
                Message.class.getMethod("getMessageInfo", new Class[0]),
                Message.class.getMethod("validate2", new Class[] {String.class, DataObject.class, TransformContext.class}),
                Message.class.getMethod("validate2", new Class[] {DataObject.class, TransformContext.class}),
                Message.class.getMethod("parse2", new Class[] {InputSource.class, TransformContext.class}),
                Message.class.getMethod("parse2", new Class[] {byte[].class, TransformContext.class}),
                Message.class.getMethod("serialize", new Class[] {DataObject.class, OutputDevice.class, TransformContext.class}),
                Message.class.getMethod("serialize", new Class[] {DataObject.class, TransformContext.class}),
                Message.class.getMethod("validate", new Class[] {String.class, DataObject.class, TransformContext.class}),
                Message.class.getMethod("validate", new Class[] {DataObject.class, TransformContext.class}),
                Message.class.getMethod("serializeMessage", new Class[] {DataObject.class, RawMessage.class, TransformContext.class}),
                Message.class.getMethod("serializeMessage", new Class[] {DataObject.class, TransformContext.class}),
                Message.class.getMethod("serializeMessage2", new Class[] {DataObject.class, RawMessage.class, TransformContext.class}),
                Message.class.getMethod("serializeMessage2", new Class[] {DataObject.class, TransformContext.class}),
            };
        } catch (Exception e) {
            // Because an Error thrown from a static initializer propagates unwrapped, the first
            // use of the class fails with this error, and later uses fail with
            // NoClassDefFoundError. Only the message text of the lookup failure is carried over.
            throw new IncompatibleClassChangeError(e.getMessage());
        }
    }
    
    /**
     * Sets no state of its own; declaring RemoteException lets any RemoteException from the
     * superclass constructor reach the caller.
     */
    public BatchMessageProxy() throws RemoteException {
    }
    
    /**
     * Casts whatever the pool returns for the given Method key to BatchMessage; a pool entry of
     * another type would raise ClassCastException here, before any try block is entered, so
     * nothing is released in that case.
     */
    private BatchMessage getPooledObject(Method m) {
        return (BatchMessage)super.getObjectFromPool(m);
    }
    
	/**
	 * Borrow happens outside try, so if borrowing fails there is nothing to release; once
	 * borrowed, finally returns the instance to the pool even when the delegate throws
	 * TransformException or a runtime exception. The same key, methods[0], is used for borrow and
	 * release.
	 */
	public void parse(InputSource inputSource, MessageHandler messageHandler, TransformContext context) throws TransformException, RemoteException {
        BatchMessage actualObject = getPooledObject(methods[0]);
        try {
            actualObject.parse(inputSource, messageHandler, context);
        } finally {
            releaseObjectToPool(actualObject, methods[0]);
        }
    }

	/**
	 * The returned parser is produced while the instance is borrowed, but the instance goes back
	 * to the pool before the caller gets the parser.
	 */
	public BatchParser getBatchParser() throws RemoteException {
        BatchMessage actualObject = getPooledObject(methods[1]);
        try {
            return actualObject.getBatchParser();
        } finally {
            releaseObjectToPool(actualObject, methods[1]);
        }
    }

	/**
	 * The batch array is forwarded unchanged; handling of a null or empty batch is left to the
	 * pooled BatchMessage.
	 */
	public RawMessage serializeBatch(DataObject[] batch, TransformContext context) throws TransformException, RemoteException {
        BatchMessage actualObject = getPooledObject(methods[2]);
        try {
            return actualObject.serializeBatch(batch, context);
        } finally {
            releaseObjectToPool(actualObject, methods[2]);
        }
    }

	/**
	 * For a value-returning call, the return expression is evaluated before finally runs, so the
	 * instance is released only after getBatchWriter has produced its result.
	 */
	public BatchWriter getBatchWriter() throws RemoteException {
        BatchMessage actualObject = getPooledObject(methods[3]);
        try {
            return actualObject.getBatchWriter();
        } finally {
            releaseObjectToPool(actualObject, methods[3]);
        }
    }

	/**
	 * Key 4 is distinct from key 0, so parseBatch and the handler-based parse are pooled under
	 * separate keys even though both read from an InputSource.
	 */
	public DataObject[] parseBatch(InputSource inputSource, TransformContext context) throws TransformException, RemoteException {
        BatchMessage actualObject = getPooledObject(methods[4]);
        try {
            return actualObject.parseBatch(inputSource, context);
        } finally {
            releaseObjectToPool(actualObject, methods[4]);
        }
    }

	/**
	 * Keys 5 through 7 come from ExternalMessage, but the borrowed object is still typed as
	 * BatchMessage, so it serves these calls directly.
	 */
	public ExternalObject createExternalObject() throws RemoteException {
        BatchMessage actualObject = getPooledObject(methods[5]);
        try {
            return actualObject.createExternalObject();
        } finally {
            releaseObjectToPool(actualObject, methods[5]);
        }
    }

	public PhasedParser getPhasedParser() throws RemoteException {
        BatchMessage actualObject = getPooledObject(methods[6]);
        try {
            return actualObject.getPhasedParser();
        } finally {
            releaseObjectToPool(actualObject, methods[6]);
        }
    }

	/**
	 * Same borrow-call-release sequence as getPhasedParser, under key 7.
	 */
	public PhasedWriter getPhasedWriter() throws RemoteException {
        BatchMessage actualObject = getPooledObject(methods[7]);
        try {
            return actualObject.getPhasedWriter();
        } finally {
            releaseObjectToPool(actualObject, methods[7]);
        }
    }

	/**
	 * Key 8 is the first Message-level signature; the resource name goes to the delegate without
	 * any checks.
	 */
	public byte[] getResource(String name) throws TransformException, RemoteException {
        BatchMessage actualObject = getPooledObject(methods[8]);
        try {
            return actualObject.getResource(name);
        } finally {
            releaseObjectToPool(actualObject, methods[8]);
        }
    }

	/**
	 * Overloads of parse get separate keys (9 for byte[], 10 for InputSource), so the pool sees
	 * them as different operations.
	 */
	public DataObject parse(byte[] rawData, TransformContext context) throws TransformException, RemoteException {
        BatchMessage actualObject = getPooledObject(methods[9]);
        try {
            return actualObject.parse(rawData, context);
        } finally {
            releaseObjectToPool(actualObject, methods[9]);
        }
    }

	public DataObject parse(InputSource inputSource, TransformContext context) throws TransformException, RemoteException {
        BatchMessage actualObject = getPooledObject(methods[10]);
        try {
            return actualObject.parse(inputSource, context);
        } finally {
            releaseObjectToPool(actualObject, methods[10]);
        }
    }

	/**
	 * A call with no arguments still borrows and releases an instance, because the object has to
	 * come from a pooled BatchMessage.
	 */
	public DataObject createObject() throws RemoteException {
        BatchMessage actualObject = getPooledObject(methods[11]);
        try {
            return actualObject.createObject();
        } finally {
            releaseObjectToPool(actualObject, methods[11]);
        }
    }

	/**
	 * The methods whose names end in 2 declare only RemoteException and report their outcome
	 * through the returned Result rather than through TransformException.
	 */
	public Result serialize2(DataObject dobj, TransformContext context) throws RemoteException {
        BatchMessage actualObject = getPooledObject(methods[12]);
        try {
            return actualObject.serialize2(dobj, context);
        } finally {
            releaseObjectToPool(actualObject, methods[12]);
        }
    }

	public MessageInfo getMessageInfo() throws RemoteException {
        BatchMessage actualObject = getPooledObject(methods[13]);
        try {
            return actualObject.getMessageInfo();
        } finally {
            releaseObjectToPool(actualObject, methods[13]);
        }
    }

	/**
	 * The XPath-scoped overload uses key 14, and the whole-object overload below uses key 15.
	 */
	public Result validate2(String xPath, DataObject parent, TransformContext context) throws RemoteException {
        BatchMessage actualObject = getPooledObject(methods[14]);
        try {
            return actualObject.validate2(xPath, parent, context);
        } finally {
            releaseObjectToPool(actualObject, methods[14]);
        }
    }

	public Result validate2(DataObject dobj, TransformContext context) throws RemoteException {
        BatchMessage actualObject = getPooledObject(methods[15]);
        try {
            return actualObject.validate2(dobj, context);
        } finally {
            releaseObjectToPool(actualObject, methods[15]);
        }
    }

	/**
	 * parse2 uses key 16 for InputSource and key 17 for byte[], the reverse of the order used by
	 * parse at keys 9 and 10, so each index must be checked against the array rather than
	 * inferred.
	 */
	public Result parse2(InputSource inputSource, TransformContext context) throws RemoteException {
        BatchMessage actualObject = getPooledObject(methods[16]);
        try {
            return actualObject.parse2(inputSource, context);
        } finally {
            releaseObjectToPool(actualObject, methods[16]);
        }
    }

	public Result parse2(byte[] rawData, TransformContext context) throws RemoteException {
        BatchMessage actualObject = getPooledObject(methods[17]);
        try {
            return actualObject.parse2(rawData, context);
        } finally {
            releaseObjectToPool(actualObject, methods[17]);
        }
    }

	/**
	 * Output goes to the supplied device, so nothing is returned; the instance is still released
	 * after the write completes or fails.
	 */
	public void serialize(DataObject dobj, OutputDevice outpuDevice, TransformContext context) throws TransformException, RemoteException {
        BatchMessage actualObject = getPooledObject(methods[18]);
        try {
            actualObject.serialize(dobj, outpuDevice, context);
        } finally {
            releaseObjectToPool(actualObject, methods[18]);
        }
    }

	/**
	 * The byte-array overload uses key 19, next to the OutputDevice overload at 18.
	 */
	public byte[] serialize(DataObject dobj, TransformContext context) throws TransformException, RemoteException {
        BatchMessage actualObject = getPooledObject(methods[19]);
        try {
            return actualObject.serialize(dobj, context);
        } finally {
            releaseObjectToPool(actualObject, methods[19]);
        }
    }

	/**
	 * Exceptions from validation pass through after the instance is released in finally.
	 */
	public void validate(String xPath, DataObject parent, TransformContext context) throws TransformException, RemoteException {
        BatchMessage actualObject = getPooledObject(methods[20]);
        try {
            actualObject.validate(xPath, parent, context);
        } finally {
            releaseObjectToPool(actualObject, methods[20]);
        }
    }

	public void validate(DataObject dobj, TransformContext context) throws TransformException, RemoteException {
        BatchMessage actualObject = getPooledObject(methods[21]);
        try {
            actualObject.validate(dobj, context);
        } finally {
            releaseObjectToPool(actualObject, methods[21]);
        }
    }

	/**
	 * Writes into the caller's RawMessage (key 22), while the two-argument overload below returns
	 * a new RawMessage (key 23).
	 */
	public void serializeMessage(DataObject dataObject, RawMessage rawMessage, TransformContext context) throws TransformException, RemoteException {
        BatchMessage actualObject = getPooledObject(methods[22]);
        try {
            actualObject.serializeMessage(dataObject, rawMessage, context);
        } finally {
            releaseObjectToPool(actualObject, methods[22]);
        }
    }

	public RawMessage serializeMessage(DataObject dataObject, TransformContext context) throws TransformException, RemoteException {
        BatchMessage actualObject = getPooledObject(methods[23]);
        try {
            return actualObject.serializeMessage(dataObject, context);
        } finally {
            releaseObjectToPool(actualObject, methods[23]);
        }
    }

	/**
	 * Key 24 is the Result-returning counterpart of serializeMessage with a RawMessage.
	 */
	public Result serializeMessage2(DataObject dataObject, RawMessage rawMessage, TransformContext context) throws RemoteException {
        BatchMessage actualObject = getPooledObject(methods[24]);
        try {
            return actualObject.serializeMessage2(dataObject, rawMessage, context);
        } finally {
            releaseObjectToPool(actualObject, methods[24]);
        }
    }

	/**
	 * Key 25 is the last entry of the array, so adding operations requires extending the array
	 * past this index.
	 */
	public Result serializeMessage2(DataObject dataObject, TransformContext context) throws RemoteException {
        BatchMessage actualObject = getPooledObject(methods[25]);
        try {
            return actualObject.serializeMessage2(dataObject, context);
        } finally {
            releaseObjectToPool(actualObject, methods[25]);
        }
    }
    
}
