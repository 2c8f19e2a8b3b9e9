/*
 * Builds two in-memory Derby databases, each holding one row with its own name, and drives one
 * DatabaseFunctions instance against both through an overridden pool lookup. Results are read in
 * reverse order and after a repeat query; dispose must then leave no connection in use in either
 * pool.
 */
package com.ixnodor.transform.runtime.formula;

import static org.junit.Assert.assertEquals;

import com.ixnodor.transform.util.sql.connection.ConnectionInfo;
import com.ixnodor.transform.util.sql.connection.ConnectionPool;
import com.ixnodor.transform.util.sql.connection.JDBCDriverConnectionPool;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DatabaseFunctionsTest {

    /** Two in-memory databases, each with one row naming it. */
    private static Map<String, ConnectionPool> pools() throws Exception {
        // Keeps Derby's log out of the working folder.
        System.setProperty("derby.stream.error.file", new File(System.getProperty("java.io.tmpdir"), "derby.log").getPath());
        Map<String, ConnectionPool> pools = new HashMap<>();
        // Each name is both the pool's key in the map and the single value stored in its table, so
        // any result shows which database answered.
        for (String name : new String[] { "dbfA", "dbfB" }) {
            ConnectionInfo info = new ConnectionInfo();
            info.setName(name);
            info.setURL("jdbc:derby:memory:" + name + ";create=true");
            info.setDriver("org.apache.derby.jdbc.EmbeddedDriver");
            ConnectionPool pool = new JDBCDriverConnectionPool(info);
            Connection con = pool.getConnection();
            con.createStatement().execute("create table SOURCE_NAME (NAME varchar(10))");
            PreparedStatement insert = con.prepareStatement("insert into SOURCE_NAME values (?)");
            insert.setString(1, name);
            insert.execute();
            // Committed before the connection goes back so the row is visible to later connections
            // from the pool.
            con.commit();
            pool.releaseConnection(con);
            pools.put(name, pool);
        }
        return pools;
    }

    /**
     * One instance queries one data source and then another: each query runs on its own data
     * source, the first result stays readable, and dispose hands both connections back.
     */
    @Test
    public void eachQueryRunsOnItsOwnDataSource() throws Exception {
        final Map<String, ConnectionPool> pools = pools();
        // Routes each data source name straight to its pool; an unknown name yields null.
        DatabaseFunctions functions = new DatabaseFunctions() {
            public ConnectionPool getConnectionPool(String dataSource) {
                return pools.get(dataSource);
            }
        };
        ResultSet first = functions.dbQuery("dbfA", "select NAME from SOURCE_NAME");
        // Opened while the first result is still unread; reading the second and then the first
        // shows the later query did not close the earlier one.
        ResultSet second = functions.dbQuery("dbfB", "select NAME from SOURCE_NAME");
        assertEquals("dbfB", DatabaseFunctions.dbGetString(second));
        assertEquals("dbfA", DatabaseFunctions.dbGetString(first));
        assertEquals("dbfA", DatabaseFunctions.dbGetString(functions.dbQuery("dbfA", "select NAME from SOURCE_NAME")));
        functions.dispose();
        // Zero in-use connections in both pools means dispose handed back the connection of every
        // query, the repeated one included.
        assertEquals(0, pools.get("dbfA").getInUseConnectionCount());
        assertEquals(0, pools.get("dbfB").getInUseConnectionCount());
    }
}
