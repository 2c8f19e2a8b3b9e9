/*
 * Declares persistence operations as an RMI remote interface, with RemoteException on every method
 * as RMI requires. It covers queries by name or Query object, SQL queries, counting, persisting,
 * updating, removal and key generation. Most operations come as two overloads, one with and one
 * without a trailing TransformContext. The interface does not extend PersistenceManager, so a
 * PersistenceManagerRemote cannot be passed where a PersistenceManager is expected without an
 * adapter.
 */
package com.ixnodor.transform.runtime.proxy;

import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.MessageHandler;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.PersistenceManager;
import com.ixnodor.transform.runtime.Query;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.runtime.keygen.KeyGeneratorInfo;
import com.ixnodor.transform.runtime.keygen.KeyGeneratorRemote;
import java.rmi.RemoteException;

/**
 * The remote view of PersistenceManager that PersistenceManagerProxy serves:
 * each method runs on a pooled PersistenceManager. Only the operations that the RMI stub
 * PersistenceManagerProxy_Stub also offers are declared, so that both implement it.
 */
public interface PersistenceManagerRemote extends java.rmi.Remote {
    /**
     * Takes a query String, its argument array and the context. countSQL below has the same
     * signature, so picking the wrong one compiles silently.
     */
    public int count(java.lang.String p0, java.lang.Object[] p1, com.ixnodor.transform.runtime.TransformContext p2)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    /**
     * Has no context overload, unlike persist and persistOrUpdate.
     */
    public com.ixnodor.transform.runtime.NormalizedObject update(com.ixnodor.transform.runtime.NormalizedObject p0)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    /**
     * The overload without a context follows. Both return a NormalizedObjectCollection.
     */
    public com.ixnodor.transform.runtime.NormalizedObjectCollection find(java.lang.String p0, java.lang.Object[] p1, com.ixnodor.transform.runtime.TransformContext p2)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.NormalizedObjectCollection find(java.lang.String p0, java.lang.Object[] p1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    /**
     * Returns no collection, taking a MessageHandler instead. Under RMI the handler reaches the
     * server as a copy unless MessageHandler is itself a remote type, so the caller's own handler
     * would not see the calls.
     */
    public void find(java.lang.String p0, java.lang.Object[] p1, com.ixnodor.transform.runtime.MessageHandler p2, com.ixnodor.transform.runtime.TransformContext p3)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public void find(java.lang.String p0, java.lang.Object[] p1, com.ixnodor.transform.runtime.MessageHandler p2)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    /**
     * The Query-object overloads sit beside the String-and-arguments ones. Each form has a
     * with-context and a without-context version.
     */
    public com.ixnodor.transform.runtime.NormalizedObjectCollection find(com.ixnodor.transform.runtime.Query p0, com.ixnodor.transform.runtime.TransformContext p1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.NormalizedObjectCollection find(com.ixnodor.transform.runtime.Query p0)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    /**
     * The two ints come after the argument array. In findSQL they come before it, so the orders
     * must not be swapped when switching between the two.
     */
    public com.ixnodor.transform.runtime.NormalizedObjectCollection find(java.lang.String p0, java.lang.Object[] p1, int p2, int p3, com.ixnodor.transform.runtime.TransformContext p4)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    /**
     * Looks up a QueryDef by name and can fail with TransformException. getQueries returns the
     * whole set and cannot.
     */
    public com.ixnodor.transform.runtime.QueryDef getQuery(java.lang.String p0)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    /**
     * Four persist overloads exist: for a NormalizedObject or a DataObjectSection, each with and
     * without a context. Each returns the same type it was given.
     */
    public com.ixnodor.transform.runtime.NormalizedObject persist(com.ixnodor.transform.runtime.NormalizedObject p0)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.DataObjectSection persist(com.ixnodor.transform.runtime.DataObjectSection p0, com.ixnodor.transform.runtime.TransformContext p1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.NormalizedObject persist(com.ixnodor.transform.runtime.NormalizedObject p0, com.ixnodor.transform.runtime.TransformContext p1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.DataObjectSection persist(com.ixnodor.transform.runtime.DataObjectSection p0)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    /**
     * Returns nothing, unlike removeMessages, which returns an int.
     */
    public void removeMessage(com.ixnodor.transform.runtime.NormalizedObject p0, com.ixnodor.transform.runtime.TransformContext p1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public void removeMessage(com.ixnodor.transform.runtime.NormalizedObject p0)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.QueryDef[] getQueries()
        throws java.rmi.RemoteException;

    /**
     * Takes a Query rather than an object and returns an int.
     */
    public int removeMessages(com.ixnodor.transform.runtime.Query p0)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public int removeMessages(com.ixnodor.transform.runtime.Query p0, com.ixnodor.transform.runtime.TransformContext p1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    /**
     * Same signature as count; it differs only by name.
     */
    public int countSQL(java.lang.String p0, java.lang.Object[] p1, com.ixnodor.transform.runtime.TransformContext p2)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    /**
     * Returns a NormalizedObject, like persist and update, so callers use the returned object
     * rather than their own argument.
     */
    public com.ixnodor.transform.runtime.NormalizedObject persistOrUpdate(com.ixnodor.transform.runtime.NormalizedObject p0, com.ixnodor.transform.runtime.TransformContext p1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.NormalizedObject persistOrUpdate(com.ixnodor.transform.runtime.NormalizedObject p0)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    /**
     * Takes only an optional context, with no query or arguments.
     */
    public com.ixnodor.transform.runtime.NormalizedObjectCollection findAll(com.ixnodor.transform.runtime.TransformContext p0)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.NormalizedObjectCollection findAll()
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    /**
     * The ints come first here, before the argument array, in both paged forms of findSQL.
     */
    public com.ixnodor.transform.runtime.NormalizedObjectCollection findSQL(java.lang.String p0, int p1, int p2, java.lang.Object[] p3, com.ixnodor.transform.runtime.TransformContext p4)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.NormalizedObjectCollection findSQL(java.lang.String p0, java.lang.Object[] p1, com.ixnodor.transform.runtime.TransformContext p2)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.NormalizedObjectCollection findSQL(java.lang.String p0, java.lang.Object[] p1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.NormalizedObjectCollection findSQL(java.lang.String p0, int p1, int p2, java.lang.Object[] p3)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    /**
     * getNextLong, getNextString and getNextInt all take a KeyGeneratorInfo and can fail with
     * TransformException. hasFreeKeys below declares only RemoteException.
     */
    public long getNextLong(com.ixnodor.transform.runtime.keygen.KeyGeneratorInfo p0)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public java.lang.String getNextString(com.ixnodor.transform.runtime.keygen.KeyGeneratorInfo p0)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public int getNextInt(com.ixnodor.transform.runtime.keygen.KeyGeneratorInfo p0)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public boolean hasFreeKeys(com.ixnodor.transform.runtime.keygen.KeyGeneratorInfo p0)
        throws java.rmi.RemoteException;
}
