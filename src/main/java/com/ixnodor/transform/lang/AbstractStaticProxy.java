/*
 * Forms the base of generated static proxies. Each proxy borrows a pooled object per call through
 * the AbstractPoolingProxy set by setPoolingProxy, and gives it back afterwards. setPoolingProxy
 * must run before any generated method, because both pool calls go through that field.
 */
package com.ixnodor.transform.lang;

import java.lang.reflect.Method;

/**
 * Base of the generated static proxies (see StaticProxyGenerator): each generated method takes an
 * object from the pool of the StaticProxyImpl that created the proxy, calls it, and releases it.
 */
public abstract class AbstractStaticProxy {

	private AbstractPoolingProxy poolingProxy;

	public AbstractStaticProxy() throws java.rmi.RemoteException {
	}

	void setPoolingProxy(AbstractPoolingProxy poolingProxy) {
		this.poolingProxy = poolingProxy;
	}

	/**
	 * A pooled object for a call of method; a failure to create one is thrown as an
	 * IllegalStateException.
	 */
	protected Object getObjectFromPool(Method method) {
		try {
			// The checked creation errors are wrapped as unchecked exceptions, so generated
			// methods need not declare them.
			return poolingProxy.getObjectFromPoolForCall(method);
		} catch (IllegalAccessException | InstantiationException e) {
			throw new IllegalStateException("Unable to create pooled object: " + e, e);
		}
	}

	protected void releaseObjectToPool(Object object, Method method) {
		// The method is passed back with the object, matching the argument the object was taken
		// for.
		poolingProxy.releaseObjectToPool(object, method);
	}
}
