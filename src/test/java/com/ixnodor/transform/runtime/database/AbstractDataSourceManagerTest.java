/*
 * Checks that updateDataSource replaces the connection settings stored under a data source's name.
 * Manager implements AbstractDataSourceManager's abstract hooks with empty answers: it loads no
 * providers and has no transaction manager. Its exceptions are built directly from a code and a
 * cause. Adding and updating therefore touch only the stored ConnectionInfo objects.
 */
package com.ixnodor.transform.runtime.database;

import static org.junit.Assert.assertSame;

import com.ixnodor.transform.runtime.VolanteServerException;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.sql.connection.ConnectionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.transaction.TransactionManager;

import org.junit.Test;

public class AbstractDataSourceManagerTest {

    /** A manager with no providers and no transaction manager: connections are only stored. */
    static class Manager extends AbstractDataSourceManager {
        Manager() throws VolanteServerException { super(null); }
        protected Log getLogger() { return LogFactory.getLog(Manager.class); }
        protected void createTransactionInfo(String serverLocation, String className, Properties props) { }
        protected TransactionManager loadTransactionManager() { return null; }
        protected TransactionManager getTransactionManager() { return null; }
        protected List<DataSourceProvider> loadDataSourceProvider() { return new ArrayList<>(); }
        protected VolanteServerException createSimpleException(String code, Throwable e) { return new VolanteServerException(code, e); }
        /**
         * The message arguments are dropped; only the code and the cause reach the exception.
         */
        protected VolanteServerException createSimpleException(String code, Object[] arg, Throwable e) { return new VolanteServerException(code, e); }
    }

    /**
     * Sets only a name and a database type on the ConnectionInfo; getConnectionInfo looks the
     * object up by that name.
     */
    private static ConnectionInfo info(String name, String dbType) {
        ConnectionInfo info = new ConnectionInfo();
        info.setName(name);
        info.setDbType(dbType);
        return info;
    }

    @Test
    public void anUpdatedDataSourceReplacesTheOldSettings() throws Exception {
        Manager manager = new Manager();
        manager.addDataSource(info("Orders", "nodb"));
        ConnectionInfo updated = info("Orders", "nodb");
        manager.updateDataSource(updated);
        // The object passed to updateDataSource is the one returned, not the one added first.
        assertSame(updated, manager.getConnectionInfo("Orders"));
    }
}
