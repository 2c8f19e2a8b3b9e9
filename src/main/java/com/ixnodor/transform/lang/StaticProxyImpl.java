/*
 * Makes proxies for a pooling proxy by instantiating a generated class and linking each instance
 * back to this object.
 */
package com.ixnodor.transform.lang;

/**
 * A pooling proxy whose proxy object is an instance of a generated static proxy class (a subclass
 * of AbstractStaticProxy) instead of a dynamic proxy.
 */
public class StaticProxyImpl extends AbstractPoolingProxy {

	private final Class staticProxyClass;

	public StaticProxyImpl(Class actualClass, Class interfaceClass, Class staticProxyClass) {
		super(actualClass, interfaceClass);
		this.staticProxyClass = staticProxyClass;
	}

	/**
	 * Each call makes a new instance, so the class needs an accessible no-argument constructor and
	 * must extend AbstractStaticProxy, or the cast fails.
	 */
	protected Object createProxy() throws IllegalAccessException, InstantiationException {
		AbstractStaticProxy proxy = (AbstractStaticProxy) staticProxyClass.newInstance();
		proxy.setPoolingProxy(this);
		return proxy;
	}
}
