/*
 * Hosts a DesignerPanel inside a JInternalFrame. Home and frame queries go to an optional outer
 * DesignerHost, falling back to the designer home when there is none. Its main method first sets
 * up the process: initDir resolves designer.home and designer.config and publishes them as system
 * properties, and enableLogging reads log.xml from that config directory. Warnings gathered before
 * logging existed are logged after that. Finally main opens a plain JFrame whose desktop pane
 * holds two independent designer internal frames.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.LoggingUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class DesignerInternalFrame extends JInternalFrame implements DesignerHost {
    DesignerHost host;
    DesignerPanel designerPanel;
    
    public DesignerInternalFrame(DesignerHost host) {
        this.host = host;
        // The close button only triggers the panel's onClose; the frame itself is disposed only
        // through close().
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addInternalFrameListener(new InternalFrameAdapter(){
            public void internalFrameClosing (InternalFrameEvent e) {
                designerPanel.onClose();
            }
            
            public void internalFrameClosed(InternalFrameEvent e) {
               
            }
        });
        URL url = DesignerInternalFrame.class.getResource("/images/transform.gif");
        if (url != null)
            Toolkit.getDefaultToolkit().getImage(url);
        
        designerPanel = new DesignerPanel( this);
        getContentPane().add( designerPanel);
    }

    /**
     * Uses the outer host's home when a host is set, otherwise the designer home from HomeUtils;
     * getDesignerUserHome returns this same value.
     */
    public String getDesignerHome() {
        if( host != null)
            return host.getDesignerHome();
        else
            return HomeUtils.getHome("designer");
    }
    
    public String getDesignerUserHome() {
        return getDesignerHome();
    }

    /**
     * Returns null; no new frame is opened from an internal frame.
     */
    public DesignerPanel openNewFrame() {
        return null;
    }

    public DesignerPanel getDesignerPanel() {
        return designerPanel;
    }

    public Frame getFrame() {
        if( host != null)
            return host.getFrame();
        else
            return null;
    }
    
    /**
     * An outer host that refuses to close keeps this frame open; with no host the frame is always
     * disposed and true is returned.
     */
    public boolean close() {
        if( host != null && !host.close())
            return false;
        dispose();
        return true;
    }

    public void exitApplication() {
    }

    /**
     * Updates the title of the InternalFrame.
     * 
     * @param title is the title to set to.
     */
    public void setTitle( String title) {
        super.setTitle(title);
    }

    /**
     * Without a configured designer home, uses the parent of the working directory, so
     * /opt/app/bin gives /opt/app, and returns a message saying so; otherwise returns an empty
     * string. Then sets designer.home and designer.config, the latter being the home plus config.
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
            // If making the path canonical fails, the unresolved path is kept.
            homeDir = new File( homeDir).getCanonicalPath();
        }
        catch (IOException ex) {
        }

        System.setProperty("designer.home", homeDir);
        // A missing home is reported on standard output and in the log, but start-up continues.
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

    static void logSystemDetails()
    {
        Properties sysprops = System.getProperties();
        getLog().debug(" ***************** System Information **************");
        // The TreeMap sorts the properties by key, so the dump is alphabetical.
        Map props = new TreeMap(sysprops);
        for (Iterator it = props.keySet().iterator(); it.hasNext();)
        {
            String key = (String) it.next();
            getLog().debug(key + "=" + props.get(key));
        }
        getLog().debug(" ************** End System Information *************");
    }
    static Log log;
    /**
     * The logger is created on first use rather than when the class loads.
     */
    static Log getLog() {
        if (log == null) {
            log = LogFactory.getLog("com.ixnodor.transform.design.ui");
        }
        return log;
    }

    static Class designerInternalFrameClass;
    public static void main( String[] args ) {
        // initDir runs before logging is configured, so its messages are returned and only logged
        // after enableLogging.
        String logMessages = initDir();

        enableLogging();

        // Since logging is not setup earlier, log messages that was generated earlier.
        if( logMessages.length() > 0) {
            getLog().warn( logMessages);
        }

        logSystemDetails();
        SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateInstance();
        df.applyPattern("MMMM dd yyyy");

        GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        // Loads this class by name once and caches it in the static field; here it is used only to
        // locate the splash image resource.
        Class cls = designerInternalFrameClass;
        if (cls == null) {
            try {
                cls = designerInternalFrameClass = Class.forName("com.ixnodor.transform.design.ui.DesignerInternalFrame");
            }
            catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError(ex.getMessage());
            }
        }

        ImageIcon splashIcon = new ImageIcon(cls.getResource("/images/designersplash.gif"));


        Themes.initTheme();

        getLog().info("Verifying license");        


        JFrame topframe = new JFrame();
        // Create the desktop pane
        JDesktopPane desktop = new JDesktopPane();
        topframe.getContentPane().add(desktop);

        // Two separate internal frames, each with its own panel, share the one desktop.
        desktop.add( createDesignerInternalFrame());
        desktop.add( createDesignerInternalFrame());
        topframe.setSize(800, 600);
        topframe.setVisible( true);
    }

    /**
     * Built with no outer host, so the frame uses the designer home and close() always disposes
     * it; its panel is initialized before the frame is shown.
     */
    static DesignerInternalFrame createDesignerInternalFrame() {
        DesignerInternalFrame designerInternalFrame= new DesignerInternalFrame(null);
        designerInternalFrame.setSize(700,500);
        designerInternalFrame.getDesignerPanel().init();
        designerInternalFrame.setClosable( true);
        designerInternalFrame.setMaximizable(true);
        designerInternalFrame.setIconifiable(true);
        designerInternalFrame.setResizable(true);
        designerInternalFrame.setVisible(true);
        return designerInternalFrame;
    }

    /**
     * Enable logging using the log.xml in the designer config directory.
     */
    static void enableLogging() {
        // With no designer home, the config path stays null and LoggingUtil receives null.
        String configFile = null;
        String homeDir = HomeUtils.getHome("designer");
        if( homeDir != null) {
            File cfgFile = new File( new File( homeDir, "config"), "log.xml");
            configFile = cfgFile.getPath();
        }
        LoggingUtil.enableLogging( configFile);
    }
}
