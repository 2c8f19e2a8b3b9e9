/*
 * Forwards OutputProtocol calls to a pooled OutputProtocol. Each method uses its static Method
 * entry to borrow an object, delegates device creation or sending to it, and releases it in
 * finally whether or not the call throws.
 */
package com.ixnodor.transform.runtime.proxy;

import com.ixnodor.transform.lang.AbstractStaticProxy;
import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.OutputProtocol;
import com.ixnodor.transform.runtime.TransformContext;

/*
 * This class redirects calls to an OutputProtocol object.
 */
public class OutputProtocolProxy extends AbstractStaticProxy
implements OutputProtocolRemote {
  /**
   * Slot 0 is createDevice and slot 1 is send. The methods below depend on this order.
   */
  static java.lang.reflect.Method [] methods;
static {
  try {
    methods = new java.lang.reflect.Method[] {
      OutputProtocol.class.getMethod("createDevice", new Class[] { DeviceInfo.class, TransformContext.class }),
      OutputProtocol.class.getMethod("send", new Class[] { Object.class, DeviceInfo.class, TransformContext.class }),
    };
  }
  catch (Exception e) {
    // The class fails to initialize if either signature is absent from OutputProtocol.
    throw new java.lang.IncompatibleClassChangeError(e.getMessage());
  }
}
  public OutputProtocolProxy() throws java.rmi.RemoteException {
    super();
  }

  private OutputProtocol getPooledObject(java.lang.reflect.Method method )  {
    return (OutputProtocol)super.getObjectFromPool(method);
  }

  public OutputDevice createDevice(DeviceInfo deviceInfo, TransformContext context)
   throws java.rmi.RemoteException,com.ixnodor.transform.runtime.TransformException
 {
    OutputProtocol pooledObject = getPooledObject(methods[0]);

    try {
      return pooledObject.createDevice(deviceInfo, context);

    }
    finally {
       releaseObjectToPool(pooledObject, methods[0]);
    }

  }

  public void send(Object outgoingObject, DeviceInfo deviceInfo, TransformContext context)
   throws java.rmi.RemoteException,com.ixnodor.transform.runtime.TransformException
 {
    OutputProtocol pooledObject = getPooledObject(methods[1]);

    try {
      // The outgoing object, device info and context pass through as they are, and a
      // TransformException propagates after the release.
      pooledObject.send(outgoingObject, deviceInfo, context);

    }
    finally {
       releaseObjectToPool(pooledObject, methods[1]);
    }

  }

}
