/*
 * Declares one method that builds a JTA TransactionManager from a set of properties; what those
 * properties mean is up to the implementation.
 */
package com.volante.component.server.transaction;

import java.util.Properties;

import javax.transaction.TransactionManager;

/**
 * Creates the transaction manager of a server from the properties of its data source file. A
 * data source file may name either a TransactionManager class or a factory of this type.
 */
public interface TransactionManagerFactory {

    TransactionManager getTransactionManager(Properties properties);
}
