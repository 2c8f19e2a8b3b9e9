/*
 * Runs tasks through DeclarativeTransactionalExecutor over a real transaction manager and records
 * each XAResource callback in one list, so assertions compare the exact completion sequence. The
 * second constructor argument picks the behaviour these tests show: 1 starts a transaction when
 * none is active, 2 runs in a new one with the caller's suspended and later resumed, and 0 runs
 * with none. Every test leaves the thread without a transaction, committing any outer one it
 * began.
 */
package com.ixnodor.transform.runtime.volante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixnodor.transform.runtime.TransformException;
import com.volante.component.server.transaction.TransactionManagerImpl;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.Test;

/**
 * The transaction handling that flows and persistence managers run through: the executor over the
 * server's own transaction manager, with a resource that records how it was completed.
 */
public class DeclarativeTransactionalExecutorTest {

    /**
     * JUnit makes a new instance per test method, so each test gets its own manager and an empty
     * call list.
     */
    private final TransactionManagerImpl tm = new TransactionManagerImpl();
    private final List<String> calls = new ArrayList<String>();

    /**
     * Builds a task that enlists a fresh recording resource in the current transaction, then
     * throws the given failure if there is one or else returns the result.
     */
    private Task enlisting(final Object result, final TransformException failure) {
        return new Task() {
            public Object run() throws TransformException {
                try {
                    tm.getTransaction().enlistResource(new RecordingResource());
                } catch (Exception e) {
                    // Any enlist failure, a null current transaction included, surfaces as a
                    // TransformException.
                    throw new TransformException("enlist failed", e);
                }
                if (failure != null) {
                    throw failure;
                }
                return result;
            }
        };
    }

    @Test
    public void requiredCommitsOnSuccessAndRollsBackOnTransformException() throws Exception {
        assertEquals("done", new DeclarativeTransactionalExecutor(tm, 1).start(enlisting("done", null)));
        // A single enlisted resource gets a one-phase commit with no prepare step, hence commit1.
        assertEquals("[start, end, commit1]", calls.toString());
        assertEquals(Status.STATUS_NO_TRANSACTION, tm.getStatus());

        calls.clear();
        TransformException failure = new TransformException("bad message");
        try {
            new DeclarativeTransactionalExecutor(tm, 1).start(enlisting(null, failure));
            fail("the task's exception must reach the caller");
        } catch (TransformException e) {
            // The very same instance, not a wrapper, must reach the caller.
            assertSame(failure, e);
        }
        assertEquals("[start, end, rollback]", calls.toString());
        assertEquals(Status.STATUS_NO_TRANSACTION, tm.getStatus());
    }

    @Test
    public void requiresNewSuspendsAndResumesTheCallersTransaction() throws Exception {
        tm.begin();
        final Transaction outer = tm.getTransaction();
        Object inner = new DeclarativeTransactionalExecutor(tm, 2).start(new Task() {
            public Object run() throws javax.transaction.SystemException {
                return tm.getTransaction();
            }
        });
        // The inner task saw a transaction of its own, neither missing nor the outer one.
        assertEquals(false, inner == null || inner == outer);
        assertSame(outer, tm.getTransaction());
        // Already committed by the executor before start returned.
        assertEquals(Status.STATUS_COMMITTED, ((Transaction) inner).getStatus());

        // Type 0 runs outside the caller's transaction and gives it back afterwards.
        Object seen = new DeclarativeTransactionalExecutor(tm, 0).start(new Task() {
            public Object run() throws javax.transaction.SystemException {
                return tm.getTransaction();
            }
        });
        assertNull(seen);
        assertSame(outer, tm.getTransaction());
        // Ends the outer transaction so nothing stays bound to the thread.
        tm.commit();
    }

    @Test
    public void requiresNewResumesTheCallersTransactionWhenItsCommitIsRolledBack() throws Exception {
        tm.begin();
        Transaction outer = tm.getTransaction();
        try {
            new DeclarativeTransactionalExecutor(tm, 2).start(new Task() {
                public Object run() throws TransformException {
                    try {
                        // A synchronization that throws in beforeCompletion makes the manager roll
                        // back at commit time, so the executor's own commit fails.
                        tm.getTransaction().registerSynchronization(new Synchronization() {
                            public void beforeCompletion() {
                                throw new IllegalStateException("stale data");
                            }

                            public void afterCompletion(int status) {
                            }
                        });
                    } catch (Exception e) {
                        throw new TransformException("register failed", e);
                    }
                    return null;
                }
            });
            fail("the failed commit must reach the caller");
        } catch (RemoteException e) {
            // The executor reports the failed commit as a RemoteException whose cause is the
            // RollbackException.
            assertTrue(e.getCause() instanceof RollbackException);
        }
        // The outer transaction must be resumed even on this failure path.
        assertSame(outer, tm.getTransaction());
        tm.commit();
    }

    @Test
    public void requiredRollsBackWhenTheTaskThrowsAnUncheckedException() throws Exception {
        final IllegalStateException failure = new IllegalStateException("bad state");
        try {
            new DeclarativeTransactionalExecutor(tm, 1).start(new Task() {
                public Object run() throws RemoteException, TransformException, SystemException {
                    // Enlists a resource first so the rollback shows up in calls.
                    enlisting(null, null).run();
                    throw failure;
                }
            });
            fail("the task's exception must reach the caller");
        } catch (IllegalStateException e) {
            assertSame(failure, e);
        }
        assertEquals("[start, end, rollback]", calls.toString());
        assertEquals(Status.STATUS_NO_TRANSACTION, tm.getStatus());
    }

    @Test
    public void twoResourcesArePreparedBeforeCommit() throws Exception {
        tm.begin();
        tm.getTransaction().enlistResource(new RecordingResource());
        tm.getTransaction().enlistResource(new RecordingResource());
        tm.commit();
        // Both resources are started on enlist and ended at commit; with two of them the manager
        // prepares each before a two-phase commit of each.
        assertEquals("[start, start, end, end, prepare, prepare, commit2, commit2]", calls.toString());
    }

    /**
     * Appends the name of each completion callback to calls; commit writes commit1 or commit2 by
     * its onePhase flag.
     */
    class RecordingResource implements XAResource {
        public void start(Xid xid, int flags) {
            calls.add("start");
        }

        public void end(Xid xid, int flags) {
            calls.add("end");
        }

        public int prepare(Xid xid) {
            calls.add("prepare");
            // Votes to commit so prepare never stops the two-phase path.
            return XA_OK;
        }

        public void commit(Xid xid, boolean onePhase) {
            calls.add(onePhase ? "commit1" : "commit2");
        }

        public void rollback(Xid xid) {
            calls.add("rollback");
        }

        public void forget(Xid xid) {
        }

        public Xid[] recover(int flag) {
            return new Xid[0];
        }

        public boolean isSameRM(XAResource other) {
            // Only the same instance counts as the same resource manager, so two instances are
            // enlisted as separate resources.
            return other == this;
        }

        public int getTransactionTimeout() {
            return 0;
        }

        public boolean setTransactionTimeout(int seconds) {
            return false;
        }
    }
}
