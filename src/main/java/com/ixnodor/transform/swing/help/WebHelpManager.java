/*
 * Opens online help pages in the desktop browser, using no native code. The constructor turns the
 * given help file into the URL of an index page under WEB_HELP_URL. Each show method opens that
 * URL, with a query added for a topic key or a tab.
 */
package com.ixnodor.transform.swing.help;

import com.ixnodor.transform.swing.DesktopUtil;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

/**
 * This helps manage http help files.
 * 
 */

public class WebHelpManager extends AbstractHelpManager {
	
	/**
	 * Base of every page URL; a help set name is added as a subfolder, followed by index.html.
	 */
	public static final String WEB_HELP_URL = "http://downloads.vendor.example/Releases/R500B1400/documents/";      
	public static final String DESIGNER_HELP_URL = WEB_HELP_URL + "product-designer/";
	public static final String INDEX_HTML = "index.html";

    protected static Log log = LogFactory.getLog(WebHelpManager.class);

    String helpFileName;

    public WebHelpManager() {
    	this((String)null);
    }
    
    private static String getHelpURL() {
    	StringBuilder helpURL = new StringBuilder(WEB_HELP_URL);
    	helpURL.append("product-designer").append("/").append(INDEX_HTML);
    	return helpURL.toString();
    }

    public WebHelpManager(String helpFile) {
    	if (helpFile == null) {
    		// With no file, the default product-designer index page is used.
    		helpFile = getHelpURL();
    	} else {
    		// The file's base name picks the subfolder: a base name X gives WEB_HELP_URL + X +
    		// "/index.html".
    		String baseName = IOUtil.getBaseName(helpFile);
    		StringBuilder helpURL = new StringBuilder(WEB_HELP_URL);
    		helpURL.append(baseName).append("/").append(INDEX_HTML);
    		helpFile = helpURL.toString();
    	}
    	setHelpFileName(helpFile);
    	initHelp();
    }


    @Override
	public void initHelp() {
	}

	public String getHelpType() {
        return HelpManager.WEB;
    }

    public boolean showHelp(String helpId) {
        // No window name applies in a browser, so null is passed throughout.
        return showHelpByKey(helpFileName, null, helpId);
    }

    public boolean showContents() {
        return showHelpContents(helpFileName, null);
    }

    public boolean showIndex() {
        return showHelpIndex(helpFileName, null);
    }

    public boolean showSearch() {
        return showHelpSearch(helpFileName, null);
    }

    public void showHelpById(String helpId, String helpFile) {
        helpId = helpId.replace(' ', '_');
        helpId = helpId + ".htm";
        showHelpByContext(helpFileName, null, helpId);
    }

    public void showHelpById(int helpId) {
        showHelpById(helpFileName, null, helpId);
    }

    public String getHelpFileName() {
        return helpFileName;
    }

    public void setHelpFileName(String helpFileName) {
        this.helpFileName = helpFileName;
    }


    /**
     * Opens the base page unchanged.
     */
    private boolean showHelpByContext(String helpFileName, String windowName, String helpId) {
        return DesktopUtil.openURL(helpFileName);
    }

    private boolean showHelpById(String helpFileName, String windowName, int helpId) {
        return DesktopUtil.openURL(helpFileName);
    }

    private boolean showHelpByKey(String helpFileName, String windowName, String helpId) {
    	// A base ending in index.html and the id "Open File" give index.html?index=Open%20File.
    	if (helpId != null) {
    		helpId = helpId.replace(" ", "%20");
    		helpFileName = helpFileName + "?index=" +helpId;
    	}
    	// Spaces in the whole URL, base included, are encoded so the browser receives a valid
    	// address.
    	helpFileName = helpFileName.replace(" ", "%20");
        return DesktopUtil.openURL(helpFileName);
    }

    private boolean showHelpContents(String helpFileName, String windowName) {
    	// Contents, index and search differ only in the tab letter added to the page URL.
    	helpFileName = helpFileName + "?tab=c";
        return DesktopUtil.openURL(helpFileName);
    }

    private boolean showHelpIndex(String helpFileName, String windowName) {
    	helpFileName = helpFileName + "?tab=i";
        return DesktopUtil.openURL(helpFileName);
    }

    private boolean showHelpSearch(String helpFileName, String windowName) {
    	helpFileName = helpFileName + "?tab=s";
        return DesktopUtil.openURL(helpFileName);
    }
}
