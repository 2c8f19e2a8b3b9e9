/*
 * Keeps one table of SWIFT field definitions per configuration directory, loaded from that
 * directory's SwiftField.xml on first request and shared through a static map. Definitions are
 * added, replaced or removed by tag; each change sets the modified flag, and readXML and save
 * clear it. save writes to the file name recorded when the manager was read or created, so that
 * name must be set before save is called.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.swift.serial.xml.SwiftFieldsFormatXML;
import com.ixnodor.transform.io.SafeFile;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.io.FileUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The dictionary of SWIFT field definitions (SwiftFieldDef, keyed by tag) of one configuration
 * directory, read from and saved to its SwiftField.xml.
 */
public class SwiftFieldManager implements Serializable {

    static Log log = LogFactory.getLog("com.ixnodor.transform.design.swift");

    public static final String SWIFT_FIELD_XML_FILE = "SwiftField.xml";

    /**
     * One manager for each configuration directory, so that every dialog edits the same
     * definitions.
     */
    private static Map managers = new HashMap();

    /**
     * The configuration directory name, or the file name for a manager read with readXML.
     */
    String name;

    /**
     * Where save writes; set by readXML or getSwiftFieldManager, and null for a manager built
     * directly with the constructor.
     */
    String fileName;

    /**
     * Keyed by tag, in tag order, which is the order in which the fields are saved.
     */
    TreeMap fieldDefList = new TreeMap();

    private boolean modified = false;

    public SwiftFieldManager(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void addFieldDef(SwiftFieldDef fieldDef) {
        // A definition with a tag already present replaces the earlier one; a null tag makes the
        // TreeMap throw, since keys are compared by natural order.
        fieldDefList.put(fieldDef.getTag(), fieldDef);
        modified = true;
    }

    public SwiftFieldDef getFieldDef(String tag) {
        return (SwiftFieldDef) fieldDefList.get(tag);
    }

    public void removeFieldDef(String tag) {
        fieldDefList.remove(tag);
        modified = true;
    }

    /**
     * The tags in ascending order; a live view of the manager's keys.
     */
    public Set getFieldDefKeySet() {
        // Removing tags through this set drops their definitions without setting the modified
        // flag.
        return fieldDefList.keySet();
    }

    /**
     * The definition the manager holds for the tag of the given one; the given one is added and
     * returned when the manager has none.
     */
    public SwiftFieldDef intern(SwiftFieldDef fieldDef) {
        // Gives callers one shared object per tag; only the add path sets the modified flag.
        SwiftFieldDef existing = getFieldDef(fieldDef.getTag());
        if (existing != null) {
            return existing;
        }
        addFieldDef(fieldDef);
        return fieldDef;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * The manager of &lt;designer config&gt;/&lt;configDirName&gt;/SwiftField.xml, read on first
     * use. A missing file gives an empty manager that saves to that place.
     */
    public static synchronized SwiftFieldManager getSwiftFieldManager(String configDirName)
            throws IOException, ClassNotFoundException, ParserConfigurationException, SAXException {
        // The method is synchronized and the file is read while the lock is held, so two threads
        // asking for the same directory get the same manager.
        SwiftFieldManager manager = (SwiftFieldManager) managers.get(configDirName);
        if (manager == null) {
            File file = new File(new File(HomeUtils.getConfig("designer"), configDirName), SWIFT_FIELD_XML_FILE);
            if (file.exists()) {
                // readXML names the manager after the file path, so the name is set back to the
                // directory name below.
                manager = readXML(file.getPath());
            } else {
                manager = new SwiftFieldManager(configDirName);
                manager.fileName = file.getPath();
            }
            manager.name = configDirName;
            managers.put(configDirName, manager);
        }
        return manager;
    }

    public static SwiftFieldManager readXML(String fileName) throws IOException, ParserConfigurationException,
            SAXException {
        SwiftFieldManager manager = new SwiftFieldManager(fileName);
        manager.fileName = fileName;
        SwiftFieldsFormatXML swiftFieldsFormatXML = new SwiftFieldsFormatXML();
        Document doc = SwiftFieldsFormatXML.createDocument(fileName);
        NodeList childElements = DesignElementXML.getChildElementsByTagName(doc.getDocumentElement(), "SwiftFieldDef");
        for (int i = 0; i < childElements.getLength(); i++) {
            Element fieldDefElm = (Element) childElements.item(i);
            // Each element goes through addFieldDef, so a later element with an already seen tag
            // replaces the earlier one; decimal subfields are read with DEFAULT, which gives
            // double.
            manager.addFieldDef(swiftFieldsFormatXML.readSwiftFieldDef(fieldDefElm, SwiftTypeOptions.DEFAULT));
        }
        // addFieldDef set the flag for every definition read, so the freshly loaded manager is
        // marked unchanged here.
        manager.setModified(false);
        return manager;
    }

    public void save() throws IOException {
        saveAsXML(fileName);
        // Cleared only after saveAsXML returns, so a failed save leaves the manager marked
        // modified.
        modified = false;
    }

    /**
     * The document is built in memory first, so a failure while building it leaves the file as it
     * was.
     */
    public void saveAsXML(String fileName) throws IOException {
        SwiftFieldsFormatXML swiftFieldsFormatXML = new SwiftFieldsFormatXML();
        StringBuffer buffer = new StringBuffer();
        buffer.append(swiftFieldsFormatXML.startTag("SwiftFields"));
        // TreeMap values iterate in ascending tag order, which is the order the file gets.
        for (Iterator it = fieldDefList.values().iterator(); it.hasNext();) {
            swiftFieldsFormatXML.writeSwiftFieldDef((SwiftFieldDef) it.next(), buffer);
        }
        buffer.append(swiftFieldsFormatXML.endTag("SwiftFields"));

        File file = new SafeFile(fileName);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // PrintStream does not throw on write errors, so checkError after flush is what turns a
        // failed write into an IOException.
        PrintStream ps = new PrintStream(new BufferedOutputStream(new FileOutputStream(file)), false, "UTF-8");
        try {
            ps.print(buffer);
            ps.flush();
            if (ps.checkError()) {
                throw new IOException("Error writing " + fileName);
            }
        } finally {
            ps.close();
        }
        FileUtil.elevateFileUserPermission(fileName);
        log.debug("Saved " + fieldDefList.size() + " field definitions to " + fileName);
    }

    private static final long serialVersionUID = 3317271650338151214L;
}
