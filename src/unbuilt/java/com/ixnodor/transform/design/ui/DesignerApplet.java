/*
 * Runs the designer as an applet hosting a single DesignerPanel. init takes designer.home from the
 * applet parameter when one is given and records the code base as designer.codebase. It then calls
 * initialize to resolve the home directory, set up logging and the AWT event exception handler,
 * and log the build details, all before the panel is created and initialized. Frame-related host
 * calls do nothing here: there is no frame and no title, no new frames are opened, and close
 * always returns true. stop asks the panel to close.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.app.DesignerConstants;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.LoggingUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DesignerApplet extends Applet implements DesignerHost{
    static Log log;
    static Log getLog() {
        if (log == null) {
            log = LogFactory.getLog("com.ixnodor.transform.design.ui");
        }
        return log;
    }

    /**
     * Loads UIExceptionHandler by name once, caches it, and registers its class name through the
     * sun.awt.exception.handler system property.
     */
    static void initEventExceptionHandler() {
        Class c = exceptionHandlerClass;
        if (exceptionHandlerClass == null) {
            try {
                c = exceptionHandlerClass = Class.forName("com.ixnodor.transform.design.ui.UIExceptionHandler");
            } catch( ClassNotFoundException cnf) {
                throw new NoClassDefFoundError(cnf.getMessage());
            }
        }
        System.setProperty("sun.awt.exception.handler", c.getName());
    }


    DesignerPanel designerPanel = null;
    String home;
    static Class exceptionHandlerClass;

    /**
    * Applet Init
    */
    public void init() {
        // When the parameter is missing, home is read back after initialize, which fills
        // designer.home from HomeUtils or from the parent of the working directory.
        home = getParameter("designer.home");
        System.out.println("Local home = " + home);
        System.out.println("Codebase of applet = " + this.getCodeBase().toString());
        if (home != null) {
            System.setProperty("designer.home", home);
        }
        System.setProperty("designer.codebase", this.getCodeBase().toString());
        // Must run before the panel is created, so that home, config and logging are in place when
        // the panel initializes.
        initialize();
        if (home == null) {
            home = System.getProperty("designer.home");
        }

        designerPanel = new DesignerPanel(this);
        setLayout(new BorderLayout());
        add(designerPanel);
        getLog().info("Initializing designer.");
        designerPanel.init();
        getLog().info("Initializing designer done.");
    }

    public boolean close() {
        return true;
    }

    public void exitApplication() {}

    public void setTitle( String title) {
    }

    public Frame getFrame() {
        return null;
    }

    public String getDesignerHome() {
        return home;
    }

    public String getDesignerUserHome() {
        return home;
    }


    public DesignerPanel getDesignerPanel() {
        return designerPanel;
    }

    public DesignerPanel openNewFrame() {
        return null;
    }

    public void stop() {
        // The applet's stop call is treated as a request to close the panel.
        designerPanel.onClose();
    }

    void openElementByName( String fileName) {
        getLog().info("Opening command line file - " + fileName);
        // Requires init to have run, since designerPanel is null until then.
        designerPanel.openElementByName( fileName);
    }

    /**
     * Resolves the home the same way the internal frame's initDir does: a missing home falls back
     * to the parent of the working directory, and both designer.home and designer.config are set.
     */
    static String initDir() {
        String homeDir = HomeUtils.getHome("designer");
        String messages = "";
        if( homeDir == null) {
            messages += "The system property 'designer.home' was not set.";
            homeDir = System.getProperty("user.dir");
            homeDir = new File( homeDir).getParentFile().getAbsolutePath();
            messages += "Using '" + homeDir + "' as the designer home directory";
        }
        try {
            homeDir = new File( homeDir).getCanonicalPath();
        }
        catch (IOException ex) {
        }

        System.setProperty("designer.home", homeDir);
        if( !new File( homeDir).exists()) {
            String message = "The home directory " + homeDir + " does not exist. Application will not run correctly";
            System.out.println("Error : " + message);
            getLog().error(message);
        }

        File configFileDir = new File( homeDir, "config");
        configFileDir.exists();

        String configDir = configFileDir.getPath();
        System.setProperty("designer.config", configDir);

        return messages;
    }

    static void initialize() {
        String logMessages = initDir();
        enableLogging();
        initEventExceptionHandler();
        // Since logging is not setup earlier, log messages that was generated earlier.
        if( logMessages.length() > 0) {
            // Messages from initDir are logged only now that logging is configured.
            getLog().warn( logMessages);
        }

        SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateInstance();
        // Formats the build date as the full month name, a two-digit day and a four-digit year.
        df.applyPattern("MMMM dd yyyy");
        getLog().info("Volante Designer"
                        + " [Version=" + DesignerConstants.VERSION_STR
                        + ", Build=" + DesignerConstants.BUILD_NUMBER
                        + ", Build Date=" + df.format(DesignerConstants.BUILD_DATE)
                        + "] started.");
    }


    static void enableLogging() {
        String configFile = null;
        String homeDir = HomeUtils.getHome("designer");
        if( homeDir != null) {
            File cfgFile = new File( new File( homeDir, "config"), "log.xml");
            configFile = cfgFile.getPath();
        }
        // With no designer home, LoggingUtil receives a null config path.
        LoggingUtil.enableLogging( configFile);
    }
}
