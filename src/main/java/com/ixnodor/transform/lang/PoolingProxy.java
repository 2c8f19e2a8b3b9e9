/*
 * Contract for a pooled type that hands out one shared proxy and unpooled objects, reports total
 * and free pool counts, takes one call listener and can be invalidated by reset.
 */
package com.ixnodor.transform.lang;

public interface PoolingProxy {

    Object getProxy() throws IllegalAccessException, InstantiationException;

    Object getObject() throws IllegalAccessException, InstantiationException;

    int getObjectCount();

    int getFreeObjectCount();

    void addCallListener(CallListener callListener, Object callbackReference);

    void removeCallListener(CallListener callListener);

    void reset();
}
