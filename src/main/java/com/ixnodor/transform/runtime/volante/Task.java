/*
 * Work handed to a TransactionalExecutor; its run may raise RMI, transformation or JTA system
 * failures as checked exceptions.
 */
package com.ixnodor.transform.runtime.volante;

import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;

import javax.transaction.SystemException;

/**
 * A unit of work that a TransactionalExecutor runs in a transaction.
 */
public interface Task {

    Object run() throws RemoteException, TransformException, SystemException;
}
