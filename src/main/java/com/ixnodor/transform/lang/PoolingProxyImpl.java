package com.ixnodor.transform.lang;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * A pooling proxy can be used along with an ObjectPool to reuse object for multiple method calls as long as the method invocation is scoped in one thread.
 * Multiple threads can invoke a method at the same time.
 * Nested method invocations keep the object in pool till the last nested call is complete.
 */
public class PoolingProxyImpl extends AbstractPoolingProxy implements InvocationHandler  {
    
    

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
     * Every call borrows its own pooled object. The object is returned in finally, even when the
     * method throws.
     */
    public Object invoke (Object proxy, Method method, Object[] args) throws Throwable {
        Object actualObject = getObjectFromPoolForCall (method);
            
        try {
            return method.invoke(actualObject, args);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so callers see the exception the target method threw.
            Throwable targetEx = e.getTargetException();
            throw targetEx;
        } finally {
            releaseObjectToPool(actualObject, method);
        }
    }

    /**
     * Create and return the proxy object.
     */
    protected Object createProxy() {
        // The proxy implements only interfaceClass, and every call on it goes to invoke.
        Object proxyObject = Proxy.newProxyInstance(
                interfaceClass.getClassLoader(), new Class[] {interfaceClass},
                this);
        return proxyObject;
    }
    
}
