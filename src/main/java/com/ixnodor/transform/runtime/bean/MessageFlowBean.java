/*
 * Exposes a MessageFlow as an EJB session bean. Its business methods forward to the messageFlow
 * field and turn failures into exceptions a session bean may throw. The run methods pass every
 * caught exception to handleException, which rethrows a TransformException after marking rollback
 * and wraps anything else in EJBException. run2 instead reports failures inside the returned
 * Result and marks rollback when that Result holds an exception. The container calls
 * setSessionContext before ejbCreate, so initialize can read sc.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.AbstractMessageFlow;
import com.ixnodor.transform.runtime.Callable;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.MessageFlow;
import com.ixnodor.transform.runtime.Result;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class MessageFlowBean implements javax.ejb.SessionBean
{

  /**
   * Must be an AbstractMessageFlow and non-null by the time ejbCreate runs, because initialize and
   * cleanup cast and dereference it.
   */
  protected MessageFlow messageFlow;
  /**
   * Zero turns off rollback marking; any other value lets a failed call invoke setRollbackOnly on
   * sc.
   */
  protected int transactionType;
  protected javax.ejb.SessionContext sc;
  
  public void ejbCreate()
  {
    initialize();
  }
  /**
   * Every branch throws, so callers still need a trailing return null that is never reached. Only
   * a TransformException marks rollback and keeps its type; RemoteException and all other
   * exceptions, runtime ones included, become an EJBException.
   */
  void handleException(Exception e) throws TransformException
  {
  	if ( e instanceof TransformException)
	  {
        rollbackTransaction();
        throw (TransformException) e;  
	  }else if (e instanceof RemoteException)
	  {
	  	throw new EJBException(e);
	  }else{
	  	throw new EJBException(e);
	  }
  }

  private void rollbackTransaction()
    {
        if(transactionType != 0)
        {
            // Under container-managed transactions this makes the container roll back the current
            // transaction instead of committing it.
            sc.setRollbackOnly();
        }
    }
  
  /**
   * Serves run2, which declares no checked exception, so every failure is wrapped in EJBException
   * and no rollback is marked in this method.
   */
  void handleException2(Exception e)
  {
    if (e instanceof RemoteException)
    {
        throw new EJBException(e);
    }
    else
    {
        throw new EJBException(e);
    }
  }

  
  public Object[] run(java.lang.Object[] objs, TransformContext transformContext) throws TransformException
  {
    try
    {
      return messageFlow.run(objs,transformContext);
    }
    catch(Exception e)
    {
        handleException(e);
    } 
    return null;
  }
  public Result run2(java.lang.Object[] objs, TransformContext transformContext)
 {
    try
    {
      Result result = messageFlow.run2(objs,transformContext);
      // A failed flow comes back inside the Result; rollback is marked, but the Result is still
      // returned to the caller.
      if(result.hasException())
          rollbackTransaction();
      return result;
    }
    catch(Exception e)
    {
        handleException2(e);
    } 
    return null;
  }
  public Result run2(DataObject obj, TransformContext transformContext) 
  {
    try
    {
      Result result = messageFlow.run2(obj,transformContext);
      if(result.hasException())
          rollbackTransaction();
      return result;
    }
    catch(Exception e)
    {
        handleException2(e);
    } 
    return null;
  }
  
  public Object[] run(InputSource inputSource,TransformContext transformContext) throws TransformException 
  {
    try
    {
      return messageFlow.run(inputSource,transformContext);
    }
    catch(Exception e)
    {
        handleException(e);    
    } 
    return null;
}
  public DataObject run(DataObject obj, TransformContext transformContext) throws TransformException
  {
    try
    {
      return messageFlow.run(obj,transformContext);
    }
    catch(Exception e)
    {
        handleException(e);    
    } 
    return null;
}

  /**
   * Only RemoteException is caught, because a bean method throws EJBException in its place; any
   * other exception passes through unchanged.
   */
  public DataObject createInputDataObject()
  {
    try
    {
        return messageFlow.createInputDataObject();
    }catch(RemoteException e)
    {
        throw new EJBException(e);
    }
  }
  
  public DataObject createOutputDataObject()
  {
    try
    {
        return messageFlow.createOutputDataObject();
    }catch(RemoteException e)
    {
        throw new EJBException(e);
    }
  }
  
  public List getOutputPorts() 
  {
    try
    {
        return messageFlow.getOutputPorts();
    }catch(RemoteException e)
    {
        throw new EJBException(e);
    }
  }
  
  public Object call(Callable callable) throws Exception
  {
    try
    {
        return messageFlow.call(callable);
    }catch(RemoteException e)
    {
        throw new EJBException(e);
    }
  }
  /**
   * @see javax.ejb.SessionBean#ejbRemove()
   */
  public void ejbRemove()
  {
	this.cleanup();
  }

  /**
   * @see javax.ejb.SessionBean#ejbActivate()
   */
  public void ejbActivate()
  {
  }

  /**
   * @see javax.ejb.SessionBean#ejbPassivate()
   */
  public void ejbPassivate()
  {
	// Passivation calls the same cleanup as removal, and ejbActivate does not call initialize
	// again.
	this.cleanup();
  }

  /**
   * @see javax.ejb.SessionBean#setSessionContext(SessionContext)
   */
  public void setSessionContext(SessionContext ctx)
  {
	this.sc = ctx;
  }
  private void cleanup()
  {
  	((AbstractMessageFlow)messageFlow).cleanup();
  }
  protected void initialize()
  {
      AbstractMessageFlow amf = (AbstractMessageFlow) messageFlow;
      // Gives the flow the container's remote reference to this bean. MessageFlowLocalBean
      // overrides this to pass a proxy around the local reference instead.
      amf.setThisObject((MessageFlow) sc.getEJBObject());
  }
}
