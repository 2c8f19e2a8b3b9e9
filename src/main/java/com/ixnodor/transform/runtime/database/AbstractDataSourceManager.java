/*
 * Keeps a registry of connection definitions grouped by data source type, and hands each one to
 * the provider that claims its dbType so the provider can start, stop or replace it in a
 * LookupContext. Construction runs in a fixed order: providers are loaded from the subclass, every
 * copy of the two data-source XML resources is parsed into ConnectionInfo entries, and then the
 * transaction manager is loaded and given to providers that ask for it. Nothing is started until
 * start() walks the providers and adds their stored entries. Later add, remove and update calls
 * change the registry first and then call the provider. Subclasses supply logging, the provider
 * list, transaction-manager handling and exception creation.
 */
package com.ixnodor.transform.runtime.database;

import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.VolanteServerException;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.InstanceOfPredicate;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.sql.connection.ConnectionInfo;
import com.ixnodor.transform.util.sql.connection.ConnectionInfoList;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.transaction.TransactionManager;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public abstract class AbstractDataSourceManager
{
    private static Log log = LogFactory.getLog(AbstractDataSourceManager.class);
    
    public static final String TRANSACTION_MANAGER_LOCATION = "TransactionManager";
    public static final String DATA_SOURCES_FILE_OLD = "data-sources.xml";
    public static final String DATA_SOURCES_FILE = "volante-data-sources.xml";
    
    /**
     * Entries per type key, where the key is a provider's getType() value or, for entries whose
     * dbType no provider accepts, that raw dbType; names are kept unique across all lists.
     */
    private Map<String, List<ConnectionInfo>> datasources = new HashMap<>();
    /**
     * Order matters: getDataSourceProvider returns the first provider whose isValid accepts a
     * dbType, and at most one instance of each provider class is kept.
     */
    protected List<DataSourceProvider> dataSourceProviders = new ArrayList<>(10);
    protected LookupContext cxt;

    protected AbstractDataSourceManager(LookupContext cxt) throws VolanteServerException
    {
        this.cxt = cxt;
        initDataSourceProvider();
        // Resources are found through the concrete subclass's class loader. An entry whose name is
        // already registered raises SIM125, which is logged so that one duplicate does not stop
        // the remaining entries from loading.
        List<ConnectionInfo> connectionInfoList = readDataSourcesXML(getClass().getClassLoader());
        for (ConnectionInfo connectionInfo : connectionInfoList)
        {
            try
            {
                addConnectionInfo(getDataSourceProvider(connectionInfo), connectionInfo);
            }
            catch (VolanteServerException e)
            {
                log.error(e.getMessage(), e);
            }
        }
        // Runs after the XML is read, which is where createTransactionInfo may have been called;
        // each provider implementing RequiresTransactionManager gets the loaded manager.
        initTransactionManager();
    }

    protected abstract Log getLogger();

    /**
     * Call after construction; starts every stored entry through its provider, while entries kept
     * under a dbType that no provider accepts are never started.
     */
    public void start() throws VolanteServerException
    {
        createConnection();
    }

    public void stop()
    {
    }

    /**
     * Reads the current file name before the old one, collecting entries from every copy of each
     * on the class path. The transaction-manager section is read only while
     * getTransactionManager() still returns null, and any failure, including a parse error,
     * becomes SIM107.
     */
    protected final List<ConnectionInfo> readDataSourcesXML(ClassLoader classLoader) throws VolanteServerException
    {
        List<ConnectionInfo> connectionInfoList = new ArrayList<>();
        try
        {
            connectionInfoList.addAll(readDataSourceXML(DATA_SOURCES_FILE, classLoader, getTransactionManager() == null));
            connectionInfoList.addAll(readDataSourceXML(DATA_SOURCES_FILE_OLD, classLoader, getTransactionManager() == null));
            return connectionInfoList;
        }
        catch (Throwable t)
        {
            throw createSimpleException("SIM107", t);
        }

    }

    protected List<ConnectionInfo> readDataSourceXML(String resourceName, ClassLoader classLoader, boolean initTransactionManager) throws Exception
    {
        // Every resource with this name visible to the loader is read, so several jars can each
        // contribute entries.
        Enumeration resources = classLoader.getResources(resourceName);
        boolean first = true;
        List<ConnectionInfo> connectionInfoList = new ArrayList<>();
        while (resources.hasMoreElements())
        {
            URL url = (URL) resources.nextElement();
            getLogger().debug("Loading resource " + url);
            URLConnection connection = url.openConnection();
            try (InputStream is = connection.getInputStream()) {
                // The content is buffered to bytes because it is parsed twice: once for
                // connections and, for the first resource only, again for the transaction-manager
                // element.
                byte[] bytes = IOUtil.readStream(is);
                InputStream stream = new ByteArrayInputStream(bytes);
                connectionInfoList.addAll(readDataSources(stream, classLoader));
                if (initTransactionManager && first)
                {
                    readTransactionInfoManager(new ByteArrayInputStream(bytes));
                }
            }
            // Set after the first resource, so only the first copy found can define the
            // transaction manager; with two copies, the second copy's element is ignored.
            first = false;
        }
        return connectionInfoList;
    }

    protected List<ConnectionInfo> readDataSources(InputStream dataSourceInputStream, ClassLoader classLoader) throws VolanteServerException
    {
        try
        {
            ConnectionInfoList connectionInfoList = ConnectionInfoList.read(dataSourceInputStream, classLoader);
            List dataSources = connectionInfoList.getAllConnections();
            return dataSources;
        }
        catch (Exception e)
        {
            // Any parse failure, including a malformed file, is reported as SIM121.
            throw createSimpleException("SIM121", e);
        }
    }

    /**
     * Registers the entry first, so a duplicate name throws SIM125 before any provider is touched.
     * If no provider accepts the dbType, the entry is only stored under that raw dbType and
     * nothing is started.
     */
    public synchronized void addDataSource(ConnectionInfo connectionInfo) throws VolanteServerException
    {
        DataSourceProvider dataSourceProvider = getDataSourceProvider(connectionInfo.getDbType());
        addConnectionInfo(dataSourceProvider, connectionInfo);
        addDataSource(dataSourceProvider, connectionInfo);
    }

    private boolean addDataSource(DataSourceProvider dataSourceProvider, ConnectionInfo connectionInfo) throws VolanteServerException
    {
        // Returns false when no provider exists; otherwise returns the provider's own result.
        if (dataSourceProvider != null)
        {
            return dataSourceProvider.addDataSource(connectionInfo, cxt);
        }
        return false;
    }

    /**
     * A name that is not registered makes getConnectionInfo return null, so the overload below
     * throws IllegalArgumentException.
     */
    public void removeDataSource(String connectionInfoName) throws VolanteServerException
    {
        if (connectionInfoName == null)
        {
            throw new IllegalArgumentException("ConnectionInfo name should not be null");
        }
        ConnectionInfo connectionInfo = getConnectionInfo(connectionInfoName);
        removeDataSource(connectionInfo);
    }

    public synchronized void removeDataSource(ConnectionInfo connectionInfo) throws VolanteServerException
    {
        if (connectionInfo == null)
        {
            throw new IllegalArgumentException("ConnectionInfo should not be null");
        }
        // Entries stored under an unsupported dbType have no provider and are left in the
        // registry.
        DataSourceProvider dataSourceProvider = getDataSourceProvider(connectionInfo.getDbType());
        if (dataSourceProvider != null)
        {
            List<ConnectionInfo> connectionInfoList = datasources.get(dataSourceProvider.getType());
            Iterator<ConnectionInfo> connectionInfoIterator = connectionInfoList.iterator();
            // Removes every entry in the provider's list with a matching name through the
            // iterator, avoiding ConcurrentModificationException; the provider is then asked to
            // stop the passed-in info, not the stored one.
            while (connectionInfoIterator.hasNext())
            {
                ConnectionInfo connectionInfoNext = connectionInfoIterator.next();
                if (StringUtils.equals(connectionInfoNext.getName(), connectionInfo.getName()))
                {
                    connectionInfoIterator.remove();
                }
            }
            removeDataSource(dataSourceProvider, connectionInfo);
        }
    }

    private void removeDataSource(DataSourceProvider dataSourceProvider, ConnectionInfo connectionInfo) throws VolanteServerException
    {
        dataSourceProvider.removeDataSource(connectionInfo, cxt);
    }

    /**
     * The registry is changed before the provider is called, so if the provider throws, the new
     * entry is already stored.
     */
    public synchronized void updateDataSource(ConnectionInfo connectionInfo) throws VolanteServerException
    {
        if (connectionInfo == null)
        {
            throw new IllegalArgumentException("ConnectionInfo should not be null");
        }
        DataSourceProvider dataSourceProvider = getDataSourceProvider(connectionInfo.getDbType());
        updateConnectionInfo(dataSourceProvider, connectionInfo);
        if (dataSourceProvider != null)
        {
            dataSourceProvider.updateDataSource(connectionInfo, cxt);
        }
    }

    /**
     * Chooses the target list the same way as addConnectionInfo, and requires an entry of the same
     * name somewhere (else SIM128). It drops that entry from every list and appends the new one to
     * the target, so a changed dbType moves the entry: 'orders' stored under RDB and updated with
     * the unknown dbType 'xyz' ends up only in the 'xyz' list.
     */
    protected synchronized void updateConnectionInfo(DataSourceProvider dataSourceProvider, ConnectionInfo connectionInfo) throws VolanteServerException
    {
        List<ConnectionInfo> connectionInfoList;
        if (dataSourceProvider == null)
        {
            String dbType = connectionInfo.getDbType();

            // An unknown dbType is logged, but the entry is still kept in a list keyed by that
            // dbType, created on first use.
            log.error("Unsupported dbtype '" + dbType + "' found.");
            connectionInfoList = datasources.get(dbType);
            synchronized (this)
            {
                if (connectionInfoList == null)
                {
                    connectionInfoList = new ArrayList<>();
                    datasources.put(dbType, connectionInfoList);
                }
            }
        }
        else
        {
            connectionInfoList = datasources.get(dataSourceProvider.getType());
        }
        ConnectionInfo existingConnectionInfo = getConnectionInfo(connectionInfo.getName());
        if (existingConnectionInfo == null)
        {
            throw createSimpleException("SIM128", new Object[]{connectionInfo.getName()}, null);
        }
        for (List<ConnectionInfo> existingList : datasources.values())
        {
            existingList.remove(existingConnectionInfo);
        }
        connectionInfoList.add(connectionInfo);
    }

    /**
     * Starts, in provider order, each entry stored under that provider's type; the boolean results
     * of addDataSource are ignored.
     */
    private void createConnection() throws VolanteServerException
    {
        for (DataSourceProvider dataSourceProvider : dataSourceProviders)
        {
            List<ConnectionInfo> connectionInfoList = datasources.get(dataSourceProvider.getType());
            for (ConnectionInfo connectionInfo : connectionInfoList)
            {
                addDataSource(dataSourceProvider, connectionInfo);
            }
        }
    }

    /**
     * Used at load time and by addDataSource. Names must be unique across all type lists, so a
     * second 'orders' under any type throws SIM125 and is not added.
     */
    private void addConnectionInfo(DataSourceProvider dataSourceProvider, ConnectionInfo connectionInfo) throws VolanteServerException
    {
        List<ConnectionInfo> connectionInfoList;
        if (dataSourceProvider == null)
        {
            String dbType = connectionInfo.getDbType();

            log.error("Unsupported dbtype '" + dbType + "' found.");
            connectionInfoList = datasources.get(dbType);
            synchronized (this)
            {
                if (connectionInfoList == null)
                {
                    connectionInfoList = new ArrayList<>();
                    datasources.put(dbType, connectionInfoList);
                }
            }
        }
        else
        {
            connectionInfoList = datasources.get(dataSourceProvider.getType());
        }
        ConnectionInfo existingConnectionInfo = getConnectionInfo(connectionInfo.getName());
        if (existingConnectionInfo != null)
        {
            throw createSimpleException("SIM125", new Object[]{connectionInfo.getName()}, null);
        }
        connectionInfoList.add(connectionInfo);
    }

    /**
     * Linear scan over every type list; returns the first entry whose name matches, or null when
     * none does.
     */
    public ConnectionInfo getConnectionInfo(String dataSourceName)
    {
        Collection<List<ConnectionInfo>> values = datasources.values();
        for (List<ConnectionInfo> connectionInfoList : values)
        {
            for (ConnectionInfo connectionInfo : connectionInfoList)
            {
                if (StringUtils.equals(connectionInfo.getName(), dataSourceName))
                {
                    return connectionInfo;
                }
            }
        }
        return null;
    }

    /**
     * Reads only the root's transaction-manager child; DOM getAttribute returns an empty string
     * for a missing attribute, and the properties passed on are always empty.
     */
    protected void readTransactionInfoManager(InputStream dataSourceInputStream) throws ParserConfigurationException, SAXException, IOException
    {
        Document document = XMLUtils.createDocument(dataSourceInputStream);
        Element element = document.getDocumentElement();
        Element tmElm = XMLUtils.getSingleChildElement(element, "transaction-manager");
        if (tmElm != null)
        {
            String serverLocation = tmElm.getAttribute("server-location");
            String className = tmElm.getAttribute("class");
            Properties props = new Properties();
            createTransactionInfo(serverLocation, className, props);
        }
    }

    /**
     * Loads the manager once and passes the same instance to every provider registered at that
     * point.
     */
    private void initTransactionManager() throws VolanteServerException
    {
        TransactionManager transactionManager = loadTransactionManager();
        for (DataSourceProvider dataSourceProvider : dataSourceProviders)
        {
            initTransactionManager(dataSourceProvider, transactionManager);
        }
    }

    private void initTransactionManager(DataSourceProvider dataSourceProvider, TransactionManager transactionManager)
    {
        if (dataSourceProvider instanceof RequiresTransactionManager)
        {
            ((RequiresTransactionManager) dataSourceProvider).setTransactionManager(transactionManager);
        }
    }

    protected abstract void createTransactionInfo(String serverLocation, String className, Properties props);

    protected abstract TransactionManager loadTransactionManager() throws VolanteServerException;

    protected abstract TransactionManager getTransactionManager();

    /**
     * Adds each provider from the subclass in list order; a later provider of a class already
     * present is dropped.
     */
    private void initDataSourceProvider()
    {
        List<DataSourceProvider> dataSourceProviders = loadDataSourceProvider();
        for (DataSourceProvider dataSourceProvider : dataSourceProviders)
        {
            addDataSourceProvider(dataSourceProvider);
        }
    }

    protected abstract List<DataSourceProvider> loadDataSourceProvider();

    /**
     * Unlike addDataSourceProvider, this keeps any list already stored under the provider's type,
     * so entries registered earlier under that exact key, such as ones kept while no provider
     * accepted them, are started right away. The lookup is case-sensitive, so entries under 'rdb'
     * are not picked up by an 'RDB' provider. A provider whose class is already present is
     * ignored.
     */
    protected void reInitializeDataSourceProvider(DataSourceProvider dataSourceProvider) throws VolanteServerException
    {
        if (!ListUtil.contains(dataSourceProviders, new InstanceOfPredicate(dataSourceProvider.getClass())))
        {
            dataSourceProviders.add(dataSourceProvider);
            String dbType = dataSourceProvider.getType();
            List<ConnectionInfo> connectionInfoList = datasources.get(dbType);
            if (connectionInfoList == null)
            {
                connectionInfoList = new ArrayList<>();
                datasources.put(dbType, connectionInfoList);
            }
            if (dataSourceProvider instanceof AbstractDataSourceProvider)
            {
                ((AbstractDataSourceProvider) dataSourceProvider).setDataSourceManager(this);
            }
            // Uses the already loaded manager from getTransactionManager rather than loading a new
            // one.
            initTransactionManager(dataSourceProvider, getTransactionManager());
            for (ConnectionInfo connectionInfo : connectionInfoList)
            {
                addDataSource(dataSourceProvider, connectionInfo);
            }
        }
    }

    /**
     * Does nothing if an instance of the same class is present; otherwise puts a new empty list
     * under the provider's type, replacing any list already stored there.
     */
    protected void addDataSourceProvider(DataSourceProvider dataSourceProvider)
    {
        if (!ListUtil.contains(dataSourceProviders, new InstanceOfPredicate(dataSourceProvider.getClass())))
        {
            dataSourceProviders.add(dataSourceProvider);
            datasources.put(dataSourceProvider.getType(), new ArrayList<ConnectionInfo>());
            if (dataSourceProvider instanceof AbstractDataSourceProvider)
            {
                ((AbstractDataSourceProvider) dataSourceProvider).setDataSourceManager(this);
            }
        }
    }

    /**
     * Matches the first provider that is an instance of the argument's class, including
     * subclasses. It stops each of that provider's sources, logging and skipping failures, and
     * returns the provider, while its entries stay in the registry; returns null if none matches.
     */
    protected DataSourceProvider removeDataSourceProvider(DataSourceProvider dataSourceProviderClass)
    {
        for (DataSourceProvider dataSourceProvider : dataSourceProviders)
        {
            if (dataSourceProviderClass.getClass().isInstance(dataSourceProvider))
            {
                if (dataSourceProviders.remove(dataSourceProvider))
                {
                    List<ConnectionInfo> connectionInfoList = datasources.get(dataSourceProvider.getType());
                    for (ConnectionInfo connectionInfo : connectionInfoList)
                    {
                        try
                        {
                            removeDataSource(dataSourceProvider, connectionInfo);
                        }
                        catch (VolanteServerException e)
                        {
                            log.error(e);
                        }
                    }
                    // Returning at once after the list is modified keeps the for-each loop from
                    // continuing, which would throw ConcurrentModificationException.
                    return dataSourceProvider;
                }
            }
        }
        return null;
    }

    /**
     * Returns the live list, not a copy.
     */
    protected Collection<DataSourceProvider> getDataSourceProviders()
    {
        return dataSourceProviders;
    }

    protected DataSourceProvider getDataSourceProvider(ConnectionInfo connectionInfo)
    {
        String dbType = connectionInfo.getDbType();
        return getDataSourceProvider(dbType);
    }

    /**
     * First match in list order wins; with the JDBC provider, a null dbType also matches.
     */
    public DataSourceProvider getDataSourceProvider(String dbType)
    {
        Collection<DataSourceProvider> dataSourceProviders = getDataSourceProviders();
        for (DataSourceProvider dataSourceProvider : dataSourceProviders)
        {
            if (dataSourceProvider.isValid(dbType))
            {
                return dataSourceProvider;
            }
        }
        return null;
    }

    /**
     * Subclasses build the exception from a message code, optional message arguments and a cause;
     * providers reach these through AbstractDataSourceProvider.
     */
    protected abstract VolanteServerException createSimpleException(String code, Throwable e);

    protected abstract VolanteServerException createSimpleException(String code, Object[] arg, Throwable e);

}
