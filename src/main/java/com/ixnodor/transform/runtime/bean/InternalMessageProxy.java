package com.ixnodor.transform.runtime.bean;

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

/**
 * This proxy class calls methods on the EJB.
 *
 */
public class InternalMessageProxy implements BusinessTransaction
{
    /**
     * The only state. Every method below forwards to it with the same arguments and returns its
     * result as is. The proxy adds no checks, no copying and no exception translation.
     */
    InternalMessageLocal obj;

    /**
     * A null obj is accepted here and fails only at the first forwarded call.
     */
    public InternalMessageProxy(InternalMessageLocal obj)
    {
        this.obj = obj;
    }

    public PhasedParser getPhasedParser() throws RemoteException
    {
    	return obj.getPhasedParser();
	}

    public PhasedWriter getPhasedWriter() throws RemoteException
    {
    	return obj.getPhasedWriter();
	}

	public DataObject createObject() throws RemoteException
	{
		return obj.createObject();
	}

	public NormalizedObject createNormalizedObject() throws RemoteException
	{
		return obj.createNormalizedObject();
	}

	/**
	 * Processes the business data.
	 *
	 * @param name is the message format name.
	 * @param data is the data object.
	 * @param cxt is the parameter type transform context to make
	 * it available to the scripts. Use null if you would not like to use any variables.
	 *
	 * @return the business response.
	 */
	public DataObject process(String name, DataObject data, TransformContext cxt)
		throws RemoteException, TransformException
	{
		return obj.process(name, data, cxt);
	}

	/**
	 * process2, preprocess2, postprocess2 and processNormalizedObject2 still declare
	 * TransformException. The other Result-returning methods below declare only RemoteException.
	 */
	public Result process2(String name, DataObject data, TransformContext cxt)
    	throws RemoteException, TransformException
	{
		return obj.process2(name, data, cxt);
	}

	/**
	 * Preprocesses the business data.
	 *
	 * @param dataobject is the data object.
	 * @param cxt is the parameter type transform context to make
	 * it available to the scripts. Use null if you would not like to use any variables.
	 *
	 * @return the data object after processing.
	 */
	public DataObject preprocess(DataObject dataobject, TransformContext cxt)
		throws RemoteException, TransformException
	{
		return obj.preprocess(dataobject, cxt);
	}

	public Result preprocess2(DataObject dataobject, TransformContext cxt)
    	throws RemoteException, TransformException
	{
		return obj.preprocess2(dataobject, cxt);
	}

	/**
	 * Postprocesses the business data.
	 *
	 * @param dataobject is the data object.
	 * @param cxt is the parameter type transform context to make
	 * it available to the scripts. Use null if you would not like to use any variables.
	 *
	 * @return the data object after processing.
	 */
	public DataObject postprocess(DataObject dataobject, TransformContext cxt)
		throws RemoteException, TransformException
	{
		return obj.postprocess(dataobject, cxt);
	}

	public Result postprocess2(DataObject data, TransformContext cxt)
    	throws RemoteException, TransformException
	{
		return obj.postprocess2(data, cxt);
	}

	/**
	 * Processes the business data.
	 *
	 * @param object is a normalized object to process with.
	 * @param cxt is the parameter type transform context to make
	 *
	 * @return null if the output is just one, e.g. a service in an enterprise.
	 *         Typically this is the case where we want to append data, not
	 *         produce a business event.
	 */
	public NormalizedObject processNormalizedObject(NormalizedObject object, TransformContext cxt)
		throws TransformException, RemoteException
	{
		return obj.processNormalizedObject(object, cxt);
	}

	/**
	 * Unlike processNormalizedObject, this returns nothing and declares no RemoteException.
	 */
	public void handleNormalizedObject(NormalizedObject object, TransformContext cxt)
		throws TransformException
	{
		obj.handleNormalizedObject(object, cxt);
	}

	/**
	 * The batch hooks declare only TransformException, so callers are not forced to handle
	 * RemoteException here.
	 */
	public void onBatchStart(TransformContext cxt) throws TransformException
	{
		obj.onBatchStart(cxt);
	}

	public void onBatchEnd(TransformContext cxt) throws TransformException
	{
		obj.onBatchEnd(cxt);
	}

	/**
	 * params is handed over as the same object, so any change obj makes to it is visible to the
	 * caller.
	 */
	public Object invokeTrigger(Properties params) throws TransformException
	{
		return obj.invokeTrigger(params);
	}

	/**
	 * Returns whatever obj supplies. Nothing is cached here, so each call goes to the bean.
	 */
	public PersistenceManager getPersistenceManager() throws TransformException
	{
		return obj.getPersistenceManager();
	}

	public DataObject parse(InputSource source,	TransformContext cxt)
		throws TransformException
	{
		return obj.parse(source, cxt);
	}

	public DataObject parse(byte[] source,	TransformContext cxt)
		throws TransformException
	{
		return obj.parse(source, cxt);
	}

	public void validate(DataObject data, TransformContext cxt)
		throws TransformException
	{
		obj.validate(data, cxt);
	}

	/**
	 * Only this overload of validate declares RemoteException; validate(data, cxt) does not.
	 */
	public void validate(String ns, DataObject data, TransformContext cxt)
		throws TransformException, RemoteException
	{
		obj.validate(ns, data, cxt);
	}

	public byte[] serialize(DataObject data, TransformContext cxt)
		throws TransformException
	{
		return obj.serialize(data, cxt);
	}

	public void serialize(DataObject data, OutputDevice target,TransformContext cxt)
		throws TransformException
	{
		obj.serialize(data, target, cxt);
	}

	public byte[] getResource(String path)
		throws TransformException, RemoteException
	{
		return obj.getResource(path);
	}

	public Result validate2(DataObject data, TransformContext cxt)
    	throws RemoteException
	{
		return obj.validate2(data, cxt);
	}

	public Result validate2(String ns, DataObject data, TransformContext cxt)
    	throws RemoteException
	{
		return obj.validate2(ns, data, cxt);
	}

	public Result serialize2(DataObject data, TransformContext cxt)
    	throws RemoteException
	{
		return obj.serialize2(data, cxt);
	}

	public RawMessage serializeMessage(DataObject data, TransformContext cxt)
		throws TransformException, RemoteException
	{
		return obj.serializeMessage(data, cxt);
	}

	public void serializeMessage(DataObject data, RawMessage msg, TransformContext cxt)
		throws TransformException, RemoteException
	{
		obj.serializeMessage(data, msg, cxt);
	}

	public Result serializeMessage2(DataObject data, TransformContext cxt)
    	throws RemoteException
	{
		return obj.serializeMessage2(data, cxt);
	}

	public Result serializeMessage2(DataObject data, RawMessage target, TransformContext cxt)
    	throws RemoteException
	{
		return obj.serializeMessage2(data, target, cxt);
	}

	public Result parse2(InputSource source, TransformContext cxt)
    	throws RemoteException
	{
		return obj.parse2(source, cxt);
	}

	public Result parse2(byte[] source, TransformContext cxt)
    	throws RemoteException
	{
		return obj.parse2(source, cxt);
	}

	/**
	 * Declares TransformException but not RemoteException, the reverse of processNormalizedObject.
	 */
	public Result processNormalizedObject2(NormalizedObject object, TransformContext cxt)
    	throws TransformException
	{
		return obj.processNormalizedObject2(object, cxt);
	}

	public MessageInfo getMessageInfo() throws RemoteException
	{
		return obj.getMessageInfo();
	}

	public DataObjectMetaInfo getMetaInfo() throws RemoteException
	{
		return obj.getMetaInfo();
	}
}
