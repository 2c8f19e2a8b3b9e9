/*
 * Forwards every InputFormat operation to an instance borrowed from the AbstractStaticProxy pool,
 * for callers of the InputFormatRemote type. A table of ten reflected Methods, built when the
 * class loads, supplies each wrapper's pool key. Each wrapper borrows with getPooledObject, calls
 * the same InputFormat method with its arguments, and returns the instance with
 * releaseObjectToPool in finally, also when the call throws. Each call borrows separately, and
 * this class keeps nothing that ties onBatchStart to a later handleInput, processInput or
 * onBatchEnd.
 */
package com.ixnodor.transform.runtime.proxy;

import com.ixnodor.transform.lang.AbstractStaticProxy;
import com.ixnodor.transform.runtime.InputFormat;

import java.lang.reflect.Method;
import java.rmi.RemoteException;

public class InputFormatProxy extends AbstractStaticProxy implements InputFormatRemote {
    /**
     * Slot order is handleInput for Object, ExternalObject and ExternalObject[] at 0 to 2, then
     * the batch hooks and getInputParser at 3 to 6. processInput sits at 7 to 9 in the order
     * Object, ExternalObject[], ExternalObject, which differs from handleInput's order, so each
     * wrapper's index must be checked against this list.
     */
    static Method[] methods;
    static {
        try {
            methods = new Method[] {
                InputFormat.class.getMethod("handleInput", new Class[] {java.lang.Object.class, com.ixnodor.transform.runtime.TransformContext.class}),
                InputFormat.class.getMethod("handleInput", new Class[] {com.ixnodor.transform.runtime.ExternalObject.class, com.ixnodor.transform.runtime.TransformContext.class}),
                InputFormat.class.getMethod("handleInput", new Class[] {com.ixnodor.transform.runtime.ExternalObject[].class, com.ixnodor.transform.runtime.TransformContext.class}),
                InputFormat.class.getMethod("onBatchStart", new Class[] {com.ixnodor.transform.runtime.TransformContext.class}),
                InputFormat.class.getMethod("isBatchMode"),
                InputFormat.class.getMethod("onBatchEnd", new Class[] {com.ixnodor.transform.runtime.TransformContext.class}),
                InputFormat.class.getMethod("getInputParser"),
                InputFormat.class.getMethod("processInput", new Class[] {java.lang.Object.class, com.ixnodor.transform.runtime.TransformContext.class}),
                InputFormat.class.getMethod("processInput", new Class[] {com.ixnodor.transform.runtime.ExternalObject[].class, com.ixnodor.transform.runtime.TransformContext.class}),
                InputFormat.class.getMethod("processInput", new Class[] {com.ixnodor.transform.runtime.ExternalObject.class, com.ixnodor.transform.runtime.TransformContext.class}),
            };
        } catch (Exception e) {
            // A signature missing from InputFormat makes class initialization fail with this
            // Error, so no wrapper runs with a missing slot.
            throw new IncompatibleClassChangeError(e.getMessage());
        }
    }
    
    public InputFormatProxy() throws RemoteException {
        super();
    }
    
    /**
     * Narrows the pooled object to InputFormat. A ClassCastException here occurs before the
     * wrapper's try block, so no release follows.
     */
    private com.ixnodor.transform.runtime.InputFormat getPooledObject (java.lang.reflect.Method method) {
        return (com.ixnodor.transform.runtime.InputFormat) super.getObjectFromPool(method);
    }

    //Override Methods
    public com.ixnodor.transform.runtime.NormalizedObject[] handleInput(java.lang.Object arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		// Borrowed before try, so a failure to borrow skips the release in finally.
		com.ixnodor.transform.runtime.InputFormat lua_realref = getPooledObject(methods[0]);
        try {
            return lua_realref.handleInput(arg0,arg1);
        } finally {
            releaseObjectToPool(lua_realref, methods[0]);
        }
    }

    /**
     * The single-ExternalObject overload returns one NormalizedObject, while the Object and array
     * overloads return arrays.
     */
    public com.ixnodor.transform.runtime.NormalizedObject handleInput(com.ixnodor.transform.runtime.ExternalObject arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		com.ixnodor.transform.runtime.InputFormat lua_realref = getPooledObject(methods[1]);
        try {
            return lua_realref.handleInput(arg0,arg1);
        } finally {
            releaseObjectToPool(lua_realref, methods[1]);
        }
    }

    public com.ixnodor.transform.runtime.NormalizedObject[] handleInput(com.ixnodor.transform.runtime.ExternalObject[] arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		com.ixnodor.transform.runtime.InputFormat lua_realref = getPooledObject(methods[2]);
        try {
            return lua_realref.handleInput(arg0,arg1);
        } finally {
            releaseObjectToPool(lua_realref, methods[2]);
        }
    }

    public void onBatchStart(com.ixnodor.transform.runtime.TransformContext arg0)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		com.ixnodor.transform.runtime.InputFormat lua_realref = getPooledObject(methods[3]);
        try {
            lua_realref.onBatchStart(arg0);
        } finally {
            releaseObjectToPool(lua_realref, methods[3]);
        }
    }

    /**
     * The boolean is computed before the finally release runs, so releasing the instance cannot
     * change the answer.
     */
    public boolean isBatchMode()
        throws java.rmi.RemoteException {
		com.ixnodor.transform.runtime.InputFormat lua_realref = getPooledObject(methods[4]);
        try {
            return lua_realref.isBatchMode();
        } finally {
            releaseObjectToPool(lua_realref, methods[4]);
        }
    }

    public void onBatchEnd(com.ixnodor.transform.runtime.TransformContext arg0)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		com.ixnodor.transform.runtime.InputFormat lua_realref = getPooledObject(methods[5]);
        try {
            lua_realref.onBatchEnd(arg0);
        } finally {
            releaseObjectToPool(lua_realref, methods[5]);
        }
    }

    public com.ixnodor.transform.runtime.InputParser getInputParser()
        throws java.rmi.RemoteException {
		com.ixnodor.transform.runtime.InputFormat lua_realref = getPooledObject(methods[6]);
        try {
            return lua_realref.getInputParser();
        } finally {
            releaseObjectToPool(lua_realref, methods[6]);
        }
    }

    public void processInput(java.lang.Object arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		// The overload is chosen at compile time by the argument's static type. An ExternalObject
		// held in an Object variable comes here to slot 7, not to slot 9.
		com.ixnodor.transform.runtime.InputFormat lua_realref = getPooledObject(methods[7]);
        try {
            lua_realref.processInput(arg0,arg1);
        } finally {
            releaseObjectToPool(lua_realref, methods[7]);
        }
    }

    public void processInput(com.ixnodor.transform.runtime.ExternalObject[] arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		com.ixnodor.transform.runtime.InputFormat lua_realref = getPooledObject(methods[8]);
        try {
            lua_realref.processInput(arg0,arg1);
        } finally {
            releaseObjectToPool(lua_realref, methods[8]);
        }
    }

    public void processInput(com.ixnodor.transform.runtime.ExternalObject arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		com.ixnodor.transform.runtime.InputFormat lua_realref = getPooledObject(methods[9]);
        try {
            lua_realref.processInput(arg0,arg1);
        } finally {
            releaseObjectToPool(lua_realref, methods[9]);
        }
    }

}
