/*
 * Maps normalized data objects to relational tables over JDBC, leaving the row-level insert,
 * delete, load and existence checks to subclasses. Each public operation runs one session:
 * initSession resolves the datasource from the context, reads batch and fetch sizes, borrows a
 * connection and wraps it in a PersistenceSession; the work follows, then commitSession or
 * rollbackSession, and finishSession always releases the connection. The datasource name, pool,
 * connection, key generator and session are instance fields shared by every operation, so
 * initSession and finishSession must pair up before the next operation starts. Named queries come
 * from the database meta info, while dynamic and static queries are wrapped so they reuse the
 * "All" query's table. Static helpers convert between Java and SQL values, and sections are stored
 * as XML or JSON text.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.lang.ScaledDecimal;
import com.ixnodor.transform.runtime.collection.IntList;
import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.runtime.formula.DateFunctions;
import com.ixnodor.transform.runtime.json.MessageJSONSupport;
import com.ixnodor.transform.runtime.keygen.KeyGenerationException;
import com.ixnodor.transform.runtime.keygen.KeyGenerator;
import com.ixnodor.transform.runtime.keygen.KeyGeneratorInfo;
import com.ixnodor.transform.runtime.keygen.TableKeyGenerator;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.persistence.expression.Expression;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.sql.connection.ConnectionPool;
import com.ixnodor.transform.util.sql.connection.ConnectionPoolStatus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.rmi.RemoteException;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

public abstract class AbstractPersistenceManager
        extends AbstractServiceElement
        implements PersistenceManager {

    /**
     * Default section persistence format; serializeSectionAsXML compares against it ignoring case,
     * and any other value selects JSON.
     */
    public final static String XML = "XML";

    /**
     * Datasource used by the current operation, taken from the context or the meta info. It is
     * compared with connectionPoolDataSourceName to detect a datasource switch, so it must be set
     * before any pool access.
     */
    protected String currentDataSourceName;
    /**
     * Datasource the cached pool was looked up for; it is null when no pool is cached.
     */
    protected String connectionPoolDataSourceName;
    protected ConnectionPool connectionPool;
    /**
     * Connection held from initConnection until releaseConnection. A non-null value means a
     * session is active, which createPreparedStatement requires and getDialect reuses instead of
     * borrowing another.
     */
    protected Connection connection;
    public static final String SELECTION_ALL_STATEMENT_NAME = "All";
    public static final String SELECTION_BY_PRIMARY_KEY_NAME = "ByPK";

    PersistenceManager keyGenPM = this;

    /**
     * Cached table key generator bound to the current pool; closeConnectionPool and getKeyGen
     * clear it whenever the pool or datasource changes.
     */
    KeyGenerator keyGen;

    private String name;
    private static final int DEFAULT_BATCH_SIZE = 20;
    /**
     * Context property for the session batch size; initSession uses 1 when it is absent or
     * unparsable.
     */
    private static final String BATCH_SIZE = "batch.size";
    /**
     * Context property for the session fetch size; initSession uses -1 when it is absent or
     * unparsable.
     */
    public static final String FETCH_SIZE = "fetch.size";
    /**
     * Context property that overrides the meta info's datasource for one operation.
     */
    private static final String DATASOURCE_NAME = "datasource.name";
    /**
     * Handles whole-object XML for parse, serialize and serializeToString.
     */
    MessageXMLSupport messageXMLSupport = new MessageXMLSupport(this);
    /**
     * When true, update changes the row in place through updateExisting and nested table names are
     * not resolved; when false, update deletes and re-stores the object.
     */
    private boolean isFlatStructuredTable;
    /**
     * Lazily filled by getDataObjectMetaInfo.
     */
    DataObjectMetaInfo dataObjectMetaInfo;
    /**
     * Loaded reflectively by the constructor through initializeSQLGenerator.
     */
    private static final String SQL_GENERATOR_CLASS = "com.ixnodor.transform.runtime.SQLGeneratorImpl";
    /**
     * Stays null if reflective loading fails, which the constructor only logs.
     */
    private SQLGenerator sqlGenerator;
    String sectionPersistenceFormat = XML;
    /**
     * Prefix of per-table override keys; getTableName appends "." and the trimmed default table
     * name.
     */
    private static final String TABLE_NAME_PROP = "database.tableName";
    /**
     * Per-table schema keys append "." and the table name; the bare key is the global schema
     * override.
     */
    private static final String SCHEMA_NAME_PROP = "database.schemaName";
    /**
     * Shared by every instance as the "no field selection" list, which getDBColumns expands to all
     * fields; it must stay empty, so no caller may add to it.
     */
    private static final StringList DEFAULT_FIELDS_LIST = new StringList();
    /**
     * Current session, assigned by initSession and cleared by finishSession.
     */
    PersistenceSession session;


    /**
     * Names the logger "persistence." plus the manager name and loads the SQL generator before any
     * operation can run.
     */
    public AbstractPersistenceManager(String name) {
        super(name, "PersistenceManager");
        this.name = name;
        setLogger(LogFactory.getRuntimeLog(this, "persistence." + name));
        initializeSQLGenerator();

    }

    public String getSectionPersistenceFormat() {
        return sectionPersistenceFormat;
    }

    public void setSectionPersistenceFormat(String sectionPersistenceFormat) {
        this.sectionPersistenceFormat = sectionPersistenceFormat;
    }

    /**
     * Builds a throwaway object once through createNormalizedObject and caches its meta info for
     * later calls.
     */
    public DataObjectMetaInfo getDataObjectMetaInfo() {
        if (dataObjectMetaInfo == null) {
            this.dataObjectMetaInfo = createNormalizedObject().getMetaInfo();
        }
        return this.dataObjectMetaInfo;
    }

    // Uses the pool's configured dialect, otherwise detects it from the database product name
    DBDialect getDialect() throws TransformException {
        // A dialect configured on the pool wins; detection below runs only when it is null.
        ConnectionPool connectionPool = getConnectionPool();
        String dialect = connectionPool.getDialect();
        if (dialect != null)
            return DBDialect.valueOf(dialect);

        DBDialect toRet = null;
        Connection con = null;
        // Marks whether the connection was borrowed here, so the finally block returns only that
        // one and never the session's connection.
        boolean isNewConnection = false;
        try {
            // Checked in this order and the first substring match wins: "PostgreSQL" lowercases to
            // "postgresql", which contains "postgres", so POSTGRES-style detection succeeds there.
            String[] dialects = new String[]{"hsql", "oracle", "mysql",
                    "db2", "postgres", "saphana"};
            if (connection == null) {
                con = getConnectionPool().getConnection();
                isNewConnection = true;
            } else {
                con = connection;
            }
            // Any exception while reading metadata is swallowed, so detection then returns null.
            String databaseProductName = con.getMetaData().getDatabaseProductName();
            if (databaseProductName != null) {
                databaseProductName = databaseProductName.toLowerCase();
                for (String dbDialect : dialects) {
                    if (databaseProductName.contains(dbDialect)) {
                        toRet = DBDialect.valueOf(dbDialect);
                        return toRet;
                    }
                }
                // Only reached when no list entry matched; "Microsoft SQL Server" lowercases to
                // "microsoft sql server", which contains all three words and selects mssql.
                if (databaseProductName.contains("microsoft") && databaseProductName.contains("sql") && databaseProductName.contains("server"))
                    toRet = DBDialect.valueOf("mssql");
            }
        } catch (Exception e) {
        } finally {
            // Runs on the early return too, so a borrowed connection is released even when a
            // dialect matched.
            if (isNewConnection) {
                try {
                    connectionPool.releaseConnection(con);
                } catch (SQLException se) {
                }
            }
        }
        // Null when the product name is unknown or metadata failed; callers that compare against
        // specific dialects then take their default branch.
        return toRet;
    }

    /**
     * Returns the cached pool for currentDataSourceName, looking it up again after a datasource
     * switch or after the pool reports CLOSED.
     */
    ConnectionPool getConnectionPool() throws TransformException {
        if (!isConnectionPoolValid()) {
            closeConnectionPool();
        }
        if (connectionPool == null) {
            try {
                // Recording the name here is what lets isConnectionPoolValid detect a later
                // switch.
                connectionPool = getLookupContext().lookupDataSource(currentDataSourceName);
                connectionPoolDataSourceName = currentDataSourceName;
            } catch (NamingException ne) {
                // A failed lookup is logged and rethrown as SRT220 naming the datasource; a remote
                // failure becomes the runtime error SRT221.
                TransformException te = TransformException.createFormatted("SRT220", currentDataSourceName);
                te.setDetail(ne);
                getLogger().error(te.getMessage(), ne);
                throw te;
            } catch (RemoteException remoe) {
                throw TransformRuntimeException.createFormatted("SRT221");
            }
        }
        return connectionPool;
    }

    /**
     * True only when the cached pool belongs to the current datasource and is not closed.
     * currentDataSourceName must be non-null because equals is called on it.
     */
    private boolean isConnectionPoolValid() {
        return currentDataSourceName.equals(connectionPoolDataSourceName)
                && isConnectionPoolActive();
    }

    private boolean isConnectionPoolActive() {
        return connectionPool != null && connectionPool.getStatus() != ConnectionPoolStatus.CLOSED;
    }

    /**
     * Drops only the references and does not close the pool itself; the key generator goes too
     * because it was built on the old pool.
     */
    private void closeConnectionPool() {
        if (connectionPool != null) {
            connectionPool = null;
            connectionPoolDataSourceName = null;
            keyGen = null;
        }
    }

    /**
     * Switches currentDataSourceName to the requested datasource as a side effect, so later
     * operations on this instance see it too. A TransformException while building the generator is
     * wrapped as SRT630.
     */
    protected KeyGenerator getKeyGen(String dataSourceName) throws KeyGenerationException {
        currentDataSourceName = dataSourceName;
        String uniqueKeyGenTableName = getMetaInfo().getUniqueKeyGenTableName();
        if (!isConnectionPoolValid()) {
            keyGen = null;
        }
        if (keyGen == null) {
            try {
                keyGen = new TableKeyGenerator(getConnectionPool(), uniqueKeyGenTableName);
            } catch (TransformException e) {
                KeyGenerationException kge = KeyGenerationException.createKeyGenerationExceptionFormatted("SRT630");
                kge.setDetail(e);
                throw kge;
            }
        }
        return keyGen;
    }

    /**
     * Requires an active session, since connection is set only between initSession and
     * finishSession. The statement comes from the session so the session can track it, and a
     * failure becomes SRT635 carrying the SQL text.
     */
    protected PreparedStatement createPreparedStatement(String stmt) throws TransformException {
        try {
            if (connection == null) {
                throw TransformException.createFormatted("SRT222");
            }
            logSQL(stmt);
            return session.createPreparedStatement(stmt);
        } catch (SQLException se) {
            TransformSQLException tsqle = TransformSQLException.createTransformSQLExceptionFormatted("SRT635", stmt);
            tsqle.setStatement(stmt);
            tsqle.setDetail(se);
            throw tsqle;
        }
    }

    protected void closePreparedStatement(PreparedStatement ps)
            throws SQLException {
        session.closePreparedStatement(ps);
    }

    protected void executeInsert(PreparedStatement ps, String sqlCommand) throws SQLException {
        session.executeInsert(ps, sqlCommand);
    }

    protected int executeUpdate(PreparedStatement ps, String sqlCommand) throws TransformSQLException {
        return session.executeUpdate(ps, sqlCommand);
    }


    /**
     * Hands the command to the session's flush.
     */
    public void flushEntity(String sqlCommand) throws SQLException {
        session.flush(sqlCommand);
    }

    public void setPersistenceManager(PersistenceManager pm) {
        this.keyGenPM = pm;
    }

    /**
     * Tags the request with the current datasource and delegates to keyGenPM; unlike the long and
     * string variants, a remote failure surfaces here as a checked TransformException.
     */
    protected int getNextAutoGenInt(String tableName, String columnName) throws TransformException {
        try {
            return keyGenPM.getNextInt(new KeyGeneratorInfo(tableName, columnName, currentDataSourceName));
        } catch (RemoteException re) {
            TransformException te = TransformException.createFormatted("SRT217", re.getMessage());
            te.setDetail(re);
            throw te;
        }
    }

    /**
     * Same as the int variant, but a remote failure is rethrown as the runtime exception SRT217.
     */
    protected long getNextAutoGenLong(String tableName, String columnName) throws TransformException {
        try {
            return keyGenPM.getNextLong(new KeyGeneratorInfo(tableName, columnName, currentDataSourceName));
        } catch (RemoteException re) {
            TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT217", re.getMessage());
            tre.setDetail(re);
            throw tre;
        }
    }

    /**
     * Uses this instance's generator directly when it already holds free keys for the same
     * datasource and otherwise asks keyGenPM.
     */
    protected String getNextAutoGenString(String tableName, String columnName) throws TransformException {
        try {
            KeyGeneratorInfo keyGeneratorInfo = new KeyGeneratorInfo(tableName, columnName, currentDataSourceName);
            String toRet;
            if (hasFreeKeys(keyGeneratorInfo))
                toRet = getNextString(keyGeneratorInfo);
            else
                toRet = keyGenPM.getNextString(keyGeneratorInfo);
            return toRet;
        } catch (RemoteException re) {
            TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT217", re.getMessage());
            tre.setDetail(re);
            throw tre;
        }
    }


    /**
     * False when the request targets another datasource or no generator has been built yet, so a
     * datasource switch never reuses keys from the old pool.
     */
    public boolean hasFreeKeys(KeyGeneratorInfo keyGeneratorInfo) {
        if (!keyGeneratorInfo.dataSource.equals(currentDataSourceName))
            return false;
        return keyGen != null && keyGen.hasFreeKeys(keyGeneratorInfo);
    }


    /**
     * The order matters: the datasource is resolved first, so getConnection sees a switch and
     * drops a stale pool before borrowing. The connection is then stored in the field, so
     * getDialect reuses it instead of borrowing another.
     */
    PersistenceSession initSession(TransformContext cxt) throws TransformException {
        reinitializeDataSource(cxt);
        int batchSize = 1;
        int fetchSize = -1;
        String sizeStr = (String) cxt.getProperty(BATCH_SIZE);
        String fetchStr = (String) cxt.getProperty(FETCH_SIZE);
        try {
            // NumberFormatException extends IllegalArgumentException, so "abc" is logged and
            // batchSize stays 1.
            if (StringUtils.isNotEmpty(sizeStr))
                batchSize = Integer.parseInt(sizeStr);
        } catch (IllegalArgumentException e) {
            getLogger().error("Invalid " + BATCH_SIZE + " property " + sizeStr);
        }
        try {
            // A parsed value of 0 or less is logged but is still handed to the session unchanged,
            // for example "0" passes 0.
            if (StringUtils.isNotEmpty(fetchStr)) {
                fetchSize = Integer.parseInt(fetchStr);
                if (fetchSize <= 0)
                    getLogger().error("Invalid " + FETCH_SIZE + " property " + fetchStr);
            }
        } catch (IllegalArgumentException e) {
            getLogger().error("Invalid " + FETCH_SIZE + " property " + fetchStr);
        }
        Connection connection = initConnection();
        this.session = new PersistenceSession(connection, batchSize, fetchSize, getDialect(), getLogger());
        return session;
    }

    /**
     * A non-empty datasource.name property wins; an empty or missing one falls back to the meta
     * info.
     */
    private String getDataSourceName(TransformContext cxt) {
        String dataSourceName = (String) cxt.getProperty(DATASOURCE_NAME);
        if (StringUtils.isEmpty(dataSourceName))
            dataSourceName = getMetaInfo().getDataSourceName();
        return dataSourceName;
    }

    /**
     * The session is finished before the pool commits; if finishing throws SQLException the commit
     * is skipped and the caller's rollback path runs.
     */
    void commitSession() throws TransformException, SQLException {
        session.finishSession();
        getConnectionPool().commit(session.getConnection());
    }

    /**
     * Chosen at compile time for batch failures so the failed record numbers are attached. Like
     * the SQLException overload, it always ends by throwing.
     */
    void rollbackSession(BatchUpdateException e) throws TransformException {
        handleSQLException(e, "SRT636", session.getConnection());
    }

    void rollbackSession(SQLException e) throws TransformException {
        handleSQLException(e, "SRT636", session.getConnection());
    }

    /**
     * Close errors are ignored so the connection is always released, with the session's error flag
     * passed along; the session is then cleared for the next operation.
     */
    void finishSession() throws TransformException {
        try {
            session.closeSession();
        } catch (SQLException e) {
        }
        exitConnection(session.sqlError);
        session = null;
    }

    private TransformContext createEmptyContext() {
        return new TransformContextImpl();
    }

    public NormalizedObject persist(NormalizedObject nobj) throws TransformException, RemoteException {
        return persist(nobj, createEmptyContext());
    }

    /**
     * initSession sits before the try, so a failed start never reaches finishSession without a
     * session. Storing a clone leaves the caller's object unchanged, and the clone is returned
     * with whatever store wrote into it.
     */
    public NormalizedObject persist(NormalizedObject nobj, TransformContext cxt) throws TransformException, RemoteException {
        initSession(cxt);
        try {
            NormalizedObject cloneObject = (NormalizedObject) nobj.clone();
            store(cloneObject, cxt);
            commitSession();
            return cloneObject;
        } catch (SQLException sqle) {
            rollbackSession(sqle);
        } finally {
            finishSession();
        }
        return null;
    }

    private void reinitializeDataSource(TransformContext cxt) {
        this.currentDataSourceName = getDataSourceName(cxt);
    }

    public DataObjectSection persist(DataObjectSection nobjs) throws TransformException, RemoteException {
        return persist(nobjs, createEmptyContext());
    }

    /**
     * Clones are made and returned in the section's order. The BatchUpdateException catch must
     * come before the SQLException one because it is a subclass, and only that path records which
     * batch entries failed.
     */
    public DataObjectSection persist(DataObjectSection nobjs, TransformContext cxt) throws TransformException, RemoteException {
        initSession(cxt);
        try {
            NormalizedObject[] cloneObjects = new NormalizedObject[nobjs.size()];
            for (int i = 0; i < nobjs.size(); i++) {
                NormalizedObject normalizedObject = (NormalizedObject) nobjs.get(i);
                cloneObjects[i] = (NormalizedObject) normalizedObject.clone();
            }
            storeBatch(cloneObjects, cxt);
            commitSession();
            return new DataObjectCollectionImpl(Arrays.asList(cloneObjects));
        } catch (BatchUpdateException e) {
            rollbackSession(e);
        } catch (SQLException sqle) {
            rollbackSession(sqle);
        } finally {
            finishSession();
        }
        return null;
    }

    public NormalizedObject persistOrUpdate(NormalizedObject nobj) throws TransformException, RemoteException {
        return persistOrUpdate(nobj, createEmptyContext());
    }

    /**
     * Checks existence in one session, then updates or inserts in a second, so the check and the
     * write are separate transactions. An existing row is updated with the empty field list.
     */
    public NormalizedObject persistOrUpdate(NormalizedObject nobj, TransformContext cxt)
            throws TransformException, RemoteException {
        reinitializeDataSource(cxt);
        if (canDelete(nobj, cxt)) {
            return update(nobj, DEFAULT_FIELDS_LIST, cxt);
        }
        return persist(nobj, cxt);
    }

    /**
     * Returns isPersistent's answer from a session of its own; an SQL error rolls back and
     * surfaces as an exception.
     */
    private boolean canDelete(NormalizedObject nobj, TransformContext cxt) throws TransformException {
        initSession(cxt);
        try {
            if (isPersistent(nobj, cxt)) {
                return true;
            }
            return false;
        } catch (SQLException se) {
            rollbackSession(se);
            getLogger().error("Error updating normalized object", se);
            TransformSQLException tsqle = TransformSQLException.createTransformSQLExceptionFormatted("SRT637");
            tsqle.setDetail(se);
            throw tsqle;
        } finally {
            finishSession();
        }
    }

    /**
     * Passes the column list getDBColumns builds for every field as the field names, whereas
     * persistOrUpdate passes the empty list.
     */
    public NormalizedObject update(NormalizedObject nobj) throws TransformException, RemoteException {
        return update(nobj, getDBColumns(getMetaInfo(), DEFAULT_FIELDS_LIST, DEFAULT_FIELDS_LIST, false), createEmptyContext());
    }

    /**
     * Flat tables are updated in place and must match exactly one row. Otherwise the delete and
     * the re-store run in the same session, so one commit covers both and a failure rolls both
     * back.
     */
    public NormalizedObject update(NormalizedObject nobj, StringList fieldNames, TransformContext cxt)
            throws TransformException, RemoteException {
        initSession(cxt);
        try {
            NormalizedObject cloneObject = (NormalizedObject) nobj.clone();
            if (this.isFlatStructuredTable) {
                updateAndCheck(cloneObject, fieldNames, cxt);
            } else {
                deleteAndCheck(cloneObject, cxt);
                store(cloneObject, cxt);
            }
            commitSession();
            return cloneObject;
        } catch (SQLException e) {
            rollbackSession(e);
        } finally {
            finishSession();
        }
        return null;
    }

    public void setFlatStructuredTable(boolean flatStructuredTable) {
        this.isFlatStructuredTable = flatStructuredTable;
    }

    /**
     * Base behaviour always throws; subclasses that mark themselves flat through
     * setFlatStructuredTable must override it.
     */
    protected int updateExisting(NormalizedObject nobj, StringList fieldNames, TransformContext context) throws TransformException, SQLException {
        throw new TransformException("updateExisting is not implemented in " + nobj.getQualifiedName());
    }

    /**
     * Exactly one row must change: 0 raises SRT229, 2 or more raise SRT230.
     */
    protected void updateAndCheck(NormalizedObject nobj, StringList fieldNames, TransformContext context) throws TransformException, SQLException {
        int updated = updateExisting(nobj, fieldNames, context);
        if (updated != 1) {
            if (updated == 0) {
                throw StandardRuntimeResource.createSQLExceptionFormatted("SRT229");
            } else {
                throw StandardRuntimeResource.createSQLExceptionFormatted("SRT230");
            }
        }
    }


    public void remove(NormalizedObject nobj) throws TransformException, RemoteException {
        removeMessage(nobj);
    }

    public void removeMessage(NormalizedObject nobj) throws TransformException, RemoteException {
        removeMessage(nobj, createEmptyContext());
    }

    /**
     * The caller's object is deleted directly, without cloning, and the delete must hit exactly
     * one row.
     */
    public void removeMessage(NormalizedObject nobj, TransformContext cxt) throws TransformException, RemoteException {
        initSession(cxt);
        try {
            deleteAndCheck(nobj, cxt);
            commitSession();
        } catch (SQLException se) {
            rollbackSession(se);
        } finally {
            finishSession();
        }
    }

    /**
     * Exactly one row must be deleted: 0 raises SRT227 and, for example, 2 raises SRT228.
     */
    private void deleteAndCheck(NormalizedObject nobj, TransformContext cxt) throws TransformException, SQLException {
        int removed = delete(nobj, cxt);
        if (removed != 1) {
            if (removed == 0) {
                throw StandardRuntimeResource.createSQLExceptionFormatted("SRT227");
            } else {
                throw StandardRuntimeResource.createSQLExceptionFormatted("SRT228");
            }
        }
    }

    public int removeMessages(Query query) throws TransformException, RemoteException {
        return removeMessages(query, createEmptyContext());
    }

    public int removeMessages(Query query, TransformContext cxt) throws TransformException, RemoteException {
        return remove(query, cxt);
    }


    /**
     * Collects every match before deleting, so the result set is already closed when the deletes
     * start. It uses selectCollection0, which works inside this session; selectCollection would
     * open and finish its own session and release the connection mid-operation. All deletes commit
     * together, and the return value is the number of objects removed.
     */
    int remove(Query query, TransformContext cxt) throws TransformException, RemoteException {
        initSession(cxt);
        try {
            AbstractQueryDef def = getQueryImpl(query);

            Object params[] = def.translateParams(query.getParameters());

            NormalizedObjectCollection nobjs = new NormalizedObjectCollection();
            // The empty field list expands to every field of the meta info, so matched objects are
            // fully loaded before deletion.
            String sql = def.getSQL(getTopLevelTableName(def, cxt), getNestedTablesNames(def, cxt), getDBColumns(getMetaInfo(), DEFAULT_FIELDS_LIST, DEFAULT_FIELDS_LIST, false));
            selectCollection0(sql, params,
                    DEFAULT_FIELDS_LIST, false, new CollectionHandler(nobjs), cxt);
            for (int i = 0; i < nobjs.getElementCount(); i++) {
                NormalizedObject nobj = (NormalizedObject) nobjs.getElement(i);
                deleteAndCheck(nobj, cxt);
            }
            commitSession();
            return nobjs.size();
        } catch (SQLException se) {
            rollbackSession(se);
            TransformSQLException tsqle =
                    TransformSQLException.createTransformSQLExceptionFormatted(
                            "SRT638");
            tsqle.setDetail(se);
            throw tsqle;
        } finally {
            finishSession();
        }
    }

    protected NormalizedObjectCollection toNormalizedObjectCollection(Collection collection) throws RemoteException {
        return new NormalizedObjectCollection(collection);
    }

    public NormalizedObjectCollection findAll() throws TransformException, RemoteException {
        return findAll(createEmptyContext());
    }

    public NormalizedObjectCollection findAll(TransformContext cxt) throws TransformException, RemoteException {
        return find(SELECTION_ALL_STATEMENT_NAME, null, cxt);
    }

    /**
     * A single key is wrapped, so 42 becomes {42}, while an array is passed through as the
     * parameters. The ByPK query must match exactly one row: none raises SRT223 and more raise
     * SRT224.
     */
    NormalizedObject findByPrimaryKey(Object primaryKeys) throws TransformException, RemoteException {
        Object[] pks = null;
        if (primaryKeys instanceof Object[]) {
            pks = (Object[]) primaryKeys;
        } else {
            pks = new Object[]{primaryKeys};
        }
        NormalizedObjectCollection nos = find(SELECTION_BY_PRIMARY_KEY_NAME, pks);
        if (nos.size() != 1) {
            if (nos.size() == 0) {
                throw TransformException.createFormatted("SRT223");
            } else {
                throw TransformException.createFormatted("SRT224");
            }
        }
        return (NormalizedObject) nos.get(0);
    }

    /**
     * Collects every row; handleMessage always returns true, so selectCollection0 never stops
     * early.
     */
    static class CollectionHandler implements MessageHandler {
        private Collection collection;

        CollectionHandler(Collection collection) {
            this.collection = collection;
        }

        public boolean handleMessage(DataObject obj,
                                     com.ixnodor.transform.runtime.TransformContext cxt)
                throws TransformException {
            collection.add(obj);
            return true;
        }
    }

    ;

    /**
     * Query by example: the object's set primitive fields become equality conditions.
     */
    public com.ixnodor.transform.runtime.NormalizedObjectCollection find(NormalizedObject obj)
            throws TransformException, RemoteException {
        Query query = constructQuery(obj);
        return find(query);
    }

    /**
     * Raw SQL is wrapped as a StaticQuery, which getQueryImpl serves verbatim with its own
     * parameters.
     */
    public com.ixnodor.transform.runtime.NormalizedObjectCollection findSQL(String querySQL, Object[] parameters)
            throws TransformException, RemoteException {
        StaticQuery query = new StaticQuery(querySQL, parameters);
        return find(query);
    }

    public com.ixnodor.transform.runtime.NormalizedObjectCollection findSQL(String querySQL, Object[] parameters, TransformContext cxt)
            throws TransformException, RemoteException {
        StaticQuery query = new StaticQuery(querySQL, parameters);
        return find(query, cxt);
    }

    /**
     * Runs with a fresh context, so the datasource and table overrides come from the meta info
     * only.
     */
    public NormalizedObjectCollection findSQL(String querySQL, int start, int count, Object[] parameters)
            throws TransformException, RemoteException {
        Query query = new StaticQuery(querySQL, parameters);
        return find(query, start, count, new TransformContextImpl());

    }

    public NormalizedObjectCollection findSQL(String querySQL, int start, int count, Object[] parameters, TransformContext cxt) throws TransformException, RemoteException {
        Query query = new StaticQuery(querySQL, parameters);
        return find(query, start, count, cxt);
    }

    /**
     * Only primitive-typed, non-null fields that map to a database column become terms; sections,
     * nulls and unmapped fields are skipped. Each value is converted to its database form before
     * comparison.
     */
    private Query constructQuery(NormalizedObject obj) {
        DynamicQuery dynamicQuery = new DynamicQuery();
        int count = obj.getFieldCount();
        DatabaseMetaInfo databaseMetaInfo = getMetaInfo();
        DataObjectMetaInfo info = obj.getMetaInfo();
        for (int i = 0; i < count; i++) {
            FieldMetaInfo metaInfo = info.getFieldMetaInfo(i);
            if (metaInfo.getDesignerType().isPrimitiveType() && !obj.isNull(i)) {
                Object value = obj.getField(i);
                String noFieldName = metaInfo.getName();
                DatabaseFieldMetaInfo dbField = databaseMetaInfo.getDataFieldForNormalizedField(noFieldName, false);
                if (dbField != null) {
                    value = dbField.normalizedValueToDBValue(value);
                    dynamicQuery.add(Expression.eq(dbField.getName(), value));
                }
            }
        }
        return dynamicQuery;
    }

    public NormalizedObjectCollection find(Query query)
            throws TransformException, RemoteException {
        return find(query, createEmptyContext());
    }

    /**
     * Builds SQL from the top-level table and nested table names after context overrides, using
     * every column, then runs it in its own session through selectCollection.
     */
    public NormalizedObjectCollection find(Query query, TransformContext cxt)
            throws TransformException, RemoteException {
        AbstractQueryDef def = getQueryImpl(query);
        Object params[] = def.translateParams(query.getParameters());
        NormalizedObjectCollection toRet = new NormalizedObjectCollection();
        String sql = def.getSQL(getTopLevelTableName(def, cxt),
                getNestedTablesNames(def, cxt),
                getDBColumns(getMetaInfo(), DEFAULT_FIELDS_LIST, DEFAULT_FIELDS_LIST, false));
        selectCollection(sql, params, DEFAULT_FIELDS_LIST, false,
                new CollectionHandler(toRet), cxt);
        return toRet;
    }


    /**
     * The datasource is set before getDialect because getConnectionPool compares datasource names.
     * The metadata is fetched only for MSSQL, where the range clause needs it.
     */
    public NormalizedObjectCollection find(Query query, int start, int count, TransformContext cxt) throws TransformException, RemoteException {
        cxt = fixTransformContext(cxt);
        reinitializeDataSource(cxt);
        AbstractQueryDef def = getQueryImpl(query);
        Object params[] = def.translateParams(query.getParameters());
        NormalizedObjectCollection toRet = new NormalizedObjectCollection();
        DatabaseMetaData databaseMetaData = null;
        DBDialect dialect = getDialect();
        if (dialect == DBDialect.MSSQL) {
            databaseMetaData = getDatabaseMetaData();
        }
        String sqlRange = def.getSQLRange(start, count, dialect, databaseMetaData, getTopLevelTableName(def, cxt),
                getNestedTablesNames(def, cxt), getDBColumns(getMetaInfo(), DEFAULT_FIELDS_LIST, DEFAULT_FIELDS_LIST, false));
        selectCollection(sqlRange, params, DEFAULT_FIELDS_LIST, false, new CollectionHandler(toRet), cxt);
        return toRet;
    }

    public void find(String name, Object[] params,
                     MessageHandler messageHandler) throws TransformException, RemoteException {
        find(name, params, messageHandler, createEmptyContext());
    }

    public void find(String name, Object[] params,
                     MessageHandler messageHandler, TransformContext cxt)
            throws TransformException, RemoteException {
        find(name, params, DEFAULT_FIELDS_LIST, false, messageHandler, cxt);
    }

    /**
     * Columns come from the requested field names with a fresh processed list; when
     * includeAutoSynthesizedPK is true, getDBColumns also appends generated key names to
     * fieldNames itself.
     */
    public void find(String name, Object[] params, StringList fieldNames,
                     boolean includeAutoSynthesizedPK, MessageHandler messageHandler, TransformContext cxt)
            throws TransformException, RemoteException {
        reinitializeDataSource(cxt);
        try {
            AbstractQueryDef def = getQueryImpl(name);
            Object[] translatedParams = def.translateParams(params);
            String sql = def.getSQL(getTopLevelTableName(def, cxt), getNestedTablesNames(def, cxt), getDBColumns(getMetaInfo(), fieldNames, new StringList(), includeAutoSynthesizedPK));
            selectCollection(sql, translatedParams, fieldNames, includeAutoSynthesizedPK, messageHandler, cxt);
        } catch (RuntimeException re) {
            throw re;
        }
    }

    public void find(String name, Object[] params, StringList fieldNames,
                     boolean includeAutoSynthesizedPK, int start, int count,
                     MessageHandler messageHandler, TransformContext cxt)
            throws TransformException, RemoteException {
        // Same as the unranged variant, except the dialect and MSSQL metadata are resolved so the
        // query can build a start/count range clause.
        cxt = fixTransformContext(cxt);
        reinitializeDataSource(cxt);
        try {
            AbstractQueryDef def = getQueryImpl(name);
            Object[] translatedParams = def.translateParams(params);
            DatabaseMetaData databaseMetaData = null;
            DBDialect dialect = getDialect();
            if (dialect == DBDialect.MSSQL) {
                databaseMetaData = getDatabaseMetaData();
            }
            String sql = def.getSQLRange(start, count, dialect,
                    databaseMetaData, getTopLevelTableName(def, cxt), getNestedTablesNames(def, cxt),
                    getDBColumns(getMetaInfo(), fieldNames, new StringList(), includeAutoSynthesizedPK));
            selectCollection(sql, translatedParams, fieldNames, includeAutoSynthesizedPK, messageHandler, cxt);
        } catch (RuntimeException re) {
            throw re;
        }
    }

    /**
     * Borrows a separate connection, reads its metadata and returns the connection to the pool
     * before returning; any error yields null.
     */
    public DatabaseMetaData getDatabaseMetaData() {
        DatabaseMetaData databaseMetaData = null;
        Connection connection = null;
        try {
            connection = getConnectionPool().getConnection();
            databaseMetaData = connection.getMetaData();
        } catch (SQLException | TransformException e) {
        } finally {
            try {
                getConnectionPool().releaseConnection(connection);
            } catch (SQLException | TransformException e) {
            }
        }
        return databaseMetaData;
    }

    /**
     * Counts by stepping through rows rather than reading a first column, so the result is the
     * number of rows the statement returns.
     */
    public int countSQL(String querySQL, Object[] params, TransformContext cxt) throws TransformException, RemoteException {
        cxt = fixTransformContext(cxt);
        reinitializeDataSource(cxt);
        try {
            Query query = new StaticQuery(querySQL, params);
            AbstractQueryDef def = getQueryImpl(query);
            Object[] translatedParams = def.translateParams(query.getParameters());
            String sql = def.getCountSQL(getTopLevelTableName(def, cxt), getNestedTablesNames(def, cxt));
            return countCollection0(sql, translatedParams, cxt);
        } catch (RuntimeException re) {
            throw re;
        }
    }

    /**
     * Reads the first column of the first row as the count, for example a row holding 17 gives 17;
     * no rows gives 0.
     */
    public int count(String name, Object[] params, TransformContext cxt) throws TransformException, RemoteException {
        cxt = fixTransformContext(cxt);
        reinitializeDataSource(cxt);
        try {
            AbstractQueryDef def = getQueryImpl(name);
            Object[] translatedParams = def.translateParams(params);
            String sql = def.getCountSQL(getTopLevelTableName(def, cxt), getNestedTablesNames(def, cxt));
            return countCollection0(sql, translatedParams, cxt, true);
        } catch (RuntimeException re) {
            throw re;
        }
    }

    public NormalizedObjectCollection find(String name, Object[] params)
            throws TransformException, RemoteException {
        return find(name, params, createEmptyContext());
    }

    public NormalizedObjectCollection find(String name, Object[] params, TransformContext cxt)
            throws TransformException, RemoteException {
        return find(name, params, DEFAULT_FIELDS_LIST, false, cxt);
    }

    /**
     * Collects rows through a CollectionHandler; a null context is replaced by an empty one first.
     */
    public NormalizedObjectCollection find(String name, Object[] params, StringList fieldNames, boolean includeAutoSynthesizedPK, TransformContext cxt) throws TransformException, RemoteException {
        cxt = fixTransformContext(cxt);
        NormalizedObjectCollection normalizedObjectCollection = new NormalizedObjectCollection();
        find(name, params, fieldNames, includeAutoSynthesizedPK, new CollectionHandler(normalizedObjectCollection), cxt);
        return normalizedObjectCollection;
    }

    public NormalizedObjectCollection find(String name, Object[] params, int start, int count, TransformContext cxt) throws TransformException, RemoteException {
        return find(name, params, DEFAULT_FIELDS_LIST, false, start, count, cxt);
    }

    public NormalizedObjectCollection find(String name, Object[] params, StringList fieldNames, boolean includeAutoSynthesizedPK, int start, int count, TransformContext cxt) throws TransformException, RemoteException {
        cxt = fixTransformContext(cxt);
        NormalizedObjectCollection normalizedObjectCollection = new NormalizedObjectCollection();
        find(name, params, fieldNames, includeAutoSynthesizedPK, start, count, new CollectionHandler(normalizedObjectCollection), cxt);
        return normalizedObjectCollection;
    }

    /**
     * Null becomes an empty context, so callers may pass null to the methods that call this.
     */
    private TransformContext fixTransformContext(TransformContext cxt) {
        if (cxt == null) {
            cxt = new TransformContextImpl();
        }
        return cxt;
    }

    protected void selectCollection(String stmt, Object[] arguments,
                                    MessageHandler messageHandler, TransformContext cxt)
            throws TransformException, RemoteException {
        selectCollection(stmt, arguments, DEFAULT_FIELDS_LIST, false, messageHandler, cxt);
    }

    /**
     * Wraps selectCollection0 in its own session and commits even for a read; an SQL error rolls
     * back and is rethrown.
     */
    protected void selectCollection(String stmt, Object[] arguments, StringList fieldNames, boolean includeAutoSynthesizedPK,
                                    MessageHandler messageHandler, TransformContext cxt)
            throws TransformException, RemoteException {
        initSession(cxt);
        try {
            selectCollection0(stmt, arguments, fieldNames, includeAutoSynthesizedPK, messageHandler, cxt);
            commitSession();
        } catch (SQLException se) {
            rollbackSession(se);
        } finally {
            finishSession();
        }
    }

    protected int countCollection0(String stmt, Object[] arguments, TransformContext cxt)
            throws TransformException, RemoteException {
        return countCollection0(stmt, arguments, cxt, false);
    }


    /**
     * Runs in its own session, which is finished without a commit. With isCount true the first
     * row's first column is returned at once; otherwise rows are counted. An empty result gives 0
     * either way, and close errors on the statement are ignored.
     */
    protected int countCollection0(String stmt, Object[] arguments, TransformContext cxt, boolean isCount)
            throws TransformException, RemoteException {
        initSession(cxt);
        try {
            PreparedStatement selectPS = createPreparedStatement(stmt);
            try {
                populateArgs(selectPS, arguments);
                try (ResultSet rs = selectPS.executeQuery()) {
                    int count = 0;
                    while (rs.next()) {
                        if (isCount) {
                            return rs.getInt(1);
                        } else {
                            count++;
                        }
                    }
                    return count;
                }
            } catch (SQLException se) {
                TransformSQLException tsqle
                        = TransformSQLException.
                        createTransformSQLExceptionFormatted("SRT641",
                                se.getMessage());
                tsqle.setStatement(stmt);
                tsqle.setDetail(se);
                throw tsqle;
            } finally {
                try {
                    closePreparedStatement(selectPS);
                } catch (SQLException se) {
                }
            }
        } finally {
            finishSession();
        }
    }

    protected void selectCollection0(String stmt, Object[] arguments, MessageHandler messageHandler)
            throws TransformException, RemoteException {
        selectCollection0(stmt, arguments, DEFAULT_FIELDS_LIST, false, messageHandler, createEmptyContext());
    }

    /**
     * Must run inside an active session. Each row becomes a new object loaded by the subclass and
     * is passed to the handler with a null context; a false return stops reading, and the result
     * set and statement are still closed.
     */
    protected void selectCollection0(String stmt, Object[] arguments, StringList fieldNames, boolean includeAutoSynthesizedPK,
                                     MessageHandler messageHandler, TransformContext cxt)
            throws TransformException, RemoteException {
        PreparedStatement selectPS = createPreparedStatement(stmt);
        try {
            populateArgs(selectPS, arguments);
            try (ResultSet rs = selectPS.executeQuery()) {
                NormalizedObject nobj;
                while (rs.next()) {
                    nobj = createNormalizedObject();
                    load(rs, nobj, fieldNames, includeAutoSynthesizedPK, cxt);
                    if (!messageHandler.handleMessage(nobj, null)) {
                        return;
                    }
                }
            }
        } catch (SQLException se) {
            TransformSQLException tsqle
                    = TransformSQLException.
                    createTransformSQLExceptionFormatted("SRT641",
                            se.getMessage());
            tsqle.setStatement(stmt);
            tsqle.setDetail(se);
            throw tsqle;
        } finally {
            try {
                closePreparedStatement(selectPS);
            } catch (SQLException se) {
            }
        }
    }

    /**
     * Expects at least one row and returns the first column of the first row; a query with no rows
     * raises SRT641.
     */
    protected int selectCount0(String stmt, Object[] arguments)
            throws TransformException, RemoteException {
        PreparedStatement selectPS = createPreparedStatement(stmt);
        try {
            populateArgs(selectPS, arguments);
            try (ResultSet rs = selectPS.executeQuery()) {
                if (rs.next()) {
                    return rs.getInt(1);
                } else {
                    throw TransformSQLException.
                            createTransformSQLExceptionFormatted("SRT641",
                                    "Unexpected result executing count query");
                }
            }
        } catch (SQLException se) {
            TransformSQLException tsqle
                    = TransformSQLException.
                    createTransformSQLExceptionFormatted("SRT641",
                            se.getMessage());
            tsqle.setDetail(se);
            throw tsqle;
        } finally {
            try {
                closePreparedStatement(selectPS);
            } catch (SQLException se) {
            }
        }
    }

    /**
     * JDBC parameters are 1-based, so arguments[0] binds to index 1; a null array binds nothing.
     */
    private void populateArgs(PreparedStatement selectPS, Object[] arguments)
            throws SQLException {
        if (arguments != null) {
            for (int i = 0; i < arguments.length; i++) {
                selectPS.setObject(i + 1, arguments[i]);
            }
        }
    }

    /**
     * Dynamic and Static queries borrow the table and meta info of the "All" query and ignore the
     * params passed to translateParams, returning the values captured from the query. Any other
     * query, or a name whose type does not match, is looked up by name in the meta info.
     */
    private AbstractQueryDef getQueryImpl(Query query)
            throws TransformException {
        String name = query.getName();
        if (name.equals("Dynamic")
                && query instanceof DynamicQuery) {
            final AbstractQueryDef allDef = getQueryImpl(SELECTION_ALL_STATEMENT_NAME);
            DynamicQuery dq = (DynamicQuery) query;
            String sqlCondition = dq.getCondition();
            // A condition "ID = ?" becomes " where ID = ?", which is appended to the All query's
            // table.
            sqlCondition = " where " + sqlCondition;
            final Object[] values = dq.getParameterValues();
            return new QueryDefImpl(name, allDef.getSchemaName(), allDef.getTableName(),
                    allDef.getDatabaseMetaInfo(), sqlCondition, new String[]{}, new String[]{}, new int[]{}) {
                public Object[] translateParams(Map params)
                        throws TransformException {
                    return values;
                }

                @Override
                public Object[] translateParams(Object[] params)
                        throws TransformException {
                    return values;
                }
            };
        } else if (name.equals("Static")
                && query instanceof StaticQuery) {
            // Static SQL is used verbatim for select, count and range, so the count form returns
            // the same rows as the select.
            final AbstractQueryDef allDef = getQueryImpl(SELECTION_ALL_STATEMENT_NAME);
            final StaticQuery dq = (StaticQuery) query;
            final Object[] values = dq.getParameterValues();
            return new AbstractQueryDef(name, allDef.getTableName(),
                    allDef.getDatabaseMetaInfo()) {
                public Object[] translateParams(Map params)
                        throws TransformException {
                    return values;
                }

                @Override
                public Object[] translateParams(Object[] params)
                        throws TransformException {
                    return values;
                }

                @Override
                public String getSQL() {
                    return dq.getSQL();
                }

                @Override
                public String getCountSQL() {
                    return dq.getSQL();
                }

                // The range clause wraps the raw SQL for the given dialect; MSSQL callers supply
                // metadata for it.
                public String getSQLRange(int start, int count, DBDialect dialect, DatabaseMetaData dbMetaData) throws TransformException {
                    return QueryDefImpl.getSelectRangeClause(start, count, dq.getSQL(), dialect,dbMetaData);
                }


            };
        } else {
            return getQueryImpl(query.getName());
        }
    }

    public QueryDef getQuery(String name) throws TransformException {
        return getMetaInfo().getQueryImpl(name);
    }

    AbstractQueryDef getQueryImpl(String name) throws TransformException {
        return getMetaInfo().getQueryImpl(name);
    }

    public QueryDef[] getQueries() {
        return getMetaInfo().getQueries();
    }

    /**
     * A borrow failure raises SRT226 with no connection, so no rollback is attempted.
     */
    private Connection initConnection() throws TransformException {
        try {
            return getConnection();
        } catch (SQLException e) {
            handleSQLException(e, "SRT226", null);
        }
        return null;
    }

    /**
     * Release failures raise SRT642.
     */
    private void exitConnection(boolean sqlError) throws TransformException {
        try {
            releaseConnection(sqlError);
        } catch (SQLException ex) {
            handleSQLException(ex, "SRT642", null);
        }
    }

    /**
     * Reuses the held connection and borrows only when none is held, after dropping a pool that
     * belongs to another datasource.
     */
    private Connection getConnection() throws SQLException, TransformException {
        if (!isConnectionPoolValid()) {
            closeConnectionPool();
        }
        if (connection == null) {
            connection = getConnectionPool().getConnection();
        }
        return connection;
    }

    /**
     * The field is cleared in finally even if release throws, so the next getConnection borrows a
     * fresh connection.
     */
    private void releaseConnection(boolean sqlError)
            throws SQLException, TransformException {
        try {
            if (connectionPool != null) {
                if (connection != null) {
                    connectionPool.releaseConnection(connection, sqlError);
                }
            }
        } finally {
            connection = null;
        }
    }

    /**
     * Each getNext variant switches this instance to the requested datasource through getKeyGen
     * before generating.
     */
    public String getNextString(KeyGeneratorInfo keyGeneratorInfo) throws TransformException {
        return getKeyGen(keyGeneratorInfo.dataSource).getNextString(keyGeneratorInfo);
    }

    public long getNextLong(KeyGeneratorInfo keyGeneratorInfo) throws TransformException {
        return getKeyGen(keyGeneratorInfo.dataSource).getNextLong(keyGeneratorInfo);
    }

    public int getNextInt(KeyGeneratorInfo keyGeneratorInfo) throws TransformException {
        return getKeyGen(keyGeneratorInfo.dataSource).getNextInt(keyGeneratorInfo);
    }


    /**
     * Subclass hooks: store writes a cloned object inside the active session, and delete returns
     * the affected row count, which deleteAndCheck requires to be 1.
     */
    protected abstract NormalizedObject store(NormalizedObject nobj, TransformContext cxt)
            throws TransformException, SQLException;

    protected abstract void storeBatch(NormalizedObject[] nobjs, TransformContext cxt)
            throws TransformException, SQLException;

    protected abstract int delete(NormalizedObject nobj, TransformContext cxt)
            throws TransformException, SQLException;

    /**
     * Fills nobj from the result set's current row, restricted to fieldNames when that list is not
     * empty.
     */
    protected abstract void load(ResultSet rs, NormalizedObject nobj,
                                 StringList fieldNames,
                                 boolean includeAutoSynthesizedPK,
                                 TransformContext cxt)
            throws TransformException, SQLException;

    public abstract NormalizedObject createNormalizedObject();

    /**
     * Its answer decides between update and insert in persistOrUpdate.
     */
    protected abstract boolean isPersistent(NormalizedObject nobj, TransformContext cxt)
            throws TransformException, SQLException;

    /**
     * Tags each traced statement with the datasource name.
     */
    protected void logSQL(String statement) {
        if (isTraceEnabled()) {
            getLogger().trace("[datasource=" + currentDataSourceName + "]Executing " + statement);
        }
    }

    protected abstract DatabaseMetaInfo getMetaInfo();

    protected void checkBatchStatus(int[] results) throws TransformException, SQLException {

    }

    /**
     * Rolls back first, then throws with a FailedBatchRecordNumbers context property listing the
     * failing entries.
     */
    private void handleSQLException(BatchUpdateException e, String messageId, Connection con) throws TransformException {
        setErrorAndRollback(con);
        TransformSQLException sqlException = createTransformSQLException(e, messageId);
        sqlException.setContextProperty("FailedBatchRecordNumbers", getFailedBatchRecords(e.getUpdateCounts()));
        throw sqlException;
    }

    /**
     * -3 is JDBC's Statement.EXECUTE_FAILED, and positions are reported 1-based: counts
     * [1,-3,1,-3] give entries 2 and 4. With no -3 the driver stopped at the first failure, so the
     * next position is reported, for example [1,1] gives "3".
     */
    private String getFailedBatchRecords(int[] updateCounts) {
        IntList failedBatchList = new IntList();
        String failedBatches;
        for (int i = 0; i < updateCounts.length; i++) {
            if (updateCounts[i] == -3) {
                failedBatchList.add(i + 1);
            }
        }
        if (failedBatchList.isEmpty()) {
            failedBatches = String.valueOf(updateCounts.length + 1);
        } else {
            failedBatches = failedBatchList.toString();
        }
        return failedBatches;
    }

    private void handleSQLException(SQLException e, String messageId, Connection con) throws TransformException {
        setErrorAndRollback(con);
        throw createTransformSQLException(e, messageId);
    }

    /**
     * Flags the session so finishSession releases the connection with the error marker, then asks
     * the pool to roll back when a connection is known.
     */
    private void setErrorAndRollback(Connection con) throws TransformException {
        try {
            if (session != null) {
                session.sqlError = true;
            }
            if (con != null)
                getConnectionPool().rollback(con);
        } catch (SQLException ee) {
            // a failed rollback is ignored
        }
    }

    /**
     * Every requested field, duplicates removed, must appear among the processed fields: selected
     * [a,b,b] with processed [a] raises SRT644 naming b. An empty selection always passes.
     */
    public void validateSelectedFields(StringList selectedFields, StringList processedFields) throws TransformException {
        if (!selectedFields.isEmpty()) {
            StringList resultantList = selectedFields.unique().subtract(processedFields.unique());
            if (!resultantList.isEmpty()) {
                throw TransformException.createFormatted("SRT644", resultantList.toString());
            }
        }
    }


    /**
     * Adds the manager name as the Entity context property so errors identify which mapping
     * failed.
     */
    private TransformSQLException createTransformSQLException(SQLException e, String messageId) {
        TransformSQLException tsqle
                = TransformSQLException.
                createTransformSQLExceptionFormatted(messageId,
                        e.getMessage());
        tsqle.setDetail(e);
        tsqle.setContextProperty("Entity", name);
        return tsqle;
    }

    String getDefaultTableName(String qualifiedTableName) {
        return StringUtils.rightStr(qualifiedTableName, ".");
    }

    /*
    Returns null, if schemaName is not present.
   */
    String getDefaultSchemaName(String qualifiedTableName) {
        if (qualifiedTableName.contains("."))
            return StringUtils.leftStr(qualifiedTableName, ".");
        return null;
    }

    /**
     * A context property "database.tableName.ORDERS" set to "ORDERS_ARCHIVE" replaces the default
     * "ORDERS"; a null context or an empty value keeps the default.
     */
    protected String getTableName(String defaultTableName, TransformContext context) {
        if (context != null) {
            String tableName = (String) context.getProperty(TABLE_NAME_PROP + "." + defaultTableName.trim());
            if (StringUtils.isNotEmpty(tableName))
                return tableName;
        }
        return defaultTableName;
    }

    /*
       It doesn't check for presence of schema in defaultSchemaName. It primarily checks if the
       schema is available in TransformContext. If present, it returns the field present in TransformContext.
       If not present, it returns the input defaultSchemaName.
      */
    protected String getSchemaName(String defaultSchemaName, String tableName, TransformContext context) {
        // The table-specific key "database.schemaName.<table>" is tried before the global
        // "database.schemaName".
        if (context != null) {
            String schemaName = (String) context.getProperty(SCHEMA_NAME_PROP + "." + tableName.trim());
            if (StringUtils.isNotEmpty(schemaName))
                return schemaName;
            else {
                schemaName = (String) context.getProperty(SCHEMA_NAME_PROP);
                if (StringUtils.isNotEmpty(schemaName))
                    return schemaName;
            }
        }
        return defaultSchemaName;
    }

    /**
     * Loading failures are only logged, so construction still succeeds.
     */
    private void initializeSQLGenerator() {
        try {
            sqlGenerator = (SQLGenerator) Class.forName(SQL_GENERATOR_CLASS).newInstance();
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            getLogger().error("Unable to instantiate SQL Generator");
        }
    }

    /**
     * Each generate method applies context overrides, but the schema lookup is keyed on the
     * default table name, not on the overridden one.
     */
    public String generateInsertStatement(DatabaseMetaInfo metaInfo,
                                          String defaultTableName, String defaultSchemaName,
                                          TransformContext cxt) {
        return sqlGenerator.generateInsertStatement(metaInfo, getTableName(defaultTableName, cxt), getSchemaName(defaultSchemaName, defaultTableName, cxt));
    }

    public String generateSelectCountStatement(DatabaseMetaInfo metaInfo,
                                               String defaultTableName, String defaultSchemaName,
                                               TransformContext cxt) {
        return sqlGenerator.generateSelectCountStatement(metaInfo, getTableName(defaultTableName, cxt), getSchemaName(defaultSchemaName, defaultTableName, cxt));
    }

    public String generateSelectStatement(DatabaseMetaInfo metaInfo,
                                          String defaultTableName, String defaultSchemaName,
                                          boolean selectOnlyPK, TransformContext cxt) {
        return sqlGenerator.generateSelectStatement(metaInfo, getTableName(defaultTableName, cxt), getSchemaName(defaultSchemaName, defaultTableName, cxt), selectOnlyPK);
    }

    public String generateSelectStatement(DatabaseMetaInfo metaInfo,
                                          String defaultTableName, String defaultSchemaName,
                                          boolean selectOnlyPK,
                                          StringList columnNames,
                                          TransformContext cxt) {
        return sqlGenerator.generateSelectStatement(metaInfo, getTableName(defaultTableName, cxt), getSchemaName(defaultSchemaName, defaultTableName, cxt), selectOnlyPK, columnNames);
    }

    public String generateDeleteStatement(DatabaseMetaInfo metaInfo,
                                          String defaultTableName, String defaultSchemaName,
                                          TransformContext cxt) {
        return sqlGenerator.generateDeleteStatement(metaInfo, getTableName(defaultTableName, cxt), getSchemaName(defaultSchemaName, defaultTableName, cxt));
    }

    public String generateUpdateStatement(DatabaseMetaInfo metaInfo,
                                          String defaultTableName, String defaultSchemaName,
                                          StringList columnNames,
                                          TransformContext cxt) {
        return sqlGenerator.generateUpdateStatement(metaInfo, getTableName(defaultTableName, cxt), getSchemaName(defaultSchemaName, defaultTableName, cxt), columnNames);
    }

    /**
     * Non-empty post-fields text is treated as a qualified table name and replaces the query's own
     * table and schema; context overrides then apply to the result.
     */
    String getTopLevelTableName(AbstractQueryDef def, TransformContext context) {
        String defaultQualifiedTableName = def.getPostFieldsText();
        String tableName = def.getTableName();
        String schemaName = def.getSchemaName();
        if (StringUtils.isNotEmpty(defaultQualifiedTableName)) {
            tableName = getDefaultTableName(defaultQualifiedTableName);
            schemaName = getDefaultSchemaName(defaultQualifiedTableName);
        }
        tableName = getQualifiedTableName(schemaName, tableName, context);
        return tableName;
    }

    /**
     * The schema is resolved with the original table name before the table override: schema "S"
     * and table "T" give "S.T", and with database.tableName.T set to "U" they give "S.U". An empty
     * schema returns the bare table name.
     */
    String getQualifiedTableName(String schemaName, String tableName, TransformContext context) {
        schemaName = getSchemaName(schemaName, tableName, context);
        tableName = getTableName(tableName, context);
        if (StringUtils.isEmpty(schemaName)) {
            return tableName;
        }
        return schemaName + "." + tableName;
    }

    /**
     * Nested tables only apply to non-flat mappings; otherwise, or without aliases, null is
     * returned.
     */
    Map<String, String> getNestedTablesNames(AbstractQueryDef def, TransformContext context) {
        if (!isFlatStructuredTable && def.getNestedTablesAliasNames() != null) {
            return getNestedTablesQualifiedNames(def.getNestedTablesAliasNames(), context);
        }
        return null;
    }

    /**
     * Keys are rewritten to their override-resolved qualified names while the alias values are
     * kept.
     */
    private Map<String, String> getNestedTablesQualifiedNames(Map<String, String> nestedTablesAliasNames, TransformContext context) {
        Map<String, String> toRet = new HashMap<>();
        if (nestedTablesAliasNames != null) {
            for (Map.Entry<String, String> entry : nestedTablesAliasNames.entrySet()) {
                String schemaName = getDefaultSchemaName(entry.getKey());
                String tableName = getDefaultTableName(entry.getKey());
                toRet.put(getQualifiedTableName(schemaName, tableName, context), entry.getValue());
            }
            return toRet;
        }
        return null;
    }

    public StringList getDBColumns(DatabaseMetaInfo metaInfo, StringList fieldsList, StringList processedNOFields, boolean includeAutoSynthesizedPK) throws TransformException {
        StringList toRet = new StringList();
        for (Object field : fieldsList) {
            if (processedNOFields.contains(field)) {
                continue;
            }
            String normalizedFieldName = field.toString().trim();
            StringList databaseColumnName = metaInfo.getDBFieldsForNormalizedField(normalizedFieldName);
            if (!databaseColumnName.isEmpty()) {
                toRet.addAll(databaseColumnName);
                processedNOFields.add(normalizedFieldName);
            } else if (normalizedFieldName.contains(".")) {
                includeNecessaryFields(metaInfo, normalizedFieldName, toRet, processedNOFields);
            }
        }
        if (fieldsList.isEmpty() && !includeAutoSynthesizedPK) {
            for (int i = 0; i < metaInfo.getFieldCount(); i++) {
                toRet.add(metaInfo.getFieldMetaInfo(i).getName());
            }
        } else if (metaInfo.getXMLFIELDMetaInfo() != null) {
            toRet.add(metaInfo.getXMLFIELDMetaInfo().getName());
            processedNOFields.addAll(fieldsList);
        }
        // Appends to the caller's fieldsList and processed list as well as to the result.
        if (includeAutoSynthesizedPK) {
            includeAutoSynthesizedFields(metaInfo, fieldsList, processedNOFields, toRet);
        }
        if (metaInfo.getParentSection() == null && toRet.isEmpty()) {
            throw TransformException.createFormatted("SRT644", fieldsList.toString());
        }
        return toRet;
    }

    private void includeAutoSynthesizedFields(DatabaseMetaInfo metaInfo, StringList fieldsList, StringList processedNOFields, StringList toRet) {
        for (int i = 0; i < metaInfo.getFieldCount(); i++) {
            FieldMetaInfo fieldMetaInfo = metaInfo.getFieldMetaInfo(i);
            if (fieldMetaInfo instanceof DatabaseFieldMetaInfo) {
                DatabaseFieldMetaInfo info = (DatabaseFieldMetaInfo) fieldMetaInfo;
                String fieldMetaInfoName = info.getName();
                if (info.isPrimaryKey() && info.isAutoGenerate()) {
                    if (!toRet.contains(fieldMetaInfoName)) {
                        toRet.add(fieldMetaInfoName);
                    }
                    String autoSynthesizedFieldQualifiedName = getAutoSynthesizedFieldQualifiedName(metaInfo.getParentSection(), info);
                    fieldsList.add(autoSynthesizedFieldQualifiedName);
                    processedNOFields.add(autoSynthesizedFieldQualifiedName);
                }
            }
        }
    }

    private String getAutoSynthesizedFieldQualifiedName(SectionMetaInfo parentSection, DatabaseFieldMetaInfo fieldMetaInfo) {
        if (parentSection != null) {
            return ((DatabaseSectionMetaInfo) parentSection).getNormalizedFieldName() + "." + fieldMetaInfo.getName();
        }
        return fieldMetaInfo.getName();
    }

    /**
     * On the root table every primary key not yet present is included; on a child table its keys
     * are included only when the field lies under the table's parent section. A section-mapped
     * column is added when the field lies under that section, and the field is then marked
     * processed.
     */
    private void includeNecessaryFields(DatabaseMetaInfo metaInfo, String normalizedFieldName, StringList toRet, StringList processedNOFields) {
        SectionMetaInfo parentSection = metaInfo.getParentSection();
        boolean isRoot = parentSection == null;
        for (int i = 0; i < metaInfo.getFieldCount(); i++) {
            FieldMetaInfo info = metaInfo.getFieldMetaInfo(i);
            if (info instanceof DatabaseFieldMetaInfo) {
                DatabaseFieldMetaInfo fieldMetaInfo = (DatabaseFieldMetaInfo) info;
                if (!toRet.contains(info.getName()) && fieldMetaInfo.isPrimaryKey()) {
                    includeNecessaryPrimaryKey(normalizedFieldName, toRet, (DatabaseSectionMetaInfo) parentSection, isRoot, info);
                } else if (fieldMetaInfo.isMappedToSection() && isParentSection(normalizedFieldName, fieldMetaInfo.getNormalizedFieldNames()[0])) {
                    if (!toRet.contains(info.getName())) {
                        toRet.add(info.getName());
                    }
                    processedNOFields.add(normalizedFieldName);
                }
            }
        }
    }

    private void includeNecessaryPrimaryKey(String normalizedFieldName, StringList toRet, DatabaseSectionMetaInfo parentSection, boolean isRoot, FieldMetaInfo info) {
        if (isRoot) {
            toRet.add(info.getName());
        } else if (isParentSection(normalizedFieldName, parentSection.getNormalizedFieldName())) {
            toRet.add(info.getName());
        }
    }

    /**
     * True only when the section's tokens are a strict prefix of the field's: "order.items.sku"
     * under "order.items" is true, while "order.items" itself or "order.item2.x" is false.
     */
    private boolean isParentSection(String normalizedFieldName, String normalizedSectionName) {
        String[] fieldNameTokens = StringUtils.split(normalizedFieldName, ".");
        String[] sectionNameTokens = StringUtils.split(normalizedSectionName, ".");
        if (fieldNameTokens.length <= sectionNameTokens.length) {
            return false;
        }
        for (int i = 0; i < sectionNameTokens.length; i++) {
            if (!StringUtils.equals(sectionNameTokens[i], fieldNameTokens[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when both lists are non-empty and parentColumnList contains parentColumnName
     * ignoring case; columnsList is checked only for emptiness.
     */
    public boolean validateColumnsList(StringList columnsList, StringList parentColumnList, String parentColumnName) {
        if (!parentColumnList.isEmpty() && !columnsList.isEmpty()) {
            for (Object parentColumn : parentColumnList) {
                if (parentColumn.toString().equalsIgnoreCase(parentColumnName)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }


    /**
     * Nulls every non-section field whose qualified name is not listed and recurses into each
     * section element; sections themselves are never nulled. A null object or a null or empty list
     * changes nothing.
     */
    public void nullifyFields(AbstractDataObject dataObject, StringList fieldNames) {
        if (dataObject != null && fieldNames != null && !fieldNames.isEmpty()) {
            for (int i = 0; i < dataObject.getFieldCount(); i++) {
                Object field = dataObject.getField(i);
                if (field instanceof DataObjectSection) {
                    for (int elemIndex = 0; elemIndex < ((DataObjectSection) field).getElementCount(); elemIndex++) {
                        nullifyFields((AbstractDataObject) ((DataObjectSection) field).getElement(elemIndex), fieldNames);
                    }
                } else {
                    if (!fieldNames.contains(dataObject.getQualifiedName(i))) {
                        dataObject.setNullValue(i);
                    }
                }
            }
        }
    }

    public String dbGetColumnName(String fieldName)
            throws RemoteException {
        return getMetaInfo().getDataFieldQualifiedNameForNormalizedField(fieldName, true);
    }

    public String dbGetTableName()
            throws RemoteException {
        return getMetaInfo().getTableName();
    }

    /**
     * Null when no database mapping exists for the section.
     */
    public String dbGetTableName(String sectionName)
            throws RemoteException {
        DatabaseMetaInfo databaseMetaInfo = getMetaInfo().getDatabaseMetaInfoForNormalizedSection(sectionName);
        if (databaseMetaInfo != null) {
            return databaseMetaInfo.getTableName();
        }
        return null;
    }

    /**
     * The name is compared with the root mapping's qualified name first and otherwise searched
     * among nested mappings; an unknown table gives an empty list.
     */
    public StringList dbGetPrimaryKeys(String tableName)
            throws RemoteException {
        StringList primaryKeys = new StringList();
        List<DatabaseFieldMetaInfo> allPrimaryKeyFieldInfo = new ArrayList<>();
        if (StringUtils.equals(getMetaInfo().getQualifiedName(), tableName)) {
            allPrimaryKeyFieldInfo = getMetaInfo().getAllPrimaryKeyFieldInfo();
        } else {
            DatabaseMetaInfo databaseMetaInfo = getMetaInfo().findDatabaseMetaInfo(tableName);
            if (databaseMetaInfo != null) {
                allPrimaryKeyFieldInfo = databaseMetaInfo.getAllPrimaryKeyFieldInfo();
            }
        }
        for (DatabaseFieldMetaInfo databaseFieldMetaInfo : allPrimaryKeyFieldInfo) {
            primaryKeys.add(databaseFieldMetaInfo.getName());
        }
        return primaryKeys;
    }

    /**
     * Same lookup as dbGetPrimaryKeys, returning foreign key column names and an empty list for
     * unknown tables.
     */
    public StringList dbGetForeignKeys(String tableName)
            throws RemoteException {
        StringList foreignKeys = new StringList();
        List<FieldMetaInfo> allForeignKeysMetaInfo = new ArrayList<>();
        if (StringUtils.equals(getMetaInfo().getQualifiedName(), tableName)) {
            allForeignKeysMetaInfo = getMetaInfo().getAllForeignKeyFieldInfo();
        } else {
            DatabaseMetaInfo databaseMetaInfo = getMetaInfo().findDatabaseMetaInfo(tableName);
            if (databaseMetaInfo != null) {
                allForeignKeysMetaInfo = databaseMetaInfo.getAllForeignKeyFieldInfo();
            }
        }
        for (FieldMetaInfo databaseFieldMetaInfo : allForeignKeysMetaInfo) {
            foreignKeys.add(databaseFieldMetaInfo.getName());
        }
        return foreignKeys;
    }

    /**
     * The conversion helpers map null to null, except where a primitive is involved, as in the
     * long and char variants below.
     */
    public static String toSQLChar(char c) {
        return c + "";
    }

    public static String toSQLChar(Character c) {
        if (c != null)
            return c + "";
        return null;
    }

    public static java.sql.Time toSQLTime(java.util.Date date) {
        if (date != null)
            return new java.sql.Time(date.getTime());
        return null;
    }

    public static Timestamp toSQLTimestamp(java.util.Date date) {
        if (date != null)
            return new java.sql.Timestamp(date.getTime());
        return null;
    }

    /**
     * Keeps the full millisecond value, including the time of day, in the SQL date.
     */
    public static java.sql.Date toSQLDate(java.util.Calendar date) {
        if (date != null)
            return new java.sql.Date(date.getTime().getTime());
        return null;
    }

    public static java.sql.Time toSQLTime(java.util.Calendar date) {
        if (date != null)
            return new java.sql.Time(date.getTime().getTime());
        return null;
    }

    public static java.sql.Timestamp toSQLTimestamp(java.util.Calendar date) {
        if (date != null)
            return new java.sql.Timestamp(date.getTime().getTime());
        return null;
    }

    public static java.sql.Date toSQLDate(java.util.Date date) {
        if (date != null)
            return new java.sql.Date(date.getTime());
        return null;
    }

    public static BigDecimal toBigDecimal(BigInteger bigInteger) {
        if (bigInteger != null)
            return new BigDecimal(bigInteger);
        return null;
    }

    /**
     * BigDecimal.valueOf keeps the exact long value with scale 0.
     */
    public static BigDecimal toBigDecimal(long longValue) {
        return BigDecimal.valueOf(longValue);
    }

    public static BigDecimal toBigDecimal(ScaledDecimal scaledDecimal) {
        if (scaledDecimal != null)
            return scaledDecimal.bigDecimalValue();
        return null;
    }

    /**
     * Drops any fraction, so 12.9 becomes 12.
     */
    public static BigInteger fromBigDecimaltoBigInteger(BigDecimal bigDecimal) {
        if (bigDecimal != null)
            return bigDecimal.toBigInteger();
        return null;
    }

    public static ScaledDecimal fromBigDecimaltoScaledDecimal(BigDecimal bigDecimal) {
        if (bigDecimal != null)
            return ScaledDecimal.valueOf(bigDecimal);
        return null;
    }

    /**
     * Null becomes 0; longValue drops the fraction, so 12.9 becomes 12.
     */
    protected static long fromBigDecimaltoLong(BigDecimal bigDecimal) {
        if (bigDecimal != null)
            return bigDecimal.longValue();
        return 0;
    }

    protected static java.util.Date fromSQLDate(java.sql.Date date) {
        if (date != null)
            return new java.util.Date(date.getTime());
        return null;
    }

    protected static java.util.Date fromSQLTime(java.sql.Time date) {
        if (date != null)
            return new java.util.Date(date.getTime());
        return null;
    }

    protected static java.util.Date fromSQLTimestamp(java.sql.Timestamp date) {
        if (date != null)
            return new java.util.Date(date.getTime());
        return null;
    }

    /**
     * Null stays null; other values go through fromSQLDate and then DateFunctions.toISODate.
     */
    protected static Calendar fromSQLDateToISODate(java.sql.Date date) {
        if (date != null)
            return DateFunctions.toISODate(fromSQLDate(date));
        return null;
    }

    protected static Calendar fromSQLTimeToISODate(java.sql.Time date) {
        if (date != null)
            return DateFunctions.toISODate(fromSQLTime(date));
        return null;
    }

    protected static Calendar fromSQLTimestampToISODate(java.sql.Timestamp date) {
        if (date != null)
            return DateFunctions.toISODate(fromSQLTimestamp(date));
        return null;
    }

    /**
     * Returns the first character; null or an empty string becomes a space.
     */
    protected static char fromSQLChar(String sqlChar) {
        if (sqlChar != null && sqlChar.length() > 0)
            return sqlChar.charAt(0);
        return ' ';
    }

    /**
     * Reads the whole stream into memory and wraps the bytes; a read error becomes a
     * TransformException.
     */
    protected static RawMessage toRawMessage(java.io.InputStream is)
            throws TransformException {
        try {
            if (is == null)
                return null;
            StreamInputSource inputSource = new StreamInputSource(is);
            return new ByteArrayInputSource(inputSource.getAsBytes());
        } catch (IOException ioe) {
            throw new TransformException(ioe.getMessage(), ioe);
        }
    }

    /**
     * Without caching the stream is wrapped as is; with caching its contents are appended to a
     * message using the platform default encoding.
     */
    protected static RawMessage toRawMessage(InputStream is, boolean cachedMessage)
            throws TransformException {
        if (is == null)
            return null;
        if (!cachedMessage) {
            RawMessage rawMessage = new InputStreamRawMessage(is, true);
            return rawMessage;
        } else {
            CachedMessage message = new CachedMessage(RawMessage.PLATFORM_DEFAULT_ENCODING);
            message.append(is);
            return message;
        }
    }

    protected static byte[] fromInputStream(InputStream is)
            throws TransformException {
        try {
            if (is == null)
                return null;
            StreamInputSource inputSource = new StreamInputSource(is);
            return inputSource.getAsBytes();
        } catch (IOException ioe) {
            throw new TransformException(ioe.getMessage(), ioe);
        }
    }

    /**
     * The length is taken from the array, so bytes must not be null.
     */
    protected static void setBytes(PreparedStatement ps, int index, byte[] bytes)
            throws SQLException {
        ps.setBinaryStream(index, new ByteArrayInputStream(bytes), bytes.length);
    }

    /**
     * Postgres and DB2 get plain setString; every other dialect, including an undetected one, gets
     * setNString. Without a configured dialect or a held connection, each call borrows a
     * connection to read the product name.
     */
    protected void setNString(PreparedStatement ps, int index, String value) throws SQLException {
        DBDialect dialect=null;
        try {
            dialect = getDialect();
        } catch (TransformException e) {
            dialect=null;
        }
        if(dialect==DBDialect.POSTGRES || dialect==DBDialect.DB2){
            ps.setString(index, value);
        }else {
            ps.setNString(index, value);
        }
    }


    /**
     * Read-side counterpart of setNString with the same dialect split and the same per-call
     * detection.
     */
    protected String getNString(ResultSet resultSet, String fieldName) throws SQLException {
        DBDialect dialect=null;
        try {
            dialect = getDialect();
        } catch (TransformException e) {
            dialect = null;
        }
        if(dialect==DBDialect.POSTGRES || dialect==DBDialect.DB2){
            return resultSet.getString(fieldName);
        }else {
            return resultSet.getNString(fieldName);
        }
    }

    protected String getNString(ResultSet resultSet, int index) throws SQLException {
        DBDialect dialect=null;
        try {
            dialect = getDialect();
        } catch (TransformException e) {
            dialect = null;
        }
        if(dialect==DBDialect.POSTGRES || dialect==DBDialect.DB2){
            return resultSet.getString(index);
        }else {
            return resultSet.getNString(index);
        }
    }

    protected static void setBlob(PreparedStatement ps, int index, byte[] bytes)
            throws SQLException {
        ps.setBinaryStream(index, new ByteArrayInputStream(bytes), bytes.length);
    }

    /**
     * Streams without a length, unlike setBlob, which passes the message length; a
     * TransformException while opening the stream is rethrown as an SQLException with that cause.
     */
    protected static void setBytes(PreparedStatement ps, int index, RawMessage bytes)
            throws SQLException {
        try {
            ps.setBinaryStream(index, bytes.getAsStream());
        } catch (TransformException te) {
            SQLException sqlException = new SQLException("Error persisting Raw Message");
            sqlException.initCause(te);
            throw sqlException;
        }
    }

    protected static void setBlob(PreparedStatement ps, int index, RawMessage bytes)
            throws SQLException {
        try {
            ps.setBinaryStream(index, bytes.getAsStream(), bytes.getLength());
        } catch (TransformException te) {
            SQLException sqlException = new SQLException("Error persisting Raw Message");
            sqlException.initCause(te);
            throw sqlException;
        }
    }

    /**
     * XML text is parsed into a one-section wrapper and its elements are moved into the target
     * section; JSON is parsed straight into it. A null string adds nothing.
     */
    protected void parseSection(DataObjectSection section, String str) throws TransformException {
        DataObject sectionWrapperObject = createSectionWrapperObject(section);
        if (str != null) {
            if (serializeSectionAsXML()) {
                StringReader in = new StringReader(str);
                DataObjectXML.fromXML(sectionWrapperObject, in);
                DataObjectSection wrapperSection = sectionWrapperObject.getSection(0);
                for (DataObject aWrapperSection : wrapperSection) {
                    DataObject dataObject = aWrapperSection;
                    section.addElement(dataObject);
                }
            } else {
                MessageJSONSupport.parse(section, str);
            }
        }
    }

    private boolean serializeSectionAsXML() {
        return sectionPersistenceFormat.equalsIgnoreCase(XML);
    }

    protected String serializeSection(DataObjectSection section) throws TransformException {
        return serializeSection(section, null);
    }

    /**
     * The format follows sectionPersistenceFormat, and JSON uses the draconian exception handler.
     */
    protected String serializeSection(DataObjectSection section, TransformContext context) throws TransformException {
        if (serializeSectionAsXML()) {
            return DataObjectXML.toXMLString(section, 1, context);
        } else {
            return MessageJSONSupport.serialize(section, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, context);
        }
    }

    /**
     * Builds meta info with one section field named after the section, and element creation is
     * delegated to the target section so parsed elements have its element type.
     */
    private static DataObject createSectionWrapperObject(DataObjectSection section)
            throws TransformException {
        String name = section.getName();
        SectionMetaInfo sectionMetaInfo = section.getSectionMetaInfo();
        DataObjectMetaInfo dataObjectMetaInfo = sectionMetaInfo.getDataObjectMetaInfo();
        DataObjectMetaInfo info = new DataObjectMetaInfoImpl(name, new FieldMetaInfo[]{new SectionMetaInfoImpl(dataObjectMetaInfo, name)});
        return new SimpleGenericDataObject(info) {
            public DataObject createSectionElement(int secIndex, DataObjectSection dataObjectSection) throws FieldNotFoundException {
                return section.createElement();
            }
        };
    }

    protected static String fromInputReader(Reader is)
            throws TransformException {
        try {
            if (is == null)
                return null;
            return readReader(is);
        } catch (IOException ioe) {
            throw new TransformException(ioe.getMessage(), ioe);
        }
    }

    /**
     * The buffer starts at 2048 chars and doubles as soon as it is full, so a read never asks for
     * 0 chars. For 5000 chars it grows to 4096, then to 8192, and stops at 5000 when read returns
     * -1.
     */
    private static String readReader(Reader is) throws IOException {
        int total = 0;
        int read;
        int alloc = 2048;
        char[] bytes = new char[alloc];
        while (true) {
            read = is.read(bytes, total, alloc - total);
            if (read == -1)
                break;
            total += read;
            if (alloc - total == 0) {
                alloc *= 2;
                char[] expandedBytes = new char[alloc];
                System.arraycopy(bytes, 0, expandedBytes, 0, total);
                bytes = expandedBytes;
            }
        }
        return new String(bytes, 0, total);
    }

    /**
     * The stream length is the string's char count, so str must not be null.
     */
    protected static void setClobString(PreparedStatement ps, int index, String str)
            throws SQLException {
        ps.setCharacterStream(index, new java.io.StringReader(str), str.length());
    }

    /**
     * Null input raises SRT231; otherwise the whole object is parsed from XML with the draconian
     * handler and an empty context.
     */
    protected final void parse(DataObject obj, byte[] bytes) throws TransformException {
        if (bytes == null) {
            throw TransformException.createFormatted("SRT231");
        }
        messageXMLSupport.parse(obj, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, new ByteArrayInputSource(bytes), createEmptyContext());
    }

    protected final void parse(DataObject obj, String str) throws TransformException {
        if (str == null) {
            throw TransformException.createFormatted("SRT231");
        }
        messageXMLSupport.parse(obj, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, new StringInputSource(str), createEmptyContext());
    }

    /**
     * Writes the object as XML using the cached meta info and returns the bytes; serializeToString
     * returns the same message as a string.
     */
    protected byte[] serialize(DataObject dataObj) throws TransformException {
        RawMessage message
                = messageXMLSupport.write(dataObj, getDataObjectMetaInfo(),
                ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, createEmptyContext());
        return message.getAsBytes();
    }

    protected String serializeToString(DataObject dataObj) throws TransformException {
        RawMessage message
                = messageXMLSupport.write(dataObj, getDataObjectMetaInfo(),
                ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, createEmptyContext());
        return message.getAsString();
    }
}
