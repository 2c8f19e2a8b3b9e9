/*
 * Wraps another PersistenceManager so that its data operations run through a transactional
 * executor backed by the container's transaction manager. The constructor hands this wrapper back
 * to the delegate. Each persist, update, remove, find and count method wraps the matching delegate
 * call in a Task, passes it to a new DeclarativeTransactionalExecutor, and casts or unboxes the
 * Object that comes back to the interface's return type. Key generation uses a different executor
 * mode. Query definitions, database naming lookups and hasFreeKeys call the delegate directly. The
 * transaction manager is looked up once, on first use, and then reused by every executor.
 */
package com.ixnodor.transform.runtime.volante;

import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.AbstractPersistenceManager;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.MessageFlow;
import com.ixnodor.transform.runtime.MessageHandler;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.NormalizedObjectCollection;
import com.ixnodor.transform.runtime.PersistenceManager;
import com.ixnodor.transform.runtime.Query;
import com.ixnodor.transform.runtime.QueryDef;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.runtime.keygen.KeyGeneratorInfo;

import java.rmi.RemoteException;

import javax.naming.NamingException;
import javax.transaction.TransactionManager;

public class PersistenceManagerVolante implements PersistenceManager
{
	/**
	 * The wrapped manager that does the real work. Every Task body and every pass-through method
	 * below calls it, and nothing here reassigns it after construction.
	 */
	PersistenceManager pm;
    /**
     * Cached transaction manager, null until getTransactionManager first looks it up successfully.
     * A failed lookup leaves it null, so the next call tries the lookup again.
     */
    private TransactionManager tm;
	/**
	 * The delegate must be an AbstractPersistenceManager, or the cast below throws
	 * ClassCastException before anything else happens. setPersistenceManager then gives the
	 * delegate a reference to this wrapper.
	 */
	public PersistenceManagerVolante(PersistenceManager pm)
	{
		this.pm = pm;
		AbstractPersistenceManager apm = (AbstractPersistenceManager) pm;
		apm.setPersistenceManager(this);
	}
	/**
	 * The anonymous Task captures nobj, so the parameter has to be final. Whatever start returns
	 * is cast to NormalizedObject, which is the type the delegate's persist returns inside run.
	 */
	public NormalizedObject persist(final NormalizedObject nobj) throws TransformException, java.rmi.RemoteException
	{
		Object toRet = getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				return pm.persist(nobj);
			}
		});
		
		return (NormalizedObject)toRet;

	}
	/**
	 * Same pattern as the single-argument persist, with the TransformContext passed through
	 * unchanged to the delegate.
	 */
	public NormalizedObject persist(final NormalizedObject nobj, final TransformContext cxt) throws TransformException, java.rmi.RemoteException
	{
		Object toRet = getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				return pm.persist(nobj,cxt);
			}
		});
		return (NormalizedObject)toRet;
	}
	/**
	 * Batch form that persists a whole DataObjectSection within one executor start. The cast
	 * expects the same type the delegate returns.
	 */
	public DataObjectSection persist(final DataObjectSection nobjs) throws TransformException, java.rmi.RemoteException
	{
		Object toRet = getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				return pm.persist(nobjs);
			}
		});
		return (DataObjectSection)toRet;
	}
	/**
	 * Batch form with a context. Both arguments are captured by the Task and passed through as
	 * they are.
	 */
	public DataObjectSection persist(final DataObjectSection nobjs, final TransformContext cxt) throws TransformException, java.rmi.RemoteException
	{
		Object toRet = getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				return pm.persist(nobjs,cxt);
			}
		});
		return (DataObjectSection)toRet;
	}
	/**
	 * Insert-or-update goes through the same TX_REQUIRED executor as plain persist. The decision
	 * between insert and update is left entirely to the delegate.
	 */
	public NormalizedObject persistOrUpdate(final NormalizedObject nobj) throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException
	{
		Object toRet = getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				return pm.persistOrUpdate(nobj);
			}
		});
		return (NormalizedObject)toRet;
	}
	/**
	 * Context-carrying variant of persistOrUpdate, following the same Task and cast steps.
	 */
	public NormalizedObject persistOrUpdate(final NormalizedObject nobj, final TransformContext cxt) throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException
	{
		Object toRet = getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				return pm.persistOrUpdate(nobj,cxt);
			}
		});
		return (NormalizedObject)toRet;
	}
	/**
	 * Update of the whole object, run through the TX_REQUIRED executor like every other write.
	 */
	public NormalizedObject update(final NormalizedObject nobj) throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException
	{
		Object toRet = getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				return pm.update(nobj);
			}
		});
		return (NormalizedObject)toRet;
	}
	/**
	 * Field-restricted update. fieldNames is passed as given, so its meaning, including null or an
	 * empty list, is whatever the delegate decides.
	 */
	public NormalizedObject update(final NormalizedObject nobj, final StringList fieldNames, final TransformContext cxt) throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException
	{
		Object toRet = getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				return pm.update(nobj,fieldNames,cxt);
			}
		});
		return (NormalizedObject)toRet;
	}
	/**
	 * The delegate method returns nothing, so run returns null to satisfy the Task signature, and
	 * the value from start is ignored.
	 */
	public void removeMessage(final com.ixnodor.transform.runtime.NormalizedObject nobj) throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException
	{
		getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				pm.removeMessage(nobj);
				return null;
			}
		});
	}
	/**
	 * Context variant of removeMessage. It also returns null from run and drops start's result.
	 */
	public void removeMessage(final com.ixnodor.transform.runtime.NormalizedObject nobj, final TransformContext cxt) throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException
	{
		getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				pm.removeMessage(nobj,cxt);
				return null;
			}
		});
	}
	/**
	 * Task.run returns Object, so the delegate's int count is boxed with Wrapper.box and unboxed
	 * after start. For example, three removed messages come back as Integer 3 and are returned as
	 * 3.
	 */
	public int removeMessages(final Query query) throws TransformException, java.rmi.RemoteException
	{
		Object toRet = getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				return Wrapper.box(pm.removeMessages(query));
			}
		});
		return ((Integer)toRet).intValue();
	}
	/**
	 * Context variant of removeMessages. The same boxing round trip carries the removed count
	 * back.
	 */
	public int removeMessages(final Query query, final TransformContext cxt) throws TransformException, java.rmi.RemoteException
	{
		Object toRet = getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				return Wrapper.box(pm.removeMessages(query,cxt));
			}
		});
		return ((Integer)toRet).intValue();
	}
	/**
	 * Unfiltered lookup run under the TX_REQUIRED executor. The collection returned by the
	 * delegate is passed back after a cast.
	 */
	public NormalizedObjectCollection findAll() throws TransformException, java.rmi.RemoteException
	{
		Object toRet = getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				return pm.findAll();
			}
		});
		return (NormalizedObjectCollection)toRet;
	}
	/**
	 * Context variant of findAll.
	 */
	public NormalizedObjectCollection findAll(final TransformContext cxt) throws TransformException, java.rmi.RemoteException
	{
		Object toRet = getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				return pm.findAll(cxt);
			}
		});
		return (NormalizedObjectCollection)toRet;
	}
	/**
	 * Named-query find that returns nothing. Results reach the caller only through messageHandler,
	 * which is given to the delegate inside the Task.
	 */
	public void find(final String name,final Object[] params,final MessageHandler messageHandler) throws TransformException, java.rmi.RemoteException
	{
		getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				pm.find(name,params,messageHandler);
				return null;
			}
		});
	}
	/**
	 * Handler-based named find that also carries a context.
	 */
	public void find(final String name,final Object[] params,final MessageHandler messageHandler,final TransformContext cxt) throws TransformException, java.rmi.RemoteException
	{
		getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				pm.find(name,params,messageHandler,cxt);
				return null;
			}
		});
	}
	/**
	 * Handler-based find that also narrows the selected fields. includeAutoSynthesizedPK is
	 * forwarded unchanged, so its effect on the result is decided by the delegate.
	 */
	public void find(final String name,final Object[] params,final StringList fieldNames,final boolean includeAutoSynthesizedPK,final MessageHandler messageHandler,final TransformContext cxt) throws TransformException, java.rmi.RemoteException
	{
		getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				pm.find(name,params,fieldNames,includeAutoSynthesizedPK,messageHandler,cxt);
				return null;
			}
		});
	}
	/**
	 * Runs caller-supplied SQL with positional parameters through the delegate under TX_REQUIRED.
	 * The SQL text and parameters are not inspected here.
	 */
	public NormalizedObjectCollection findSQL(final String querySQL, final Object[] parameters) throws TransformException, java.rmi.RemoteException
	{
		Object toRet = getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				return pm.findSQL(querySQL,parameters);
			}
		});
		return (NormalizedObjectCollection)toRet;
	}
	public NormalizedObjectCollection findSQL(final String querySQL, final Object[] parameters, final TransformContext cxt) throws TransformException, java.rmi.RemoteException
	{
		Object toRet = getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				return pm.findSQL(querySQL,parameters,cxt);
			}
		});
		return (NormalizedObjectCollection)toRet;
	}
	/**
	 * Paged SQL query. start and count reach the delegate untouched, with no range checks in this
	 * wrapper.
	 */
	public NormalizedObjectCollection findSQL(final String querySQL, final int start, final int count, final Object[] parameters) throws TransformException, java.rmi.RemoteException
	{
		Object toRet = getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				return pm.findSQL(querySQL,start,count,parameters);
			}
		});
		return (NormalizedObjectCollection)toRet;
	}
	/**
	 * Paged SQL query with a context, following the same pass-through as the four-argument form.
	 */
	public NormalizedObjectCollection findSQL(final String querySQL, final int start, final int count, final Object[] parameters, final TransformContext cxt) throws TransformException, java.rmi.RemoteException
	{
		Object toRet = getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				return pm.findSQL(querySQL,start,count,parameters,cxt);
			}
		});
		return (NormalizedObjectCollection)toRet;
	}
	/**
	 * SQL count boxed through Wrapper.box inside the Task and unboxed after start, like
	 * removeMessages.
	 */
	public int countSQL(final String querySQL, final Object[] parameters, final TransformContext cxt) throws TransformException, java.rmi.RemoteException
	{
		Object toRet = getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				return Wrapper.box(pm.countSQL(querySQL,parameters,cxt));
			}
		});
		return ((Integer)toRet).intValue();
	}
	/**
	 * Named query that returns its results as a collection, rather than through a MessageHandler
	 * as the void find overloads do.
	 */
	public NormalizedObjectCollection find(final String name,final Object[] params) throws TransformException, java.rmi.RemoteException
	{
		Object toRet = getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				return pm.find(name,params);
			}
		});
		return (NormalizedObjectCollection)toRet;
	}
	public NormalizedObjectCollection find(final String name,final Object[] params,final TransformContext cxt) throws TransformException, java.rmi.RemoteException
	{
		Object toRet = getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				return pm.find(name,params,cxt);
			}
		});
		return (NormalizedObjectCollection)toRet;
	}
	/**
	 * Field-restricted named query that returns a collection. The field list and primary-key flag
	 * are forwarded as given.
	 */
	public NormalizedObjectCollection find(final String name,final Object[] params,final StringList fieldNames,final boolean includeAutoSynthesizedPK,final TransformContext cxt) throws TransformException, java.rmi.RemoteException
	{
		Object toRet = getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				return pm.find(name,params,fieldNames,includeAutoSynthesizedPK,cxt);
			}
		});
		return (NormalizedObjectCollection)toRet;
	}
	/**
	 * Paged named query. start and count are passed straight to the delegate.
	 */
	public NormalizedObjectCollection find(final String name,final Object[] params,final int start,final int count,final TransformContext cxt) throws TransformException, java.rmi.RemoteException
	{
		Object toRet = getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				return pm.find(name,params,start,count,cxt);
			}
		});
		return (NormalizedObjectCollection)toRet;
	}
	/**
	 * Widest collection-returning find, combining field selection, paging and a context in one
	 * delegate call.
	 */
	public NormalizedObjectCollection find(final String name,final Object[] params,final StringList fieldNames,final boolean includeAutoSynthesizedPK,final int start,final int count,final TransformContext cxt) throws TransformException, java.rmi.RemoteException
	{
		Object toRet = getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				return pm.find(name,params,fieldNames,includeAutoSynthesizedPK,start,count,cxt);
			}
		});
		return (NormalizedObjectCollection)toRet;
	}
	/**
	 * Widest handler-based find. It returns null from run like the other void overloads.
	 */
	public void find(final String name,final Object[] params,final StringList fieldNames,final boolean includeAutoSynthesizedPK,final int start,final int count,final MessageHandler messageHandler,final TransformContext cxt) throws TransformException, java.rmi.RemoteException
	{
		getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				pm.find(name,params,fieldNames,includeAutoSynthesizedPK,start,count,messageHandler,cxt);
				return null;
			}
		});
	}
	/**
	 * Named-query count, using the same box-and-unbox round trip through Task's Object result.
	 */
	public int count(final String name,final Object[] params,final TransformContext cxt) throws TransformException, java.rmi.RemoteException
	{
		Object toRet = getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				return Wrapper.box(pm.count(name,params,cxt));
			}
		});
		return ((Integer)toRet).intValue();
	}
	/**
	 * Query-object find, run under TX_REQUIRED like the named-query forms.
	 */
	public NormalizedObjectCollection find(final Query query) throws TransformException, java.rmi.RemoteException
	{
		Object toRet = getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				return pm.find(query);
			}
		});
		return (NormalizedObjectCollection)toRet;
	}
	public NormalizedObjectCollection find(final Query query, final TransformContext cxt) throws TransformException, java.rmi.RemoteException
	{
		Object toRet = getTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				return pm.find(query,cxt);
			}
		});
		return (NormalizedObjectCollection)toRet;
	}
	/**
	 * Reads the query definition straight from the delegate. No executor is built, so this call
	 * does not go through the transaction manager and never triggers its lookup.
	 */
	public com.ixnodor.transform.runtime.QueryDef getQuery(String name) throws TransformException, java.rmi.RemoteException
	{
		return pm.getQuery(name);
	}
	/**
	 * Direct pass-through with no executor.
	 */
	public com.ixnodor.transform.runtime.QueryDef[] getQueries() throws java.rmi.RemoteException
	{
		return pm.getQueries();
	}
	/**
	 * The database naming lookups below all call the delegate directly, outside any executor.
	 */
	public String dbGetColumnName(String fieldName) throws java.rmi.RemoteException
	{
		return pm.dbGetColumnName(fieldName);
	}
	public String dbGetTableName() throws java.rmi.RemoteException
	{
		return pm.dbGetTableName();
	}
	public String dbGetTableName(String sectionName) throws java.rmi.RemoteException
	{
		return pm.dbGetTableName(sectionName);
	}
	public StringList dbGetPrimaryKeys(String tableName) throws java.rmi.RemoteException
	{
		return pm.dbGetPrimaryKeys(tableName);
	}
	public StringList dbGetForeignKeys(String tableName) throws java.rmi.RemoteException
	{
		return pm.dbGetForeignKeys(tableName);
	}
	/**
	 * The next key is fetched through the TX_REQUIRED_NEW executor, unlike persist and find. A
	 * change to either mode affects key generation separately from the data writes that use the keys.
	 */
	public int getNextInt(final KeyGeneratorInfo info) throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException
	{
		Object toRet = getNewTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				// Boxed with new Integer rather than Wrapper.box. Either way the value is cast
				// back to Integer and unboxed after start.
				return new Integer(pm.getNextInt(info));
			}
		});
		return ((Integer)toRet).intValue();
	}
	/**
	 * Unlike the getNext methods, this check calls the delegate directly without any executor, so
	 * it runs in whatever transaction context the caller already has.
	 */
	public boolean hasFreeKeys(KeyGeneratorInfo keyGeneratorInfo)
		throws java.rmi.RemoteException
	{
		return pm.hasFreeKeys(keyGeneratorInfo);
	}
	/**
	 * Long keys are boxed as Long inside the Task, so the cast after start must be to Long and not
	 * Integer.
	 */
	public long getNextLong(final KeyGeneratorInfo info) throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException
	{
		Object toRet = getNewTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				return new Long(pm.getNextLong(info));
			}
		});
		return ((Long)toRet).longValue();
	}
	/**
	 * String keys need no boxing. The Object from start is cast straight to String.
	 */
	public String getNextString(final KeyGeneratorInfo info) throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException
	{
		Object toRet = getNewTransactionExecutor().start(new Task()
		{
			public Object run() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
			{
				return pm.getNextString(info);
			}
		});
		return (String)toRet;
	}
	/**
	 * Lazily resolves and caches the container transaction manager. Every executor factory calls
	 * it first, so the first transactional operation pays for the lookup.
	 */
	private TransactionManager getTransactionManager()  throws java.rmi.RemoteException
	{
		if ( tm == null )
		{
			try
			{
				// The lookup context is obtained for this class, and its result is cast to the
				// standard transaction manager interface.
				tm = (TransactionManager) LookupContextFactory.getLookupContext(getClass()).getTransactionManager();
			}
			catch(NamingException e)
			{
                // The NamingException becomes a RemoteException carrying the original as its
                // cause. That is the checked exception every interface method already declares.
                throw new RemoteException("Error looking up transaction manager", e);
			}
		}
		return tm;	
	}
	 /**
	  * A new executor is built for every call, all sharing the cached transaction manager.
	  * TX_REQUIRED is used for every data operation except key generation.
	  */
	 private TransactionalExecutor getTransactionExecutor() throws java.rmi.RemoteException
	{
		 // Only tm is shared across calls. Each executor instance is used for a single start and
		 // then discarded.
		 TransactionalExecutor transactionalExecutor = 
			 new DeclarativeTransactionalExecutor(
				 getTransactionManager(),
				 MessageFlow.TX_REQUIRED);
		 return transactionalExecutor;
	}
	 // key generation runs under its own transaction mode
	 private TransactionalExecutor getNewTransactionExecutor() throws java.rmi.RemoteException
	{
		 // Identical to getTransactionExecutor apart from the MessageFlow constant. It is called
		 // only by getNextInt, getNextLong and getNextString.
		 TransactionalExecutor transactionalExecutor = 
			 new DeclarativeTransactionalExecutor(
				 getTransactionManager(),
				 MessageFlow.TX_REQUIRED_NEW);
		 return transactionalExecutor;
	}
	
}
