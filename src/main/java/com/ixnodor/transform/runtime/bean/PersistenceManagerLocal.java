/*
 * Declares the local EJB view of the persistence session bean: saving, updating, removing and
 * querying NormalizedObject data, key generation, and table and column lookups.
 * PersistenceManagerBean has a public method with the same signature for each one and forwards it
 * to its pm delegate. Most operations come in pairs, one with a trailing TransformContext and one
 * without. Local callers receive a RemoteException from the delegate as an EJBException, since no
 * method here declares one.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.MessageHandler;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.NormalizedObjectCollection;
import com.ixnodor.transform.runtime.Query;
import com.ixnodor.transform.runtime.QueryDef;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.keygen.KeyGenerator;
import com.ixnodor.transform.runtime.keygen.KeyGeneratorInfo;

import javax.ejb.EJBLocalObject;

/**
 * Local view of the persistence manager. As a local interface it declares no RemoteException. Its
 * methods match PersistenceManager one for one, which lets PersistenceManagerProxy delegate each
 * call directly.
 */
public interface PersistenceManagerLocal extends KeyGenerator, EJBLocalObject {
	/**
	 * In PersistenceManagerBean a TransformException from any persist overload reaches the caller
	 * without the transaction being marked rollback-only, so the caller decides whether to roll
	 * back.
	 */
	NormalizedObject persist(NormalizedObject no) throws TransformException;

	NormalizedObject persist(NormalizedObject no, TransformContext context) throws TransformException;

	DataObjectSection persist(DataObjectSection doSection) throws TransformException;

	DataObjectSection persist(DataObjectSection doSection, TransformContext context) throws TransformException;

	/**
	 * Same as persist: a TransformException is passed through without marking rollback-only.
	 */
	NormalizedObject persistOrUpdate(NormalizedObject no) throws TransformException;
	
	NormalizedObject persistOrUpdate(NormalizedObject no, TransformContext context) throws TransformException;

	/**
	 * Unlike persist, the bean sets rollback-only on a TransformException from update and then
	 * rethrows it. The remove, find, count and findSQL methods below are handled the same way.
	 */
	NormalizedObject update(NormalizedObject no) throws TransformException;
	
	NormalizedObject update(NormalizedObject no, TransformContext context) throws TransformException;

	void removeMessage(NormalizedObject no) throws TransformException;

	void removeMessage(NormalizedObject no, TransformContext context) throws TransformException;

	/**
	 * Returns the int result of the delegate's removeMessages unchanged.
	 */
	int removeMessages(Query query) throws TransformException;

	int removeMessages(Query query, TransformContext context) throws TransformException;

	NormalizedObjectCollection findAll() throws TransformException;

	NormalizedObjectCollection findAll(TransformContext context) throws TransformException;
	
	/**
	 * Raw SQL variants, next to the named query string variants further down. The start and count
	 * arguments select a range of the results.
	 */
	NormalizedObjectCollection findSQL(String sql, Object[] params) throws TransformException;
	
	NormalizedObjectCollection findSQL(String sql, int start, int count, Object[] params) throws TransformException;

	int countSQL(String sql, Object[] params, TransformContext context) throws TransformException;
	
	NormalizedObjectCollection find(String queryString, Object[] params) throws TransformException;
	
	NormalizedObjectCollection find(String queryString, Object[] params, TransformContext context) throws TransformException;

	/**
	 * The handler variants return nothing and pass their results to the MessageHandler instead of
	 * a collection.
	 */
	void find(String queryString, Object[] params, MessageHandler handler) throws TransformException;

	void find(String queryString, Object[] params, MessageHandler handler, TransformContext context) throws TransformException;

	NormalizedObjectCollection find(String queryString, Object[] params, int start, int count, TransformContext context) throws TransformException;

	int count(String queryString, Object[] params, TransformContext context) throws TransformException;

	NormalizedObjectCollection find(Query query) throws TransformException;

	/**
	 * PersistenceManagerBean runs this through pm.find(query) without the context, so the context
	 * does not change its result there.
	 */
	NormalizedObjectCollection find(Query query, TransformContext context) throws TransformException;	
	
	/**
	 * Key generation methods, declared again here with the same signatures as those taken from
	 * KeyGenerator.
	 */
	QueryDef getQuery(String name) throws TransformException;

	/**
	 * Declares no checked exception; a failure in the delegate reaches a local caller only as an
	 * EJBException.
	 */
	QueryDef[] getQueries();	

	public String getNextString(KeyGeneratorInfo keyGenInfo) throws TransformException;
	
	public long getNextLong(KeyGeneratorInfo keyGenInfo) throws TransformException;

	public int getNextInt(KeyGeneratorInfo keyGenInfo) throws TransformException;

	/**
	 * Has no throws clause, so a failure reaches the caller as an unchecked exception rather than
	 * a TransformException.
	 */
	public boolean hasFreeKeys(KeyGeneratorInfo keyGenInfo);

	/**
	 * The StringList fields argument limits the update, or the query results in the find overloads
	 * below, to the named fields; distinct is passed on unchanged to the delegate.
	 */
	public NormalizedObject update(NormalizedObject no, StringList fields, TransformContext context) throws TransformException;

	public NormalizedObjectCollection find(String queryString, Object[] params, StringList fields, boolean distinct, TransformContext context) throws TransformException;

	public NormalizedObjectCollection find(String queryString, Object[] params, StringList fields, boolean distinct, int start, int count, TransformContext context) throws TransformException;

	public void find(String queryString, Object[] params, StringList fields, boolean distinct, MessageHandler handler, TransformContext context) throws TransformException;

	public void find(String queryString, Object[] params, StringList fields, boolean distinct, int start, int count, MessageHandler handler, TransformContext context) throws TransformException;

	public NormalizedObjectCollection findSQL(String sql, Object[] params, TransformContext context) throws TransformException;

	public NormalizedObjectCollection findSQL(String sql, int start, int count, Object[] params, TransformContext context) throws TransformException;

	/**
	 * The dbGet methods declare no exception, and the bean wraps a RemoteException from the
	 * delegate in EJBException. None of them changes the transaction state.
	 */
	public String dbGetTableName();

	public String dbGetTableName(String fieldName);

	public String dbGetColumnName(String fieldName);

	public StringList dbGetPrimaryKeys(String fieldName);

	public StringList dbGetForeignKeys(String fieldName);
}
