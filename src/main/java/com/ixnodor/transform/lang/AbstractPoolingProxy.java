/*
 * Pairs a pool of backing objects with one lazily built proxy for an interface, and leaves
 * building the proxy to subclasses through createProxy. A call routed through the proxy takes an
 * object with getObjectFromPoolForCall, which reports the call start to the listener. It hands the
 * object back with releaseObjectToPool, which reports the end and returns it to the pool. Methods
 * that need the pool first call resolve: after reset() has cleared the pool, resolve lets a
 * ClassResolver restore it and otherwise throws IllegalStateException.
 */
package com.ixnodor.transform.lang;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public abstract class AbstractPoolingProxy implements PoolingProxy {

    private ObjectPool objectPool;
    protected Class interfaceClass;
    protected Object cachedProxy;
    /**
     * Starts as the shared no-op listener so the notify methods never need a null check;
     * removeCallListener puts it back.
     */
    CallListener callListener = NoOpCallListener.INSTANCE;
    private Object callbackReference;
    ClassResolver classResolver;

    public AbstractPoolingProxy(Class actualClass, Class interfaceClass) {
        this(new GenericObjectFactory(actualClass), interfaceClass);
    }

    public AbstractPoolingProxy(ObjectFactory objectFactory, Class interfaceClass) {
        this(createPool(objectFactory), interfaceClass);
    }

    public AbstractPoolingProxy(ObjectPool objectPool, Class interfaceClass) {
        this.objectPool = objectPool;
        this.interfaceClass = interfaceClass;
    }

    public void reset() {
        objectPool = null;
        cachedProxy = null;
    }

    public void reset(Class actualClass, Class interfaceClass) {
        objectPool = createPool(new GenericObjectFactory(actualClass));
        this.interfaceClass = interfaceClass;
        cachedProxy = null;
    }

    public void setClassResolver(ClassResolver classResolver) {
        this.classResolver = classResolver;
    }

    /**
     * Loads the pool implementation by name through reflection. Any Exception or Error falls back
     * to GenericObjectPool, such as the class being absent or having no constructor that takes an
     * ObjectFactory.
     */
    private static ObjectPool createPool(ObjectFactory objectFactory) {
        try {
            Class aClass = Class.forName("com.ixnodor.transform.lang.pool.ObjectPoolImpl");
            Constructor constructor = aClass.getConstructor(ObjectFactory.class);
            ObjectPool objectPool = (ObjectPool) constructor.newInstance(objectFactory);
            return objectPool;
        } catch (Exception | Error e) {
            return new GenericObjectPool(objectFactory);
        }
    }

    /**
     * Synchronized so concurrent first calls build only one proxy; capacity for one pooled object
     * is ensured before the proxy is created.
     */
    @Override
    public synchronized Object getProxy() throws IllegalAccessException, InstantiationException {
        resolve();
        if(cachedProxy == null) {
            objectPool.ensureCapacity(1);
            cachedProxy = createProxy();
        }
        return cachedProxy;
    }

    protected abstract Object createProxy() throws IllegalAccessException, InstantiationException;

    @Override
    public synchronized Object getObject() throws IllegalAccessException, InstantiationException {
        resolve();
        return objectPool.createObjectNoPool();
    }

    @Override
    public int getObjectCount() {
        return objectPool.getObjectCount();
    }

    @Override
    public void addCallListener(CallListener callListener, Object callbackReference) {
        this.callListener = callListener;
        this.callbackReference = callbackReference;
    }

    @Override
    public void removeCallListener(CallListener callListener) {
        // Ignores its argument and restores the no-op listener; the callback reference set earlier
        // stays in place.
        this.callListener = NoOpCallListener.INSTANCE;
    }

    public final Object getObjectFromPoolForCall(Method method) throws IllegalAccessException, InstantiationException{
        resolve();
        Object obj = objectPool.getObjectFromPool();
        onCallStart(obj, method);
        return obj;
    }

    /**
     * The resolver gets a chance to refill the pool only while it is null. If the pool is still
     * null afterwards, the message names the interface, e.g. "Object no longer valid - Foo".
     */
    void resolve() throws IllegalStateException {
        if(objectPool == null && classResolver != null) {
            classResolver.resolve(this);
        }
        if(objectPool == null) {
            String message = "Object no longer valid";
            if(interfaceClass != null) {
                message += " - " + ClassUtil.getSimpleName(interfaceClass);
            }
            throw new IllegalStateException(message);
        }
    }

    private void onCallStart(Object obj, Method method) {
        callListener.onCallStart(callbackReference, obj, method);
    }

    private void onCallEnd(Object obj, Method method) {
        callListener.onCallEnd(callbackReference, obj, method);
    }

    /**
     * The end of the call is reported even after a reset, but the object then goes back to no
     * pool.
     */
    public final void releaseObjectToPool(Object obj, Method method) {
        onCallEnd(obj, method);
        if(objectPool != null) {
            objectPool.releaseObjectToPool(obj);
        }
    }

    @Override
    public int getFreeObjectCount() {
        return objectPool.getFreeObjectCount();
    }
}
