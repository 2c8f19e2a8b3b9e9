/*
 * Exposes a BatchMessage as an EJB session bean in which each business method forwards its
 * arguments to the message field and returns the delegate's result. A RemoteException from the
 * delegate is wrapped in an EJBException, so callers see only TransformException or unchecked
 * failures. The lifecycle callbacks do nothing, and the session context is simply stored. The
 * message field is the one piece of state that every business method reads.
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

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * A bean for the BatchMessage.
 */
public class BatchMessageBean implements SessionBean {

    /** The message to which we delegate. */
    protected BatchMessage message;

    /**
     * Set by the container through setSessionContext.
     */
    SessionContext scxt;

    /**
     * Create the bean.
     */
    public void ejbCreate() {
    }

    /**
     * Remove the bean.
     */
    public void ejbRemove() {
    }

    /**
     * Activation and passivation need no work here, since the bean keeps only the delegate
     * reference and the context.
     */
    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    public void setSessionContext(SessionContext scxt) {
        this.scxt = scxt;
    }

    public DataObject createObject() {
        try {
            // The RemoteException is wrapped in an EJBException because this signature declares no
            // checked exception; every business method below uses the same pattern.
            return message.createObject();
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    public ExternalObject createExternalObject() {
        try {
            // Returns whatever ExternalObject the delegate builds, with transport failures made
            // unchecked in the same way.
            return message.createExternalObject();
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    /*
     * @see BatchMessage#parse(InputSource, MessageHandler, TransformContext)
     */
    public void parse(InputSource inputSource, MessageHandler handler, TransformContext cxt) throws TransformException {
        try {
            // Callback-style parsing: the handler is passed through untouched, and a
            // TransformException from the delegate reaches the caller unchanged.
            message.parse(inputSource, handler, cxt);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    /**
     * @see BatchMessage#parseBatch(InputSource, TransformContext)
     */
    public DataObject[] parseBatch(InputSource inputSource, TransformContext cxt) throws TransformException {
        try {
            // Returns the delegate's array itself, so an empty or null batch comes back exactly as
            // the delegate produced it.
            return message.parseBatch(inputSource, cxt);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    /**
     * @see BatchMessage#serializeBatch(DataObject[], TransformContext)
     */
    public RawMessage serializeBatch(DataObject[] objects, TransformContext cxt) throws TransformException {
        try {
            // The array is passed on as given; this method does no null or empty check.
            return message.serializeBatch(objects, cxt);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    /*
     * @see Message#validate(DataObject, TransformContext)
     */
    public void validate(DataObject obj, TransformContext cxt) throws TransformException {
        try {
            // A validation failure arrives as a TransformException and passes through; only a
            // RemoteException is turned into an EJBException.
            message.validate(obj, cxt);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    /*
     * @see Message#validate(String, DataObject, TransformContext)
     */
    public void validate(String element, DataObject obj, TransformContext cxt) throws TransformException {
        try {
            message.validate(element, obj, cxt);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    /*
     * @see Message#serialize(DataObject, TransformContext)
     */
    public byte[] serialize(DataObject object, TransformContext cxt) throws TransformException {
        try {
            // The serialized bytes come straight from the delegate.
            return message.serialize(object, cxt);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    /*
     * @see Message#validate2(DataObject, TransformContext)
     */
    public Result validate2(DataObject object, TransformContext cxt) {
        try {
            // validate2 declares no checked exception, so an EJBException is how a transport
            // failure reaches the caller in place of a Result.
            return message.validate2(object, cxt);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    /*
     * @see Message#validate2(String, DataObject, TransformContext)
     */
    public Result validate2(String element, DataObject object,
                            TransformContext cxt) {
        try {
            // Works the same as the two-argument form, with the element argument passed through
            // untouched.
            return message.validate2(element, object, cxt);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    /*
     * @see BatchMessage#getBatchParser()
     */
    public BatchParser getBatchParser() {
        try {
            // The parser and writer accessors return the delegate's objects themselves, so later
            // calls on those objects bypass this bean's exception wrapping.
            return message.getBatchParser();
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    /*
     * @see BatchMessage#getBatchWriter()
     */
    public BatchWriter getBatchWriter() {
        try {
            return message.getBatchWriter();
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    /*
     * @see BatchMessage#getPhasedParser()
     */
    public PhasedParser getPhasedParser() {
        try {
            return message.getPhasedParser();
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    /*
     * @see BatchMessage#getPhasedWriter()
     */
    public PhasedWriter getPhasedWriter() {
        try {
            return message.getPhasedWriter();
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    /*
     * @see BatchMessage#parse(InputSource, TransformContext)
     */

    public DataObject parse(InputSource inputSource, TransformContext cxt) throws TransformException {
        try {
            // The two parse overloads differ only in whether the input is an InputSource or raw
            // bytes, and both return the delegate's DataObject.
            return message.parse(inputSource, cxt);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    /*
     * @see BatchMessage#parse(byte[], TransformContext)
     */

    public DataObject parse(byte[] obj, TransformContext cxt) throws TransformException {
        try {
            return message.parse(obj, cxt);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    public Result parse2(InputSource inputSource, TransformContext cxt) {
        try {
            // parse2 mirrors parse but returns a Result and declares no checked exception.
            return message.parse2(inputSource, cxt);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    public Result parse2(byte[] obj, TransformContext cxt) {
        try {
            return message.parse2(obj, cxt);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    /*
     * @see Message#serialize(DataObject, OutputDevice, TransformContext)
     */
    public void serialize(DataObject obj, OutputDevice device, TransformContext cxt) throws TransformException {
        try {
            // Writes through the given OutputDevice; this method neither opens nor closes the
            // device.
            message.serialize(obj, device, cxt);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see Message#serialize2(DataObject, TransformContext)
     */
    public Result serialize2(DataObject object, TransformContext cxt) {
        try {
            // Returns the delegate's Result for serialization instead of throwing a
            // TransformException.
            return message.serialize2(object, cxt);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixnodor.transform.runtime.Message#serializeMessage(com.ixnodor.transform.runtime.DataObject,
     *      com.ixnodor.transform.runtime.RawMessage,
     *      com.ixnodor.transform.runtime.TransformContext)
     */
    public void serializeMessage(DataObject object, RawMessage into, TransformContext cxt) throws TransformException {
        try {
            // Fills the caller-supplied RawMessage rather than returning a new one.
            message.serializeMessage(object, into, cxt);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixnodor.transform.runtime.Message#serializeMessage(com.ixnodor.transform.runtime.DataObject,
     *      com.ixnodor.transform.runtime.TransformContext)
     */
    public RawMessage serializeMessage(DataObject object, TransformContext cxt) throws TransformException {
        try {
            // Returns a RawMessage built by the delegate.
            return message.serializeMessage(object, cxt);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixnodor.transform.runtime.Message#serializeMessage2(com.ixnodor.transform.runtime.DataObject,
     *      com.ixnodor.transform.runtime.TransformContext)
     */
    public Result serializeMessage2(DataObject object, TransformContext cxt) {
        try {
            // The serializeMessage2 forms report their outcome as a Result, and the three-argument
            // form writes into a RawMessage supplied by the caller.
            return message.serializeMessage2(object, cxt);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixnodor.transform.runtime.Message#serializeMessage2(com.ixnodor.transform.runtime.DataObject,
     *      com.ixnodor.transform.runtime.RawMessage,
     *      com.ixnodor.transform.runtime.TransformContext)
     */
    public Result serializeMessage2(DataObject object, RawMessage into,
                                    TransformContext cxt) {
        try {
            return message.serializeMessage2(object, into, cxt);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixnodor.transform.runtime.Message#getResource(java.lang.String)
     */
    public byte[] getResource(String id) throws TransformException {
        try {
            // Looks the resource up by id in the delegate and returns its bytes unchanged.
            return message.getResource(id);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.Message#getMessageInfo()
     */
    public MessageInfo getMessageInfo() {
        try {
            // Message metadata is passed through; as with the other accessors, only a
            // RemoteException is wrapped.
            return message.getMessageInfo();
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

}
