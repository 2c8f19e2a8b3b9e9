/*
 * Sets up an in-memory Apache Derby database with two timestamped rows and routes data-source
 * lookups to its pool through a proxy lookup context. It then checks that a parameter holding a
 * time of day selects only the row with that time. The default factory is set before the query and
 * set back to null in a finally block.
 */
package com.ixnodor.transform.runtime.formula;

import static org.junit.Assert.assertEquals;

import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.util.sql.connection.ConnectionInfo;
import com.ixnodor.transform.util.sql.connection.ConnectionPool;
import com.ixnodor.transform.util.sql.connection.JDBCDriverConnectionPool;

import java.io.File;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

import org.junit.Test;

public class DBSecQueryFunctionTest {

    /** A query on an in-memory database, its data source looked up through the test's own lookup. */
    @Test
    public void aDateTimeParameterKeepsItsTimeOfDay() throws Exception {
        // Sends Derby's error log to the temp folder instead of the working folder.
        System.setProperty("derby.stream.error.file", new File(System.getProperty("java.io.tmpdir"), "derby.log").getPath());
        ConnectionInfo info = new ConnectionInfo();
        info.setName("dbsq");
        // create=true makes the in-memory database on first connect.
        info.setURL("jdbc:derby:memory:dbsq;create=true");
        info.setDriver("org.apache.derby.jdbc.EmbeddedDriver");
        final ConnectionPool pool = new JDBCDriverConnectionPool(info);
        Connection con = pool.getConnection();
        con.createStatement().execute("create table EVENTS (NAME varchar(10), HAPPENED timestamp)");
        con.createStatement().execute("insert into EVENTS values ('midnight', '2024-03-05 00:00:00'), ('morning', '2024-03-05 10:30:00')");
        // Committed before release so the rows are visible to whichever connection the query later
        // takes.
        con.commit();
        pool.releaseConnection(con);
        LookupContextFactory.setDefaultFactory(new LookupContextFactory() {
            public LookupContext createLookupContext(Hashtable props) {
                // Answers lookupDataSource with the pool under any name, and every other call with
                // null.
                return (LookupContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { LookupContext.class },
                        (proxy, method, args) -> method.getName().equals("lookupDataSource") ? pool : null);
            }
        });
        try {
            // The midnight row shares this day, so a parameter reduced to its date would match
            // that row rather than the 10:30 one.
            Object morning = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-03-05 10:30");
            DataObjectSection rows = DBSecQueryFunction.dbSecQuery("dbsq", "select NAME from EVENTS where HAPPENED = ?",
                    new Object[] { morning }, new int[] { 0 });
            assertEquals(1, rows.getElementCount());
            assertEquals("morning", rows.getElement(0).getField(0));
        } finally {
            LookupContextFactory.setDefaultFactory(null);
        }
    }
}
