package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.util.LoggingUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

public class Launcher {
    /**
     * The frame is created when the Launcher is constructed, which main does only after logging is
     * set up and fonts are loaded.
     */
    private DesignerHostFrame frame = new DesignerHostFrame();

    void init() {
        getLog().info("Initializing designer.");
        frame.getDesignerPanel().init();
        // Only showing the frame is deferred to the event thread. The panel init above runs on the
        // calling thread, so "done" may be logged before the frame is visible.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                frame.setVisible(true);
            }
        });
        getLog().info("Initializing designer done.");
    }

    void openElementByName(String fileName) {
        getLog().info("Opening command line file - " + fileName);
        frame.getDesignerPanel().openElementByName(fileName);
    }

    /**
    * Initializes the application directory. This method will
    * use the system property <i>designer.home</i> as the
    * application's home (application directory).
    * If the system property is not set, the parent of the current
    * working directory (system property <i>user.dir</i>) is
    * taken as the designer home directory.
    * The 'config' subdirectory of the home is stored in the
    * system property <i>designer.config</i>.
    * @return warning messages collected while determining the home
    */
    static String initDir() {
        String homeDir = System.getProperty("designer.home");
        String messages = "";
        if (homeDir == null) {
            messages += "The system property 'designer.home' was not set.";
            homeDir = System.getProperty("user.dir");
            // Example: user.dir /opt/designer/bin gives home /opt/designer.
            homeDir = new File(homeDir).getParentFile().getAbsolutePath();
            messages += "Using '" + homeDir + "' as the designer home directory";
        }
        try {
            File homeDirFile = new File(homeDir);
            // Resolves "." and ".." segments. If canonicalization fails, the uncanonicalized path
            // is kept.
            homeDir = homeDirFile.getCanonicalPath();
        } catch (IOException ioEx) {
            //ignore
        }
        // Written back so enableLogging and later code read the resolved path.
        System.setProperty("designer.home", homeDir);
        if (! new File(homeDir).exists()) {
            String message = "The home directory "
                + homeDir
                + " does not exist. Application will not run correctly";
            System.out.println("Error : " + message);
            getLog().error(message);
        }
        File configFileDir = new File(homeDir, "config");
        if (! configFileDir.exists()) {
        }
        String configDir = configFileDir.getPath();
        System.setProperty("designer.config", configDir);
        return messages;
    }

    static void logSystemDetails() {
        Properties sysprops = System.getProperties();
        getLog().debug(" ***************** System Information **************");
        Map props  =  new  TreeMap(sysprops);
        Iterator it = props.keySet().iterator();
        while(it.hasNext()){
            String key = (String) it.next();
            getLog().debug(key + "=" + props.get(key));
        }
        getLog().debug(" ************** End System Information *************");
    }

    public static void main(String[] arg) {
        // Must run before enableLogging, which reads designer.home to find config/log.xml.
        // Warnings are collected and logged only once logging is configured.
        String logMessages = initDir();
        enableLogging();
        if (logMessages.length() > 0) {
            getLog().warn(logMessages);
        }
        logSystemDetails();

        // Load the font family names before the frame is created
        GraphicsEnvironment.getLocalGraphicsEnvironment()
            .getAvailableFontFamilyNames();
        Launcher app = new Launcher();
        app.init();

        // Only exactly one argument opens a file. Any other count opens nothing.
        if (arg.length == 1) {
            app.openElementByName(arg[0]);
        }
    }

    /**
     * Initializes logging via the log configuration file.
     */
    static void enableLogging() {
        String configFile = null;
        String homeDir = System.getProperty("designer.home");
        if (homeDir != null) {
            // Example: home /opt/designer gives /opt/designer/config/log.xml.
            File cfgFile = new File(new File(homeDir, "config"), "log.xml");
            configFile = cfgFile.getPath();
        }
        LoggingUtil.enableLogging(configFile);
    }
    
    static Log log;

    /**
     * Returns the logger.
     */
    static Log getLog() {
        if (log == null) {
            log = LogFactory.getLog("com.ixnodor.transform.design.ui");
        }
        return log;
    }
}
