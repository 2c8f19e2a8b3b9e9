/*
 * Adapts an ActionListener onto a public method of a target object, found by name through
 * reflection when the proxy is built. A no-argument method is preferred; if none exists, a method
 * taking a single ActionEvent is used. Each action event then invokes that method on the same
 * target.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Proxy Action Listener
 * 
 */

public class ActionListenerProxy implements ActionListener
{
   static Log log = LogFactory.getLog("com.ixnodor.transform.swing");
   Method meth ;
   Object obj;
   /**
    * True when the bound method takes no arguments, so actionPerformed passes an empty argument
    * array instead of the event.
    */
   boolean emptyArgs;

   public ActionListenerProxy(Object obj, String methodName)
   {
      this.obj = obj;
      // obj must be non-null; its runtime class is searched, and only public methods are found.
      getMethod(obj.getClass(), methodName);
   }

    /** Handles the action type event of this listener. */
   public void actionPerformed(ActionEvent e)
   {
       try
       {
         meth.invoke(obj, emptyArgs ? new Object[0]: new Object[]{e});
       }
       catch (IllegalAccessException ex)
       {
         throw new IllegalAccessError(ex.getMessage());
       }
       catch (InvocationTargetException ex)
       {
         // Unchecked exceptions and errors from the target are rethrown unwrapped, while any other
         // checked exception is only logged.
         Throwable t = ex.getTargetException();
         if (t instanceof RuntimeException)
            throw (RuntimeException) t;
         if (t instanceof Error)
            throw (Error)t;
         log.error("Stack Trace : ",t);
      }
   }

   private void getMethod(Class cls, String methodName)
   {
      try
      {
         // A null parameter-type array is treated as a method with no parameters.
         meth = cls.getMethod(methodName, (Class[])null);
         emptyArgs = true;
      }
      catch (Exception e)
      {
         try
         {
            meth = cls.getMethod(methodName, new Class[]{ActionEvent.class});
         }
         catch (Exception ex)
         {
            // Neither signature was found, so construction fails rather than the first event.
            throw new NoSuchMethodError("Method with name " + methodName +
                                        " could not be accessed in class " +
                                        cls.getName());
         }
      }
   }
}
