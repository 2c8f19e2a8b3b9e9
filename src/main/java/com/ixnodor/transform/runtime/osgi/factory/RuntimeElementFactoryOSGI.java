/*
 * Holds one runtime element's name, implementation class and interface class, and hands out
 * instances through a pooling proxy. init and reinit first record the three values, then build a
 * new proxy or reset the existing one. The proxy is built in the constructor, and create, the
 * listener methods, getObjectCount and stop all go through it. A generated static proxy class is
 * used when one can be loaded beside the interface, otherwise a dynamic proxy.
 */
package com.ixnodor.transform.runtime.osgi.factory;

import com.ixnodor.transform.lang.AbstractPoolingProxy;
import com.ixnodor.transform.lang.CallListener;
import com.ixnodor.transform.lang.ClassResolver;
import com.ixnodor.transform.lang.PoolingProxy;
import com.ixnodor.transform.lang.PoolingProxyImpl;
import com.ixnodor.transform.lang.StaticProxyImpl;
import com.ixnodor.transform.runtime.factory.CreateException;
import com.ixnodor.transform.runtime.factory.RuntimeElementFactory;
import com.ixnodor.transform.runtime.osgi.SimpleResource;

import java.rmi.RemoteException;

/**
 * RuntimeElementFactoryOSGI creates instances of interface proxies
 * objects.  It uses the static generated proxy classes if they are
 * available otherwise it creates (dynamically) new proxy instances.<p>
 */
public class RuntimeElementFactoryOSGI implements RuntimeElementFactory {
	private String name;
	private Class implClass;
	private Class interfaceClass;
	/**
	 * Built by initProxy and kept across reinit; setClassResolver and reinitProxy cast it to
	 * AbstractPoolingProxy, so any implementation stored here must extend that class.
	 */
	private PoolingProxy poolingProxy;

	public RuntimeElementFactoryOSGI(
	    String name, Class implClass, Class interfaceClass, boolean ignore) throws RemoteException {
		init(name, implClass, interfaceClass);
	}

	/**
	 * Initializes the factory with the interface and implementation class
	 * of the runtime element.<p>
	 */
	public void init(String name, Class implClass, Class interfaceClass) {
		initClass(name, implClass, interfaceClass);
		initProxy(implClass, interfaceClass);
	}

	public void reinit(String name, Class implClass, Class interfaceClass) {
		initClass(name, implClass, interfaceClass);
		// Unlike init, reuses the existing proxy object and resets it to the new classes instead
		// of choosing between static and dynamic again.
		reinitProxy(implClass, interfaceClass);
	}

	public void reinit(RuntimeElementFactoryOSGI factory) {
		// Copies another factory's name and classes into this one; that factory's proxy is not
		// shared.
		reinit(factory.name, factory.implClass, factory.interfaceClass);
	}

	private void initClass(String name, Class implClass, Class interfaceClass) {
		this.name = name;
		this.implClass = implClass;
		this.interfaceClass = interfaceClass;
	}

	private void initProxy(Class implClass, Class interfaceClass) {
		Class staticProxyClass = getStaticProxyClass(interfaceClass);
		if (staticProxyClass != null) {
			poolingProxy = new StaticProxyImpl(implClass, interfaceClass, staticProxyClass);
		}
		else { // use dynamic proxy
			poolingProxy = new PoolingProxyImpl(implClass, interfaceClass);
		}
	}

	private void reinitProxy(Class implClass, Class interfaceClass) {
		if (poolingProxy != null) {
			((AbstractPoolingProxy) poolingProxy).reset(implClass, interfaceClass);
		}
		else {
			initProxy(implClass, interfaceClass);
		}
	}

	public void setClassResolver(ClassResolver classResolver) {
		((AbstractPoolingProxy) poolingProxy).setClassResolver(classResolver);
	}

	private Class getStaticProxyClass(Class interfaceClass) {
		String ifName = interfaceClass.getName();
		int i = ifName.lastIndexOf('.');

		/** Proxies live in the proxy sub-package in parallel with the interface classes. */
		String packageName = ifName.substring(0, i);
	  String iName = ifName.substring(i + 1);
	  // For interface com.example.Order the name built is com.example.proxy.OrderProxy.
	  String proxyClassName = packageName + ".proxy." + iName + "Proxy";
	  try {
	 	  // Class.forName resolves through the class loader that defined this factory class, so a
	 	  // proxy class visible only elsewhere is not found and the dynamic proxy is used.
	 	  return Class.forName(proxyClassName);
	  } catch (ClassNotFoundException e) { // ignore
	  }

	  return null;
  }

	public void addCallListener(CallListener callListener) {
		poolingProxy.addCallListener(callListener, this);
	}
	
	public void removeCallListener(CallListener callListener) {
		poolingProxy.removeCallListener(callListener);
	}

	public String getName() {
		return name;
	}

	public Class getInterfaceClass() {
		return interfaceClass;
	}

	public Class getImplClass() {
		return implClass;
	}

	public Object create(boolean useProxy) throws CreateException {
		return create0(useProxy);
	}

	private Object create0(boolean useProxy) throws CreateException {
		try {
			Object obj;
			// useProxy picks between the proxy's getProxy and getObject; an instantiation or
			// access failure from either is wrapped in a CreateException built from resource key
			// SIM120.
			if (useProxy) {
				obj = poolingProxy.getProxy();
			}
			else {
				obj = poolingProxy.getObject();
			}
			return obj;
		}
		catch (InstantiationException e) {
			throw SimpleResource.createCreateExceptionFormatted("SIM120", e);
		}
		catch (IllegalAccessException e) {
			throw SimpleResource.createCreateExceptionFormatted("SIM120", e);
		}
	}

	public int getObjectCount() {
		return poolingProxy.getObjectCount();
	}
	
	public String toString() {
		return name;
	}

	public void stop() {
		// Only the proxy is reset; name and classes stay, so reinit can bring the factory back.
		if (poolingProxy != null) {
			poolingProxy.reset();
		}
	}

}
