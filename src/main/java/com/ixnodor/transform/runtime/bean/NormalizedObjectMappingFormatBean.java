/*
 * Session bean whose business methods each forward to normalizedObjectMappingFormat. A
 * RemoteException becomes EJBException, and TransformException passes through. The lifecycle
 * methods and setSessionContext are empty, so the bean keeps no container context and does no
 * setup or cleanup.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.NormalizedObjectMappingFormat;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean wrapper that maps one NormalizedObject (or an array of them)
 * into another by delegating to a NormalizedObjectMappingFormat.
 */
public class NormalizedObjectMappingFormatBean implements SessionBean
{
    /**
     * Must be non-null before map or either name getter runs; neither the constructor nor
     * ejbCreate assigns it.
     */
    protected NormalizedObjectMappingFormat normalizedObjectMappingFormat;
    public NormalizedObjectMappingFormatBean()
    {
        super();
    }
    public void ejbCreate()
    {
    }
    public NormalizedObject map(NormalizedObject src, TransformContext transformContext) throws TransformException
    {
        try
        {
            return normalizedObjectMappingFormat.map(src,transformContext);
        }
        catch (RemoteException e)
        {
            throw new EJBException(e);
        }
    }
    public NormalizedObject[] map(NormalizedObject[] srcObjects, TransformContext transformContext) throws TransformException
    {
        try
        {
            // The whole array goes to the delegate in one call instead of a call to the
            // single-object map per element.
            return normalizedObjectMappingFormat.map(srcObjects,transformContext);
        }
        catch (RemoteException e)
        {
            throw new EJBException(e);
        }
    }
    public String getDestinationMessageName()
    {
        try
        {
            return normalizedObjectMappingFormat.getDestinationMessageName();
        }
        catch (RemoteException e)
        {
            throw new EJBException(e);
        }
    }
    public String getSourceMessageName()
    {
        try
        {
            return normalizedObjectMappingFormat.getSourceMessageName();
        }
        catch (RemoteException e)
        {
            throw new EJBException(e);
        }
    }
    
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
     * The context is dropped, so this bean cannot mark rollback or reach its own EJB reference.
     */
    public void setSessionContext(SessionContext context)
    {
    }
}
