/*
 * Forwards OutputFormat calls to pooled OutputFormat instances. Each method fetches its Method
 * from the static table, borrows an object for it, and delegates writing, mapping, batch
 * boundaries and mapping lookup to that object. It releases the object in finally with the same
 * Method, so exceptions still return it to the pool.
 */
package com.ixnodor.transform.runtime.proxy;

import com.ixnodor.transform.lang.AbstractStaticProxy;
import com.ixnodor.transform.runtime.MappingInfo;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.OutputFormat;
import com.ixnodor.transform.runtime.TransformContext;

/*
 * This class redirects calls to an OutputFormat object.
 */
public class OutputFormatProxy extends AbstractStaticProxy
implements OutputFormatRemote {
  /**
   * Index order matters: 0 write, 1 map, 2 writeBatchStart, 3 writeBatchEnd, 4 getMappingInfo.
   * Each method below hardcodes its slot.
   */
  static java.lang.reflect.Method [] methods;
static {
  try {
    methods = new java.lang.reflect.Method[] {
      OutputFormat.class.getMethod("write", new Class[] { NormalizedObject.class, TransformContext.class }),
      OutputFormat.class.getMethod("map", new Class[] { NormalizedObject.class, TransformContext.class }),
      OutputFormat.class.getMethod("writeBatchStart", new Class[] { TransformContext.class }),
      OutputFormat.class.getMethod("writeBatchEnd", new Class[] { TransformContext.class }),
      OutputFormat.class.getMethod("getMappingInfo", new Class[] {}),
    };
  }
  catch (Exception e) {
    // A signature mismatch with OutputFormat surfaces as an Error during class initialization,
    // which stops the proxy class from loading at all.
    throw new java.lang.IncompatibleClassChangeError(e.getMessage());
  }
}
  public OutputFormatProxy() throws java.rmi.RemoteException {
    super();
  }

  private OutputFormat getPooledObject(java.lang.reflect.Method method )  {
    return (OutputFormat)super.getObjectFromPool(method);
  }

  public void write(NormalizedObject row, TransformContext context)
   throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException
 {
    // The object is obtained outside the try block, so the finally only releases an object that
    // was actually obtained.
    OutputFormat pooledObject = getPooledObject(methods[0]);

    try {
      pooledObject.write(row, context);

    }
    finally {
       releaseObjectToPool(pooledObject, methods[0]);
    }

  }

  public Object map(NormalizedObject ordata, TransformContext context)
   throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException
 {
    OutputFormat pooledObject = getPooledObject(methods[1]);

    try {
      return pooledObject.map(ordata, context);

    }
    finally {
       releaseObjectToPool(pooledObject, methods[1]);
    }

  }

  public void writeBatchStart(TransformContext context)
   throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException
 {
    // writeBatchStart and writeBatchEnd each obtain and release their own pooled object, and the
    // proxy holds no batch state between the two calls.
    OutputFormat pooledObject = getPooledObject(methods[2]);

    try {
      pooledObject.writeBatchStart(context);

    }
    finally {
       releaseObjectToPool(pooledObject, methods[2]);
    }

  }

  public void writeBatchEnd(TransformContext context)
   throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException
 {
    OutputFormat pooledObject = getPooledObject(methods[3]);

    try {
      pooledObject.writeBatchEnd(context);

    }
    finally {
       releaseObjectToPool(pooledObject, methods[3]);
    }

  }

  public MappingInfo getMappingInfo()
   throws java.rmi.RemoteException
 {
    OutputFormat pooledObject = getPooledObject(methods[4]);

    try {
      // The object is released in finally after getMappingInfo returns, so the MappingInfo is
      // handed back even though the object that produced it is already back in the pool.
      return pooledObject.getMappingInfo();

    }
    finally {
       releaseObjectToPool(pooledObject, methods[4]);
    }

  }

}
