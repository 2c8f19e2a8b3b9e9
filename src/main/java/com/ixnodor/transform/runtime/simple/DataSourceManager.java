/*
 * Runs data sources and transactions for the simple runtime. It finds DataSourceProvider
 * implementations through ServiceLoader and lazily builds a TransactionInfo, which defaults to the
 * TransactionManagerImpl class. It loads the transaction manager from that info and binds it into
 * the lookup context. On stop it clears each provider and closes the manager. Failures are wrapped
 * through SimpleResource.
 */
package com.ixnodor.transform.runtime.simple;

import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.VolanteServerException;
import com.ixnodor.transform.runtime.database.AbstractDataSourceManager;
import com.ixnodor.transform.runtime.database.DataSourceProvider;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.volante.component.server.transaction.TransactionManagerImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ServiceLoader;

import javax.transaction.TransactionManager;

public class DataSourceManager extends AbstractDataSourceManager {

    // ---------------------------------------------------------------------
    // Instance members
    // ---------------------------------------------------------------------
    // For logging
    protected static Log log = LogFactory.getLog(DataSourceManager.class);
    /**
     * Set by createTransactionInfo or lazily by getTransactionInfo. A prior createTransactionInfo
     * call wins, because the default is built only while this is null.
     */
    private TransactionInfo transactionInfo;
    /**
     * Stays null until loadTransactionManager succeeds, so stop skips the close before then, since
     * instanceof is false for null.
     */
    TransactionManager transactionManager;

    // ---------------------------------------------------------------------
    // Constructor Methods
    // ---------------------------------------------------------------------
    public DataSourceManager(LookupContext cxt) throws Exception {
        super(cxt);
    }
    
    public void stop() {
        super.stop();
        // Iterates the inherited provider list after the superclass stop, giving each one the same
        // context to clear.
        for (DataSourceProvider dataSourceProvider : dataSourceProviders) {
            dataSourceProvider.clear(cxt);
        }
        // Close the Transaction manager.
        if (transactionManager instanceof TransactionManagerImpl) {
            ((TransactionManagerImpl)transactionManager).close();
        }
    }

    // ---------------------------------------------------------------------
    // Instance Methods
    // ---------------------------------------------------------------------

    public TransactionInfo getTransactionInfo() {

        // Default info uses the TransactionManagerImpl class name, no server location and empty
        // properties.
        transactionInfo = (transactionInfo != null) ? transactionInfo
                : new TransactionInfo("com.volante.component.server.transaction.TransactionManagerImpl", null,
                        new Properties());

        return transactionInfo;
    }

    protected TransactionManager loadTransactionManager() throws VolanteServerException {
        try {
            transactionManager = getTransactionInfo().getTransactionManager();
            // Rebinding replaces any earlier object under "TransactionManager", so later context
            // lookups get this instance.
            cxt.rebind("TransactionManager", transactionManager);
            return transactionManager;
        } catch (Exception e) {
            // Any failure, from creating or from binding, surfaces as SIM106 with the cause
            // attached.
            throw SimpleResource.createSimpleExceptionFormatted("SIM106", e);
        }
    }

    protected TransactionManager getTransactionManager() {
        return transactionManager;
    }

    protected List<DataSourceProvider> loadDataSourceProvider() {
        // Loads with this class's loader rather than the thread context loader.
        ServiceLoader<DataSourceProvider> dataSourceProviderServiceLoader = ServiceLoader.load(
                DataSourceProvider.class, DataSourceManager.class.getClassLoader());
        Iterator<DataSourceProvider> dataSourceProviderIterator = dataSourceProviderServiceLoader
                .iterator();
        ArrayList<DataSourceProvider> dataSourceProviders = new ArrayList<DataSourceProvider>();
        while (dataSourceProviderIterator.hasNext()) {
            DataSourceProvider dataSourceProvider = dataSourceProviderIterator.next();
            dataSourceProviders.add(dataSourceProvider);
        }
        // Holds providers in discovery order, or is empty when none are registered.
        return dataSourceProviders;
    }

    protected Log getLogger() {
        return log;
    }

    protected void createTransactionInfo(String serverLocation, String className, Properties props) {
        // TransactionInfo takes the class name before the server location, the reverse of this
        // method's parameters.
        transactionInfo = new TransactionInfo(className, serverLocation, props);
    }

    protected VolanteServerException createSimpleException(String code, Throwable throwable) {
        return SimpleResource.createSimpleExceptionFormatted(code, throwable);
    }

    protected VolanteServerException createSimpleException(String code, Object[] args, Throwable throwable) {
        return SimpleResource.createSimpleExceptionFormatted(code, args, throwable);
    }

}
