/*
 * Implements both the JTA TransactionManager and UserTransaction. begin creates a TransactionImpl,
 * binds it to the thread through a ThreadLocal and adds it to the shared open set; commit and
 * rollback complete it and always unbind it. Enlisted resources get branch Xids numbered by
 * enlistment order, and are later ended, prepared, committed or rolled back by that same index.
 * Completion always removes the transaction from the open set and then tells every synchronization
 * the final status.
 */
package com.volante.component.server.transaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The server's own transaction manager: transactions are bound to the calling thread, resources
 * enlisted in a transaction are completed by two-phase commit (one phase for a single resource),
 * and synchronizations are told before and after completion. A transaction that outlives its
 * timeout is rolled back when it is committed. close() rolls back the transactions still open.
 */
public class TransactionManagerImpl implements TransactionManager, UserTransaction {

    /**
     * This counter is static, so ids are unique across all manager instances in the JVM; the first
     * id is 1.
     */
    private static final AtomicLong ids = new AtomicLong();

    private final ThreadLocal<TransactionImpl> current = new ThreadLocal<TransactionImpl>();
    /**
     * Holds the transactions begun and not yet completed, on any thread; resume accepts only
     * these, and close rolls them back.
     */
    private final Set<TransactionImpl> open = Collections.synchronizedSet(new HashSet<TransactionImpl>());
    /**
     * Read when begin creates a transaction, so a change only applies to transactions begun
     * afterwards; 0 means no deadline.
     */
    private volatile int timeoutSeconds;
    private volatile boolean closed;

    public void begin() throws NotSupportedException, SystemException {
        if (closed) {
            throw new SystemException("The transaction manager is closed");
        }
        if (current.get() != null) {
            throw new NotSupportedException("The thread already has a transaction");
        }
        TransactionImpl tx = new TransactionImpl(ids.incrementAndGet(), timeoutSeconds);
        open.add(tx);
        current.set(tx);
    }

    public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException,
            SecurityException, IllegalStateException, SystemException {
        TransactionImpl tx = requireCurrent();
        try {
            tx.commit();
        } finally {
            // The thread is unbound in finally, so even a commit that throws RollbackException or
            // a heuristic exception leaves the thread free to begin again.
            current.remove();
        }
    }

    public void rollback() throws IllegalStateException, SecurityException, SystemException {
        TransactionImpl tx = requireCurrent();
        try {
            tx.rollback();
        } finally {
            current.remove();
        }
    }

    public void setRollbackOnly() throws IllegalStateException, SystemException {
        requireCurrent().setRollbackOnly();
    }

    public int getStatus() throws SystemException {
        TransactionImpl tx = current.get();
        return tx == null ? Status.STATUS_NO_TRANSACTION : tx.getStatus();
    }

    public Transaction getTransaction() throws SystemException {
        return current.get();
    }

    public void setTransactionTimeout(int seconds) throws SystemException {
        if (seconds < 0) {
            throw new SystemException("Negative transaction timeout " + seconds);
        }
        timeoutSeconds = seconds;
    }

    public Transaction suspend() throws SystemException {
        TransactionImpl tx = current.get();
        current.remove();
        return tx;
    }

    public void resume(Transaction transaction) throws InvalidTransactionException, IllegalStateException, SystemException {
        if (current.get() != null) {
            throw new IllegalStateException("The thread already has a transaction");
        }
        // A completed transaction has already left the open set, so it cannot be resumed.
        if (!(transaction instanceof TransactionImpl) || !open.contains(transaction)) {
            throw new InvalidTransactionException("Not an open transaction of this manager: " + transaction);
        }
        current.set((TransactionImpl) transaction);
    }

    /**
     * Rolls back every transaction still open; the manager begins no new ones afterwards.
     */
    public void close() {
        closed = true;
        List<TransactionImpl> left;
        synchronized (open) {
            // A copy is taken under the set's lock because each rollback removes its transaction
            // from the set while the loop runs.
            left = new ArrayList<TransactionImpl>(open);
        }
        for (TransactionImpl tx : left) {
            try {
                tx.rollback();
            } catch (Exception ignore) {
                // Closing goes on with the other transactions.
            }
        }
        // Transactions whose rollback threw before completing are dropped as well.
        open.clear();
    }

    private TransactionImpl requireCurrent() {
        TransactionImpl tx = current.get();
        if (tx == null) {
            throw new IllegalStateException("No transaction is associated with the thread");
        }
        return tx;
    }

    class TransactionImpl implements Transaction {
        private final long id;
        private final long deadline;
        private int status = Status.STATUS_ACTIVE;
        private final List<XAResource> resources = new ArrayList<XAResource>();
        private final List<Synchronization> synchronizations = new ArrayList<Synchronization>();

        TransactionImpl(long id, int timeoutSeconds) {
            this.id = id;
            // With a timeout of 30 the deadline is 30,000 ms after creation. The long
            // multiplication avoids int overflow for large timeouts, and 0 gives Long.MAX_VALUE,
            // which is never passed.
            this.deadline = timeoutSeconds > 0 ? System.currentTimeMillis() + timeoutSeconds * 1000L : Long.MAX_VALUE;
        }

        public synchronized int getStatus() {
            return status;
        }

        public synchronized void setRollbackOnly() {
            // Marking twice is allowed, but a transaction that is preparing, committing or
            // finished cannot be marked.
            if (status == Status.STATUS_ACTIVE || status == Status.STATUS_MARKED_ROLLBACK) {
                status = Status.STATUS_MARKED_ROLLBACK;
            } else {
                throw new IllegalStateException("Transaction " + id + " is completing or completed");
            }
        }

        public synchronized boolean enlistResource(XAResource resource) throws RollbackException, IllegalStateException, SystemException {
            // Checked before checkActive, so a rollback-only transaction reports RollbackException
            // instead of IllegalStateException.
            if (status == Status.STATUS_MARKED_ROLLBACK) {
                throw new RollbackException("Transaction " + id + " is marked for rollback");
            }
            checkActive();
            // Enlisting the same resource again does nothing and returns true. A new resource gets
            // a branch number equal to its position, so the third one gets branch 2, and it is
            // only added if start succeeds.
            if (!resources.contains(resource)) {
                try {
                    resource.start(xid(resources.size()), XAResource.TMNOFLAGS);
                } catch (XAException e) {
                    throw systemException("Unable to start the resource", e);
                }
                resources.add(resource);
            }
            return true;
        }

        public synchronized boolean delistResource(XAResource resource, int flag) throws IllegalStateException, SystemException {
            int index = resources.indexOf(resource);
            if (index < 0) {
                return false;
            }
            try {
                resource.end(xid(index), flag);
            } catch (XAException e) {
                throw systemException("Unable to end the resource", e);
            }
            // Ending with TMFAIL makes the transaction rollback-only, so a later commit rolls it
            // back.
            if (flag == XAResource.TMFAIL) {
                status = Status.STATUS_MARKED_ROLLBACK;
            }
            return true;
        }

        public synchronized void registerSynchronization(Synchronization sync) throws RollbackException, IllegalStateException, SystemException {
            if (status == Status.STATUS_MARKED_ROLLBACK) {
                throw new RollbackException("Transaction " + id + " is marked for rollback");
            }
            checkActive();
            synchronizations.add(sync);
        }

        public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException,
                SecurityException, IllegalStateException, SystemException {
            synchronized (this) {
                if (status != Status.STATUS_ACTIVE && status != Status.STATUS_MARKED_ROLLBACK) {
                    throw new IllegalStateException("Transaction " + id + " is not active");
                }
                if (status == Status.STATUS_ACTIVE && System.currentTimeMillis() > deadline) {
                    status = Status.STATUS_MARKED_ROLLBACK;
                }
            }
            // beforeCompletion only runs for a transaction that is still active. A synchronization
            // that throws marks it rollback-only, and the remaining synchronizations still run.
            if (getStatus() == Status.STATUS_ACTIVE) {
                for (Synchronization sync : new ArrayList<Synchronization>(synchronizations)) {
                    try {
                        sync.beforeCompletion();
                    } catch (RuntimeException e) {
                        setRollbackOnly();
                    }
                }
            }
            // Rolling back here tells the synchronizations STATUS_ROLLEDBACK before the
            // RollbackException reaches the caller.
            if (getStatus() == Status.STATUS_MARKED_ROLLBACK) {
                rollback();
                throw new RollbackException("Transaction " + id + " was rolled back");
            }
            endResources(XAResource.TMSUCCESS);
            // Prepare is skipped for zero or one resource. A single resource commits in one phase,
            // and with none the loop below does nothing and the status goes straight to COMMITTED.
            if (resources.size() > 1 && !prepareAll()) {
                completeRollback();
                throw new RollbackException("A resource of transaction " + id + " failed to prepare");
            }
            setStatus(Status.STATUS_COMMITTING);
            boolean onePhase = resources.size() == 1;
            int committed = 0;
            XAException failure = null;
            // Every resource is tried, even after one fails. committed counts the successes, so
            // the exception can tell none committed (HeuristicRollbackException) from some
            // committed (HeuristicMixedException). With three resources and only the second
            // failing, committed is 2 and HeuristicMixedException is thrown.
            for (int i = 0; i < resources.size(); i++) {
                try {
                    resources.get(i).commit(xid(i), onePhase);
                    committed++;
                } catch (XAException e) {
                    failure = e;
                }
            }
            // A failed commit ends in STATUS_UNKNOWN, which is the status the synchronizations
            // receive in afterCompletion.
            setStatus(failure == null ? Status.STATUS_COMMITTED : Status.STATUS_UNKNOWN);
            afterCompletion();
            if (failure != null) {
                if (committed == 0) {
                    throw (HeuristicRollbackException) new HeuristicRollbackException("Transaction " + id + " could not be committed").initCause(failure);
                }
                throw (HeuristicMixedException) new HeuristicMixedException("Transaction " + id + " was committed in part").initCause(failure);
            }
        }

        public void rollback() throws IllegalStateException, SystemException {
            synchronized (this) {
                // Only active or rollback-only transactions can roll back, so a second rollback,
                // or one after commit, throws IllegalStateException.
                if (status != Status.STATUS_ACTIVE && status != Status.STATUS_MARKED_ROLLBACK) {
                    throw new IllegalStateException("Transaction " + id + " is not active");
                }
            }
            endResources(XAResource.TMFAIL);
            completeRollback();
        }

        private boolean prepareAll() {
            setStatus(Status.STATUS_PREPARING);
            for (int i = 0; i < resources.size(); i++) {
                try {
                    // Only an XAException counts as a no vote. The first one stops the loop,
                    // leaving later resources unprepared, and commit then rolls all of them back.
                    resources.get(i).prepare(xid(i));
                } catch (XAException e) {
                    return false;
                }
            }
            setStatus(Status.STATUS_PREPARED);
            return true;
        }

        private void completeRollback() throws SystemException {
            setStatus(Status.STATUS_ROLLING_BACK);
            XAException failure = null;
            // Every resource is asked to roll back, even after a failure. The status still becomes
            // ROLLEDBACK and the synchronizations are told before the last failure is thrown as a
            // SystemException.
            for (int i = 0; i < resources.size(); i++) {
                try {
                    resources.get(i).rollback(xid(i));
                } catch (XAException e) {
                    failure = e;
                }
            }
            setStatus(Status.STATUS_ROLLEDBACK);
            afterCompletion();
            if (failure != null) {
                throw systemException("A resource of transaction " + id + " failed to roll back", failure);
            }
        }

        private void endResources(int flag) {
            for (int i = 0; i < resources.size(); i++) {
                try {
                    resources.get(i).end(xid(i), flag);
                } catch (XAException ignore) {
                    // The outcome is decided by prepare, commit or rollback.
                }
            }
        }

        private void afterCompletion() {
            // Leaving the open set first means resume and close no longer see the transaction
            // while the synchronizations run.
            open.remove(this);
            int finalStatus = getStatus();
            // Iterating over a copy keeps the loop independent of any change to the
            // synchronization list during the callbacks.
            for (Synchronization sync : new ArrayList<Synchronization>(synchronizations)) {
                try {
                    sync.afterCompletion(finalStatus);
                } catch (RuntimeException ignore) {
                    // The transaction is over; the other synchronizations are still told.
                }
            }
        }

        private synchronized void setStatus(int status) {
            this.status = status;
        }

        private void checkActive() {
            if (status != Status.STATUS_ACTIVE) {
                throw new IllegalStateException("Transaction " + id + " is not active");
            }
        }

        private Xid xid(final int branch) {
            // A new Xid is built on each call, with the transaction id as the global id and the
            // branch number as the qualifier, both as bytes of their decimal text. The format id
            // is the same for every branch.
            return new Xid() {
                public int getFormatId() {
                    return 0x564f4c;
                }

                public byte[] getGlobalTransactionId() {
                    return Long.toString(id).getBytes();
                }

                public byte[] getBranchQualifier() {
                    return Integer.toString(branch).getBytes();
                }
            };
        }

        private SystemException systemException(String message, Throwable cause) {
            // The cause's text is appended to the message as well as set as the cause, so it shows
            // even where only the message is logged.
            SystemException e = new SystemException(message + ": " + cause);
            e.initCause(cause);
            return e;
        }

        public String toString() {
            return "Transaction[" + id + "]";
        }
    }
}
