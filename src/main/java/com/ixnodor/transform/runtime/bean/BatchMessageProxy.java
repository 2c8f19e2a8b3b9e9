/*
 * Adapts a BatchMessageLocal to the BatchMessage interface, so that code written against
 * BatchMessage can use a local bean reference. Every method forwards its arguments to the obj
 * field and returns its result, with no state, caching or conversion of its own. Many signatures
 * declare RemoteException as the interface allows, while local methods such as createObject and
 * parseBatch declare none. A TransformException or runtime failure from the bean passes through as
 * thrown.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.BatchMessage;
import com.ixnodor.transform.runtime.BatchParser;
import com.ixnodor.transform.runtime.BatchWriter;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.InputSource;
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
 * A proxy for the BatchMessage objects in an EJB environment
 *
 */
public class BatchMessageProxy implements BatchMessage {

    /** The message that we delegate to. */
    BatchMessageLocal obj;

    /**
     * Create the proxy.
     *
     * @param obj   the BatchMessage instance that we delegate to.
     */
    public BatchMessageProxy(BatchMessageLocal obj) {
        // Stores the local reference without a null check, so a null value fails on the first
        // forwarded call.
        this.obj = obj;
    }

    public DataObject createObject() throws RemoteException {
        // The local createObject declares no RemoteException, so the throws clause here only
        // matches BatchMessage.
        return obj.createObject();
    }

    /*
     * @see BatchMessage#parseBatch(InputSource, TransformContext)
     */
    public DataObject[] parseBatch(InputSource inputSource, TransformContext cxt) throws TransformException {
        // Returns the bean's array directly, without copying it.
        return obj.parseBatch(inputSource, cxt);
    }

    /*
     * @see BatchMessage#serializeBatch(DataObject[], TransformContext)
     */
    public RawMessage serializeBatch(DataObject[] objects, TransformContext cxt) throws TransformException, RemoteException {

        // The bean serializes all the objects into a single RawMessage.
        return obj.serializeBatch(objects, cxt);
    }

    /*
     * @see BatchMessage#parse(InputSource, MessageHandler, TransformContext)
     */
    public void parse(InputSource inputSource, MessageHandler handler, TransformContext cxt) throws TransformException,
            RemoteException {

        // The handler is passed to the bean unchanged.
        obj.parse(inputSource, handler, cxt);

    }

    /*
     * @see BatchMessage#validate(DataObject, TransformContext)
     */
    public void validate(DataObject obj, TransformContext cxt) throws TransformException, RemoteException {

        // The parameter obj hides the delegate field, so the bean has to be reached as this.obj;
        // without the this. prefix the name would refer to the DataObject argument.
        this.obj.validate(obj, cxt);
    }

    /*
     * @see BatchMessage#validate(String, DataObject, TransformContext)
     */
    public void validate(String element, DataObject obj, TransformContext cxt) throws TransformException, RemoteException {

        // The same shadowing applies here: this.obj is the bean and obj is the data being
        // validated.
        this.obj.validate(element, obj, cxt);
    }

    /*
     * @see BatchMessage#serialize(DataObject, TransformContext)
     */
    public byte[] serialize(DataObject object, TransformContext cxt) throws TransformException, RemoteException {

        // The bytes are whatever the bean's serialize returns.
        return obj.serialize(object, cxt);
    }

    /*
     * @see BatchMessage#validate2(DataObject, TransformContext)
     */
    public Result validate2(DataObject object, TransformContext cxt) throws RemoteException {

        // The validate2 forms declare no TransformException, so validation problems can only come
        // back inside the returned Result or as unchecked exceptions.
        return obj.validate2(object, cxt);
    }

    /*
     * @see BatchMessage#validate2(String, DataObject, TransformContext)
     */
    public Result validate2(String element, DataObject object, TransformContext cxt) throws RemoteException {

        return obj.validate2(element, object, cxt);
    }

    /*
     * @see BatchMessage#getBatchParser()
     */
    public BatchParser getBatchParser() throws RemoteException {
        // Returns the bean's parser object itself, so calls made on it go directly to that object
        // rather than through this proxy.
        return obj.getBatchParser();
    }

    /*
     * @see BatchMessage#getBatchWriter()
     */
    public BatchWriter getBatchWriter() throws RemoteException {
        // Like the parser, the writer is handed back as the bean returned it.
        return obj.getBatchWriter();
    }

    /*
     * @see BatchMessage#createExternalObject()
     */
    public ExternalObject createExternalObject() {
        // This method declares no checked exception, so the local call it makes can throw only
        // unchecked ones.
        return obj.createExternalObject();
    }

    /*
     * @see BatchMessage#getPhasedParser()
     */
    public PhasedParser getPhasedParser() throws RemoteException {
        // The phased parser and writer are passed through just as the batch ones are.
        return obj.getPhasedParser();
    }

    /*
     * @see BatchMessage#getPhasedWriter()
     */
    public PhasedWriter getPhasedWriter() throws RemoteException {
        return obj.getPhasedWriter();
    }

    /*
     * @see BatchMessage#parse(InputSource, TransformContext)
     */

    public DataObject parse(InputSource inputSource, TransformContext cxt) throws TransformException {
        // This overload parses from an InputSource and returns the bean's DataObject.
        return obj.parse(inputSource, cxt);
    }

    /*
     * @see BatchMessage#parse(byte[], TransformContext)
     */

    public DataObject parse(byte[] obj, TransformContext cxt) throws TransformException {
        // Here the byte array parameter is named obj and hides the field, hence this.obj for the
        // bean.
        return this.obj.parse(obj, cxt);
    }

    /*
    * @see BatchMessage#serialize(DataObject, OutputDevice, TransformContext)
    */
    public void serialize(DataObject obj, OutputDevice device, TransformContext cxt) throws TransformException {

        // obj is the DataObject to write and this.obj is the bean; the device is passed on without
        // being opened or closed here.
        this.obj.serialize(obj, device, cxt);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixnodor.transform.runtime.Message#getResource(java.lang.String)
     */
    public byte[] getResource(String id) throws TransformException, RemoteException {

        // Resource bytes are looked up by id in the bean and returned unchanged.
        return obj.getResource(id);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixnodor.transform.runtime.Message#parse2(com.ixnodor.transform.runtime.InputSource,
     *      com.ixnodor.transform.runtime.TransformContext)
     */
    public Result parse2(InputSource inputSource, TransformContext cxt) {

        // parse2 declares no checked exception, so any parse problem comes back in the Result or
        // as an unchecked exception.
        return obj.parse2(inputSource, cxt);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixnodor.transform.runtime.Message#parse2(byte[],
     *      com.ixnodor.transform.runtime.TransformContext)
     */
    public Result parse2(byte[] obj, TransformContext cxt) {

        // The field is shadowed again by the byte array parameter, so the bean is this.obj.
        return this.obj.parse2(obj, cxt);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixnodor.transform.runtime.Message#serialize2(com.ixnodor.transform.runtime.DataObject,
     *      com.ixnodor.transform.runtime.TransformContext)
     */
    public Result serialize2(DataObject object, TransformContext cxt) {

        // Returns the bean's Result for serializing the object.
        return obj.serialize2(object, cxt);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixnodor.transform.runtime.Message#serializeMessage(com.ixnodor.transform.runtime.DataObject,
     *      com.ixnodor.transform.runtime.TransformContext)
     */
    public RawMessage serializeMessage(DataObject object, TransformContext cxt) throws TransformException, RemoteException {
        // Returns a fresh RawMessage from the bean.
        return obj.serializeMessage(object, cxt);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixnodor.transform.runtime.Message#serializeMessage(com.ixnodor.transform.runtime.DataObject,
     *      com.ixnodor.transform.runtime.RawMessage,
     *      com.ixnodor.transform.runtime.TransformContext)
     */
    public void serializeMessage(DataObject object, RawMessage into,
                                 TransformContext cxt) throws TransformException, RemoteException {

        // Has the bean fill the caller's RawMessage instead of returning a new one.
        obj.serializeMessage(object, into, cxt);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixnodor.transform.runtime.Message#serializeMessage2(com.ixnodor.transform.runtime.DataObject,
     *      com.ixnodor.transform.runtime.TransformContext)
     */
    public Result serializeMessage2(DataObject object, TransformContext cxt) throws RemoteException {
        // Result-returning form of serializeMessage, with the same delegation.
        return obj.serializeMessage2(object, cxt);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixnodor.transform.runtime.Message#serializeMessage2(com.ixnodor.transform.runtime.DataObject,
     *      com.ixnodor.transform.runtime.RawMessage,
     *      com.ixnodor.transform.runtime.TransformContext)
     */
    public Result serializeMessage2(DataObject object, RawMessage into,
                                    TransformContext cxt) throws RemoteException {
        // Three-argument Result form, which writes into the caller-supplied RawMessage.
        return obj.serializeMessage2(object, into, cxt);
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.Message#getMessageInfo()
     */
    public MessageInfo getMessageInfo() throws RemoteException {
        // Message metadata is returned exactly as the bean provides it.
        return obj.getMessageInfo();
    }

}
