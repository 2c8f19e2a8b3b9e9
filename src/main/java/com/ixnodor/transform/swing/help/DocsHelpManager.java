/*
 * Maps help topic ids to document locations read from XML files in the help configuration
 * directory, then opens the matching document with the desktop handler. getDocsHelpManager creates
 * one shared instance and loads it once. initHelp scans the directory, and readHelpConfig adds one
 * entry to helpIds for each topic element. showHelp looks up the id, expands system properties in
 * its location and opens the result, showing a dialog when the id is unknown or the document
 * cannot be opened.
 */
package com.ixnodor.transform.swing.help;

import com.ixnodor.transform.swing.DesktopUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DocsHelpManager extends AbstractHelpManager {

    private static final String HELP_DIR = "config/help";

    /**
     * Returns the shared instance, creating and loading it on first use.
     */
    public static DocsHelpManager getDocsHelpManager() {
        // initHelp runs only when the shared instance is first created, so later calls reuse the
        // topics already loaded.
        if (docsHelpManager == null) {
            docsHelpManager = new DocsHelpManager();
            docsHelpManager.initHelp();
        }
        return docsHelpManager;
    }

    @Override
    public void initHelp() {
        try {
            File rootDir = new File(HelpConfig.getHelpDirectory());
            File[] files = rootDir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    // Every .xml file in the directory except help-menus.xml is read as a topic
                    // file.
                    if (file.getName().endsWith(".xml") && !file.getName().equals("help-menus.xml")) {
                        // The name is resolved against the configured help directory and made
                        // canonical before it is parsed.
                        String xmlName = new File(HelpConfig.getHelpDirectory(), file.getName()).getCanonicalPath();                       
                        readHelpConfig(xmlName);
                    }
                }
            }
        } catch (IOException e) {

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

    }

    public boolean showContents() {
        return false;
    }

    public boolean showIndex() {
        return false;
    }

    public String getHelpType() {
        return "doc";
    }

    public boolean showHelp(String helpId) {
        String location = getHelpLocation(helpId);
        if (location != null) {
            // Locations may refer to system properties, which StringUtils expands before the
            // document is opened.
            location = StringUtils.replaceSystemPropertyInString(location);
            if (!DesktopUtil.openDocument(location)) {
                JOptionPane.showConfirmDialog(null,"Error opening location "+location,"Missing help",JOptionPane.YES_NO_OPTION);

            }
            // Returns true whenever the id has a location, even if opening failed and the error
            // dialog was shown.
            return true;
        }
        
        JOptionPane.showConfirmDialog(null,"Help not available for id = "+helpId,"Missing help",JOptionPane.YES_NO_OPTION);
        return false;
    }

    /**
     * Pairs a topic id with its location; instances are the values stored in helpIds.
     */
    static class HelpIndexInfo {
        String id;

        String location;

        public HelpIndexInfo(String id, String location) {
            this.id = id;
            this.location = location;
        }

        public String getId() {
            return id;
        }

        public String getLocation() {
            return location;
        }
    }

    private void readHelpConfig(String xmlName) throws IOException,ParserConfigurationException, SAXException {
        Document doc=XMLUtils.createDocument(xmlName);
        Element root = doc.getDocumentElement();
        NodeList topicList = XMLUtils.getChildElementsByTagName(root,"topic");
        
        for (int i = 0; i < topicList.getLength(); i++) {
            Element topic=(Element)topicList.item(i);
            String id = topic.getAttribute("id");
            String location = topic.getAttribute("location");
            // A repeated id replaces the earlier entry, so the last topic read wins, in file order
            // and then in element order.
            helpIds.put(id, new HelpIndexInfo(id, location));
        }
    }


	private String getHelpLocation(String helpId) {
        // The map uses raw types, so each value is cast back to HelpIndexInfo.
        HelpIndexInfo helpIndexInfo=(HelpIndexInfo) helpIds.get(helpId);
        if(helpIndexInfo!=null){
            return helpIndexInfo.getLocation();
        }
        return null;
    }


	Map helpIds = new HashMap();

    private static DocsHelpManager docsHelpManager;

}
