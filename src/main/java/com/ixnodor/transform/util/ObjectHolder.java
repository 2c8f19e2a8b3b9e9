/*
 * Wraps one replaceable reference, so an anonymous class or a called method can set a value its
 * caller reads afterwards.
 */
package com.ixnodor.transform.util;

/**
 * Holds an object that an inner class or a called method can replace.
 */
public class ObjectHolder {

    private Object object;

    public ObjectHolder(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
