/*
 * Session bean that forwards every business call to the ExternalMessage held in the message field.
 * Each method calls the method of the same name on it and rethrows a RemoteException wrapped in an
 * unchecked EJBException. A TransformException from the delegate passes through unchanged. The
 * lifecycle callbacks do nothing, so message must be set before any business method runs.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExternalMessage;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.MessageInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.PhasedParser;
import com.ixnodor.transform.runtime.PhasedWriter;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.Result;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class ExternalMessageBean implements SessionBean {

    /**
     * Target of all delegation; while it is null, every business method fails with
     * NullPointerException.
     */
    protected ExternalMessage message;
    /**
     * Stored by the container through setSessionContext.
     */
    SessionContext scxt;
    
    
    /**
     * EJB lifecycle callback; nothing to do.
     */
    public void ejbCreate() {
    }

    /**
     * EJB lifecycle callback; nothing to do.
     */
    public void ejbRemove() {
    }

    /**
     * EJB lifecycle callback; nothing to do.
     */
    public void ejbActivate() {
    }

    /**
     * EJB lifecycle callback; nothing to do.
     */
    public void ejbPassivate() {
    }
    /**
     * The container calls this before ejbCreate, and the context is only kept.
     */
    public void setSessionContext(SessionContext scxt) {
        this.scxt = scxt;
    }
    
    
    // Direct delegates.
    public DataObject createObject() {
        try {
            // EJBException takes the RemoteException as its cause, so callers and the container
            // see a system exception instead of a checked one.
            return message.createObject();
        } catch (RemoteException ex) {
            throw new javax.ejb.EJBException(ex);
        }
    }
    
    public ExternalObject createExternalObject() {
        try {
            return message.createExternalObject();
        } catch (RemoteException ex) {
            throw new javax.ejb.EJBException(ex);
        }
    }
    
    /**
     * The byte-array and InputSource overloads mirror each other, and both keep TransformException
     * as a checked exception for the caller.
     */
    public DataObject parse(byte[] inputSource, TransformContext txCxt) throws TransformException {
        try {
            return message.parse(inputSource, txCxt);
        } catch(RemoteException ex) {
            throw new javax.ejb.EJBException(ex);
        }
    }

    public DataObject parse(InputSource inputSource, TransformContext txCxt) throws TransformException {
        try {
            return message.parse(inputSource, txCxt);
        } catch(RemoteException ex) {
            throw new javax.ejb.EJBException(ex);
        }
    }
    
    public void validate(DataObject object, TransformContext txCxt) throws TransformException {
        try {
            message.validate(object, txCxt);
        } catch(RemoteException ex) {
            throw new javax.ejb.EJBException(ex);
        }
    }
    
    public void validate(String rootElemName, DataObject object, 
            TransformContext txCxt)	throws TransformException {
        try {
            message.validate(rootElemName, object, txCxt);
        } catch(RemoteException ex) {
            throw new javax.ejb.EJBException(ex);
        }
    }
    
    
    /**
     * Writes to the given device, while the byte[] overload below returns the serialized form
     * instead.
     */
    public void serialize(DataObject object, OutputDevice device, TransformContext txCxt) throws TransformException {
        try {
            message.serialize(object, device, txCxt);
        } catch(RemoteException ex) {
            throw new javax.ejb.EJBException(ex);
        }
    }
    public byte[] serialize(DataObject object, TransformContext txCxt) throws TransformException {
        try {
            return message.serialize(object, txCxt);
        } catch(RemoteException ex) {
            throw new javax.ejb.EJBException(ex);
        }
    }
    
    
    /**
     * The methods ending in 2 return a Result and declare no checked exceptions, so a remote
     * failure reaches the caller only as EJBException.
     */
    public Result parse2(InputSource inputSource, TransformContext txCxt) {
        try {
            return message.parse2(inputSource, txCxt);
        } catch(RemoteException ex) {
            throw new javax.ejb.EJBException(ex);
        }
    }
    public Result parse2(byte[] document, TransformContext txCxt) {
        try {
            return message.parse2(document, txCxt);
        } catch(RemoteException ex) {
            throw new javax.ejb.EJBException(ex);
        }
    }
    public Result validate2(DataObject object, TransformContext txCxt) {
        try {
            return message.validate2(object, txCxt);
        } catch(RemoteException ex) {
            throw new javax.ejb.EJBException(ex);
        }
    }
    public Result validate2(String rootElemName, DataObject object, TransformContext txCxt) {
        try {
            return message.validate2(rootElemName, object, txCxt);
        } catch(RemoteException ex) {
            throw new javax.ejb.EJBException(ex);
        }
    }
    public Result serialize2( DataObject object, TransformContext txCxt) {
        try {
            return message.serialize2(object, txCxt);
        } catch(RemoteException ex) {
            throw new javax.ejb.EJBException(ex);
        }
    }
    
    public RawMessage serializeMessage(DataObject object, TransformContext txCxt) throws TransformException {
        try {
            return message.serializeMessage(object, txCxt);
        } catch(RemoteException ex) {
            throw new javax.ejb.EJBException(ex);
        }
    }
    /**
     * Hands the caller-supplied RawMessage to the delegate and returns nothing.
     */
    public void serializeMessage(DataObject object, RawMessage resultMessage, TransformContext txCxt) throws TransformException {
        try {
            message.serializeMessage(object, resultMessage, txCxt);
        } catch(RemoteException ex) {
            throw new javax.ejb.EJBException(ex);
        }
    }
    public Result serializeMessage2(DataObject object, TransformContext txCxt) {
        try {
            return message.serializeMessage2(object, txCxt);
        } catch(RemoteException ex) {
            throw new javax.ejb.EJBException(ex);
        }
    }
    /**
     * Takes a caller-supplied RawMessage and also returns a Result; a remote failure again reaches
     * the caller only as EJBException.
     */
    public Result serializeMessage2(DataObject object, RawMessage resultMessage, TransformContext txCxt) {
        try {
            return message.serializeMessage2(object, resultMessage, txCxt);
        } catch(RemoteException ex) {
            throw new javax.ejb.EJBException(ex);
        }
    }
    
    public byte[] getResource(String resourceName) throws TransformException {
        try {
            return message.getResource(resourceName);
        } catch(RemoteException ex) {
            throw new javax.ejb.EJBException(ex);
        }
    }
    
    /**
     * Declares no checked exception, so a remote failure reaches the caller only as EJBException.
     */
    public MessageInfo getMessageInfo() {
        try {
            return message.getMessageInfo();
        } catch(RemoteException ex) {
            throw new javax.ejb.EJBException(ex);
        }
    }
    
    /**
     * The parser and writer objects returned by the delegate are handed to the caller without
     * wrapping.
     */
    public PhasedParser getPhasedParser() {
        try {
            return message.getPhasedParser();
        } catch(RemoteException ex) {
            throw new javax.ejb.EJBException(ex);
        }
    }    
    public PhasedWriter getPhasedWriter() {
        try {
            return message.getPhasedWriter();
        } catch(RemoteException ex) {
            throw new javax.ejb.EJBException(ex);
        }
    }    
    

}
