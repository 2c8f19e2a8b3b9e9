/*
 * Starts a PostgreSQL server from the local initdb and pg_ctl tools, then runs SQL through ExecSQL
 * on a data source read from an XML definition. startServer picks a free port, creates a cluster
 * in a temporary directory and starts it; stopServer stops it and deletes the directory.
 * SQLConsoleDatabaseTest calls both methods and reads port directly, so they are public statics.
 * The assumptions turn a missing installation or a failed start into a skipped class rather than a
 * failure.
 */
package com.ixnodor.transform.util.sql.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs SQL on a data source read from its XML definition, against a PostgreSQL server that the
 * test starts on this machine in a temporary directory. Skipped where PostgreSQL is not installed.
 */
public class ExecSQLDatabaseTest {
    /**
     * Holds the cluster data, the server log, the Unix socket and the shell output log; sh writes
     * into it, so startServer sets it first.
     */
    static File dir;
    public static int port;
    /**
     * True only after the server has started, so stopServer calls pg_ctl stop only then.
     */
    static boolean started;

    /**
     * Runs a command line through /bin/sh and returns its exit status, with output and errors
     * going to out.log in dir, overwritten on each call. As root the command runs as the postgres
     * user through su, because initdb refuses to run as root.
     */
    static int sh(String command) throws Exception {
        boolean root = "root".equals(System.getProperty("user.name"));
        ProcessBuilder pb = root ? new ProcessBuilder("su", "postgres", "-s", "/bin/sh", "-c", command)
            : new ProcessBuilder("/bin/sh", "-c", command);
        pb.redirectErrorStream(true).redirectOutput(new File(dir, "out.log"));
        return pb.start().waitFor();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        dir = Files.createTempDirectory("pgtest").toFile();
        // Opened to every user so that the postgres user, running under su, can create the cluster
        // inside it.
        dir.setWritable(true, false);
        dir.setExecutable(true, false);
        // Port 0 makes the OS choose a free port; the socket is closed at once so the server can
        // bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Without both tools on the PATH the assumption fails and JUnit skips the class.
        assumeTrue(sh("command -v initdb && command -v pg_ctl") == 0);
        // Trust authentication lets any password connect as postgres; -k puts the socket in dir
        // instead of the system default, and -w makes pg_ctl wait until the server accepts
        // connections.
        started = sh("initdb -D " + dir + "/data -A trust -U postgres && pg_ctl -D " + dir + "/data -o '-p " + port
            + " -k " + dir + " -c listen_addresses=localhost' -l " + dir + "/server.log -w start") == 0;
        assumeTrue(started);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        if (started) {
            sh("pg_ctl -D " + dir + "/data -m fast stop");
        }
        // The directory is deleted whether or not the server ever started.
        new ProcessBuilder("rm", "-rf", dir.getPath()).start().waitFor();
    }

    @Test
    public void sqlRunsOnTheDefinedDataSource() throws Exception {
        // The password is accepted but not checked, as the server runs with trust authentication.
        String definition = "<data-sources><data-source name=\"pg\" url=\"jdbc:postgresql://localhost:" + port
            + "/postgres\" connection-driver=\"org.postgresql.Driver\" username=\"postgres\" password=\"unused\"/></data-sources>";
        // The root names no default-data-source, and the test relies on getDefaultConnection
        // returning the single pg source.
        ConnectionInfo info = new ConnectionXML().read(new ByteArrayInputStream(definition.getBytes()))
            .getDefaultConnection();
        ExecSQL execSQL = new ExecSQL(info);
        try {
            execSQL.execute("create table orders (symbol varchar(10), quantity int)", false);
            execSQL.execute("insert into orders values ('IBM', 100), ('SAP', 5)", false);
            // Only one row has quantity above 10; rows and column names are compared through their
            // toString forms.
            ResultTable table = execSQL.execute("select symbol, quantity from orders where quantity > 10", false);
            assertEquals("[symbol, quantity]", table.getColumnNames().toString());
            List rows = table.getRows();
            assertEquals("[[IBM, 100]]", rows.toString());
            try {
                // A failing statement must throw SQLException and bring the error count to 1, the
                // earlier statements having succeeded.
                execSQL.execute("select nothing from nowhere", false);
                fail();
            } catch (java.sql.SQLException expected) {
                assertEquals(1, execSQL.getErrorCount());
            }
        } finally {
            // exit is called in finally so it runs even when an assertion fails.
            execSQL.exit();
        }
    }
}
