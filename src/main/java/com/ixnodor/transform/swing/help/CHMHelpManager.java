/*
 * Opens compiled HTML help through native routines loaded from the uiutils library. The
 * constructor resolves the help file path, falling back to the default from getHelpFile, and
 * setHelpFileName derives a window name from that path. Each public show method then passes the
 * same file and window pair to the matching native call and returns that call's boolean result.
 */
package com.ixnodor.transform.swing.help;

import com.ixnodor.transform.lang.SystemUtil;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

/**
 * This helps manage CHM help files.
 * 
 */

public class CHMHelpManager extends AbstractHelpManager {
    protected static Log log = LogFactory.getLog(CHMHelpManager.class);

    /**
     * Path of the help file. setHelpFileName keeps it paired with windowName, so change it only
     * through that setter.
     */
    String helpFileName;
    private String windowName;

    public CHMHelpManager() {
    	this((String)null);
    }

    public CHMHelpManager(String helpFile) {
    	if (helpFile == null) {
    		// A null argument means the default help file under the help directory.
    		helpFile = getHelpFile();
    	}
    	setHelpFileName(helpFile);
    	initHelp();
    }


    @Override
	public void initHelp() {
	}

	public String getHelpType() {
        return HelpManager.CHM;
    }

    public boolean showHelp(String helpId) {
        return showHelpByKey(helpFileName, windowName, helpId);
    }

    public boolean showContents() {
        return showHelpContents(helpFileName, windowName);
    }

    public boolean showIndex() {
        return showHelpIndex(helpFileName, windowName);
    }

    public boolean showSearch() {
        return showHelpSearch(helpFileName, windowName);
    }

    public void showHelpById(String helpId, String helpFile) {
        // Spaces become underscores and .htm is added, so the id "Open File" becomes the page name
        // "Open_File.htm".
        helpId = helpId.replace(' ', '_');
        helpId = helpId + ".htm";
        // The "::/" separator addresses an entry inside the compiled help file, so helpFile names
        // that entry rather than a file on disk.
        String helpF = helpFileName + "::/" + helpFile;
        showHelpByContext(helpF, windowName, helpId);
    }

    public void showHelpById(int helpId) {
        showHelpById(helpFileName, windowName, helpId);
    }

    public String getHelpFileName() {
        return helpFileName;
    }

    public void setHelpFileName(String helpFileName) {
        this.helpFileName = helpFileName;
		// Each help file gets its own window name: "$global_" followed by the lowercased base name
		// of the path.
		windowName = "$global_" + IOUtil.getBaseName(helpFileName).toLowerCase();
    }

    public String getWindowName() {
        return windowName;
    }
	
	static {
		// The native methods below need this library before any instance calls them. Loading it
		// during class initialization guarantees that, and a load failure surfaces when the class
		// is first used.
		SystemUtil.loadLibrary("uiutils");
	}

    private native boolean showHelpByContext(String helpFileName, String windowName, String helpId);

    private native boolean showHelpById(String helpFileName, String windowName, int helpId);

    private native boolean showHelpByKey(String helpFileName, String windowName, String helpId);

    private native boolean showHelpContents(String helpFileName, String windowName);

    private native boolean showHelpIndex(String helpFileName, String windowName);

    private native boolean showHelpSearch(String helpFileName, String windowName);

}
