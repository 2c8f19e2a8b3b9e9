/*
 * Hosts the designer inside an applet. init takes the designer.home parameter and the applet
 * codebase and stores them as system properties. It then runs the static initialize sequence:
 * resolve the home and config directories, set up logging, register the AWT event exception
 * handler and log a startup line. Only after that does it build and initialize the DesignerPanel.
 * Frame-related host callbacks do nothing or return null, and designerPanel stays null until init
 * has run.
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

public class DesignerApplet extends Applet implements DesignerHost {

    static Log log;

    /**
     * Created on first call, so static setup code can log before any instance exists.
     */
    static Log getLog() {
        if(log==null){
            log = LogFactory.getLog("com.ixnodor.transform.design.ui");
        }
        return log;
    }

    DesignerPanel designerPanel = null;
    String home;
    public DesignerApplet(){
    }
    static Class exceptionHandlerClass;
    /**
     * Resolves the handler class once and caches it. It then registers the class's name under the
     * sun.awt.exception.handler property, and a missing class surfaces as NoClassDefFoundError.
     */
    static void initEventExceptionHandler() {
        Class c = exceptionHandlerClass;
        if (c == null) {
            try {
                c = Class.forName("com.ixnodor.transform.design.ui.UIExceptionHandler");
            }
            catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
            exceptionHandlerClass = c;
        }
        System.setProperty("sun.awt.exception.handler",c.getName());

    }

    public void init(){
        home = this.getParameter("designer.home");
        System.out.println("Local home = "+home);
        System.out.println("Codebase of applet = "+getCodeBase().toString());
        // The parameter only overrides the property when the page supplies it; otherwise any
        // existing designer.home property is left for initDir.
        if (home != null) {
            System.setProperty("designer.home" , home);
        }
        System.setProperty("designer.codebase" , getCodeBase().toString());

        initialize();
        // initDir always sets designer.home, so a missing parameter falls back to the directory
        // resolved there.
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

    public boolean close() {return true;}

    public void exitApplication() {

    }
    public void setTitle(String title) {}
    public Frame getFrame() {return null;}
    public String getDesignerHome() {
        return home;
    }

    public String getDesignerUserHome() {
        return home;
    }

    public DesignerPanel getDesignerPanel() {
        return designerPanel;
    }

    public DesignerPanel openNewFrame() {return null;}

    public void stop() {
        designerPanel.onClose();
    }

    void openElementByName(String fileName) {
        getLog().info("Opening command line file - "+fileName);
        designerPanel.openElementByName(fileName);
    }

    /**
     * Returns warning text that is empty when a home was found. For example, with no home and
     * user.dir of /opt/designer/bin, the home becomes /opt/designer. A canonicalization failure
     * keeps the uncanonical path.
     */
    static String initDir() {
        String homeDir = HomeUtils.getHome("designer");
        String messages = "";
        if (homeDir == null) {
            messages += "The system property 'designer.home' was not set.";
            // Fall back to the parent of the working directory
            homeDir = System.getProperty("user.dir");
            homeDir = (new File(homeDir).getParentFile().getAbsolutePath());
            messages += "Using '"+homeDir+"' as the designer home directory";
        }

        try {
            homeDir = new File(homeDir).getCanonicalPath();
        }
        catch (IOException e) {
        }
        // Stored before the existence check, so a missing directory is still published and only
        // reported.
        System.setProperty("designer.home", homeDir);

        if (!(new File(homeDir)).exists()) {
            String message =
                "The home directory " + homeDir +
                " does not exist. Application will not run correctly";
            System.out.println("Error : "+message);
            getLog().error(message);
        }
        File configFileDir = new File(homeDir, "config");
        configFileDir.exists();
        String configDir = configFileDir.getPath();
        System.setProperty("designer.config", configDir);
        return messages;
    }
    /**
     * initDir runs before enableLogging so that the home it stores is in place when logging looks
     * for config/log.xml. Its warnings are held and logged afterwards so they reach the configured
     * log.
     */
    static void initialize() {
        String logMessages = initDir();

        enableLogging();

        initEventExceptionHandler();

        if(logMessages.length()>0){
            getLog().warn(logMessages);
        }

        // Formats the build date as full month name, two-digit day and four-digit year.
        SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateInstance();
        df.applyPattern("MMMM dd yyyy");

        getLog().info(
                    DesignerConstants.APPLICATION_NAME + " "
                    + "[Version=" + DesignerConstants.VERSION_STR + ", Build=" + DesignerConstants.BUILD_NUMBER
                    + ", Build Date=" + df.format(DesignerConstants.BUILD_DATE) + "] started."
                );


    }
    /**
     * Without a home, configFile stays null and is passed as such to LoggingUtil.
     */
    static void enableLogging() {
        String configFile = null;

        String homeDir = HomeUtils.getHome("designer");
        if (homeDir != null) {
            File cfgFile = new File(new File(homeDir, "config"), "log.xml");
            configFile = cfgFile.getPath();
        }
        LoggingUtil.enableLogging(configFile);
    }
}
