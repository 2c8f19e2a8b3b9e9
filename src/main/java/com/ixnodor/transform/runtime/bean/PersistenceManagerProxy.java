/*
 * Holds a single PersistenceManagerLocal reference, supplied to the constructor, and maps each
 * PersistenceManager method one to one onto the local method with the same name and argument list,
 * returning its value. There is no other state, no caching and no required call order. In places
 * the throws clauses are narrower than the interface's: most methods drop RemoteException, and the
 * query-listing, free-key check and database name methods declare no checked exception at all.
 * Callers holding a PersistenceManagerProxy see those narrower clauses, while callers holding a
 * PersistenceManager must still handle RemoteException.
 */
package com.ixnodor.transform.runtime.bean;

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

/**
 * Adapts PersistenceManagerLocal to PersistenceManager. Every call goes through the container's
 * local object, so the bean's transaction attributes apply to calls made from inside pm. Calls are
 * passed through unchanged, with no conversion of exceptions.
 */
public class PersistenceManagerProxy implements PersistenceManager {
    /**
     * Used by every method. It is set once, in the constructor, and is not checked for null.
     */
    PersistenceManagerLocal obj;

    /**
     * The field is package-private and not final, so code in this package can replace the target
     * after construction.
     */
    public PersistenceManagerProxy(PersistenceManagerLocal obj) {
        this.obj = obj;
    }

    /**
     * @see PersistenceManagerLocal#persist(NormalizedObject)
     */
    public NormalizedObject persist(NormalizedObject no) throws TransformException {
        // Throws only TransformException, narrower than the interface's clause, which Java allows
        // for an implementing method. This compiles only if the local bean's persist declares no
        // RemoteException either.
        return obj.persist(no);
    }

    /**
     * @see PersistenceManagerLocal#persist(NormalizedObject, TransformContext)
     */
    public NormalizedObject persist(NormalizedObject no, TransformContext context) throws TransformException {
        return obj.persist(no, context);
    }

    /**
     * @see PersistenceManagerLocal#persist(DataObjectSection)
     */
    public DataObjectSection persist(DataObjectSection doSection) throws TransformException {
        return obj.persist(doSection);
    }

    /**
     * @see PersistenceManagerLocal#persist(DataObjectSection, TransformContext)
     */
    public DataObjectSection persist(DataObjectSection doSection, TransformContext context) throws TransformException {
        return obj.persist(doSection, context);
    }

    /**
     * @see PersistenceManagerLocal#persistOrUpdate(NormalizedObject)
     */
    public NormalizedObject persistOrUpdate(NormalizedObject no) throws TransformException {
        return obj.persistOrUpdate(no);
    }

    /**
     * @see PersistenceManagerLocal#persistOrUpdate(NormalizedObject, TransformContext)
     */
    public NormalizedObject persistOrUpdate(NormalizedObject no, TransformContext context) throws TransformException {
        return obj.persistOrUpdate(no, context);
    }

    /**
     * Same delegation as the other update overload, without a context.
     */
    public NormalizedObject update(NormalizedObject no) throws TransformException {
        return obj.update(no);
    }

    /**
     * @see PersistenceManagerLocal#update(NormalizedObject, TransformContext)
     */
    public NormalizedObject update(NormalizedObject no, TransformContext context) throws TransformException {
        // Overrides the interface's default, which would call the three-argument update with an
        // empty field list. Here the local bean's own two-argument update runs instead, so its
        // handling of an unspecified field list applies.
        return obj.update(no, context);
    }

    /**
     * @see PersistenceManagerLocal#removeMessage(NormalizedObject)
     */
    public void removeMessage(NormalizedObject no) throws TransformException {
        obj.removeMessage(no);
    }

    /**
     * @see PersistenceManagerLocal#removeMessage(NormalizedObject, TransformContext)
     */
    public void removeMessage(NormalizedObject no, TransformContext context) throws TransformException {
        obj.removeMessage(no, context);
    }

    /**
     * @see PersistenceManagerLocal#removeMessages(Query)
     */
    public int removeMessages(Query query) throws TransformException {
        return obj.removeMessages(query);
    }

    /**
     * @see PersistenceManagerLocal#removeMessages(Query, TransformContext)
     */
    public int removeMessages(Query query, TransformContext context) throws TransformException {
        return obj.removeMessages(query, context);
    }

    /**
     * @see PersistenceManagerLocal#findAll()
     */
    public NormalizedObjectCollection findAll() throws TransformException {
        return obj.findAll();
    }

    /**
     * @see PersistenceManagerLocal#findAll(TransformContext)
     */
    public NormalizedObjectCollection findAll(TransformContext context) throws TransformException {
        return obj.findAll(context);
    }

    /**
     * @see PersistenceManagerLocal#findSQL(String, Object[])
     */
    public NormalizedObjectCollection findSQL(String sql, Object[] params)
    		throws TransformException, RemoteException {
        // Keeps RemoteException in its throws clause, as do the paged findSQL, countSQL, the paged
        // find and count; the context form of findSQL further down drops it.
        return obj.findSQL(sql, params);
    }

    /**
     * @see PersistenceManagerLocal#findSQL(String, int, int, Object[])
     */
    public NormalizedObjectCollection findSQL(
    		String sql, int start, int count, Object[] params)
    		throws TransformException, RemoteException {
        // start and count go before params here and reach the local bean in that same order.
        return obj.findSQL(sql, start, count, params);
    }

    /**
     * @see PersistenceManagerLocal#countSQL(String, Object[], TransformContext)
     */
    public int countSQL(String sql, Object[] params, TransformContext context)
    		throws TransformException, RemoteException {
        return obj.countSQL(sql, params, context);
    }

    /**
     * @see PersistenceManagerLocal#find(String, Object[])
     */
    public NormalizedObjectCollection find(String queryString, Object[] params) throws TransformException {
        return obj.find(queryString, params);
    }

    /**
     * @see PersistenceManagerLocal#find(String, Object[], TransformContext)
     */
    public NormalizedObjectCollection find(String queryString, Object[] params, TransformContext context) throws TransformException {
        return obj.find(queryString, params, context);
    }

	/**
	 * @see com.ixnodor.transform.runtime.PersistenceManager#find(java.lang.String, java.lang.Object[], int, int, TransformContext)
	 */
	public NormalizedObjectCollection find(String queryString, Object[] params, int start, int count, TransformContext context)
	throws TransformException, RemoteException {
		// Unlike findSQL, start and count follow params, and the local bean receives them in that
		// order.
		return obj.find(queryString, params, start, count, context);
	}

	/**
	 * @see com.ixnodor.transform.runtime.PersistenceManager#count(java.lang.String, java.lang.Object[], TransformContext)
	 */
	public int count(String queryString, Object[] params, TransformContext context)
	throws TransformException, RemoteException {
		return obj.count(queryString, params, context);
	}

	/**
	 * @see com.ixnodor.transform.runtime.PersistenceManager#find(java.lang.String, java.lang.Object[], MessageHandler)
	 */
	public void find(
		String queryString,
		Object[] params,
		MessageHandler handler)
		throws TransformException {
		
		// The handler is passed through unchanged, and the local bean decides how each result
		// reaches it.
		obj.find(queryString, params, handler);

	}

	/**
	 * @see com.ixnodor.transform.runtime.PersistenceManager#find(java.lang.String, java.lang.Object[], MessageHandler, TransformContext)
	 */
	public void find(
		String queryString,
		Object[] params,
		MessageHandler handler,TransformContext context)
		throws TransformException {

		// Returns nothing, so whatever the query produces reaches the caller only through handler.
		obj.find(queryString, params, handler, context);
	}

	/**
     * @see PersistenceManagerLocal#find(Query)
     */
    public NormalizedObjectCollection find(Query query) throws TransformException {
        return obj.find(query);
    }

    /**
     * @see PersistenceManagerLocal#find(Query, TransformContext)
     */
    public NormalizedObjectCollection find(Query query, TransformContext context) throws TransformException {
        return obj.find(query, context);
    }
    
	/**
	 * @see PersistenceManagerLocal#getQuery(String)
	 */
	public QueryDef getQuery(String name) throws TransformException {
		// getQuery may throw TransformException while getQueries below declares none, so a caller
		// fetching one query by name must handle it but one listing all queries need not.
		return obj.getQuery(name);
	}

	/**
	 * @see PersistenceManagerLocal#getQueries()
	 */
	public QueryDef[] getQueries() {
		return obj.getQueries();
	}

	/**
	 * @see PersistenceManagerLocal#getNextString(KeyGeneratorInfo)
	 */
	public String getNextString(KeyGeneratorInfo keyGenInfo) throws TransformException {
		// Each of the three key methods forwards the same KeyGeneratorInfo. The proxy caches no
		// keys, so every call reaches the local bean.
		return obj.getNextString(keyGenInfo);
	}

	/**
	 * @see PersistenceManagerLocal#getNextLong(KeyGeneratorInfo)
	 */
	public long getNextLong(KeyGeneratorInfo keyGenInfo) throws TransformException {
		return obj.getNextLong(keyGenInfo);
	}
	
	/**
	 * @see PersistenceManagerLocal#getNextInt(KeyGeneratorInfo)
	 */
	public int getNextInt(KeyGeneratorInfo keyGenInfo) throws TransformException {
		return obj.getNextInt(keyGenInfo);
	}
	
	/**
	 * @see PersistenceManagerLocal#hasFreeKeys(KeyGeneratorInfo)
	 */
	public boolean hasFreeKeys(KeyGeneratorInfo keyGenInfo) {
		// Declares no checked exception, so the local bean's failures arrive unchecked.
		return obj.hasFreeKeys(keyGenInfo);
	}

	/**
	 * Carries the explicit field list through; the two-argument update above calls the local
	 * bean's two-argument update and does not route here.
	 */
	public NormalizedObject update(NormalizedObject no, StringList fields, TransformContext context) throws TransformException {
		return obj.update(no, fields, context);
	}

	/**
	 * fields and distinct are forwarded as given, with no defaulting applied by the proxy.
	 */
	public NormalizedObjectCollection find(String queryString, Object[] params, StringList fields, boolean distinct, TransformContext context) throws TransformException {
		return obj.find(queryString, params, fields, distinct, context);
	}

	public NormalizedObjectCollection find(String queryString, Object[] params, StringList fields, boolean distinct, int start, int count, TransformContext context) throws TransformException {
		return obj.find(queryString, params, fields, distinct, start, count, context);
	}

	public void find(String queryString, Object[] params, StringList fields, boolean distinct, MessageHandler handler, TransformContext context) throws TransformException {
		obj.find(queryString, params, fields, distinct, handler, context);
	}

	/**
	 * The longest find form. Its argument order (fields, distinct, start, count, handler, context)
	 * matches the local call exactly, so every argument is forwarded in place.
	 */
	public void find(String queryString, Object[] params, StringList fields, boolean distinct, int start, int count, MessageHandler handler, TransformContext context) throws TransformException {
		obj.find(queryString, params, fields, distinct, start, count, handler, context);
	}

	/**
	 * Unlike the two findSQL forms above, this one and the next drop RemoteException from the
	 * throws clause.
	 */
	public NormalizedObjectCollection findSQL(String sql, Object[] params, TransformContext context) throws TransformException {
		return obj.findSQL(sql, params, context);
	}

	public NormalizedObjectCollection findSQL(String sql, int start, int count, Object[] params, TransformContext context) throws TransformException {
		return obj.findSQL(sql, start, count, params, context);
	}

	/**
	 * The database name methods declare no checked exception, narrowing the interface's
	 * RemoteException, so the local bean's versions must declare none either.
	 */
	public String dbGetTableName() {
		return obj.dbGetTableName();
	}

	public String dbGetTableName(String fieldName) {
		return obj.dbGetTableName(fieldName);
	}

	public String dbGetColumnName(String fieldName) {
		return obj.dbGetColumnName(fieldName);
	}

	/**
	 * The StringList from the local bean is returned directly; the proxy makes no copy of it.
	 */
	public StringList dbGetPrimaryKeys(String fieldName) {
		return obj.dbGetPrimaryKeys(fieldName);
	}

	public StringList dbGetForeignKeys(String fieldName) {
		return obj.dbGetForeignKeys(fieldName);
	}
}
