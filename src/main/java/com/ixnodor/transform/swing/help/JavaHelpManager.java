/*
 * Merges each JavaHelp help set packaged as a jar in the help directory into one HelpSet and
 * routes all help display through a single HelpBroker built from it. The constructor runs
 * initHelp, which must finish before any other method is called because they all use mainHB.
 * Component help ids are stored through CSH and resolved by the listeners this class hands out.
 */
package com.ixnodor.transform.swing.help;

import com.ixnodor.transform.util.HomeUtils;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.help.BadIDException;
import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;

/**
 * This helps manage JavaHelp help sets packaged as jars in the help directory.
 * 
 */

public class JavaHelpManager extends HelpManager {

    public JavaHelpManager() {
       initHelp();
    }

    public void initHelp() {
        ClassLoader cl = JavaHelpManager.class.getClassLoader();
        try {
            File rootDir = new File(getHelpDirectory());
            File[] files = rootDir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    // Each jar must hold a .hs file at its root named after the part of the jar
                    // name before the first dot; guide.jar must contain guide.hs.
                    if(file.getName().endsWith(".jar")){
                        String jarName=new File(getHelpDirectory(),file.getName()).getCanonicalPath();
                        String helpSetName=getHelpSetName(file.getName());
                        URL url = new URL("jar:file:///" + jarName + "!/" + helpSetName + ".hs");
                        HelpSet helpSet = new HelpSet(cl,url);
                        // The first set read becomes the main set, and every later one is merged
                        // into it.
                        if (mainHS == null) {
                            mainHS = helpSet;
                        } else {
                            mainHS.add(helpSet);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty set guarantees that a broker exists even when the directory is missing or has
        // no jars.
        if (mainHS == null) {
            mainHS = new HelpSet();
        }
        // Create HelpBroker from the merged help set
        mainHB = mainHS.createHelpBroker();
    }

    @Override
    public String getHelpType() {
        
        return "java";
    }

    @Override
    public void  setMainHelpId(Component mainComponent,String helpId){
        // Lets the help key on mainComponent show helpId through the shared broker.
        mainHB.enableHelpKey(mainComponent, helpId, null);
        
    }
    
    @Override
	public void setHelpId(Component cmp, String helpId) {
    	helpId = fixHelpId(helpId);
        CSH.setHelpIDString(cmp,helpId);
    }

    @Override
	public String getHelpId(Component cmp) {
        return CSH.getHelpIDString(cmp);
    }

    public boolean showContents() {
        return true;
    }

    public boolean showIndex() {
        return true;
    }

    public boolean showSearch() {
        return true;
    }

   
   
    public ActionListener getDisplayHelpAfterTrackingAction() {
        
        return new CSH.DisplayHelpAfterTracking(mainHB);
    }

    public ActionListener getDisplayHelpFromSource() {
        return new CSH.DisplayHelpFromSource(mainHB);
    }

    public ActionListener getDisplayHelpFromFocus() {
        return new CSH.DisplayHelpFromFocus(mainHB);
    }

    public boolean showHelp(String helpId){
        try {
            // Null presentation and window name use the broker's defaults. An id unknown to the
            // merged set throws BadIDException and yields false.
            mainHB.showID(helpId,null,null);
           return true; 
        } catch (BadIDException e) {
            return false;
        }
    }
    
    
   

    public String getHelpSetName(String jarName){
        // initHelp passes only names ending in .jar, so a dot is always present; "guide.v2.jar"
        // gives "guide".
        return jarName.substring(0,jarName.indexOf("."));
    }
    
    private HelpSet mainHS = null;
    private HelpBroker mainHB;
	private static final String helpDir = "docs/help";
	
	
	/**
	 * Computes the same path as HelpManager.getHelpDirectory.
	 */
	public static String getHelpDirectory() {
	    String designerHome = HomeUtils.getHome("designer");
		return new File(designerHome, helpDir).getPath();
	}

}
