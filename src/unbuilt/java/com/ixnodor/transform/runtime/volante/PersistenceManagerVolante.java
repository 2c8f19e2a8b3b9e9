/*
 * Wraps another PersistenceManager so each persistence call runs in a JTA transaction through
 * DeclarativeTransactionalExecutor. Stores, updates, removals, finds and counts use type 1,
 * joining the caller's transaction or starting one, so their work commits or rolls back with it.
 * Key generator calls use type 2, running in a transaction of their own that is committed before
 * the caller's is resumed. Query definitions and hasFreeKeys go straight to the wrapped manager,
 * and a fresh executor is built per call over a TransactionManager looked up once and cached.
 */
package com.ixnodor.transform.runtime.volante;

import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.AbstractPersistenceManager;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.MessageHandler;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.NormalizedObjectCollection;
import com.ixnodor.transform.runtime.PersistenceManager;
import com.ixnodor.transform.runtime.Query;
import com.ixnodor.transform.runtime.QueryDef;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.keygen.KeyGeneratorInfo;

import java.rmi.RemoteException;

import javax.naming.NamingException;
import javax.transaction.TransactionManager;

public class PersistenceManagerVolante implements PersistenceManager {
	PersistenceManager pm;
	private TransactionManager tm;

	/**
	 * pm must be an AbstractPersistenceManager or the cast throws ClassCastException; the wrapper
	 * is then handed to it through setPersistenceManager.
	 */
	public PersistenceManagerVolante(PersistenceManager pm) {
		this.pm = pm;
		((AbstractPersistenceManager) pm).setPersistenceManager(this);
	}

	@Override
	public NormalizedObject persist(final NormalizedObject nobj) throws TransformException, RemoteException {
		// If pm.persist throws a TransformException, the executor marks the transaction
		// rollback-only before rethrowing, so a failed store inside the caller's transaction marks
		// the caller's transaction as well.
		return (NormalizedObject) getTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				return pm.persist(nobj);
			}
		});
	}

	@Override
	public NormalizedObject persist(final NormalizedObject nobj, final TransformContext cxt)
			throws TransformException, RemoteException {
		return (NormalizedObject) getTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				return pm.persist(nobj, cxt);
			}
		});
	}

	/**
	 * The whole section goes to the wrapped manager in one call, so all of it runs inside the same
	 * transaction.
	 */
	@Override
	public DataObjectSection persist(final DataObjectSection nobjs) throws TransformException, RemoteException {
		return (DataObjectSection) getTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				return pm.persist(nobjs);
			}
		});
	}

	@Override
	public DataObjectSection persist(final DataObjectSection nobjs, final TransformContext cxt)
			throws TransformException, RemoteException {
		return (DataObjectSection) getTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				return pm.persist(nobjs, cxt);
			}
		});
	}

	@Override
	public NormalizedObject persistOrUpdate(final NormalizedObject nobj) throws TransformException, RemoteException {
		// As with persist, a TransformException here marks the joined or new transaction
		// rollback-only before it reaches the caller.
		return (NormalizedObject) getTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				return pm.persistOrUpdate(nobj);
			}
		});
	}

	@Override
	public NormalizedObject persistOrUpdate(final NormalizedObject nobj, final TransformContext cxt)
			throws TransformException, RemoteException {
		return (NormalizedObject) getTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				return pm.persistOrUpdate(nobj, cxt);
			}
		});
	}

	@Override
	public NormalizedObject update(final NormalizedObject nobj) throws TransformException, RemoteException {
		return (NormalizedObject) getTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				return pm.update(nobj);
			}
		});
	}

	@Override
	public NormalizedObject update(final NormalizedObject nobj, final TransformContext cxt)
			throws TransformException, RemoteException {
		// The TransformContext is passed through unchanged; the transaction policy is the same as
		// in the overload without it.
		return (NormalizedObject) getTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				return pm.update(nobj, cxt);
			}
		});
	}

	@Override
	public void removeMessage(final NormalizedObject nobj) throws TransformException, RemoteException {
		// removeMessage yields no value, so the task returns null and the result of start is
		// ignored.
		getTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				pm.removeMessage(nobj);
				return null;
			}
		});
	}

	@Override
	public void removeMessage(final NormalizedObject nobj, final TransformContext cxt)
			throws TransformException, RemoteException {
		getTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				pm.removeMessage(nobj, cxt);
				return null;
			}
		});
	}

	@Override
	public int removeMessages(final Query query) throws TransformException, RemoteException {
		// The int goes through Task.run's Object return by boxing with Wrapper.box and comes back
		// through intValue; for example a count of 3 travels as Integer 3 and is returned as 3.
		return ((Integer) getTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				return Wrapper.box(pm.removeMessages(query));
			}
		})).intValue();
	}

	@Override
	public int removeMessages(final Query query, final TransformContext cxt) throws TransformException, RemoteException {
		return ((Integer) getTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				return Wrapper.box(pm.removeMessages(query, cxt));
			}
		})).intValue();
	}

	@Override
	public NormalizedObjectCollection findAll() throws TransformException, RemoteException {
		// Reads are wrapped too: with type 1 they run in the caller's transaction when one is
		// active, and otherwise in a new one that finish commits on success.
		return (NormalizedObjectCollection) getTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				return pm.findAll();
			}
		});
	}

	@Override
	public NormalizedObjectCollection findAll(final TransformContext cxt)
			throws TransformException, RemoteException {
		return (NormalizedObjectCollection) getTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				return pm.findAll(cxt);
			}
		});
	}

	@Override
	public NormalizedObjectCollection findSQL(final String querySQL, final Object[] parameters)
			throws TransformException, RemoteException {
		return (NormalizedObjectCollection) getTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				return pm.findSQL(querySQL, parameters);
			}
		});
	}

	@Override
	public NormalizedObjectCollection findSQL(final String querySQL, final int start, final int count,
			final Object[] parameters) throws TransformException, RemoteException {
		// start and count are passed through untouched; any paging is left to the wrapped manager.
		return (NormalizedObjectCollection) getTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				return pm.findSQL(querySQL, start, count, parameters);
			}
		});
	}

	@Override
	public int countSQL(final String querySQL, final Object[] parameters, final TransformContext cxt)
			throws TransformException, RemoteException {
		return ((Integer) getTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				return Wrapper.box(pm.countSQL(querySQL, parameters, cxt));
			}
		})).intValue();
	}

	@Override
	public void find(final String name, final Object[] params, final MessageHandler messageHandler)
			throws TransformException, RemoteException {
		// Nothing is returned; whatever the wrapped find does with messageHandler happens while
		// the transaction is still open, before finish ends it.
		getTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				pm.find(name, params, messageHandler);
				return null;
			}
		});
	}

	@Override
	public void find(final String name, final Object[] params, final MessageHandler messageHandler,
			final TransformContext cxt) throws TransformException, RemoteException {
		getTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				pm.find(name, params, messageHandler, cxt);
				return null;
			}
		});
	}

	@Override
	public NormalizedObjectCollection find(final String name, final Object[] params)
			throws TransformException, RemoteException {
		return (NormalizedObjectCollection) getTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				// The collection reaches the caller only after finish has run, so with a
				// transaction begun here it is already committed when the caller gets it.
				return pm.find(name, params);
			}
		});
	}

	@Override
	public NormalizedObjectCollection find(final String name, final Object[] params,
			final TransformContext cxt) throws TransformException, RemoteException {
		return (NormalizedObjectCollection) getTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				return pm.find(name, params, cxt);
			}
		});
	}

	@Override
	public NormalizedObjectCollection find(final String name, final Object[] params, final int start,
			final int count, final TransformContext cxt) throws TransformException, RemoteException {
		return (NormalizedObjectCollection) getTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				return pm.find(name, params, start, count, cxt);
			}
		});
	}

	@Override
	public int count(final String name, final Object[] params, final TransformContext cxt)
			throws TransformException, RemoteException {
		return ((Integer) getTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				return Wrapper.box(pm.count(name, params, cxt));
			}
		})).intValue();
	}

	@Override
	public NormalizedObjectCollection find(final Query query) throws TransformException, RemoteException {
		return (NormalizedObjectCollection) getTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				// A RemoteException from the wrapped find is rethrown without marking, so finish
				// still commits a transaction this call began.
				return pm.find(query);
			}
		});
	}

	@Override
	public NormalizedObjectCollection find(final Query query, final TransformContext cxt)
			throws TransformException, RemoteException {
		return (NormalizedObjectCollection) getTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				return pm.find(query, cxt);
			}
		});
	}

	/**
	 * Not wrapped: runs in whatever transaction context the caller has, and no transaction is
	 * started.
	 */
	@Override
	public QueryDef getQuery(String name) throws TransformException, RemoteException {
		return pm.getQuery(name);
	}

	@Override
	public QueryDef[] getQueries() throws RemoteException {
		return pm.getQueries();
	}

	/**
	 * Uses a type 2 executor: any caller transaction is suspended, the key is drawn in a new
	 * transaction that finish commits, then the caller's is resumed, so a later rollback of the
	 * caller's transaction does not undo the key draw.
	 */
	@Override
	public int getNextInt(final KeyGeneratorInfo info) throws TransformException, RemoteException {
		return ((Integer) getNewTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				// new Integer here, Wrapper.box elsewhere; either way an Integer reaches the
				// intValue unboxing below.
				return new Integer(pm.getNextInt(info));
			}
		})).intValue();
	}

	@Override
	public boolean hasFreeKeys(KeyGeneratorInfo info) throws RemoteException {
		// Not wrapped, unlike the getNext methods, so it runs in the caller's transaction context.
		return pm.hasFreeKeys(info);
	}

	@Override
	public long getNextLong(final KeyGeneratorInfo info) throws TransformException, RemoteException {
		// Boxed as Long, so the cast below must be Long, not Integer.
		return ((Long) getNewTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				return new Long(pm.getNextLong(info));
			}
		})).longValue();
	}

	@Override
	public String getNextString(final KeyGeneratorInfo info) throws TransformException, RemoteException {
		// A String key needs no boxing and comes back through the cast as it is.
		return (String) getNewTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				return pm.getNextString(info);
			}
		});
	}

	/**
	 * The lookup passes this object's runtime class to the lookup context; a NamingException
	 * becomes RemoteException and the field stays null, so the next call retries.
	 */
	private TransactionManager getTransactionManager() throws RemoteException {
		if (this.tm == null) {
			try {
				tm = (TransactionManager) LookupContextFactory.getLookupContext(((Object) this).getClass())
						.getTransactionManager();
			} catch (NamingException e) {
				throw new RemoteException("Error looking up transaction manager", e);
			}
		}
		return tm;
	}

	// Joins the current transaction or starts one
	private TransactionalExecutor getTransactionExecutor() throws RemoteException {
		return new DeclarativeTransactionalExecutor(getTransactionManager(), 1);
	}

	// Always runs in a new transaction
	private TransactionalExecutor getNewTransactionExecutor() throws RemoteException {
		return new DeclarativeTransactionalExecutor(getTransactionManager(), 2);
	}
}
