/*
 * Prepares SQL statements on one JDBC connection, keeps one PreparedStatement per distinct SQL
 * text, and groups inserts into JDBC batches of batchSize rows. Callers get a statement from
 * createPreparedStatement, bind parameters, then pass that same statement object to executeInsert
 * or flush, which look it up by identity in the cache. finishSession executes every pending batch,
 * while closeSession only closes statements, so rows still waiting in a batch are executed only if
 * finishSession runs first.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.sql.connection.ConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

class PersistenceSession {
    Connection connection;
    ConnectionPool connectionPool;
    /**
     * Keyed by SQL text and holding StatementInfo values; finishSession and closeSession walk all
     * of them.
     */
    Map statements = new SequencedHashMap();
    int batchSize;
    /**
     * Only a value above zero is passed to the driver; the short constructor stores -1, which
     * leaves the driver default in place.
     */
    int fetchSize;
    private Log log;
    /**
     * Set when preparing a statement fails and never reset in this class.
     */
    boolean sqlError = false;
    DBDialect dialect;
    
    public PersistenceSession(Connection connection, int batchSize, DBDialect dialect, Log log) {
        this(connection, batchSize, -1, dialect, log);
    }
    
    public PersistenceSession(Connection connection, int batchSize, int fetchSize, DBDialect dialect, Log log) {
        this.connection = connection;
        this.batchSize = batchSize;
        this.fetchSize = fetchSize;
        this.dialect = dialect;
        this.log = log;
    }
    
    
    protected PreparedStatement createPreparedStatement(String sql) throws SQLException {
        StatementInfo stmtInfo = (StatementInfo) statements.get(sql);
        // Preparing happens only on the first request for this SQL; later requests reuse the
        // cached statement, so parameters bound earlier stay until overwritten.
        if (stmtInfo == null) {
            try {
                stmtInfo = new StatementInfo(sql);
                statements.put(sql, stmtInfo);
            } catch (SQLException e) {
                // A failed prepare caches nothing, so the next call with this SQL tries again.
                sqlError = true;
                throw e;
            }
        }
        return stmtInfo.getPreparedStatement();
    }
    
    protected void executeInsert(PreparedStatement ps, String sqlCommand) throws SQLException {
        StatementInfo statementInfo = findStatement(ps);
        statementInfo.executeInsert();
    }
    
    protected void flush(PreparedStatement ps) throws TransformSQLException, SQLException {
        StatementInfo statementInfo = findStatement(ps);
        statementInfo.finish();
    }
    
    protected void flush(String sql) throws SQLException {
        StatementInfo statementInfo = findStatement(sql);
        if (statementInfo != null) {
            statementInfo.finish();
        }
    }
    
    public DBDialect getDialect() {
        return dialect;
    }
    
    private StatementInfo findStatement(String sql) {
        return (StatementInfo) statements.get(sql);
    }
    
    /**
     * Compares by reference, not by SQL text, and returns null for a statement not made by
     * createPreparedStatement.
     */
    StatementInfo findStatement(PreparedStatement ps) {
        for (Object o : statements.values()) {
            StatementInfo statementInfo = (StatementInfo) o;
            if (statementInfo.getPreparedStatement() == ps) {
                return statementInfo;
            }
        }
        return null;
    }
    
    /**
     * Runs at once, outside any batch; a driver error becomes a TransformSQLException carrying the
     * message code, the SQL text and the original exception.
     */
    protected int executeUpdate(PreparedStatement ps, String sqlCommand) throws TransformSQLException {
        try {
            return ps.executeUpdate();
        } catch (SQLException e) {
            TransformSQLException tsqle = TransformSQLException.createTransformSQLExceptionFormatted("SRT643", e.getMessage());
            tsqle.setStatement(sqlCommand);
            tsqle.setDetail(e);
            throw tsqle;
        }
    }
    
    public void finishSession() throws SQLException {
        for (Object o : statements.values()) {
            StatementInfo statementInfo = (StatementInfo) o;
            statementInfo.finish();
        }
    }
    
    public void closeSession() throws SQLException {
        for (Object o : statements.values()) {
            StatementInfo statementInfo = (StatementInfo) o;
            statementInfo.close();
        }
    }
    
    public Connection getConnection() {
        return connection;    
    }
    
    public void closePreparedStatement(PreparedStatement ps)
    {
    }
    
    
    /**
     * Per-SQL state: the prepared statement and how many rows have been added to its batch but not
     * yet executed.
     */
    class StatementInfo {
        String sql;
        PreparedStatement preparedStatement;
        int batchCount;
        
        public StatementInfo(String sql) throws SQLException {
            this.sql = sql;
            preparedStatement = connection.prepareStatement(sql);
            if (fetchSize > 0) {
                preparedStatement.setFetchSize(fetchSize);
            }
        }
        public PreparedStatement getPreparedStatement() {
            return preparedStatement;
        }
        public int getBatchCount() {
            return batchCount;
        }
        public void executeInsert() throws SQLException {
            // With batchSize 1 each row is executed directly and the count stays zero, so finish
            // has nothing to run.
            if (batchSize == 1) {
                preparedStatement.executeUpdate();
                batchCount = 0;
            } else {
                // With batchSize 3, the first two calls add rows and leave the count at 1 and then
                // 2; the third brings it to 3, which triggers finish to execute the batch and
                // reset the count to 0.
                if (getBatchCount() < batchSize) {
                    preparedStatement.addBatch();
                    batchCount++;
                }
                if (getBatchCount() >= batchSize) {
                    finish();
                }
            }
        }
        
        public void close() throws SQLException {
            preparedStatement.close();
        }
        
        public void finish() throws SQLException {
            // Nothing is sent when no rows are pending; if executeBatch throws, the reset below is
            // skipped and the count keeps its value.
            if (getBatchCount() > 0) {
                log.debug("Executing batch (count = " + batchCount + ") : " + sql);
                preparedStatement.executeBatch();
            }
            batchCount = 0;
        }
    }
}
