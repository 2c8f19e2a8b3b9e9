package com.ixnodor.transform.lang;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class PoolingProxyImpl extends AbstractPoolingProxy
		implements InvocationHandler {

	public PoolingProxyImpl(Class actualClass, Class interfaceClass) {
		super(actualClass, interfaceClass);
	}

	public PoolingProxyImpl(ObjectFactory objectFactory, Class interfaceClass) {
		super(objectFactory, interfaceClass);
	}

	public PoolingProxyImpl(ObjectPool objectPool, Class interfaceClass) {
		super(objectPool, interfaceClass);
	}

	/**
	 * Declaration the invocation method. First this gets a free/new instance of
	 * the object Invokes the method on the object using reflection Returns the
	 * object to the pool and returns the result of the invoke method
	 */
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {

		// Each call may get a different pooled instance, so state set on the target by one call
		// need not be seen by the next.
		Object actualObject = getObjectFromPoolForCall(method);
		try {
			return method.invoke(actualObject, args);
		}
		catch (InvocationTargetException e) {
			// Unwraps the reflection wrapper so the caller receives the target method's own
			// exception.
			throw e.getTargetException();
		}
		finally {
			// Runs in finally, so the object goes back to the pool even when the call throws.
			releaseObjectToPool(actualObject, method);
		}
	}

	/**
	 * @see AbstractPoolingProxy#createProxy()
	 */
	protected Object createProxy() {
		return Proxy.newProxyInstance(interfaceClass.getClassLoader(),
				new Class[] {interfaceClass}, this);
	}


}
