package com.ixnodor.transform.runtime.volante;

import com.ixnodor.transform.runtime.MessageFlow;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.rmi.RemoteException;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * Runs a task under JTA demarcation chosen by transactionType. TX_NOT_REQUIRED runs outside any
 * transaction, TX_REQUIRED joins or starts one, and TX_REQUIRED_NEW always starts its own. Any
 * other value leaves the thread's transaction untouched. It holds per-run state, so one instance must not
 * serve concurrent runs.
 */
public class DeclarativeTransactionalExecutor implements TransactionalExecutor {
    
    protected static Log log = LogFactory.getLog(DeclarativeTransactionalExecutor.class, "volante.runtime.tm");
    private final int transactionType;
    final javax.transaction.TransactionManager tm;
    boolean newTransactionStarted;
    private javax.transaction.Transaction oldTransaction;
    /**
     * Read once when the class loads, so later changes to the log level are not seen.
     */
    static boolean debugEnabled = log.isDebugEnabled();

    public DeclarativeTransactionalExecutor(
        javax.transaction.TransactionManager tm, int transactionType) {
        this.tm = tm;
        this.transactionType = transactionType;
    }
    
    /**
     * Sets up the transaction for the configured transaction type before the
     * task runs. Must be paired with a call to 'finish'.
     */
    public void begin() throws SystemException, NotSupportedException {
        if (transactionType == MessageFlow.TX_NOT_REQUIRED) {
            // Run outside any transaction, suspending a running one.
            int status = tm.getStatus();
            if (status != javax.transaction.Status.STATUS_NO_TRANSACTION) {
                // Saved so that finish can resume it after the task.
                oldTransaction = tm.suspend();

                if (debugEnabled) {
                    log.debug("Suspending transaction " + oldTransaction);
                }
            }
        } else if (transactionType == MessageFlow.TX_REQUIRED) {
            // Join a running transaction, or start one if there is none.
            int status = tm.getStatus();
            if (status != javax.transaction.Status.STATUS_NO_TRANSACTION) {
                // A joined transaction leaves newTransactionStarted false, so finish neither
                // commits nor rolls it back.
                return;
            }
            tm.begin();

            if (debugEnabled) {
                log.debug("Starting new transaction " + tm.getTransaction());
            }
            newTransactionStarted = true;
        } else if (transactionType == MessageFlow.TX_REQUIRED_NEW) {
            // Suspend a running transaction and always start a new one.
            int status = tm.getStatus();
            if (status != javax.transaction.Status.STATUS_NO_TRANSACTION) {
                // Suspending must come before tm.begin, which fails with NotSupportedException
                // while the thread already has a transaction.
                oldTransaction = tm.suspend();
                if (debugEnabled) {
                    log.debug("Suspending transaction " + oldTransaction);
                }
            }

            //Starting transaction.
            tm.begin();
            if (debugEnabled) {
                log.debug("Starting new transaction " + tm.getTransaction());
            }

            //Indicating that a new transaction is started this has to be ended same way.
            newTransactionStarted = true;
        }
    }
    
    /**
     * Ends the transaction started by 'begin', rolling it back if it is marked
     * rollback-only and committing it otherwise, then resumes any suspended
     * transaction.
     */
    public void finish() throws SystemException, NotSupportedException,
            HeuristicMixedException, HeuristicRollbackException,
            RollbackException, InvalidTransactionException {

        try {
            // Only a transaction started by begin is ended here.
            if (newTransactionStarted) {
                // A transaction marked rollback-only is rolled back directly, because committing it
                // would throw RollbackException.
                if (tm.getStatus() == javax.transaction.Status.STATUS_MARKED_ROLLBACK) {
                    if (debugEnabled)
                        log.debug("Rolling back transaction " + tm.getTransaction());

                    tm.rollback();
                } else {
                    if (debugEnabled)
                        log.debug("Committing transaction " + tm.getTransaction());

                    tm.commit();
                }
            }
        } finally {
            //Resume the old context if saved.
            if (oldTransaction != null) {
                if (debugEnabled)
                    log.debug("Resuming transaction " + oldTransaction);

                // Resume comes after commit or rollback, because resume requires the thread to have no
                // associated transaction. It comes even when the commit fails.
                tm.resume(oldTransaction);
            }
        }
    }
    
    /**
     * Marks the current transaction as rollback only. Does nothing for
     * TX_NOT_REQUIRED or when there is no transaction.
     */
    public void setRollbackOnly() throws SystemException {
        // TX_NOT_REQUIRED owns no transaction, so nothing is marked even if one is running.
        if (transactionType == MessageFlow.TX_NOT_REQUIRED)
            return;
        if (tm.getStatus() == javax.transaction.Status.STATUS_NO_TRANSACTION) {
            return;
        }
        Transaction trans = tm.getTransaction();
        if (debugEnabled) {
            log.debug("Setting status of transaction as RollbackOnly " + trans);
        }
        trans.setRollbackOnly();
    }
    
    /**
     * Runs the task within the transaction handling of the configured type.
     *
     * @param task the task that will be invoked in the transaction
     * @return the result of the task
     */
    public Object start(Task task) throws RemoteException, TransformException {
        // Reset so that state left by a previous run on this instance cannot cause a wrong commit
        // or resume.
        newTransactionStarted = false;
        oldTransaction = null;

        try {
            return start0(task);
        } catch (SystemException e) {
            // JTA checked exceptions from begin, commit or the status calls surface as
            // RemoteException, with the original as the cause.
            throw new RemoteException("Transaction exception", e);
        } catch (NotSupportedException e) { //In case of Tx.begin() throws some exception
            throw new RemoteException("Transaction exception", e);
        } catch (HeuristicMixedException e) { //In case of Tx.commit() throws some exception
            throw new RemoteException("Transaction exception", e);
        } catch (HeuristicRollbackException e) { //In case of Tx.commit() throws some exception
            throw new RemoteException("Transaction exception", e);
        } catch (RollbackException e) { //In case of Tx.commit() throws some exception
            throw new RemoteException("Transaction exception", e);
        }
    }

    private Object start0(Task task) throws RemoteException, TransformException,
            SystemException, NotSupportedException, HeuristicMixedException,
            HeuristicRollbackException, RollbackException {
        // begin runs outside the try, so if it throws, finish is not called.
        begin();
        try {
            return task.run();
        } catch (Throwable e) {
            handleException(e);
            // Never reached, because handleException always throws.
            return null;
        } finally {
            // finish runs after both success and failure, so a transaction that handleException
            // marked is rolled back here.
            finish();
        }
    }
    
    /*
     * Rethrows the exception raised by the task; a TransformException or an
     * unchecked exception also marks the transaction as rollback only.
     */
    void handleException(Throwable e)
        throws TransformException, RemoteException,
        SystemException
    {
        // A TransformException or an unchecked exception marks the transaction rollback-only.
        // Other exceptions propagate without marking it.
        if (e instanceof TransformException) {
            setRollbackOnly();
            throw (TransformException) e;
        } else if (e instanceof RemoteException)
        {
            throw (RemoteException) e;
        } else if (e instanceof RuntimeException)
        {
            setRollbackOnly();
            throw (RuntimeException) e;
        } else if (e instanceof Error)
        {
            setRollbackOnly();
            throw (Error) e;
        } else
        {
            // Any other checked Throwable is wrapped in a RemoteException.
            throw new RemoteException("Unexpected runtime exception", e); 
        }
    }
}
