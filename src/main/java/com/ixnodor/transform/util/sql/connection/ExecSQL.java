/*
 * Executes SQL statements over one JDBC connection that is opened at construction and kept until
 * exit. Each execute creates and closes its own Statement, then either copies a query's rows into
 * a ResultTable or prints an update count. Progress goes to the output writer and failures go to
 * the error writer. The writers, the metadata switch and the running error count are shared by all
 * calls and can be changed between statements.
 */
package com.ixnodor.transform.util.sql.connection;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs SQL text over one connection, collects each result into a ResultTable and reports to an
 * output and an error writer. Failed statements are counted.
 */
public class ExecSQL
{
    Connection connection;
    ConnectionInfo info;
    /**
     * Both writers default to autoflushing wrappers of the standard streams, so each println
     * appears at once.
     */
    PrintWriter out = new PrintWriter(System.out, true);
    PrintWriter err = new PrintWriter(System.err, true);
    boolean dumpMeta = false;
    /**
     * Counts failures across all execute calls on this instance; nothing resets it.
     */
    int errorCount = 0;

    /**
     * Opens the connection that the info describes.
     */
    public ExecSQL(ConnectionInfo info) throws SQLException
    {
        this.info = info;
        try
        {
            // SQLExceptions pass through unchanged. Any other exception becomes an SQLException
            // whose message is the class name, a colon and the original message, and the original
            // is kept as the cause.
            connection = ConnectionInfo.getConnection(info);
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new SQLException(e.getClass().getName() + ":" + e.getMessage(), e);
        }
    }

    public Connection getConnection()
    {
        return connection;
    }

    public void setOutputStream(PrintWriter out)
    {
        this.out = out;
    }

    public void setErrorStream(PrintWriter err)
    {
        this.err = err;
    }

    /**
     * When on, each query first prints its columns' names, types and sizes.
     */
    public void setDumpMeta(boolean dumpMeta)
    {
        this.dumpMeta = dumpMeta;
    }

    /**
     * The number of statements that failed so far.
     */
    public int getErrorCount()
    {
        return errorCount;
    }

    /**
     * Executes one statement. A query's rows go into the returned table (and to the output when
     * dump is set); otherwise the update count is printed. A failure is counted, printed to the
     * error writer and thrown.
     */
    public ResultTable execute(String sql, boolean dump) throws SQLException
    {
        ResultTable table = new ResultTable();
        Statement statement = null;
        try
        {
            statement = connection.createStatement();
            // execute returns true when the first result is a ResultSet; only that first result is
            // read, and any further results of the statement are not looked at.
            if (statement.execute(sql))
            {
                ResultSet rs = statement.getResultSet();
                try
                {
                    readResult(rs, table, dump);
                }
                finally
                {
                    // Closed in finally, so a failure while copying rows still releases the result
                    // set before the statement is closed.
                    rs.close();
                }
            }
            else
            {
                out.println(statement.getUpdateCount() + " row(s) affected");
            }
            out.flush();
            return table;
        }
        catch (SQLException e)
        {
            // The failure is counted and reported before it is rethrown, so the caller sees the
            // exception and getErrorCount reflects it.
            errorCount++;
            table.setSQLException(e);
            err.println(e.getMessage());
            err.flush();
            throw e;
        }
        finally
        {
            if (statement != null)
            {
                // Closed on success and on failure alike; the statement is null only when
                // createStatement itself failed.
                statement.close();
            }
        }
    }

    void readResult(ResultSet rs, ResultTable table, boolean dump) throws SQLException
    {
        ResultSetMetaData meta = rs.getMetaData();
        int count = meta.getColumnCount();
        for (int i = 1; i <= count; i++)
        {
            table.addColumn(meta.getColumnName(i));
            if (dumpMeta)
            {
                out.println(meta.getColumnName(i) + " " + meta.getColumnTypeName(i)
                    + "(" + meta.getPrecision(i) + "," + meta.getScale(i) + ")");
            }
        }
        if (dump)
        {
            out.println(table.getColumnNames());
        }
        int rows = 0;
        while (rs.next())
        {
            java.util.List row = table.newRow();
            for (int i = 1; i <= count; i++)
            {
                table.addColumnValue(row, rs.getObject(i));
            }
            if (dump)
            {
                out.println(row);
            }
            rows++;
        }
        // Printed even when dump is off, so the output always shows how many rows were read.
        out.println(rows + " row(s) selected");
    }

    /**
     * Describes the database and driver behind the connection, one item a line.
     */
    public String dumpInfo()
    {
        StringBuffer buf = new StringBuffer();
        try
        {
            DatabaseMetaData meta = connection.getMetaData();
            buf.append("Database: ").append(meta.getDatabaseProductName()).append(' ')
                .append(meta.getDatabaseProductVersion()).append('\n');
            buf.append("Driver: ").append(meta.getDriverName()).append(' ')
                .append(meta.getDriverVersion()).append('\n');
            buf.append("URL: ").append(meta.getURL()).append('\n');
            buf.append("User: ").append(meta.getUserName());
        }
        catch (SQLException e)
        {
            // A failure part way keeps the lines already written and appends the error text after
            // them.
            buf.append("Unable to read database information: ").append(e.getMessage());
        }
        return buf.toString();
    }

    /**
     * Closes the connection.
     */
    public void exit() throws SQLException
    {
        // A null or already closed connection is skipped, so a second call to exit does nothing.
        if (connection != null && !connection.isClosed())
        {
            connection.close();
        }
    }
}
