/*
 * Callers get this object from MessageFlowLocalHome.create and then hand input to a run method as
 * an Object array, an InputSource or a DataObject, always with a TransformContext.
 * createInputDataObject and createOutputDataObject build the DataObject values, and getOutputPorts
 * lists the flow's ports. call runs a Callable through the bean and passes on any exception it
 * throws.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.Callable;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.Result;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.util.List;

import javax.ejb.EJBLocalObject;

/**
 * Local interface of the message flow session bean (MessageFlowLocalBean): the methods of
 * MessageFlowBean, called in the caller's JVM.
 */
public interface MessageFlowLocal extends EJBLocalObject
{
    public Object[] run(Object[] objs, TransformContext transformContext) throws TransformException;

    /**
     * Unlike run, run2 declares no TransformException and returns a Result instead of an array.
     */
    public Result run2(Object[] objs, TransformContext transformContext);

    public Object[] run(InputSource inputSource, TransformContext transformContext) throws TransformException;

    public DataObject run(DataObject obj, TransformContext transformContext) throws TransformException;

    public Result run2(DataObject obj, TransformContext transformContext);

    public DataObject createInputDataObject();

    public DataObject createOutputDataObject();

    public List getOutputPorts();

    public Object call(Callable callable) throws Exception;
}
