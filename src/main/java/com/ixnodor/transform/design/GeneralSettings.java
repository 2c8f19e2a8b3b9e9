/*
 * Holds the general user-interface preferences: reopening the last file, the memory indicator, the
 * window title, the default project location and the help format. They are read from and written
 * to the "UI" section of a configuration under fixed keys, through read and write or through load
 * and save, which delegate to them. The constructor taking a configuration reads it at once; the
 * no-argument one keeps the field defaults.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.Configuration;
import com.ixnodor.transform.util.ExecUtil;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.ISection;

import java.io.File;

public class GeneralSettings implements Configuration {
    
    public static final String UI_SECTION = "UI";
    public static final String REOPEN_LAST_FILE = "reopenlastfile";
    public static final String NAME = "General";
    public static final String DEFAULT_LOCATION = "default.location";
    public static final String HELP = "help";
    
    /**
     * Values in effect until read or a setter changes them.
     */
    boolean reopenLastFile = false;
    boolean showMemoryMonitor = true;
    private boolean showTitle = false;
    String helpPreference = "chm";
    
    static String USER_HOME;
    static {
        String defaultHome = System.getProperty("user.home");
        File volante = new File(defaultHome, "Skyloft");
        USER_HOME = volante.getAbsolutePath();
    }

    /**
     * Static initialisation finishes before any instance is built, so USER_HOME is already set
     * when this runs.
     */
    String defaultProjectLocation = USER_HOME;
    
    public static final String MEMORY_INDICATOR = "memory.indicator.show";
    public static final String SHOW_TITLE = "show.title";
    
    
    
    public GeneralSettings() {
    }
    
    public GeneralSettings(IConfiguration config) {
        read(config.getSection(UI_SECTION));
    }

    

    public String getDefaultProjectLocation() {
        return defaultProjectLocation;
    }

    public void setDefaultProjectLocation(String defaultProjectLocation) {
        this.defaultProjectLocation = defaultProjectLocation;
    }
    
    public boolean isShowMemoryMonitor() {
        return showMemoryMonitor;
    }
    
    public void setShowMemoryMonitor(boolean showMemoryMonitor) {
        this.showMemoryMonitor = showMemoryMonitor;
    }
    
    public void setReopenLastFile(boolean reopenLastFile) {
        this.reopenLastFile = reopenLastFile;
    }
    
    public boolean isReopenLastFile() {
        return this.reopenLastFile;
    }
    
    public boolean isShowTitle() {
        return showTitle;
    }
    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public String getHelpPreference() {
        return helpPreference;
    }
    
    public void setHelpPreference(String helpPreference) {
        this.helpPreference = helpPreference;
    }
    
    public void read(ISection uiSection) {
        // The second arguments are passed to the section lookups as defaults; note that
        // reopenLastFile gets true here while its field starts false.
        reopenLastFile = uiSection.getKeyBoolValue(REOPEN_LAST_FILE, true);
        showMemoryMonitor = uiSection.getKeyBoolValue(MEMORY_INDICATOR, true);
        showTitle = uiSection.getKeyBoolValue(SHOW_TITLE, false);
        defaultProjectLocation = uiSection.getKeyValue(DEFAULT_LOCATION, USER_HOME);
        // The help format defaults to "chm" on Windows and "web" elsewhere.
        helpPreference = uiSection.getKeyValue(HELP, 
                ExecUtil.isWindows() ? "chm" : "web");
    }
    
    public void write(IConfiguration config) {
       // Writes into the UI section, the same one the constructor and load read from.
       write(config.getSection(UI_SECTION)); 
    }
    public void write(ISection uiSection) {
        uiSection.addKeyBoolValue(REOPEN_LAST_FILE, isReopenLastFile());
        uiSection.addKeyBoolValue(MEMORY_INDICATOR, showMemoryMonitor);
        uiSection.addKeyBoolValue(SHOW_TITLE, showTitle);
        uiSection.addKeyValue(DEFAULT_LOCATION, defaultProjectLocation);
        uiSection.addKeyValue(HELP, helpPreference);
    }

    public String getName() {
        return NAME;
    }
    
    /**
     * Returns the fixed name, so the object prints as "General".
     */
    public String toString() {
        return getName();
        
    }

    public void load(IConfiguration iconfig) {
        read(iconfig.getSection(UI_SECTION));
        
    }

    public void save(IConfiguration iconfig) {
        write(iconfig);
        
    }

    
}
