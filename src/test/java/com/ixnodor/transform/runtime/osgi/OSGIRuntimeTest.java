/*
 * Runs the OSGi runtime inside an embedded OSGi framework that is found through ServiceLoader.
 * Bundles are assembled as folders from the build's class directories plus a generated manifest,
 * then installed by reference. startRuntime starts any given bundles first and the runtime bundle
 * last; every other package reaches bundles through boot delegation from the class path. Because
 * the runtime replaces LookupContextFactory's static defaults, each test saves them beforehand and
 * restores them after the framework stops. The PostgreSQL test starts a throwaway server with
 * initdb and pg_ctl and is skipped where those tools are missing.
 */
package com.ixnodor.transform.runtime.osgi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.ixnodor.transform.runtime.ExternalMessage;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.MessageFlow;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.osgi.jdbc.OSGIDriverManager;
import com.ixnodor.transform.util.sql.connection.ConnectionPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import javax.transaction.TransactionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The OSGi runtime in an OSGi framework: its bundle starts the runtime, which takes the JDBC
 * driver from the PostgreSQL bundle and opens the data source its bundle declares; the data
 * source's pool hands out connections that join the runtime's transactions, against a PostgreSQL
 * server started on this machine (skipped where PostgreSQL is not installed).
 */
public class OSGIRuntimeTest {

    /**
     * Holds the bundle folders, the framework storage and the PostgreSQL data directory, all
     * removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs a shell command, sends its output to out.log in dir, and returns the exit code. When
     * the JVM runs as root, the command goes through su as postgres, because PostgreSQL's initdb
     * and server refuse to run as root.
     */
    private int sh(File dir, String command) throws Exception {
        boolean root = "root".equals(System.getProperty("user.name"));
        ProcessBuilder pb = root ? new ProcessBuilder("su", "postgres", "-s", "/bin/sh", "-c", command)
            : new ProcessBuilder("/bin/sh", "-c", command);
        pb.redirectErrorStream(true).redirectOutput(new File(dir, "out.log"));
        return pb.start().waitFor();
    }

    /** A bundle folder holding the named class folders of the build, the given files and a manifest. */
    private File bundle(String name, Path classes, String[] packages, Map<String, String> files, String... headers) throws Exception {
        // A bundle name may be used only once per test, because newFolder refuses an existing
        // folder.
        File dir = folder.newFolder(name);
        for (String pkg : packages) {
            // Files are copied by their path relative to classes, so the bundle folder keeps the
            // package layout that the class loader expects.
            Path from = classes.resolve(pkg);
            try (Stream<Path> walk = Files.walk(from)) {
                for (Path p : (Iterable<Path>) walk::iterator) {
                    Path to = dir.toPath().resolve(classes.relativize(p).toString());
                    // Files.walk visits a directory before its contents, so each directory exists
                    // before any file is copied into it.
                    if (Files.isDirectory(p)) {
                        Files.createDirectories(to);
                    } else {
                        Files.copy(p, to);
                    }
                }
            }
        }
        // Extra files are keyed by their path inside the bundle; missing parent folders are
        // created first.
        for (Map.Entry<String, String> file : files.entrySet()) {
            Path to = dir.toPath().resolve(file.getKey());
            Files.createDirectories(to.getParent());
            Files.write(to, file.getValue().getBytes(StandardCharsets.UTF_8));
        }
        Manifest manifest = new Manifest();
        Attributes main = manifest.getMainAttributes();
        main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // Manifest version 2 and a symbolic name are what let the framework accept the folder as a
        // bundle; the alternating header pairs follow them.
        main.putValue("Bundle-ManifestVersion", "2");
        main.putValue("Bundle-SymbolicName", name);
        for (int i = 0; i < headers.length; i += 2) {
            main.putValue(headers[i], headers[i + 1]);
        }
        new File(dir, "META-INF").mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, "META-INF/MANIFEST.MF"))) {
            manifest.write(out);
        }
        return dir;
    }

    /** Every package of the build except the runtime bundle's and the sample cartridge's, for the framework to take from the class path. */
    private static String bootDelegation(Path classes) throws Exception {
        // The sorted set keeps one entry per package, however many class files it holds.
        TreeSet<String> packages = new TreeSet<String>();
        try (Stream<Path> walk = Files.walk(classes)) {
            walk.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                // The package name comes from the class file's folder relative to classes, with
                // separators turned into dots, so folder a/b gives a.b.
                String pkg = classes.relativize(p.getParent()).toString().replace(File.separatorChar, '.');
                // The runtime and cartridge packages are left out so they load from their bundles
                // instead of the class path.
                if (!pkg.startsWith("com.ixnodor.transform.runtime.osgi") && !pkg.startsWith("com.evsano")) {
                    packages.add(pkg);
                }
            });
        }
        // The wildcard entries add the platform and library packages the bundles use without
        // importing them.
        return String.join(",", packages) + ",javax.*,org.w3c.*,org.xml.*,org.apache.*,sun.*,com.sun.*,org.slf4j.*";
    }

    /**
     * Set by startRuntime; stopFramework treats null as nothing to stop.
     */
    private Framework framework;
    // The runtime makes its lookup factory the process-wide default; the other tests of this
    // JVM get the previous one back afterwards.
    private final String[] factoryState = {"defaultFactory", "defaultProperties", "alwaysUseDefault"};
    /**
     * Holds the values of the static fields named in factoryState, in the same order, captured
     * before each test.
     */
    private final Object[] saved = new Object[factoryState.length];

    @Before
    public void saveLookupFactory() throws Exception {
        // The fields are private and static, so they are opened by reflection and read with a null
        // target.
        for (int i = 0; i < factoryState.length; i++) {
            Field field = LookupContextFactory.class.getDeclaredField(factoryState[i]);
            field.setAccessible(true);
            saved[i] = field.get(null);
        }
    }

    @After
    public void stopFramework() throws Exception {
        if (framework != null) {
            framework.stop();
            // Waits up to ten seconds for the framework to stop before the saved values go back.
            framework.waitForStop(10000);
        }
        // The saved values are written back only after the framework has stopped.
        for (int i = 0; i < factoryState.length; i++) {
            Field field = LookupContextFactory.class.getDeclaredField(factoryState[i]);
            field.setAccessible(true);
            field.set(null, saved[i]);
        }
    }

    /** Starts the framework, the given bundles, then the runtime bundle holding the given files; returns the runtime bundle. */
    private Bundle startRuntime(Path classes, Map<String, String> runtimeFiles, String... first) throws Exception {
        // The runtime bundle holds only the OSGi runtime package and imports org.osgi.framework
        // from the framework; its activator starts the runtime.
        File runtime = bundle("runtime", classes, new String[] {"com/ixnodor/transform/runtime/osgi"}, runtimeFiles,
            "Bundle-Activator", OSGIRuntimeActivator.class.getName(), "Import-Package", "org.osgi.framework");
        Map<String, String> config = new HashMap<String, String>();
        config.put("org.osgi.framework.storage", folder.newFolder("storage").getPath());
        // onFirstInit clears the storage folder when the framework first initializes, so no bundle
        // state carries over.
        config.put("org.osgi.framework.storage.clean", "onFirstInit");
        // With the app parent, boot-delegated packages load from the application class loader,
        // which holds the build and test class path.
        config.put("org.osgi.framework.bundle.parent", "app");
        config.put("org.osgi.framework.bootdelegation", bootDelegation(classes));
        // Takes the first framework implementation on the class path; if there is none, next()
        // throws NoSuchElementException.
        framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        framework.start();
        // Bundles passed in first, such as a driver bundle, are already active when the runtime
        // bundle starts.
        for (String location : first) {
            framework.getBundleContext().installBundle(location).start();
        }
        // The reference: prefix installs the folder in place, without copying it into framework
        // storage.
        Bundle runtimeBundle = framework.getBundleContext().installBundle("reference:" + runtime.toURI());
        runtimeBundle.start();
        return runtimeBundle;
    }

    private static Path classes() throws Exception {
        // The build's class folder is the code source location that holds OSGIServerImpl.
        return Paths.get(OSGIServerImpl.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    /**
     * A bundle of the sample order cartridge, its tplus-jar.xml named in its manifest, started in
     * the runtime: the runtime registers each element as a service under its interface and name,
     * and the registered flow runs the cartridge's classes, looking up its message and mapping there.
     */
    @Test
    public void theRuntimeRegistersTheCartridgeBundlesElementsAndItsFlowRuns() throws Exception {
        Path classes = classes();
        startRuntime(classes, new HashMap<String, String>());
        BundleContext context = framework.getBundleContext();
        ServiceReference<?>[] flows = startCartridge(classes);
        assertNotNull("the cartridge's flow is registered as a MessageFlow", flows);
        // Exactly one service for the OrderCSV external message shows that elements are registered
        // under their interface with a name property.
        assertEquals(1, context.getServiceReferences(ExternalMessage.class.getName(), "(name=OrderCSV)").length);
        MessageFlow flow = (MessageFlow) context.getService(flows[0]);
        // The arguments are one CSV line and a prefix; the first result is XML whose account
        // number carries that prefix, so P- before A1 gives P-A1.
        Object[] out = flow.run(new Object[] {"A1,BUY,IBM,100.5,10,20240102\n", "P-"}, new TransformContextImpl());
        assertTrue((String) out[0], ((String) out[0]).contains("<Account_Number>P-A1</Account_Number>"));
    }

    /** Installs and starts a bundle of the sample order cartridge; gives its flow's registrations once the runtime has deployed it, or null. */
    private ServiceReference<?>[] startCartridge(Path classes) throws Exception {
        Map<String, String> files = new HashMap<String, String>();
        // The descriptor is copied from the build's class folder into the cartridge bundle, and
        // the manifest header names its path.
        files.put("META-INF/tplus-jar.xml", new String(Files.readAllBytes(classes.resolve("META-INF/tplus-jar.xml")), StandardCharsets.UTF_8));
        File cartridge = bundle("cartridge", classes, new String[] {"com/evsano"}, files, "Volante-Component", "META-INF/tplus-jar.xml");
        BundleContext context = framework.getBundleContext();
        context.installBundle("reference:" + cartridge.toURI()).start();

        // The runtime deploys a bundle when the framework tells its listener that it started.
        ServiceReference<?>[] flows = null;
        // Polls every 50 ms for up to ten seconds, because deployment follows the start event
        // rather than the start call; flows stays null if the flow never shows up.
        for (long end = System.currentTimeMillis() + 10000; flows == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            flows = context.getServiceReferences(MessageFlow.class.getName(), "(name=OrderFlowString)");
        }
        return flows;
    }

    /** Restarted while the framework runs, the runtime deploys a bundle started afterwards once, not once more for the old server. */
    @Test
    public void afterARestartABundleIsDeployedOnce() throws Exception {
        Path classes = classes();
        Bundle runtimeBundle = startRuntime(classes, new HashMap<String, String>());
        // restart is called on the factory class as the runtime bundle loads it, because the
        // test's own copy of the class is a different class inside the framework.
        runtimeBundle.loadClass(OSGIServerFactory.class.getName()).getMethod("restart").invoke(null);
        BundleContext context = framework.getBundleContext();
        ServiceReference<?>[] flows = startCartridge(classes);
        // Every listener of the framework has had the start event by then.
        Thread.sleep(1000);
        // A single registration shows that only the restarted runtime deployed the cartridge and
        // the replaced server did not deploy it again.
        assertEquals(1, context.getServiceReferences(MessageFlow.class.getName(), "(name=OrderFlowString)").length);
    }

    /** The driver of a driver bundle that stops is no longer handed to pools. */
    @Test
    public void aStoppedBundlesDriverIsRemoved() throws Exception {
        // The location of the jar holding the PostgreSQL driver serves as the bundle location, so
        // the same string later finds the installed bundle.
        String driverBundle = org.postgresql.Driver.class.getProtectionDomain().getCodeSource().getLocation().toString();
        Bundle runtimeBundle = startRuntime(classes(), new HashMap<String, String>(), driverBundle);
        Object drivers = runtimeBundle.loadClass(OSGIDriverManager.class.getName()).getMethod("getInstance").invoke(null);
        // getDriver is not public, so it is looked up on the instance's own class and made
        // accessible.
        Method getDriver = drivers.getClass().getDeclaredMethod("getDriver", String.class);
        getDriver.setAccessible(true);
        assertNotNull(getDriver.invoke(drivers, "org.postgresql.Driver"));
        framework.getBundleContext().getBundle(driverBundle).stop();
        assertNull(getDriver.invoke(drivers, "org.postgresql.Driver"));
    }

    @Test
    public void theRuntimeBundlesPoolHandsOutConnectionsThatJoinTransactions() throws Exception {
        // The folder is opened to all users, because the server may run as postgres through su;
        // the temporary root must be traversable too.
        File pg = folder.newFolder("pg");
        pg.setWritable(true, false);
        pg.setExecutable(true, false);
        folder.getRoot().setExecutable(true, false);
        int port;
        // A free port for the server, found by binding port 0 and closing the socket.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Skips the test unless initdb and pg_ctl are on the path.
        assumeTrue(sh(pg, "command -v initdb && command -v pg_ctl") == 0);
        // Creates a trust-authenticated cluster and starts it on localhost at the chosen port,
        // with its socket in the folder; -w waits until it accepts connections. A failure skips
        // the test.
        assumeTrue(sh(pg, "initdb -D " + pg + "/data -A trust -U postgres && pg_ctl -D " + pg + "/data -o '-p " + port
            + " -k " + pg + " -c listen_addresses=localhost' -l " + pg + "/server.log -w start") == 0);
        try {
            Path classes = classes();
            String url = "jdbc:postgresql://localhost:" + port + "/postgres";
            Map<String, String> dataSources = new HashMap<String, String>();
            // The data-source file inside the runtime bundle declares one
            // ManagedOSGIJDBCDriverConnectionPool for the server URL; with trust authentication
            // the password is never checked.
            dataSources.put("volante-data-sources.xml", "<data-sources><data-source name=\"orders\" url=\"" + url
                + "\" connection-driver=\"org.postgresql.Driver\" username=\"postgres\" password=\"unused\""
                + " location=\"jdbc/orders\" class=\"" + "com.ixnodor.transform.runtime.osgi.jdbc.ManagedOSGIJDBCDriverConnectionPool\"/></data-sources>");
            Bundle runtimeBundle = startRuntime(classes, dataSources,
                org.postgresql.Driver.class.getProtectionDomain().getCodeSource().getLocation().toString());

            // The server and its pools are reached by reflection through classes the runtime
            // bundle loaded, so they are the instances the runtime created.
            Object server = runtimeBundle.loadClass(OSGIServerFactory.class.getName()).getMethod("getCurrentInstance").invoke(null);
            Collection<?> pools = (Collection<?>) server.getClass().getMethod("getConnectionPools").invoke(server);
            ConnectionPool pool = (ConnectionPool) pools.iterator().next();
            TransactionManager tm = (TransactionManager) server.getClass().getMethod("getTransactionManager").invoke(server);
            // The table is created and committed through the pool before any transaction begins.
            Connection setup = pool.getConnection();
            try (Statement s = setup.createStatement()) {
                s.execute("create table orders (symbol varchar(10))");
            }
            pool.commit(setup);
            pool.releaseConnection(setup);
            // Each connection is released before its transaction ends, so an insert's fate follows
            // the transaction manager only if the pool's connection joined that transaction. The
            // rolled-back run checks that its insert is undone.
            for (String[] run : new String[][] {{"IBM", "commit"}, {"SAP", "rollback"}}) {
                tm.begin();
                Connection c = pool.getConnection();
                try (Statement s = c.createStatement()) {
                    s.execute("insert into orders values ('" + run[0] + "')");
                }
                pool.releaseConnection(c);
                if (run[1].equals("commit")) {
                    tm.commit();
                } else {
                    tm.rollback();
                }
            }
            // Checked over a new driver connection outside the pool: only the committed symbol may
            // remain, so string_agg gives a single value.
            try (Connection c = new org.postgresql.Driver().connect(url + "?user=postgres", new java.util.Properties());
                    ResultSet rs = c.createStatement().executeQuery("select string_agg(symbol, ',') from orders")) {
                rs.next();
                assertEquals("IBM", rs.getString(1));
            }
        } finally {
            // The framework stops here, before the server, and the field is set to null so @After
            // does not stop it a second time; the server stop runs whatever happened.
            stopFramework();
            framework = null;
            sh(pg, "pg_ctl -D " + pg + "/data -m fast stop");
        }
    }
}
