/*
 * Runs a task under one of three transaction policies chosen by an integer type, through a JTA
 * TransactionManager. start clears per-call state, begin suspends and/or starts a transaction, the
 * task runs, handleException decides whether a failure marks the transaction rollback-only, and
 * finish ends only a transaction begin started before resuming any suspended one.
 * newTransactionStarted and oldTransaction carry state from begin to finish, so an instance
 * handles one call at a time.
 */
package com.ixnodor.transform.runtime.volante;

import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.rmi.RemoteException;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class DeclarativeTransactionalExecutor implements TransactionalExecutor {
	static Log log = LogFactory.getLog(DeclarativeTransactionalExecutor.class, "volante.runtime.tm");
	private final int transactionType;
	final TransactionManager tm;
	/**
	 * True only when begin called tm.begin() itself; when type 1 joins an existing transaction it
	 * stays false, so finish never commits or rolls back a transaction it did not start.
	 */
	boolean newTransactionStarted;
	private Transaction oldTransaction;
	static boolean debugEnabled;

	public DeclarativeTransactionalExecutor(TransactionManager tm, int transactionType) {
		this.tm = tm;
		this.transactionType = transactionType;
	}

	public void begin() throws SystemException, NotSupportedException {
		// 0: run outside any transaction, 1: join or start one, 2: always start a new one
		if (transactionType == 0) {
			if (tm.getStatus() != Status.STATUS_NO_TRANSACTION) {
				oldTransaction = tm.suspend();
				if (debugEnabled) {
					log.debug("Suspending transaction " + oldTransaction);
				}
			}
		} else if (transactionType == 1) {
			if (tm.getStatus() != Status.STATUS_NO_TRANSACTION) {
				// A transaction is already active
				return;
			}
			tm.begin();
			if (debugEnabled) {
				log.debug("Starting  new transaction " + tm.getTransaction());
			}
			newTransactionStarted = true;
		} else if (transactionType == 2) {
			// Example: with the caller's transaction T1 current, T1 is suspended, T2 begins, the
			// task runs in T2, and finish commits or rolls back T2 and then resumes T1.
			if (tm.getStatus() != Status.STATUS_NO_TRANSACTION) {
				oldTransaction = tm.suspend();
				if (debugEnabled) {
					log.debug("Suspending transaction " + oldTransaction);
				}
			}
			tm.begin();
			if (debugEnabled) {
				log.debug("Starting new transaction " + tm.getTransaction());
			}
			newTransactionStarted = true;
		}
	}

	public void finish() throws SystemException, NotSupportedException, HeuristicMixedException,
			HeuristicRollbackException, RollbackException, InvalidTransactionException {
		try {
			if (newTransactionStarted) {
				// Rollback is chosen only for STATUS_MARKED_ROLLBACK, as set by setRollbackOnly
				// after a failing task; every other status goes to commit.
				if (tm.getStatus() == Status.STATUS_MARKED_ROLLBACK) {
					if (debugEnabled) {
						log.debug("Rolling back transaction " + tm.getTransaction());
					}
					tm.rollback();
				} else {
					if (debugEnabled) {
						log.debug("Committing transaction " + tm.getTransaction());
					}
					tm.commit();
				}
			}
		} finally {
			// The resume comes after the new transaction has ended, so the caller's transaction is not
			// current while that one commits. It comes even when the commit fails.
			if (oldTransaction != null) {
				if (debugEnabled) {
					log.debug("Resuming transaction " + oldTransaction);
				}
				tm.resume(oldTransaction);
			}
		}
	}

	@Override
	public void setRollbackOnly() throws SystemException {
		if (transactionType == 0) {
			return;
		}
		// Under type 1 with a joined transaction, this marks the caller's transaction rather than
		// one begun here.
		if (tm.getStatus() == Status.STATUS_NO_TRANSACTION) {
			return;
		}
		Transaction transaction = tm.getTransaction();
		if (debugEnabled) {
			log.debug("Setting status of transaction as RollbackOnly " + transaction);
		}
		transaction.setRollbackOnly();
	}

	@Override
	public Object start(Task task) throws RemoteException, TransformException {
		// Reset so a reused instance does not resume a transaction suspended on an earlier call.
		newTransactionStarted = false;
		oldTransaction = null;
		Exception e;
		try {
			return start0(task);
		} catch (SystemException e1) {
			e = e1;
		} catch (NotSupportedException e1) {
			e = e1;
		} catch (HeuristicMixedException e1) {
			e = e1;
		} catch (HeuristicRollbackException e1) {
			e = e1;
		} catch (RollbackException e1) {
			e = e1;
		}
		// Only these five are wrapped; InvalidTransactionException from finish is a
		// RemoteException subclass in JTA and passes through unchanged.
		throw new RemoteException("Transaction exception", e);
	}

	private Object start0(Task task) throws RemoteException, TransformException, SystemException,
			NotSupportedException, HeuristicMixedException, HeuristicRollbackException, RollbackException {
		// begin is outside the try, so if it throws, neither the task nor finish runs.
		begin();
		try {
			return task.run();
		} catch (Throwable e) {
			handleException(e);
		} finally {
			// finish runs after handleException has marked the transaction, so its status check
			// sees the mark; an exception thrown by finish replaces the one from the task.
			finish();
		}
		return null;
	}

	void handleException(Throwable e) throws TransformException, RemoteException, SystemException {
		if (e instanceof TransformException) {
			// A TransformException or an unchecked throwable marks the transaction rollback-only.
			// Other throwables are rethrown without marking it.
			setRollbackOnly();
			throw (TransformException) e;
		}
		if (e instanceof RemoteException) {
			throw (RemoteException) e;
		}
		if (e instanceof RuntimeException) {
			setRollbackOnly();
			throw (RuntimeException) e;
		}
		if (e instanceof Error) {
			setRollbackOnly();
			throw (Error) e;
		}
		// Any other checked throwable, such as a SystemException from a task, is wrapped here
		// without marking, so finish still commits the transaction.
		throw new RemoteException("Unexpected runtime exception", e);
	}
	static {
		// Read once when the class loads, so a later change of log level does not switch these
		// debug messages.
		debugEnabled = log.isDebugEnabled();
	}
}
