/*
 * Wraps an ExternalMessageLocal so callers can use it through the ExternalMessage interface. Each
 * method forwards its arguments unchanged to the same-named method of the wrapped object and
 * returns its result, with no checks, caching or conversion of its own. Exceptions from the local
 * object pass straight through. The RemoteException clauses come from the ExternalMessage
 * signatures; the local methods declare none, so this proxy lets none through as a checked
 * exception.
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

/**
 * Implements a proxy to an ExternalMessage EJBRemote or EJBLocal object.
 */
public class ExternalMessageProxy implements ExternalMessage
{
    /**
     * Set only by the constructor and read by every method; it has no null check, so a null here
     * fails with NullPointerException on the first call, not at construction.
     */
    ExternalMessageLocal obj;

    public ExternalMessageProxy(ExternalMessageLocal obj)
    {
        this.obj = obj;
    }

    /**
     * See {@link MessageFormat#createObject} from MessageFormat
     */
    public DataObject createObject()
    {
        return obj.createObject();
    }

    public ExternalObject createExternalObject()
    {
    	return obj.createExternalObject();
    }

    /**
     * RemoteException appears here only to match the ExternalMessage signature, since the local
     * call cannot declare it.
     */
    public PhasedParser getPhasedParser() throws RemoteException
    {
    	return obj.getPhasedParser();
    }

    public PhasedWriter getPhasedWriter() throws RemoteException
    {
    	return obj.getPhasedWriter();
    }

    /**
     * Both parse overloads forward to the matching local overload, picked at compile time by the
     * source type.
     */
    public DataObject parse(InputSource source,
                            TransformContext cxt)
                     throws TransformException
    {
    	return obj.parse(source, cxt);
    }

    public DataObject parse(byte[] source,
                            TransformContext cxt)
                     throws TransformException
    {
    	return obj.parse(source, cxt);
    }

    public void validate(DataObject data,
                         TransformContext cxt)
                  throws TransformException
    {
		obj.validate(data, cxt);
	}

	/**
	 * The namespace string is forwarded untouched as the first argument of the local validate.
	 */
	public void validate(String ns, DataObject data, TransformContext cxt)
    	throws TransformException, RemoteException
    {
		obj.validate(ns, data, cxt);
    }

	/**
	 * Writes through the caller's OutputDevice; nothing is returned or buffered here.
	 */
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

	public MessageInfo getMessageInfo() throws RemoteException
    {
		return obj.getMessageInfo();
	}

	/**
	 * Returns the array the local object gives back, not a copy made by the proxy.
	 */
	public byte[] serialize(DataObject data, TransformContext cxt)
		throws TransformException
    {
		return obj.serialize(data, cxt);
	}

	/**
	 * The methods ending in 2 forward to the local variants that return a Result and declare no
	 * TransformException.
	 */
	public Result serialize2(DataObject data, TransformContext cxt)
    	throws RemoteException
	{
		return obj.serialize2(data, cxt);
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

	/**
	 * Same choice between InputSource and byte array as parse, but returning the local Result.
	 */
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

	public RawMessage serializeMessage(DataObject data, TransformContext cxt)
		throws TransformException, RemoteException
	{
		return obj.serializeMessage(data, cxt);
	}

	/**
	 * msg is passed as the target argument of the local serializeMessage.
	 */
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

	/**
	 * Forwards the caller's RawMessage target along with the data and context.
	 */
	public Result serializeMessage2(DataObject data, RawMessage target, TransformContext cxt)
    	throws RemoteException
	{
		return obj.serializeMessage2(data, target, cxt);
	}
}
