/*
 * Adds entries to the main window's Help menu when the application initializes the addin. init
 * adds a product help entry backed by the shared HelpManager, training and release-note entries
 * that appear only when their PDF files exist under the designer home's docs folder, and runtime
 * help entries for Java and C++. The two runtime help managers are cached in static fields. Their
 * getters rebuild them whenever the user's help preference no longer matches the cached manager's
 * help type, and fall back to a NoOpHelpManager if creation throws.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.app.DesignerConstants;
import com.ixnodor.transform.design.app.ext.IAddin;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.swing.DesktopUtil;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.help.HelpConfig;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.help.NoOpHelpManager;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

public class HelpAddin implements IAddin {
    static final Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");

    IApplication app;

    String homeDir;
    
    /**
     * Caches shared by all instances; each stays null until its .chm file is found or its creation
     * fails.
     */
    static HelpManager javaRuntimeHelpManager, cppRuntimeHelpManager;

    public boolean init(IApplication app) {
        this.homeDir = HomeUtils.getHome("designer");
        this.app = app;

        HelpConfig helpConfig = new HelpConfig();

        helpConfig.getHelpMenus();
        String HELP_MENU = "Help";
            IMainWindow mainWindow = app.getMainWindow();
            // Separates these entries from whatever the Help menu already holds.
            mainWindow.addSeparator(HELP_MENU);
            mainWindow.addMainMenu(new ExtendedAction(DesignerConstants.APPLICATION_SHORT_NAME, "/images/help.gif") {
              public void actionPerformed(ActionEvent e) {
                  HelpManager.getHelpManager().showContents();
              }
            }, HELP_MENU);
            
            // The action captures this absolute path, so clicking it opens the same file that was
            // checked here during init.
            final String trainingPath = new File(HomeUtils.getHome("designer"), 
			      "docs/Training/VI-101 Introduction to Volante.pdf").getAbsolutePath();
            // The entry is added only if the file existed at init time; a file added later needs a
            // restart to show up.
            if (new File(trainingPath).exists()) {
            mainWindow.addMainMenu(new ExtendedAction("Hands-on Training", EmptyIcon.DEFAULT, 
            		'\0') {
              public void actionPerformed(ActionEvent e) {                  
            	  DesktopUtil.openDocument(trainingPath);
              }
            }, HELP_MENU);
            }

            final String releaseNotes = new File(HomeUtils.getHome("designer"), 
		      "docs/ReleaseNotes/ReleaseNotes.pdf").getAbsolutePath();
            if (new File(releaseNotes).exists()) {
            mainWindow.addMainMenu(new ExtendedAction("What's New", EmptyIcon.DEFAULT, 
            		'\0') {
      	      public void actionPerformed(ActionEvent e) {
      	          DesktopUtil.openDocument(releaseNotes);
      	      }
            }, HELP_MENU);
            }
            
            mainWindow.addSeparator(HELP_MENU);
            
            // This entry is always added; clicking it does nothing when no Java help manager can
            // be obtained.
            mainWindow.addMainMenu(new ExtendedAction("Java Runtime Help", "/images/help.gif") {
                public void actionPerformed(ActionEvent e) {
                    final HelpManager helpManager = getJavaHelpManager();
					if (helpManager != null){
						helpManager.showContents();
                    }
                }
            }, HELP_MENU);
            // Unlike the Java entry, the C++ entry is added only if its manager exists at init.
            // The action still checks for null because the getter may rebuild the manager when the
            // preference changes.
            if (getCPPHelpManager() != null){
	            mainWindow.addMainMenu(new ExtendedAction("C++ Runtime Help", "/images/help.gif") {
	                public void actionPerformed(ActionEvent e) {
						final HelpManager helpManager = getCPPHelpManager();
						if (helpManager != null){
							helpManager.showContents();
						}
	                }
	            }, HELP_MENU);
            }

        // Returns true regardless of which entries were added.
        return true;
    }

    public void exit(IApplication app) {
    }

    /**
     * Action for one configured help menu item. The ids "Contents" and "Index", compared without
     * case, open those views, and any other id is passed to showHelp as a topic id.
     */
    class HelpAction extends AbstractAction {
        HelpConfig.HelpMenuInfo item;

        HelpAction(HelpConfig.HelpMenuInfo item) {
            super(item.getName());
            this.item = item;
        }

        public void actionPerformed(ActionEvent e) {
            File docsDir = new File(homeDir, "docs");
            // A missing docs folder is only logged as a warning; the help request still goes
            // ahead.
            if (!docsDir.exists()) {
                log.warn("Error: The docs directory " + docsDir.getPath() + " does not exist.");
            }
            
            String id = item.getId();
            
            HelpManager helpManager = HelpManager.getHelpManager();
            
            if ("Contents".equalsIgnoreCase(id)) {
                helpManager.showContents();
            }
            else if ("Index".equalsIgnoreCase(id)) {
                helpManager.showIndex();
            }
            else {
                helpManager.showHelp(id);
            }
        }
    }
    
    private static HelpManager getJavaHelpManager() {
        // Rebuilds when nothing is cached or the preferred help type differs from the cached one,
        // for example after the user switches help preference. If the .chm file does not exist,
        // the old manager, possibly null or of the old type, stays cached and is returned.
        if (javaRuntimeHelpManager == null || !StringUtils.equals(HelpManager.getHelpPreference(), javaRuntimeHelpManager.getHelpType())) {
        	String designerHome = HomeUtils.getHome("designer");
        	File file = new File(designerHome, IOUtil.fixPath("docs/Java/help/JavaRuntime.chm"));
            String helpFile = IOUtil.canonicalize(file.getAbsolutePath());
            try {
            	// Any throwable from creating the manager, errors included, is caught and replaced
            	// by a no-op manager for the same file.
            	if (file.exists()) {
            		javaRuntimeHelpManager = HelpManager.getHelpManagerForFeature(helpFile);
                }
                
            } catch (Throwable e) {
            	// No help manager available, create a NoOpHelpManager.
            	javaRuntimeHelpManager = new NoOpHelpManager(helpFile);
            }
        }
        return javaRuntimeHelpManager;
    }
    
    private static HelpManager getCPPHelpManager() {
        // Same rebuild and fallback rules as getJavaHelpManager, applied to the C++ runtime help
        // file.
        if (cppRuntimeHelpManager == null || !StringUtils.equals(HelpManager.getHelpPreference(), cppRuntimeHelpManager.getHelpType())) {
        	String designerHome = HomeUtils.getHome("designer");
        	File file = new File(designerHome, IOUtil.fixPath("docs/CPP/help/VolanteCPPRuntime.chm"));
            String helpFile = IOUtil.canonicalize(file.getAbsolutePath());
            try {
            	if (file.exists()) {
            		cppRuntimeHelpManager = HelpManager.getHelpManagerForFeature(helpFile);
                }
                
            } catch (Throwable e) {
            	// No help manager available, create a NoOpHelpManager.
            	cppRuntimeHelpManager = new NoOpHelpManager(helpFile);
            }
        }
        return cppRuntimeHelpManager;
    }

}
