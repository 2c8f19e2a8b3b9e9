/*
 * Adapts a MessageMappingLocal reference to the MessageMapping interface. Each method passes its
 * arguments straight to obj and returns the result, with no wrapping of exceptions.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.MappingInfo;
import com.ixnodor.transform.runtime.MessageMapping;
import com.ixnodor.transform.runtime.Result;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

public class MessageMappingProxy implements MessageMapping
{
    /**
     * Used by every method without a null check, so a null given to the constructor fails on the
     * first call.
     */
    MessageMappingLocal obj;   

public MessageMappingProxy(MessageMappingLocal obj)
    {
        this.obj = obj;
    }
    
    public DataObject map(DataObject source, DataObject target, TransformContext transformContext) throws TransformException
    {
        return obj.map(source, target, transformContext);
    }
    
    public Result map2(DataObject source, DataObject target, TransformContext transformContext) throws TransformException
    {
        return obj.map2(source, target, transformContext);
    }
    
    public String getSourceMessageName()
    {
        // Declares no RemoteException, although MessageMapping declares it for this method; an
        // implementing method may throw fewer checked exceptions.
        return obj.getSourceMessageName();
    }
    
    public String getDestinationMessageName()
    {
        return obj.getDestinationMessageName();
    }
    
    public MappingInfo getMappingInfo()
    {
        return obj.getMappingInfo();
    }
    
    public DataObject createInputDataObject() throws TransformException
    {
        return obj.createInputDataObject();
    }
    
    public DataObject createOutputDataObject() throws TransformException
    {
        return obj.createOutputDataObject();
    }
}
