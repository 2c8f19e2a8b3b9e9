/*
 * Provider for relational sources of type RDB. Each ConnectionInfo names a ConnectionPool class
 * and a location; adding one instantiates that class, initialises it from the info, stores it by
 * location and binds it through the subclass's register. Removal closes the pool and unbinds its
 * location, while clear closes every pool without unbinding. The manager supplies the transaction
 * manager through RequiresTransactionManager for subclasses to use.
 */
package com.ixnodor.transform.runtime.database;

import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.VolanteServerException;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.sql.connection.ConnectionInfo;
import com.ixnodor.transform.util.sql.connection.ConnectionPool;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;

import javax.naming.NamingException;
import javax.transaction.TransactionManager;

public abstract class AbstractJDBCDataSourceProvider extends AbstractDataSourceProvider  implements DataSourceProvider, RequiresTransactionManager
{
    public static final String RDB = "RDB";
    private static Log log = LogFactory.getLog(AbstractJDBCDataSourceProvider.class.getName());

    /**
     * Pools keyed by location; a second source with the same location replaces the earlier pool in
     * the map.
     */
    private final Map<String, ConnectionPool> connectionPools = new SequencedHashMap();
    private TransactionManager transactionManager;

    @Override
    public String getType()
    {
        return RDB;
    }

    protected TransactionManager getTransactionManager()
    {
        return transactionManager;
    }

    @Override
    public void setTransactionManager(TransactionManager transactionManager)
    {
        this.transactionManager = transactionManager;
    }

    @Override
    public boolean addDataSource(ConnectionInfo connectionInfo, LookupContext cxt) throws VolanteServerException
    {
        String location = connectionInfo.getProperty("location");
        String className = connectionInfo.getProperty("class");

        // A missing class name is only logged here; loadClass then throws and the generic catch
        // below returns false.
        if (className == null || className.length() == 0)
        {
            log.error("Class name not specified for datasource '" + connectionInfo.getName() + "'. ");
        }
        try
        {
            Class<?> connectionPoolClass = connectionInfo.getClassLoader().loadClass(className);
            // The pool class needs an accessible no-argument constructor.
            ConnectionPool cp = (ConnectionPool) connectionPoolClass.newInstance();
            // Init failures are swallowed inside, so a pool that failed to initialise is still
            // stored and registered.
            initConnectionPool(connectionInfo, location, cp);
            connectionPools.put(location, cp);
            register(location, cp, cxt);
            return true;
        }
        catch (NamingException e)
        {
            // Only a naming failure from register is thrown, as SIM108, and by then the pool is
            // already in the map.
            throw getDataSourceManager().createSimpleException("SIM108", e);
        }
        catch (Exception t)
        {
            log.error("Failed to start data source at " + location + ". " + t.getMessage() + ". class = " + className);
            log.debug("Stack trace:", t);
        }
        return false;
    }

    private void initConnectionPool(ConnectionInfo connectionInfo, String location, ConnectionPool cp)
    {
        try
        {
            cp.init(connectionInfo);
            log.info("Started data source at server location:" + location);
        }
        catch (Exception t)
        {
            log.warn("Failed to start datasource at server location '" + location + "'. " + t.getClass().getName() + ":" + t.getMessage());
            log.debug("Stack Trace", t);
        }
    }

    protected abstract void register(String location, ConnectionPool connectionPool, LookupContext cxt) throws NamingException;

    public Collection getConnectionPools()
    {
        return connectionPools.values();
    }

    @Override
    public void removeDataSource(ConnectionInfo connectionInfo, LookupContext cxt) throws VolanteServerException
    {
        String location = connectionInfo.getProperty("location");
        ConnectionPool connectionPool = connectionPools.get(location);
        if (connectionPool != null)
        {
            try
            {
                // close() logs its own errors, so only an unbind failure reaches the catch and
                // becomes SIM126, leaving the pool in the map.
                close(connectionPool);
                cxt.unbind(location);
                connectionPools.remove(location);
                log.info("Stopped data source at server location:" + location);
            }
            catch (Exception e)
            {
                throw createSimpleException("SIM126", new Object[]{e.getMessage()}, e);
            }
        }
    }

    @Override
    public void updateDataSource(ConnectionInfo connectionInfo, LookupContext cxt) throws VolanteServerException
    {
        // Always throws; the manager calls this after it has already replaced the stored entry.
        throw new UnsupportedOperationException();
    }

    private void close(ConnectionPool connectionPool)
    {
        try
        {
            connectionPool.close(-1L);
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
        }
    }

    @Override
    public void clear(LookupContext cxt)
    {
        // Closes each pool with the no-argument close and logs failures at debug, then empties the
        // map; locations are not unbound from the context.
        for (Map.Entry entry : connectionPools.entrySet())
        {
            ConnectionPool connectionPool = (ConnectionPool) entry.getValue();
            try
            {
                connectionPool.close();
            }
            catch (SQLException e)
            {
                log.debug("Error while closing connection pool - " + e.getMessage(), e);
            }
        }
        connectionPools.clear();
    }

    @Override
    public boolean isValid(String dbType)
    {
        // Matches 'RDB' in any case and also a null dbType, so entries with no dbType fall to this
        // provider when it is the first one that accepts them.
        return getType().equalsIgnoreCase(dbType) || dbType == null;
    }

}
