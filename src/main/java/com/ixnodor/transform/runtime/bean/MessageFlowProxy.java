/*
 * Adapts a MessageFlowLocal reference to the MessageFlow interface, so code written against
 * MessageFlow can use a local bean; MessageFlowLocalBean hands one of these to its flow. Each
 * method forwards its arguments unchanged to obj and returns its result. No exception handling is
 * added, so anything the local call throws reaches the caller as thrown.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.Callable;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.MessageFlow;
import com.ixnodor.transform.runtime.Result;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;
import java.util.List;

/**
 * A simple wrapper which implements a remote object from the 
 * local object reference.
 */
public class MessageFlowProxy implements MessageFlow {

    /**
     * The local reference that every call goes to. The constructor does not check it, so a null
     * here fails on the first call.
     */
    MessageFlowLocal obj;

    public MessageFlowProxy(MessageFlowLocal obj) {
        this.obj = obj;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.MessageFlow#run(java.lang.Object[], com.ixnodor.transform.runtime.TransformContext)
     */
    public Object[] run(Object[] objs, TransformContext transformContext) throws TransformException {
        return obj.run(objs, transformContext);
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.MessageFlow#run2(java.lang.Object[], com.ixnodor.transform.runtime.TransformContext)
     */
    public Result run2(Object[] objs, TransformContext transformContext) throws RemoteException {
        // The Result is returned as received; this proxy neither inspects it nor marks rollback.
        return obj.run2(objs, transformContext);
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.MessageFlow#run(com.ixnodor.transform.runtime.InputSource, com.ixnodor.transform.runtime.TransformContext)
     */
    public Object[] run(InputSource inputSource, TransformContext transformContext) throws TransformException {
    	return obj.run(inputSource, transformContext);
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.MessageFlow#run(com.ixnodor.transform.runtime.DataObject, com.ixnodor.transform.runtime.TransformContext)
     */
    public DataObject run(DataObject dataObject, TransformContext transformContext) throws TransformException {
    	return obj.run(dataObject, transformContext);
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.MessageFlow#run2(com.ixnodor.transform.runtime.DataObject, com.ixnodor.transform.runtime.TransformContext)
     */
    public Result run2(DataObject dataObject, TransformContext transformContext) throws RemoteException {
    	return obj.run2(dataObject, transformContext);
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.MessageFlow#createInputDataObject()
     */
    public DataObject createInputDataObject() {
    	// Declares no checked exception, which Java allows for an implementing method. Callers
    	// holding only a MessageFlow must still handle the RemoteException the interface declares.
    	return obj.createInputDataObject();
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.MessageFlow#createOutputDataObject()
     */
    public DataObject createOutputDataObject() {
		return obj.createOutputDataObject();
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.MessageFlow#getOutputPorts()
     */
    public List getOutputPorts() {
    	return obj.getOutputPorts(); 
    }

	/* (non-Javadoc)
	 * @see com.ixnodor.transform.runtime.MessageFlow#call(com.ixnodor.transform.runtime.Callable)
	 */
	public Object call(Callable callable) throws RemoteException, Exception {
		// Whatever the callable throws through the local bean reaches the caller unchanged.
		return obj.call(callable);
	}

}
