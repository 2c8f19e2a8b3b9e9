/*
 * Adapter that lets an OutputFormatLocal be used wherever an OutputFormat is expected, passing
 * each of the five operations straight to the wrapped object and returning its result.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.MappingInfo;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.OutputFormat;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;

public class OutputFormatProxy implements OutputFormat {
    /**
     * Wrapped local object; the constructor stores it without a null check, so a null here
     * surfaces only when a method is first called.
     */
    OutputFormatLocal obj;

    public OutputFormatProxy(OutputFormatLocal obj) {
        this.obj = obj;
    }

    /**
     * @see OutputFormatLocal#write(NormalizedObject, TransformContext)
     */
    public void write(NormalizedObject message, TransformContext context)
            throws TransformException, RemoteException {
        obj.write(message, context);
    }

    /**
     * Batch markers are forwarded unchanged, with any TransformException or RemoteException from
     * the local object reaching the caller as is.
     */
    public void writeBatchStart(TransformContext context)
           throws TransformException, RemoteException {
		obj.writeBatchStart(context);
    }

    public void writeBatchEnd(TransformContext context)
           throws TransformException, RemoteException {
		obj.writeBatchEnd(context);
    }

	/**
	 * @see OutputFormatLocal#map(NormalizedObject, TransformContext)
	 */
	public Object map(NormalizedObject message, TransformContext context)
			   throws TransformException, RemoteException {

		return obj.map(message, context);
	}
	
	/**
	 * @see OutputFormatLocal#getMappingInfo()
	 */
	public MappingInfo getMappingInfo() throws RemoteException {
		return obj.getMappingInfo();
	}
	
}
