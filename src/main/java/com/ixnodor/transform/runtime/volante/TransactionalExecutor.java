/*
 * Pairs running a Task with transaction control. The start method does not declare the JTA
 * SystemException that Task.run may throw, so an implementation has to handle or wrap that
 * exception itself.
 */
package com.ixnodor.transform.runtime.volante;

import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;

import javax.transaction.SystemException;

/**
 * Runs a Task inside the transaction handling it was made for, and lets the task mark the
 * transaction for rollback.
 */
public interface TransactionalExecutor {

    Object start(Task task) throws RemoteException, TransformException;

    void setRollbackOnly() throws SystemException;
}
