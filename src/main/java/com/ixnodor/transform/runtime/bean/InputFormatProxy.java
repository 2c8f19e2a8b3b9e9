package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.InputFormat;
import com.ixnodor.transform.runtime.InputParser;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;

/**
 * This is a proxy around a InputFormatRemote or a InputFormatLocal object.
 * End-users can use it to invoke methods on the object.
 *
 */
public class InputFormatProxy implements InputFormat
{
    /**
     * Only a local object is held. Every method forwards to it with no checks and no exception
     * translation.
     */
    InputFormatLocal obj;

    /**
     * A null obj is not rejected here; it fails on the first forwarded call.
     */
    public InputFormatProxy(InputFormatLocal obj) {
        this.obj = obj;
    }

    /**
     * RemoteException is declared because InputFormat requires it. InputFormatLocal declares none,
     * so the forwarded call cannot raise it.
     */
    public void processInput(Object input,
                             TransformContext cxt)
    	throws TransformException, RemoteException
    {
    	obj.processInput(input, cxt);
    }

    public void processInput(ExternalObject input,
                             TransformContext cxt)
    	throws TransformException, RemoteException
    {
    	obj.processInput(input, cxt);
    }

    public void processInput(ExternalObject[] input,
                             TransformContext cxt)
        throws TransformException, RemoteException
    	{
    	obj.processInput(input, cxt);
    }

	/**
	 * This handles the inputs and returns NormalizedObjects. This is useful if the
	 * appending the data (not sending it to a business processor), and instead sending
	 * it to another message format.
	 */
	public NormalizedObject[] handleInput(Object input, TransformContext cxt)
    	throws TransformException, RemoteException
	{
		return obj.handleInput(input, cxt);
	}

	/**
	 * This handles the input and returns NormalizedObject. This is useful if the appending
	 * the data (not sending it to a business processor), and instead sending it to another
	 * message format.
	 */
	public NormalizedObject handleInput(ExternalObject input, TransformContext cxt)
    	throws TransformException, RemoteException
	{
		return obj.handleInput(input, cxt);
	}

	/**
	 * This handles the input and returns an array of NormalizedObjects. This is useful if
	 * appending the data (not sending it to a business processor), and instead sending it
	 * to another message format.
	 */
	public NormalizedObject[] handleInput(ExternalObject[] input, TransformContext cxt)
    	throws TransformException, RemoteException
    {
		return obj.handleInput(input, cxt);
	}

	/**
	 * The batch hooks are forwarded one-to-one, and the proxy keeps no batch state of its own.
	 */
	public void onBatchStart(TransformContext cxt)
	    	throws TransformException, RemoteException
	{
		obj.onBatchStart(cxt);
	}

	public void onBatchEnd(TransformContext cxt)
	    	throws TransformException, RemoteException
	{
		obj.onBatchEnd(cxt);
	}

	/**
	 * Each call goes to the bean; the parser is not cached here.
	 */
	public InputParser getInputParser() throws RemoteException
    {
		return obj.getInputParser();
	}

	public boolean isBatchMode() throws RemoteException
    {
		return obj.isBatchMode();
	}
}
