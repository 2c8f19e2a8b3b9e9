/*
 * Session bean that forwards persistence, query, key-generation and table-metadata calls to the
 * PersistenceManager in its pm field. On creation and activation, initialize hands pm a reference
 * to this bean's own EJB object, so pm can reach persistence operations back through the
 * container. Errors take two routes: persist, persistOrUpdate, getQuery, getQueries, the
 * key-generator and db methods wrap only RemoteException in EJBException, while update, the remove
 * methods, findAll, find, findSQL, count and countSQL send every exception through
 * handleException, which also marks the transaction for rollback when the failure is a
 * TransformException.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.AbstractPersistenceManager;
import com.ixnodor.transform.runtime.DataObjectSection;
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

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class PersistenceManagerBean implements SessionBean {

	/**
	 * Container-supplied context; it must be set before ejbCreate or ejbActivate, since both reach
	 * initialize, which reads the EJB object from it.
	 */
	protected SessionContext scxt;
	/**
	 * Delegate for every call; initialize casts it to AbstractPersistenceManager, so any other
	 * implementation fails with ClassCastException when the bean is created or activated.
	 */
	protected PersistenceManager pm;
	
	public void ejbCreate() throws CreateException {
		// Wires pm back to this bean before any business method can run.
		initialize();
	}
	
	/**
	 * A TransformException from pm passes through without marking the transaction for rollback,
	 * unlike the methods routed through handleException; only RemoteException is wrapped, in
	 * EJBException.
	 */
	public NormalizedObject persist(NormalizedObject no, TransformContext context) throws TransformException {
		try {
			return pm.persist(no, context);
		} catch (RemoteException re) {
			throw new EJBException(re);
		}
	}
	
	public NormalizedObject persist(NormalizedObject no) throws TransformException {
		try {
			return pm.persist(no);
		} catch (RemoteException re) {
			throw new EJBException(re);
		}
	}
	
	public DataObjectSection persist(DataObjectSection doSection, TransformContext context) throws TransformException {
		try {
			return pm.persist(doSection, context);
		} catch (RemoteException re) {
			throw new EJBException(re);
		}
	}

	public DataObjectSection persist(DataObjectSection doSection) throws TransformException {
		try {
			return pm.persist(doSection);
		} catch (RemoteException re) {
			throw new EJBException(re);
		}
	}
	
	public NormalizedObject persistOrUpdate(NormalizedObject no, TransformContext context) throws TransformException {
		try {
			return pm.persistOrUpdate(no, context);
		} catch (RemoteException re) {
			throw new EJBException(re);
		}
	}

	public NormalizedObject persistOrUpdate(NormalizedObject no) throws TransformException {
		try {
			return pm.persistOrUpdate(no);
		} catch (RemoteException re) {
			throw new EJBException(re);
		}
	}
	
	/**
	 * Catching Exception also routes unchecked exceptions from pm through handleException, which
	 * wraps anything that is neither a TransformException nor a RemoteException in a new
	 * EJBException.
	 */
	public NormalizedObject update(NormalizedObject no, TransformContext context) throws TransformException {
	    try {
			return pm.update(no, context);
		} catch (Exception e) {
		    handleException(e);
		}

		//shouldn't get there
	    return null;
	}
	
	public NormalizedObject update(NormalizedObject no) throws TransformException {
	    try {
			return pm.update(no);
		} catch (Exception e) {
		    handleException(e);
		}

		//shouldn't get there
	    return null;
	}

	public void removeMessage(NormalizedObject no, TransformContext context) throws TransformException {
	    try {
			pm.removeMessage(no, context);
		} catch (Exception e) {
		    handleException(e);
		}
	}
	
	public void removeMessage(NormalizedObject no) throws TransformException {
	    try {
			pm.removeMessage(no);
		} catch (Exception e) {
		    handleException(e);
		}
	}

	/**
	 * Returns pm's count of removed messages; the trailing return 0 is required by the compiler,
	 * which cannot tell that handleException never returns normally.
	 */
	public int removeMessages(Query query, TransformContext context) throws TransformException {
	    try {
			return pm.removeMessages(query, context);
		} catch (Exception e) {
		    handleException(e);
		}

		//shouldn't get there
	    return 0;
	}
	
	public int removeMessages(Query query) throws TransformException {
	    try {
			return pm.removeMessages(query);
		} catch (Exception e) {
		    handleException(e);
		}

		//shouldn't get there
	    return 0;
	}

	public NormalizedObjectCollection findAll(TransformContext context) throws TransformException {
	    try {
			return pm.findAll(context);
		} catch (Exception e) {
		    handleException(e);
		}

		//shouldn't get there
	    return null;
	}
	
	public NormalizedObjectCollection findAll() throws TransformException {
	    try {
			return pm.findAll();
		} catch (Exception e) {
		    handleException(e);
		}

		//shouldn't get there
	    return null;
	}
	
	public NormalizedObjectCollection find(String queryString, Object[] params, TransformContext context) throws TransformException {
	    try {
			return pm.find(queryString, params, context);
		} catch (Exception e) {
		    handleException(e);
		}

		//shouldn't get there
	    return null;
	}
	
	public NormalizedObjectCollection find(String queryString, Object[] params) throws TransformException {
	    try {
			return pm.find(queryString, params);
		} catch (Exception e) {
		    handleException(e);
		}

		//shouldn't get there
	    return null;
	}

	/**
	 * Void form that passes the MessageHandler to pm; a TransformException it raises is rethrown
	 * after rollback is marked.
	 */
	public void find(String queryString, Object[] params, MessageHandler handler, TransformContext context) throws TransformException {
	    try {
			pm.find(queryString, params, handler, context);
		} catch (Exception e) {
		    handleException(e);
		}

	}

	public void find(String queryString, Object[] params, MessageHandler handler) throws TransformException {
	    try {
			pm.find(queryString, params, handler);
		} catch (Exception e) {
		    handleException(e);
		}

	}

	public NormalizedObjectCollection findSQL(String sql, Object[] params)
	throws TransformException {
	    try {
			return pm.findSQL(sql, params);
		} catch (Exception e) {
		    handleException(e);
		}

		//shouldn't get there
	    return null;
	}
	
	/**
	 * start and count are passed to pm unchanged; no range checking is done here, so negative or
	 * oversized values are left to pm.
	 */
	public NormalizedObjectCollection findSQL(
			String sql, int start, int count, Object[] params)
	throws TransformException {
	    try {
			return pm.findSQL(sql, start, count, params);
		} catch (Exception e) {
		    handleException(e);
		}

		//shouldn't get there
	    return null;
	}
	
	/**
	 * Count queries use the same handleException route, so a TransformException here also marks
	 * the transaction rollback-only.
	 */
	public int countSQL(String sql, Object[] params, TransformContext context) throws TransformException {
		try {
		    return pm.countSQL(sql, params, context);
		} catch (Exception e) {
			handleException(e);
		}
		
		//shouldn't get there
		return 0;
	}
	
	public NormalizedObjectCollection find(String queryString, Object[] params, int start, int count, TransformContext context) throws TransformException {
	    try {
			return pm.find(queryString, params, start, count, context);
		} catch (Exception e) {
		    handleException(e);
		}

		//shouldn't get there
	    return null;
	}
	
	public int count(String queryString, Object[] params, TransformContext context) throws TransformException {
		try {
		    return pm.count(queryString, params, context);
		} catch (Exception e) {
			handleException(e);
		}
		
		//shouldn't get there
		return 0;
	}

	public NormalizedObjectCollection find(Query query, TransformContext context) throws TransformException {
	    try {
			return pm.find(query);
		} catch (Exception e) {
		    handleException(e);
		}

		//shouldn't get there
	    return null;
	}
	
	public NormalizedObjectCollection find(Query query) throws TransformException {
	    try {
			return pm.find(query);
		} catch (Exception e) {
		    handleException(e);
		}

		//shouldn't get there
	    return null;
	}
	
	/**
	 * Query lookups share persist's handling: only RemoteException is caught, and a
	 * TransformException from getQuery propagates without rollback.
	 */
	public QueryDef getQuery(String name) throws TransformException {
		try {
			return pm.getQuery(name);
		} catch (RemoteException re) {
			throw new EJBException(re);
		}
	}

	/**
	 * Declares no checked exceptions, so a RemoteException can only leave as the unchecked
	 * EJBException.
	 */
	public QueryDef[] getQueries() {
		try {
			return pm.getQueries();
		} catch (RemoteException re) {
			throw new EJBException(re);
		}
	}
	
	/**
	 * Key-generator calls forward the KeyGeneratorInfo unchanged; each value comes from pm, and a
	 * TransformException propagates without rollback.
	 */
	public String getNextString(KeyGeneratorInfo keyGenInfo) throws TransformException {
		try {
			return pm.getNextString(keyGenInfo);
		} catch (RemoteException re) {
			throw new EJBException(re);
		}
	}

	public long getNextLong(KeyGeneratorInfo keyGenInfo) throws TransformException {
		try {
			return pm.getNextLong(keyGenInfo);
		} catch (RemoteException re) {
			throw new EJBException(re);
		}
	}

	public int getNextInt(KeyGeneratorInfo keyGenInfo) throws TransformException {
		try {
			return pm.getNextInt(keyGenInfo);
		} catch (RemoteException re) {
			throw new EJBException(re);
		}
	}

	public boolean hasFreeKeys(KeyGeneratorInfo keyGenInfo) {
		try {
			return pm.hasFreeKeys(keyGenInfo);
		} catch (RemoteException re) {
			throw new EJBException(re);
		}
	}
	
		/**
		 * Passes the field list through to pm unchanged; errors go through handleException like
		 * the other update overloads.
		 */
		public NormalizedObject update(NormalizedObject no, StringList fields, TransformContext context) throws TransformException {
		try {
			return pm.update(no, fields, context);
		} catch (Exception e) {
			handleException(e);
		}
		// never reached: handleException always throws
		return null;
	}

	/**
	 * fields, distinct, start and count are all forwarded as given; this bean adds only the
	 * handleException mapping.
	 */
	public NormalizedObjectCollection find(String queryString, Object[] params, StringList fields, boolean distinct, TransformContext context) throws TransformException {
		try {
			return pm.find(queryString, params, fields, distinct, context);
		} catch (Exception e) {
			handleException(e);
		}
		// never reached: handleException always throws
		return null;
	}

	public NormalizedObjectCollection find(String queryString, Object[] params, StringList fields, boolean distinct, int start, int count, TransformContext context) throws TransformException {
		try {
			return pm.find(queryString, params, fields, distinct, start, count, context);
		} catch (Exception e) {
			handleException(e);
		}
		// never reached: handleException always throws
		return null;
	}

	public void find(String queryString, Object[] params, StringList fields, boolean distinct, MessageHandler handler, TransformContext context) throws TransformException {
		try {
			pm.find(queryString, params, fields, distinct, handler, context);
		} catch (Exception e) {
			handleException(e);
		}
	}

	public void find(String queryString, Object[] params, StringList fields, boolean distinct, int start, int count, MessageHandler handler, TransformContext context) throws TransformException {
		try {
			pm.find(queryString, params, fields, distinct, start, count, handler, context);
		} catch (Exception e) {
			handleException(e);
		}
	}

	public NormalizedObjectCollection findSQL(String sql, Object[] params, TransformContext context) throws TransformException {
		try {
			return pm.findSQL(sql, params, context);
		} catch (Exception e) {
			handleException(e);
		}
		// never reached: handleException always throws
		return null;
	}

	public NormalizedObjectCollection findSQL(String sql, int start, int count, Object[] params, TransformContext context) throws TransformException {
		try {
			return pm.findSQL(sql, start, count, params, context);
		} catch (Exception e) {
			handleException(e);
		}
		// never reached: handleException always throws
		return null;
	}

	/**
	 * Metadata accessors return pm's answers and declare no checked exceptions, so a
	 * RemoteException leaves only as EJBException.
	 */
	public String dbGetTableName() {
		try {
			return pm.dbGetTableName();
		} catch (RemoteException re) {
			throw new EJBException(re);
		}
	}

	public String dbGetTableName(String fieldName) {
		try {
			return pm.dbGetTableName(fieldName);
		} catch (RemoteException re) {
			throw new EJBException(re);
		}
	}

	public String dbGetColumnName(String fieldName) {
		try {
			return pm.dbGetColumnName(fieldName);
		} catch (RemoteException re) {
			throw new EJBException(re);
		}
	}

	public StringList dbGetPrimaryKeys(String fieldName) {
		try {
			return pm.dbGetPrimaryKeys(fieldName);
		} catch (RemoteException re) {
			throw new EJBException(re);
		}
	}

	public StringList dbGetForeignKeys(String fieldName) {
		try {
			return pm.dbGetForeignKeys(fieldName);
		} catch (RemoteException re) {
			throw new EJBException(re);
		}
	}

	/**
	 * Never returns normally, because every branch throws. A TransformException is rethrown as is
	 * after the transaction is marked rollback-only, so the caller sees the original error while
	 * the work still rolls back; a RemoteException or any other exception is wrapped in
	 * EJBException instead, with no explicit rollback call.
	 */
	void handleException(Exception e) throws TransformException {
	    if(e instanceof TransformException) {
			rollbackTransaction();
			throw (TransformException)e;
	    } else if(e instanceof RemoteException) {
			throw new EJBException((RemoteException)e);
	    } else {
			throw new EJBException(e);
	    }
	}
	
	/**
	 * Calls setRollbackOnly on the session context, so scxt must be set and the call must run
	 * inside a container-managed transaction.
	 */
	private void rollbackTransaction() {
		scxt.setRollbackOnly();
	}
	
	public void ejbRemove() {}

	/**
	 * Repeats the ejbCreate wiring so pm holds a reference to this bean's EJB object again after
	 * activation.
	 */
	public void ejbActivate() {
		initialize();
	}

	public void ejbPassivate() {
	}

	public void setSessionContext(SessionContext scxt) {
		this.scxt = scxt;
	}
	
	/**
	 * Gives pm this bean's remote EJB object, cast to PersistenceManager, as its persistence
	 * manager; PersistenceManagerLocalBean overrides this to supply a different reference, and
	 * both pm and scxt must be set before it runs.
	 */
	protected void initialize() {
	    ((AbstractPersistenceManager) pm).setPersistenceManager((PersistenceManager) scxt.getEJBObject());
	}	
	
}
