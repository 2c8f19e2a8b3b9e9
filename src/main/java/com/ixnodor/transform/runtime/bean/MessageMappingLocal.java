/*
 * A mapping reads a source DataObject and writes a target DataObject under one TransformContext.
 * createInputDataObject and createOutputDataObject can fail with TransformException too.
 * getSourceMessageName, getDestinationMessageName and getMappingInfo describe the mapping without
 * running it.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.MappingInfo;
import com.ixnodor.transform.runtime.Result;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import javax.ejb.EJBLocalObject;

/**
 * Local interface of the message mapping session bean: the methods of MessageMappingBean, called
 * in the caller's JVM.
 */
public interface MessageMappingLocal extends EJBLocalObject
{
    public DataObject map(DataObject source, DataObject target, TransformContext transformContext) throws TransformException;

    /**
     * map2 returns a Result instead of a DataObject, and it still declares TransformException.
     */
    public Result map2(DataObject source, DataObject target, TransformContext transformContext) throws TransformException;

    public String getSourceMessageName();

    public String getDestinationMessageName();

    public MappingInfo getMappingInfo();

    public DataObject createInputDataObject() throws TransformException;

    public DataObject createOutputDataObject() throws TransformException;
}
