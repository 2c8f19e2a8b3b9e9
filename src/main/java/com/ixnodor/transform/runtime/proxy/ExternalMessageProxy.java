/*
 * Forwards every ExternalMessage and Message operation to an instance borrowed from the pool held
 * by AbstractStaticProxy, so callers of the ExternalMessageRemote type never hold that instance
 * themselves. A static table of reflected Method objects is built once when the class loads and
 * gives each wrapper a fixed key. Each wrapper passes its key to getPooledObject to borrow an
 * instance, calls the same method on it with the same arguments, and hands the instance back with
 * releaseObjectToPool in a finally block. The methods array is the only state this class declares,
 * and each call borrows and releases separately, so nothing links one call to the next.
 */
package com.ixnodor.transform.runtime.proxy;

import com.ixnodor.transform.lang.AbstractStaticProxy;
import com.ixnodor.transform.runtime.ExternalMessage;
import com.ixnodor.transform.runtime.Message;

import java.lang.reflect.Method;
import java.rmi.RemoteException;

/**
 * Every public method here implements one ExternalMessageRemote method with the same four steps:
 * borrow, try, delegate, release in finally. Only the delegated call and the methods index differ
 * between them.
 */
public class ExternalMessageProxy extends AbstractStaticProxy implements ExternalMessageRemote {
    /**
     * Indexed by position, 21 entries from 0 to 20, and each wrapper below hard-codes its slot.
     * For example, serialize(DataObject, OutputDevice, TransformContext) uses methods[17], the
     * eighteenth getMethod entry. Inserting or reordering an entry shifts the key that every later
     * wrapper passes to the pool.
     */
    static Method[] methods;
    static {
        try {
            // Overloads are told apart by their parameter type arrays, so the two parse entries
            // resolve to distinct Method objects, as do the two validate entries and the other
            // overloaded pairs. getMethod also finds public methods that a type inherits.
            methods = new Method[] {
                ExternalMessage.class.getMethod("createExternalObject"),
                ExternalMessage.class.getMethod("getPhasedParser"),
                ExternalMessage.class.getMethod("getPhasedWriter"),
                Message.class.getMethod("getResource", new Class[] {java.lang.String.class}),
                Message.class.getMethod("parse", new Class[] {byte[].class, com.ixnodor.transform.runtime.TransformContext.class}),
                Message.class.getMethod("parse", new Class[] {com.ixnodor.transform.runtime.InputSource.class, com.ixnodor.transform.runtime.TransformContext.class}),
                Message.class.getMethod("createObject"),
                Message.class.getMethod("serializeMessage2", new Class[] {com.ixnodor.transform.runtime.DataObject.class, com.ixnodor.transform.runtime.TransformContext.class}),
                Message.class.getMethod("serializeMessage2", new Class[] {com.ixnodor.transform.runtime.DataObject.class, com.ixnodor.transform.runtime.RawMessage.class, com.ixnodor.transform.runtime.TransformContext.class}),
                Message.class.getMethod("getMessageInfo"),
                Message.class.getMethod("validate", new Class[] {java.lang.String.class, com.ixnodor.transform.runtime.DataObject.class, com.ixnodor.transform.runtime.TransformContext.class}),
                Message.class.getMethod("validate", new Class[] {com.ixnodor.transform.runtime.DataObject.class, com.ixnodor.transform.runtime.TransformContext.class}),
                Message.class.getMethod("parse2", new Class[] {com.ixnodor.transform.runtime.InputSource.class, com.ixnodor.transform.runtime.TransformContext.class}),
                Message.class.getMethod("parse2", new Class[] {byte[].class, com.ixnodor.transform.runtime.TransformContext.class}),
                Message.class.getMethod("validate2", new Class[] {java.lang.String.class, com.ixnodor.transform.runtime.DataObject.class, com.ixnodor.transform.runtime.TransformContext.class}),
                Message.class.getMethod("validate2", new Class[] {com.ixnodor.transform.runtime.DataObject.class, com.ixnodor.transform.runtime.TransformContext.class}),
                Message.class.getMethod("serialize", new Class[] {com.ixnodor.transform.runtime.DataObject.class, com.ixnodor.transform.runtime.TransformContext.class}),
                Message.class.getMethod("serialize", new Class[] {com.ixnodor.transform.runtime.DataObject.class, com.ixnodor.transform.runtime.OutputDevice.class, com.ixnodor.transform.runtime.TransformContext.class}),
                Message.class.getMethod("serialize2", new Class[] {com.ixnodor.transform.runtime.DataObject.class, com.ixnodor.transform.runtime.TransformContext.class}),
                Message.class.getMethod("serializeMessage", new Class[] {com.ixnodor.transform.runtime.DataObject.class, com.ixnodor.transform.runtime.RawMessage.class, com.ixnodor.transform.runtime.TransformContext.class}),
                Message.class.getMethod("serializeMessage", new Class[] {com.ixnodor.transform.runtime.DataObject.class, com.ixnodor.transform.runtime.TransformContext.class}),
            };
        } catch (Exception e) {
            // getMethod throws NoSuchMethodException when a listed signature is absent. Rethrowing
            // it as an Error makes class initialization fail, so any later use of the class throws
            // NoClassDefFoundError rather than a wrapper reaching a missing slot.
            throw new IncompatibleClassChangeError(e.getMessage());
        }
    }
    
    /**
     * Adds nothing to the superclass construction. The methods table is already built by the
     * static block before any instance can exist.
     */
    public ExternalMessageProxy() throws RemoteException {
        super();
    }
    
    /**
     * Narrows the pooled object to ExternalMessage. If the pool yields another type for this key,
     * a ClassCastException is thrown here, before any wrapper's try block, so no release follows.
     */
    private com.ixnodor.transform.runtime.ExternalMessage getPooledObject (java.lang.reflect.Method method) {
        return (com.ixnodor.transform.runtime.ExternalMessage) super.getObjectFromPool(method);
    }

    //Override Methods
    public com.ixnodor.transform.runtime.ExternalObject createExternalObject()
        throws java.rmi.RemoteException {
		// The borrow sits before try: if getPooledObject throws, nothing was taken and the finally
		// release is skipped.
		com.ixnodor.transform.runtime.ExternalMessage lua_realref = getPooledObject(methods[0]);
        try {
            return lua_realref.createExternalObject();
        } finally {
            // Runs after the delegate returns or throws, returning the instance under the same key
            // it was borrowed with. A returned value is already computed when this runs.
            releaseObjectToPool(lua_realref, methods[0]);
        }
    }

    public com.ixnodor.transform.runtime.PhasedParser getPhasedParser()
        throws java.rmi.RemoteException {
		com.ixnodor.transform.runtime.ExternalMessage lua_realref = getPooledObject(methods[1]);
        try {
            return lua_realref.getPhasedParser();
        } finally {
            releaseObjectToPool(lua_realref, methods[1]);
        }
    }

    public com.ixnodor.transform.runtime.PhasedWriter getPhasedWriter()
        throws java.rmi.RemoteException {
		com.ixnodor.transform.runtime.ExternalMessage lua_realref = getPooledObject(methods[2]);
        try {
            return lua_realref.getPhasedWriter();
        } finally {
            releaseObjectToPool(lua_realref, methods[2]);
        }
    }

    public byte[] getResource(java.lang.String arg0)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		// A TransformException from the delegate passes straight to the caller, but only after the
		// finally release.
		com.ixnodor.transform.runtime.ExternalMessage lua_realref = getPooledObject(methods[3]);
        try {
            return lua_realref.getResource(arg0);
        } finally {
            releaseObjectToPool(lua_realref, methods[3]);
        }
    }

    public com.ixnodor.transform.runtime.DataObject parse(byte[] arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		// The byte[] overload of parse is slot 4 and the InputSource overload is slot 5, matching
		// their order in the table. Swapping the indexes would borrow under the other overload's
		// key.
		com.ixnodor.transform.runtime.ExternalMessage lua_realref = getPooledObject(methods[4]);
        try {
            return lua_realref.parse(arg0,arg1);
        } finally {
            releaseObjectToPool(lua_realref, methods[4]);
        }
    }

    public com.ixnodor.transform.runtime.DataObject parse(com.ixnodor.transform.runtime.InputSource arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		com.ixnodor.transform.runtime.ExternalMessage lua_realref = getPooledObject(methods[5]);
        try {
            return lua_realref.parse(arg0,arg1);
        } finally {
            releaseObjectToPool(lua_realref, methods[5]);
        }
    }

    public com.ixnodor.transform.runtime.DataObject createObject()
        throws java.rmi.RemoteException {
		com.ixnodor.transform.runtime.ExternalMessage lua_realref = getPooledObject(methods[6]);
        try {
            return lua_realref.createObject();
        } finally {
            releaseObjectToPool(lua_realref, methods[6]);
        }
    }

    public com.ixnodor.transform.runtime.Result serializeMessage2(com.ixnodor.transform.runtime.DataObject arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws java.rmi.RemoteException {
		// The two-argument serializeMessage2 is slot 7 and the RawMessage variant is slot 8,
		// following table order.
		com.ixnodor.transform.runtime.ExternalMessage lua_realref = getPooledObject(methods[7]);
        try {
            return lua_realref.serializeMessage2(arg0,arg1);
        } finally {
            releaseObjectToPool(lua_realref, methods[7]);
        }
    }

    public com.ixnodor.transform.runtime.Result serializeMessage2(com.ixnodor.transform.runtime.DataObject arg0, com.ixnodor.transform.runtime.RawMessage arg1, com.ixnodor.transform.runtime.TransformContext arg2)
        throws java.rmi.RemoteException {
		com.ixnodor.transform.runtime.ExternalMessage lua_realref = getPooledObject(methods[8]);
        try {
            return lua_realref.serializeMessage2(arg0,arg1,arg2);
        } finally {
            releaseObjectToPool(lua_realref, methods[8]);
        }
    }

    public com.ixnodor.transform.runtime.MessageInfo getMessageInfo()
        throws java.rmi.RemoteException {
		com.ixnodor.transform.runtime.ExternalMessage lua_realref = getPooledObject(methods[9]);
        try {
            return lua_realref.getMessageInfo();
        } finally {
            releaseObjectToPool(lua_realref, methods[9]);
        }
    }

    public void validate(java.lang.String arg0, com.ixnodor.transform.runtime.DataObject arg1, com.ixnodor.transform.runtime.TransformContext arg2)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		// A void delegate, so the finally release is the only step after the call, whether it
		// completes or throws.
		com.ixnodor.transform.runtime.ExternalMessage lua_realref = getPooledObject(methods[10]);
        try {
            lua_realref.validate(arg0,arg1,arg2);
        } finally {
            releaseObjectToPool(lua_realref, methods[10]);
        }
    }

    public void validate(com.ixnodor.transform.runtime.DataObject arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		com.ixnodor.transform.runtime.ExternalMessage lua_realref = getPooledObject(methods[11]);
        try {
            lua_realref.validate(arg0,arg1);
        } finally {
            releaseObjectToPool(lua_realref, methods[11]);
        }
    }

    public com.ixnodor.transform.runtime.Result parse2(com.ixnodor.transform.runtime.InputSource arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws java.rmi.RemoteException {
		// Unlike parse, parse2 returns a Result and declares only RemoteException, so no checked
		// TransformException leaves this wrapper. Its InputSource overload is slot 12 and its
		// byte[] overload is 13, the reverse of parse's 4 and 5.
		com.ixnodor.transform.runtime.ExternalMessage lua_realref = getPooledObject(methods[12]);
        try {
            return lua_realref.parse2(arg0,arg1);
        } finally {
            releaseObjectToPool(lua_realref, methods[12]);
        }
    }

    public com.ixnodor.transform.runtime.Result parse2(byte[] arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws java.rmi.RemoteException {
		com.ixnodor.transform.runtime.ExternalMessage lua_realref = getPooledObject(methods[13]);
        try {
            return lua_realref.parse2(arg0,arg1);
        } finally {
            releaseObjectToPool(lua_realref, methods[13]);
        }
    }

    public com.ixnodor.transform.runtime.Result validate2(java.lang.String arg0, com.ixnodor.transform.runtime.DataObject arg1, com.ixnodor.transform.runtime.TransformContext arg2)
        throws java.rmi.RemoteException {
		// validate2 follows validate's overload order: the String-first form is at 14 and the
		// two-argument form at 15.
		com.ixnodor.transform.runtime.ExternalMessage lua_realref = getPooledObject(methods[14]);
        try {
            return lua_realref.validate2(arg0,arg1,arg2);
        } finally {
            releaseObjectToPool(lua_realref, methods[14]);
        }
    }

    public com.ixnodor.transform.runtime.Result validate2(com.ixnodor.transform.runtime.DataObject arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws java.rmi.RemoteException {
		com.ixnodor.transform.runtime.ExternalMessage lua_realref = getPooledObject(methods[15]);
        try {
            return lua_realref.validate2(arg0,arg1);
        } finally {
            releaseObjectToPool(lua_realref, methods[15]);
        }
    }

    public byte[] serialize(com.ixnodor.transform.runtime.DataObject arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		com.ixnodor.transform.runtime.ExternalMessage lua_realref = getPooledObject(methods[16]);
        try {
            return lua_realref.serialize(arg0,arg1);
        } finally {
            releaseObjectToPool(lua_realref, methods[16]);
        }
    }

    public void serialize(com.ixnodor.transform.runtime.DataObject arg0, com.ixnodor.transform.runtime.OutputDevice arg1, com.ixnodor.transform.runtime.TransformContext arg2)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		// The OutputDevice overload returns nothing, while slot 16's overload returns a byte
		// array. Both release in finally the same way.
		com.ixnodor.transform.runtime.ExternalMessage lua_realref = getPooledObject(methods[17]);
        try {
            lua_realref.serialize(arg0,arg1,arg2);
        } finally {
            releaseObjectToPool(lua_realref, methods[17]);
        }
    }

    public com.ixnodor.transform.runtime.Result serialize2(com.ixnodor.transform.runtime.DataObject arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws java.rmi.RemoteException {
		com.ixnodor.transform.runtime.ExternalMessage lua_realref = getPooledObject(methods[18]);
        try {
            return lua_realref.serialize2(arg0,arg1);
        } finally {
            releaseObjectToPool(lua_realref, methods[18]);
        }
    }

    public void serializeMessage(com.ixnodor.transform.runtime.DataObject arg0, com.ixnodor.transform.runtime.RawMessage arg1, com.ixnodor.transform.runtime.TransformContext arg2)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		// Both serializeMessage overloads come last in the table, the three-argument one at 19 and
		// the two-argument one at 20. This is the reverse of serializeMessage2's order at 7 and 8.
		com.ixnodor.transform.runtime.ExternalMessage lua_realref = getPooledObject(methods[19]);
        try {
            lua_realref.serializeMessage(arg0,arg1,arg2);
        } finally {
            releaseObjectToPool(lua_realref, methods[19]);
        }
    }

    public com.ixnodor.transform.runtime.RawMessage serializeMessage(com.ixnodor.transform.runtime.DataObject arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		com.ixnodor.transform.runtime.ExternalMessage lua_realref = getPooledObject(methods[20]);
        try {
            return lua_realref.serializeMessage(arg0,arg1);
        } finally {
            releaseObjectToPool(lua_realref, methods[20]);
        }
    }

}
