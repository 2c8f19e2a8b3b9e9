/*
 * Declares the help operations each help backend implements and keeps the process-wide choice of
 * backend. getHelpManager lazily builds one shared instance from helpPreference: WebHelpManager
 * for "web" and CHMHelpManager for any other value. setHelpPreference discards that instance when
 * the preference changes, so the next call builds a new one. Help ids for Swing components are
 * stored either through the manager or directly as the HelpID client property.
 */
package com.ixnodor.transform.swing.help;

import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JComponent;

public abstract class HelpManager {
    
	protected static Log log = LogFactory.getLog(HelpManager.class);

	public static final String CHM = "chm";
    public static final String WEB = "web";
    
    public static final String HELP_ID = "HelpID";

    public HelpManager() {
        super();
    }
    
    public abstract void initHelp();
    
    public abstract String getHelpType();
    
    public abstract void setMainHelpId(Component mainComponent,String helpId);
    
    public abstract void setHelpId(Component cmp,String helpId);

    public abstract String getHelpId(Component cmp);
    
    public abstract boolean showContents();

    public abstract boolean showIndex();

    public abstract boolean showSearch();
    
    public abstract ActionListener getDisplayHelpAfterTrackingAction();

    public abstract ActionListener getDisplayHelpFromSource();

    public abstract ActionListener getDisplayHelpFromFocus();

	public abstract boolean showHelp(String helpId);
    
    public static String getHelpPreference() {
		return helpPreference;
	}

	public static void setHelpPreference(String helpPreference) {
		// Only an actual change resets the cached manager and the creation flag. Setting the
		// current preference again keeps the existing instance.
		if (!HelpManager.helpPreference.equals(helpPreference)) {
			HelpManager.helpPreference = helpPreference;
			helpManager = null;
			helpCreationTried = false; // try again.
		}
	}

	/**
	 * Synchronized on the class, like the other factory methods, so concurrent callers share a
	 * single creation attempt.
	 */
	public static synchronized HelpManager getHelpManager() {
        if (helpManager == null) {
        	helpManager = createDefaultHelpManager(null);
        }
        return helpManager;
    }

    /**
     * helpFile is used only when no manager is cached yet; after that, the cached instance is
     * returned whatever file is passed.
     */
    public static synchronized HelpManager getHelpManager(String helpFile) {
        if (helpManager == null) {
        	helpManager = createDefaultHelpManager(helpFile);
        }
        return helpManager;
    }
    /**
     * Creates a separate, uncached help manager for the given help file.
     */
    public static synchronized HelpManager getHelpManagerForFeature(String helpFile) {
    	
    	// Bypasses both the shared cache and the helpCreationTried flag, so each call builds a new
    	// manager for the current preference.
    	HelpManager helpManager = createHelpManager(helpFile);
    	return helpManager;
    }
    
    public static String getHelpFile() {
        // The default compiled help file is Index.chm in the help directory.
        return new File(getHelpDirectory(), "Index.chm").getAbsolutePath();
    }

	public static String getHelpDirectory() {
	    // The help directory is docs/help under the home path returned for "designer".
	    String designerHome = HomeUtils.getHome("designer");
		return new File(designerHome, helpDir).getPath();
	}   
    
  
    private static final String helpDir = "docs/help";
    private static boolean helpCreationTried;
	
	private static HelpManager createDefaultHelpManager(String file) {
		// The flag is set before the attempt, so a failure is not retried. Any Throwable,
		// including a failed native library load in CHMHelpManager, produces a NoOpHelpManager for
		// the default file. Once the flag is set, this method returns null, which leaves
		// getHelpManager's cache empty until setHelpPreference clears the flag.
		if (!helpCreationTried) try {
			helpCreationTried = true;
			return createHelpManager(file);
		} catch(Throwable e) {
			return new NoOpHelpManager(getHelpFile());
		}
		return null;
	}
	

	public static HelpManager createHelpManager(String file) {
		// The comparison is exact, so any value other than "web" selects the CHM manager.
		if (helpPreference.equals(WEB)) {
    		return new WebHelpManager(file);
    	} else {
    		return new CHMHelpManager(file);
    	}
	}

    static HelpManager helpManager = null;
    
    static String helpPreference = CHM;
    
    /**
     * Goes through the shared manager, creating it if none exists yet.
     */
    public static void setHelpIdString(Component cmp, String helpId) {
      getHelpManager().setHelpId(cmp, helpId);   
    }
    
    /**
     * Chosen over the Component overload when the argument's static type is JComponent. It stores
     * the id as a client property and does not touch any manager.
     */
    public static void setHelpIdString(JComponent cmp, String helpId) {
    	helpId = fixHelpId(helpId);
    	cmp.putClientProperty(HELP_ID, helpId); 
    }
    
    /**
     * Returns the id unchanged; this line's caller and JavaHelpManager.setHelpId both pass ids
     * through it.
     */
    public static String fixHelpId(String helpId) {
    	return helpId;
    }
}
