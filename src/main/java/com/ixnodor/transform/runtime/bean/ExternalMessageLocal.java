/*
 * Declares the in-JVM EJB view of a message bean: creating data objects, parsing input into a
 * DataObject, validating it, serializing it to bytes, a device or a RawMessage, and reading
 * resources, message info and phased parser and writer. Methods come in pairs: a form that throws
 * TransformException and a form ending in 2 that returns a Result. None declares RemoteException,
 * as EJB local interfaces must not.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.DataObject;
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

import javax.ejb.EJBLocalObject;

/**
 * Defines the EJBLocal object of an ExternalMessage.
 *
 */
public interface ExternalMessageLocal extends EJBLocalObject
{
    DataObject createObject();

    ExternalObject createExternalObject();

	/**
	 * Parsing takes either a streamed InputSource or a byte array already in memory; both yield a
	 * DataObject.
	 */
	DataObject parse(InputSource source, TransformContext cxt) throws TransformException;

	DataObject parse(byte[] source, TransformContext cxt) throws TransformException;

	void validate(DataObject data, TransformContext cxt) throws TransformException;

	/**
	 * This overload also takes a namespace string, passed in with the data to check.
	 */
	void validate(String ns, DataObject data, TransformContext cxt) throws TransformException;

	void serialize(DataObject data,
				   OutputDevice target,
				   TransformContext cxt) throws TransformException;

	/**
	 * Returns the serialized bytes, where the overload above writes to a caller-given
	 * OutputDevice.
	 */
	byte[] serialize(DataObject data, TransformContext cxt) throws TransformException;

	/**
	 * Each method ending in 2 mirrors a throwing method above but declares no TransformException
	 * and hands back a Result.
	 */
	Result parse2(InputSource source, TransformContext cxt);

	Result parse2(byte[] source, TransformContext cxt);

	Result validate2(DataObject data, TransformContext cxt);

	Result validate2(String ns, DataObject data, TransformContext cxt);

	Result serialize2(DataObject data, TransformContext cxt);

	RawMessage serializeMessage(DataObject data, TransformContext cxt)
		throws TransformException;

	/**
	 * Takes the RawMessage as a caller-supplied target instead of returning a new one.
	 */
	void serializeMessage(DataObject data, RawMessage target, TransformContext cxt)
		throws TransformException;

	Result serializeMessage2(DataObject data, TransformContext cxt);

	Result serializeMessage2(DataObject data, RawMessage target, TransformContext cxt);

	/**
	 * The path is handed over as is; failure to read it is reported as TransformException.
	 */
	byte[] getResource(String path)	throws TransformException;

	MessageInfo getMessageInfo();

	PhasedParser getPhasedParser();

	PhasedWriter getPhasedWriter();
}
