/*
 * The container first calls setSessionContext, then ejbCreate, which runs initialize; only after
 * that do business calls reach the delegate. businessTransaction must therefore be set by the
 * subclass constructor and be an AbstractInternalMessage, or initialize fails with
 * NullPointerException or ClassCastException. Each business method is a single call on
 * businessTransaction inside the same try block. RemoteException is rethrown as the unchecked
 * EJBException, which the container treats as a system exception. TransformException is not caught
 * and passes through.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.AbstractInternalMessage;
import com.ixnodor.transform.runtime.BusinessTransaction;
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

import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean of an internal message: the generated subclass creates businessTransaction in its
 * constructor, and every business method forwards to it. A RemoteException from the delegate
 * becomes EJBException; a TransformException reaches the caller unchanged.
 */
public class InternalMessageBean implements SessionBean {

    /**
     * Target of every business method; it is left null here, so a subclass constructor must assign
     * it before the container calls ejbCreate.
     */
    protected BusinessTransaction businessTransaction;
    /**
     * Kept from setSessionContext; initialize reads it to obtain the bean's own EJB object.
     */
    protected SessionContext scxt;

    /**
     * setSessionContext runs before ejbCreate, so scxt is set when initialize uses it.
     */
    public void ejbCreate() {
        initialize();
    }

    /**
     * The message receives this bean's own EJB object, so its nested calls go back through the
     * container.
     */
    protected void initialize() {
        ((AbstractInternalMessage) businessTransaction).setInternalMessageObject((BusinessTransaction) scxt.getEJBObject());
    }

    /**
     * No cleanup: businessTransaction is not told when the container removes the bean.
     */
    public void ejbRemove() {
    }

    /**
     * Neither activation nor passivation touches scxt or businessTransaction.
     */
    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    /**
     * Called by the container before ejbCreate; both initialize and
     * InternalMessageLocalBean.initialize read the stored context.
     */
    public void setSessionContext(SessionContext scxt) {
        this.scxt = scxt;
    }

    /**
     * Like the other accessors, this declares no checked exception, so a failure of the delegate
     * reaches the caller only as EJBException or another unchecked exception.
     */
    public PhasedParser getPhasedParser() {
        try {
            return businessTransaction.getPhasedParser();
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    public PhasedWriter getPhasedWriter() {
        try {
            return businessTransaction.getPhasedWriter();
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    public DataObject createObject() {
        try {
            return businessTransaction.createObject();
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    public NormalizedObject createNormalizedObject() {
        try {
            return businessTransaction.createNormalizedObject();
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    /**
     * The name is passed through untouched, and a TransformException from the delegate propagates
     * unchanged because only RemoteException is caught.
     */
    public DataObject process(String name, DataObject data, TransformContext cxt) throws TransformException {
        try {
            return businessTransaction.process(name, data, cxt);
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    /**
     * Same arguments as process, but the outcome comes back as a Result; TransformException may
     * still be thrown.
     */
    public Result process2(String name, DataObject data, TransformContext cxt) throws TransformException {
        try {
            return businessTransaction.process2(name, data, cxt);
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    /**
     * preprocess, postprocess and their Result forms mirror process and process2 without the name
     * argument.
     */
    public DataObject preprocess(DataObject dataobject, TransformContext cxt) throws TransformException {
        try {
            return businessTransaction.preprocess(dataobject, cxt);
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    public Result preprocess2(DataObject dataobject, TransformContext cxt) throws TransformException {
        try {
            return businessTransaction.preprocess2(dataobject, cxt);
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    public DataObject postprocess(DataObject dataobject, TransformContext cxt) throws TransformException {
        try {
            return businessTransaction.postprocess(dataobject, cxt);
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    public Result postprocess2(DataObject data, TransformContext cxt) throws TransformException {
        try {
            return businessTransaction.postprocess2(data, cxt);
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    /**
     * Returns the delegate's object, while handleNormalizedObject below forwards the same
     * arguments and returns nothing.
     */
    public NormalizedObject processNormalizedObject(NormalizedObject object, TransformContext cxt) throws TransformException {
        try {
            return businessTransaction.processNormalizedObject(object, cxt);
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    public void handleNormalizedObject(NormalizedObject object, TransformContext cxt) throws TransformException {
        try {
            businessTransaction.handleNormalizedObject(object, cxt);
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    /**
     * onBatchStart and onBatchEnd pass the context straight through; this bean keeps no batch
     * state of its own.
     */
    public void onBatchStart(TransformContext cxt) throws TransformException {
        try {
            businessTransaction.onBatchStart(cxt);
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    public void onBatchEnd(TransformContext cxt) throws TransformException {
        try {
            businessTransaction.onBatchEnd(cxt);
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    /**
     * The Properties object reaches the delegate as given, and the delegate's return value is
     * handed back unchanged.
     */
    public Object invokeTrigger(Properties params) throws TransformException {
        try {
            return businessTransaction.invokeTrigger(params);
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    public PersistenceManager getPersistenceManager() throws TransformException {
        try {
            return businessTransaction.getPersistenceManager();
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    /**
     * The two parse overloads accept an InputSource or raw bytes, and both return the delegate's
     * DataObject.
     */
    public DataObject parse(InputSource source, TransformContext cxt) throws TransformException {
        try {
            return businessTransaction.parse(source, cxt);
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    public DataObject parse(byte[] source, TransformContext cxt) throws TransformException {
        try {
            return businessTransaction.parse(source, cxt);
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    /**
     * The namespaced overload below differs only by the extra ns argument passed to the delegate.
     */
    public void validate(DataObject data, TransformContext cxt) throws TransformException {
        try {
            businessTransaction.validate(data, cxt);
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    public void validate(String ns, DataObject data, TransformContext cxt) throws TransformException {
        try {
            businessTransaction.validate(ns, data, cxt);
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    /**
     * Returns bytes, while the overload below writes to the given OutputDevice and returns
     * nothing.
     */
    public byte[] serialize(DataObject data, TransformContext cxt) throws TransformException {
        try {
            return businessTransaction.serialize(data, cxt);
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    public void serialize(DataObject data, OutputDevice target, TransformContext cxt) throws TransformException {
        try {
            businessTransaction.serialize(data, target, cxt);
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    /**
     * The path string is forwarded unchanged, and the bytes come from the delegate.
     */
    public byte[] getResource(String path) throws TransformException {
        try {
            return businessTransaction.getResource(path);
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    /**
     * Declares no TransformException, and the try catches only RemoteException, so the delegate's
     * validate2 declares none either. Its outcome comes back only in the Result. The same holds
     * for serialize2, serializeMessage2 and parse2 below.
     */
    public Result validate2(DataObject data, TransformContext cxt) {
        try {
            return businessTransaction.validate2(data, cxt);
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    public Result validate2(String ns, DataObject data, TransformContext cxt) {
        try {
            return businessTransaction.validate2(ns, data, cxt);
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    public Result serialize2(DataObject data, TransformContext cxt) {
        try {
            return businessTransaction.serialize2(data, cxt);
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    /**
     * Returns a RawMessage from the delegate, while the overload below passes the caller's
     * RawMessage in and returns nothing.
     */
    public RawMessage serializeMessage(DataObject data, TransformContext cxt) throws TransformException {
        try {
            return businessTransaction.serializeMessage(data, cxt);
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    public void serializeMessage(DataObject data, RawMessage msg, TransformContext cxt) throws TransformException {
        try {
            businessTransaction.serializeMessage(data, msg, cxt);
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    public Result serializeMessage2(DataObject data, TransformContext cxt) {
        try {
            return businessTransaction.serializeMessage2(data, cxt);
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    public Result serializeMessage2(DataObject data, RawMessage target, TransformContext cxt) {
        try {
            return businessTransaction.serializeMessage2(data, target, cxt);
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    public Result parse2(InputSource source, TransformContext cxt) {
        try {
            return businessTransaction.parse2(source, cxt);
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    public Result parse2(byte[] source, TransformContext cxt) {
        try {
            return businessTransaction.parse2(source, cxt);
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    /**
     * Unlike validate2 or parse2, this Result-returning method keeps TransformException in its
     * throws clause, as process2 and preprocess2 do.
     */
    public Result processNormalizedObject2(NormalizedObject object, TransformContext cxt) throws TransformException {
        try {
            return businessTransaction.processNormalizedObject2(object, cxt);
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    /**
     * getMessageInfo and getMetaInfo declare no checked exception and return whatever the delegate
     * returns.
     */
    public MessageInfo getMessageInfo() {
        try {
            return businessTransaction.getMessageInfo();
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }

    public DataObjectMetaInfo getMetaInfo() {
        try {
            return businessTransaction.getMetaInfo();
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        }
    }
}
