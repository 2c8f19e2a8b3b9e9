/*
 * Exposes a MessageMapping as a session bean whose methods each forward to messageMapping. A
 * RemoteException from the mapping becomes EJBException, because a bean class method does not
 * throw RemoteException. TransformException and unchecked exceptions pass through as thrown. The
 * lifecycle methods and setSessionContext do nothing, so no container context is kept.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.MappingInfo;
import com.ixnodor.transform.runtime.MessageMapping;
import com.ixnodor.transform.runtime.Result;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class MessageMappingBean implements SessionBean
{
    /**
     * Must be non-null before any business method runs; the lifecycle methods here do not set it.
     */
    protected MessageMapping messageMapping;

    public void ejbCreate()
    {
    }

    public DataObject map(DataObject source, DataObject target, TransformContext transformContext) throws TransformException
    {
        try
        {
            return messageMapping.map(source, target, transformContext);
        }catch(RemoteException e)
        {
            throw new EJBException(e);
        }
    }

    public Result map2(DataObject source, DataObject target, TransformContext transformContext) throws TransformException
    {
        try
        {
            // Unlike MessageFlowBean.run2, a Result that holds an exception is returned without
            // marking rollback.
            return messageMapping.map2(source, target, transformContext);
        }catch(RemoteException e)
        {
            throw new EJBException(e);
        }
    }

    public String getSourceMessageName()
    {
        try
        {
            return messageMapping.getSourceMessageName();
        }catch(RemoteException e)
        {
            throw new EJBException(e);
        }
    }

    public String getDestinationMessageName()
    {
        try
        {
            return messageMapping.getDestinationMessageName();
        }catch(RemoteException e)
        {
            throw new EJBException(e);
        }
    }

    public MappingInfo getMappingInfo()
    {
        try
        {
            return messageMapping.getMappingInfo();
        }catch(RemoteException e)
        {
            throw new EJBException(e);
        }}

    public DataObject createInputDataObject() throws TransformException
    {
        try
        {
            return messageMapping.createInputDataObject();
        }catch(RemoteException e)
        {
            throw new EJBException(e);
        }}

    public DataObject createOutputDataObject() throws TransformException
    {
        try
        {
            return messageMapping.createOutputDataObject();
        }catch(RemoteException e)
        {
            throw new EJBException(e);
        }}


    public void ejbRemove()
    {
    }

    public void ejbActivate()
    {
    }

    public void ejbPassivate()
    {
    }

    /**
     * The context is discarded, so this bean cannot call setRollbackOnly or obtain its own EJB
     * reference.
     */
    public void setSessionContext(SessionContext context)
    {
   }
}
