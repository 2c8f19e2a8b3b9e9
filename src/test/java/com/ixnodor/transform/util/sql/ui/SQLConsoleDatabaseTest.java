/*
 * Drives the Swing SQL console and the schema generator wizard against the PostgreSQL server that
 * ExecSQLDatabaseTest starts, reusing its static start, stop and port. The code under test finds
 * its data source through the db.xml and db.datasource system properties, set in setup and cleared
 * afterwards. Swing work runs on the event thread through invokeAndWait or invokeLater, while the
 * test thread polls, mostly with bounded waits, for windows, dialogs, prompts and table rows. The
 * wizard runs on a thread of its own, and the test joins it after clicking Finish.
 */
package com.ixnodor.transform.util.sql.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnodor.transform.util.sql.connection.ExecSQLDatabaseTest;
import com.ixnodor.transform.util.sql.schema.JDBCUtil;
import com.ixnodor.transform.util.sql.schema.Schema;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SQL console and the schema generator against the PostgreSQL server that ExecSQLDatabaseTest
 * starts on this machine; skipped where PostgreSQL is not installed.
 */
public class SQLConsoleDatabaseTest {
    /**
     * The temporary data source file; stopServer deletes it only if setup got far enough to create
     * it.
     */
    static File dbXml;

    /** Both mains read their data source from the file that db.xml names, as db.datasource picks. */
    @BeforeClass
    public static void startServer() throws Exception {
        // If PostgreSQL is missing, the assumption in startServer throws here and the class is
        // skipped before any property is set.
        ExecSQLDatabaseTest.startServer();
        dbXml = Files.createTempFile("db", ".xml").toFile();
        Files.write(dbXml.toPath(), ("<data-sources><data-source name=\"pg\" url=\"jdbc:postgresql://localhost:"
            + ExecSQLDatabaseTest.port + "/postgres\" connection-driver=\"org.postgresql.Driver\" username=\"postgres\""
            + " password=\"unused\"/></data-sources>").getBytes());
        System.setProperty("db.xml", dbXml.getPath());
        System.setProperty("db.datasource", "pg");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // The properties are cleared before the server stops; stopServer in ExecSQLDatabaseTest
        // checks on its own whether there is a server to stop.
        System.clearProperty("db.xml");
        System.clearProperty("db.datasource");
        if (dbXml != null) {
            dbXml.delete();
        }
        ExecSQLDatabaseTest.stopServer();
    }

    /** Types a command into the console as its Enter key does, and waits for the next prompt. */
    static void run(SQLConsole frame, String command) throws Exception {
        // Counts the prompts before the command; split with -1 keeps trailing empty pieces, so
        // text ending in "SQL>" still counts that prompt.
        int prompts = frame.console.getTextPane().getText().split("SQL>", -1).length;
        // execute runs on the event thread, as the Enter key would call it, but the command may
        // finish later, so the loop waits for one more prompt: at most 200 times 50 ms, 10
        // seconds, and then it goes on without failing.
        SwingUtilities.invokeAndWait(() -> frame.console.execute(command));
        for (int i = 0; i < 200 && frame.console.getTextPane().getText().split("SQL>", -1).length == prompts; i++) {
            Thread.sleep(50);
        }
        // An empty task on the event thread lets updates queued before the prompt, such as the
        // result table, be applied before the test reads them.
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test(timeout = 60000)
    public void consoleRunsQueriesAndUpdatesAndShowsErrors() throws Exception {
        // With null the console is expected to open on the data source that the system properties
        // name.
        SQLConsole frame = SQLConsoleController.show(null);
        try {
            run(frame, "create table stock (symbol varchar(10), quantity int)");
            run(frame, "insert into stock values ('IBM', 100), ('SAP', 5)");
            run(frame, "update stock set quantity = 7 where symbol = 'SAP'");
            run(frame, "select symbol, quantity from stock order by symbol");
            String text = frame.console.getTextPane().getText();
            // The insert reports 2 affected rows and the update 1; the select reports 2 selected.
            assertTrue(text, text.contains("2 row(s) affected") && text.contains("1 row(s) affected"));
            assertTrue(text, text.contains("2 row(s) selected"));
            // The rows come sorted by symbol, and the second shows the quantity 7 set by the
            // update.
            assertEquals("[[IBM, 100], [SAP, 7]]", frame.resultPanel.resultPanel.resultTable.getRows().toString());
            run(frame, "select nothing from nowhere");
            text = frame.console.getTextPane().getText();
            // The console writes the server's error text after the "SQLException : " prefix.
            assertTrue(text, text.contains("SQLException : ERROR: relation \"nowhere\" does not exist"));
        } finally {
            // exit and dispose run in finally so a failed assertion doesn't leave the console
            // open.
            frame.console.exit();
            frame.dispose();
        }
    }

    /**
     * Polls all windows for a showing instance of the type, up to 400 times 50 ms, 20 seconds,
     * then fails with the type's simple name.
     */
    static <T extends Window> T window(Class<T> type) throws Exception {
        for (int i = 0; i < 400; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Depth-first search for the first component of the type; with text given, the match is cast
     * to AbstractButton and its label must equal the text, so text is for button types only.
     */
    static Component find(Container parent, Class<?> type, String text) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
                return c;
            }
            if (c instanceof Container) {
                Component found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test(timeout = 60000)
    public void generatorShowsTheLiveTablesAndWritesTheirSchema() throws Exception {
        // A direct JDBC connection with an empty password, which trust authentication accepts,
        // creates the tables the wizard will list.
        try (Connection con = DriverManager.getConnection("jdbc:postgresql://localhost:" + ExecSQLDatabaseTest.port
            + "/postgres", "postgres", "")) {
            // orders references customer through the named constraint fk_customer; product and
            // event hold column types used at the end of the test.
            con.createStatement().execute("create table customer (id int primary key, name varchar(40));"
                + "create table orders (id int primary key, customer_id int constraint fk_customer references customer (id));"
                + "create table product (id bigint primary key, code char(8) not null, name text not null, description text,"
                + " price numeric(10,2), in_stock boolean, added date, updated timestamp);"
                + "create table event (id uuid primary key, payload jsonb, at timestamptz not null, note varchar)");
            // a database that lists before the connected one among the catalogs; the DDL is replayed in it
            con.createStatement().execute("create database app");
        }
        File xml = Files.createTempFile("schema", ".xml").toFile();
        xml.deleteOnExit();
        // run does not return before Finish, so it runs on its own thread while the test works the
        // wizard's windows; a checked exception there is rethrown unchecked.
        Thread wizardThread = new Thread(() -> {
            try {
                new SchemaGenerator(SchemaGenerator.getConnectionInfoList(), SchemaGenerator.getDataSourceName()).run(null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        wizardThread.start();
        SchemaGeneratorWizard wizard = window(SchemaGeneratorWizard.class);
        JDBCTablesPanel tables = wizard.getJDBCTablesPanel();
        // showTables is queued without waiting, because it may open a dialog; the loop below finds
        // that dialog by polling.
        SwingUtilities.invokeLater(tables::showTables);
        // PostgreSQL reports schemas, so the panel asks for one, as a user picks "public".
        JDialog filterDialog = null;
        // Looks for a showing JDialog that holds a TableFilterPanel, up to 400 times 50 ms.
        for (int i = 0; i < 400 && filterDialog == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && find((JDialog) w, TableFilterPanel.class, null) != null) {
                    filterDialog = (JDialog) w;
                }
            }
        }
        TableFilterPanel filter = (TableFilterPanel) find(filterDialog, TableFilterPanel.class, null);
        // The dialog is copied into an effectively final variable for use in the lambda, since
        // filterDialog is reassigned in the loop.
        JDialog dialog = filterDialog;
        // The schema choice and the OK click run in one event-thread task, so the choice is set
        // before OK applies it.
        SwingUtilities.invokeAndWait(() -> {
            filter.schemaCombo.setSelectedItem("public");
            assertEquals("public", filter.getSchema());
            ((AbstractButton) find(dialog, AbstractButton.class, "OK")).doClick();
        });
        // Waits for the table list to fill after the dialog closes, with no bound of its own; the
        // 60 s test timeout ends it.
        while (tables.model.getRowCount() == 0) {
            Thread.sleep(50);
        }
        // The names come sorted, so customer is row 0.
        assertEquals("[customer, event, orders, product]", tables.model.tables.toString());
        // Only customer is ticked: its dependent table orders comes through the live foreign key.
        SwingUtilities.invokeAndWait(() -> {
            // Ticks column 0 of row 0, customer; with dependents included, orders is expected to
            // come along through its foreign key.
            tables.model.setValueAt(Boolean.TRUE, 0, 0);
            tables.includeDependentsCheckBox.setSelected(true);
            ((AbstractButton) find(wizard, AbstractButton.class, "Next")).doClick();
            // The file name is set on the page that Next opened; Finish is expected to write the
            // schema file and let run return, which join then waits for.
            wizard.getFileSelectionPanel().setFileName(xml.getPath());
            ((AbstractButton) find(wizard, AbstractButton.class, "Finish")).doClick();
        });
        wizardThread.join();

        // The written file, read back, must list only the two chosen tables; ticking customer with
        // dependents again must select both.
        SchemaTablesPanel schemaTables = new SchemaTablesPanel(true);
        schemaTables.setInputFileName(xml.getPath());
        schemaTables.showTables();
        assertEquals("[customer, orders]", schemaTables.model.tables.toString());
        schemaTables.model.setValueAt(Boolean.TRUE, 0, 0);
        schemaTables.includeDependentsCheckBox.setSelected(true);
        assertTrue(schemaTables.checkValid());
        Schema schema = new Schema();
        schema.addTables(schemaTables.getSelectedTables());
        assertEquals(2, schema.getTableNames().size());
        File sql = Files.createTempFile("schema", ".sql").toFile();
        sql.deleteOnExit();
        // Given the postgres type, this call writes SQL statements to the .sql path, as the checks
        // below read them.
        new SchemaGenerator(null, null).writeSchemaXML(schema, "postgres", sql.getPath());
        String text = new String(Files.readAllBytes(sql.toPath()));
        // The table name is qualified by its schema, int comes out as INTEGER without a length,
        // unlike the hsql form, and the primary key stays its own clause.
        assertTrue(text, text.contains("CREATE TABLE public.customer (\n  id INTEGER NOT NULL,\n  name VARCHAR(40),\n"
            + "  PRIMARY KEY (id)\n);"));
        assertTrue(text, text.contains("CONSTRAINT fk_customer FOREIGN KEY (customer_id) REFERENCES customer (id)"));
        // replays where the tables are missing, then where they stand
        try (Connection con = DriverManager.getConnection("jdbc:postgresql://localhost:" + ExecSQLDatabaseTest.port
            + "/app", "postgres", "")) {
            con.createStatement().execute(text);
            con.createStatement().execute(text);
        }

        // the live tables, of types with no length (text, varchar), of PostgreSQL's own (uuid, jsonb) and
        // of other names than their JDBC type's (timestamptz), written in the dialect as Finish writes them
        Schema live = new Schema();
        try (Connection con = connect("postgres")) {
            live.addTable(JDBCUtil.getTable(con, null, "public", "product"));
            live.addTable(JDBCUtil.getTable(con, null, "public", "event"));
        }
        // Overwrites the same .sql file with the script for these two tables.
        new SchemaGenerator(null, null).writeSchemaXML(live, "postgres", sql.getPath());
        text = new String(Files.readAllBytes(sql.toPath()));
        try (Connection con = connect("app")) {
            con.createStatement().execute(text);
            con.createStatement().execute(text);
        }
        // Passes only if the replayed columns in app match those in postgres exactly, type
        // modifiers and not-null included; the script is the failure message.
        assertEquals(text, columnTypes("postgres"), columnTypes("app"));
    }

    static Connection connect(String database) throws Exception {
        return DriverManager.getConnection("jdbc:postgresql://localhost:" + ExecSQLDatabaseTest.port + "/" + database,
            "postgres", "");
    }

    /** The columns of product and event with their types as PostgreSQL names them. */
    static String columnTypes(String database) throws Exception {
        // Joins every user column of product and event into one string, ordered by table name and
        // then column position, so the two databases compare as plain text; attnum > 0 leaves out
        // system columns.
        try (Connection con = connect(database); ResultSet rs = con.createStatement().executeQuery(
            "select string_agg(attrelid::regclass || '.' || attname || ' ' || format_type(atttypid, atttypmod)"
                + " || case when attnotnull then ' not null' else '' end, ', ' order by attrelid::regclass::text, attnum)"
                + " from pg_attribute where attrelid in ('product'::regclass, 'event'::regclass) and attnum > 0")) {
            // string_agg without grouping returns exactly one row, so a single next is enough.
            rs.next();
            return rs.getString(1);
        }
    }
}
