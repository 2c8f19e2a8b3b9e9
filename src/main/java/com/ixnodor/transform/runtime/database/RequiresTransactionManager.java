/*
 * Marks providers that receive the manager's TransactionManager once they are registered.
 */
package com.ixnodor.transform.runtime.database;

import javax.transaction.TransactionManager;

public interface RequiresTransactionManager
{
    public void setTransactionManager(TransactionManager txManager);
}
