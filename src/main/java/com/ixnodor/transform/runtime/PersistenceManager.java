/*
 * Declares the storage contract in layers. Most operations come in pairs, one without and one with
 * a TransformContext. The named-query finders add start and count, a field list with a distinct
 * flag, or a MessageHandler in place of a returned collection. Every method declares
 * RemoteException, so an implementation may sit behind a remote interface; PersistenceManagerProxy
 * implements it by delegating to a local bean. The only method with a body is the two-argument
 * update, which forwards to the field-list form. The remaining methods read back table, column and
 * key names, and ask key generators for the next value.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.runtime.keygen.KeyGeneratorInfo;

import java.rmi.RemoteException;

/**
 * Stores the normalized objects of an internal message in a database and finds them again, by
 * the queries defined in the cartridge or by SQL.
 */
public interface PersistenceManager {

    NormalizedObject persist(NormalizedObject obj) throws TransformException, RemoteException;

    NormalizedObject persist(NormalizedObject obj, TransformContext cxt) throws TransformException, RemoteException;

    /**
     * The section forms take and return a DataObjectSection instead of a single NormalizedObject,
     * and otherwise mirror the single-object persist pair above.
     */
    DataObjectSection persist(DataObjectSection objs) throws TransformException, RemoteException;

    DataObjectSection persist(DataObjectSection objs, TransformContext cxt) throws TransformException, RemoteException;

    NormalizedObject persistOrUpdate(NormalizedObject obj) throws TransformException, RemoteException;

    NormalizedObject persistOrUpdate(NormalizedObject obj, TransformContext cxt) throws TransformException, RemoteException;

    NormalizedObject update(NormalizedObject obj) throws TransformException, RemoteException;

    /** Updates the object in the caller's context; an empty field list stands for all fields. */
    default NormalizedObject update(NormalizedObject obj, TransformContext cxt) throws TransformException, RemoteException {
        // A new empty StringList is built on every call, so no list is shared between calls.
        // PersistenceManagerProxy overrides this overload and sends the two-argument call straight
        // to its local bean, so this body runs only for implementations that don't override it.
        return update(obj, new StringList(), cxt);
    }

    /** Updates only the named fields. */
    NormalizedObject update(NormalizedObject obj, StringList fields, TransformContext cxt) throws TransformException, RemoteException;

    void removeMessage(NormalizedObject obj) throws TransformException, RemoteException;

    void removeMessage(NormalizedObject obj, TransformContext cxt) throws TransformException, RemoteException;

    int removeMessages(Query query) throws TransformException, RemoteException;

    int removeMessages(Query query, TransformContext cxt) throws TransformException, RemoteException;

    NormalizedObjectCollection findAll() throws TransformException, RemoteException;

    NormalizedObjectCollection findAll(TransformContext cxt) throws TransformException, RemoteException;

    NormalizedObjectCollection find(Query query) throws TransformException, RemoteException;

    NormalizedObjectCollection find(Query query, TransformContext cxt) throws TransformException, RemoteException;

    NormalizedObjectCollection find(String queryName, Object[] params) throws TransformException, RemoteException;

    NormalizedObjectCollection find(String queryName, Object[] params, TransformContext cxt) throws TransformException, RemoteException;

    /**
     * The named-query finders grow by adding arguments: start and count, then a field list with a
     * distinct flag, and both together in the longest form.
     */
    NormalizedObjectCollection find(String queryName, Object[] params, int start, int count, TransformContext cxt) throws TransformException, RemoteException;

    NormalizedObjectCollection find(String queryName, Object[] params, StringList fields, boolean distinct, TransformContext cxt) throws TransformException, RemoteException;

    NormalizedObjectCollection find(String queryName, Object[] params, StringList fields, boolean distinct, int start, int count, TransformContext cxt) throws TransformException, RemoteException;

    /**
     * The MessageHandler forms return void. Results are handed to the handler's handleMessage
     * instead of being collected into a NormalizedObjectCollection.
     */
    void find(String queryName, Object[] params, MessageHandler handler) throws TransformException, RemoteException;

    void find(String queryName, Object[] params, MessageHandler handler, TransformContext cxt) throws TransformException, RemoteException;

    void find(String queryName, Object[] params, StringList fields, boolean distinct, MessageHandler handler, TransformContext cxt) throws TransformException, RemoteException;

    void find(String queryName, Object[] params, StringList fields, boolean distinct, int start, int count, MessageHandler handler, TransformContext cxt) throws TransformException, RemoteException;

    int count(String queryName, Object[] params, TransformContext cxt) throws TransformException, RemoteException;

    NormalizedObjectCollection findSQL(String sql, Object[] params) throws TransformException, RemoteException;

    NormalizedObjectCollection findSQL(String sql, Object[] params, TransformContext cxt) throws TransformException, RemoteException;

    /**
     * Here start and count come before params, the opposite of find(queryName, params, start,
     * count, cxt). The compiler catches a misplaced params array, but not start and count given in
     * the wrong order.
     */
    NormalizedObjectCollection findSQL(String sql, int start, int count, Object[] params) throws TransformException, RemoteException;

    NormalizedObjectCollection findSQL(String sql, int start, int count, Object[] params, TransformContext cxt) throws TransformException, RemoteException;

    int countSQL(String sql, Object[] params, TransformContext cxt) throws TransformException, RemoteException;

    QueryDef getQuery(String name) throws TransformException, RemoteException;

    QueryDef[] getQueries() throws RemoteException;

    /**
     * The dbGet methods throw only RemoteException, so a failure to resolve a name cannot surface
     * here as a checked TransformException.
     */
    String dbGetTableName() throws RemoteException;

    String dbGetTableName(String fieldName) throws RemoteException;

    String dbGetColumnName(String fieldName) throws RemoteException;

    StringList dbGetPrimaryKeys(String fieldName) throws RemoteException;

    StringList dbGetForeignKeys(String fieldName) throws RemoteException;

    // --- generated keys of the tables' key columns

    String getNextString(KeyGeneratorInfo info) throws TransformException, RemoteException;

    long getNextLong(KeyGeneratorInfo info) throws TransformException, RemoteException;

    int getNextInt(KeyGeneratorInfo info) throws TransformException, RemoteException;

    /** True when keys for the column are reserved here already. */
    boolean hasFreeKeys(KeyGeneratorInfo info) throws RemoteException;
}
