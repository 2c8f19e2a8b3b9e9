/*
 * Loads SWIFT system field definitions from an XML file into a map sorted by tag. Callers can add,
 * look up and remove definitions, and the manager writes them back as XML. readXML parses the
 * document, turns each SwiftSystemFieldDef element into a definition through SwiftFieldsFormatXML
 * and passes it to addFieldDef, then clears the modified flag. saveAsXML builds the whole document
 * in memory in tag order and then writes it to the target file in one pass. getSwiftFieldManager
 * connects these steps to a fixed path under the designer home's config/swift folder.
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
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This is the interface between XML and SystemFieldDef elements.
 */
public class SwiftSystemFieldManager implements Serializable {

  static Log log = LogFactory.getLog("com.ixnodor.transform.design.swift");

  /**
   * name of the file from which this manager has been created.
   */
  String  fileName;

  /**
   * Maps each tag to its SystemFieldDef; as a TreeMap it iterates, and so saves, in ascending tag
   * order, and a second definition with an existing tag replaces the first.
   */
  TreeMap fieldDefList;

  /**
   * A variable to store history of modification of the cache.
   */
  private boolean modified = false;

  private static final long serialVersionUID = 4278728828726151702L;

  public SwiftSystemFieldManager(String fileName) {
    super();
    this.fileName = fileName;
    fieldDefList = new TreeMap();
  }

  public String getFileName() {
    return fileName;
  }

  /**
   * @return a collection of SystemFieldDef objects.
   */
  public Collection getFieldDefList() {
    // Returns the map's live values view in tag order, so later additions and removals show
    // through it.
    return fieldDefList.values();
  }

  public void setModified(boolean modified) {
    this.modified = modified;
  }

  public boolean isModified() {
    return this.modified;
  }

  public void addFieldDef(SystemFieldDef fldDef) {
    String tag = fldDef.getTag();
    // Keyed by tag, so a definition whose tag is already present overwrites the old one; the flag
    // is set even if the map ends up holding the same content.
    fieldDefList.put(tag, fldDef);
    modified = true;
  }

  public SystemFieldDef getFieldDef(String tag) {
    return (SystemFieldDef) fieldDefList.get(tag);
  }

  public Set getFieldDefKeySet() {
    return fieldDefList.keySet();
  }

  public void removeFieldDef(String tag) {
    fieldDefList.remove(tag);
    // The flag is set even when no definition had this tag.
    modified = true;
  }

  static private boolean isEqual(Object obj1, Object obj2) {
    // Null-tolerant equality: the same reference, including two nulls, gives true, exactly one
    // null gives false, and otherwise equals decides.
    if (obj1 == obj2)
      return true;

    if (obj1 == null || obj2 == null) {
      return false;
    }

    return obj1.equals(obj2);
  }

  public static SwiftSystemFieldManager getSwiftFieldManager() throws Exception {
    // Parse and I/O errors from reading the configured file propagate to the caller unchanged.
    return readXML(getSwiftFieldXMLFileName());
  }

  private static SwiftSystemFieldManager readXML(String fileName) throws IOException, ParserConfigurationException, SAXException {
    // The manager remembers this path, so a later save writes back to the same file.
    SwiftSystemFieldManager manager = new SwiftSystemFieldManager(fileName);
    SwiftFieldsFormatXML swiftFieldsFormatXML = new SwiftFieldsFormatXML();
    Document doc = SwiftFieldsFormatXML.createDocument(fileName);
    Element docElm = doc.getDocumentElement();

    // Each element returned for the name SwiftSystemFieldDef is converted and added, in document
    // order; a later element with a repeated tag wins.
    NodeList childElemnts = DesignElementXML.getChildElementsByTagName(docElm, "SwiftSystemFieldDef");
    for (int i = 0; i < childElemnts.getLength(); i++) {
      Element fieldDefElm = (Element) childElemnts.item(i);

      SystemFieldDef fieldDef = swiftFieldsFormatXML.readSwiftSystemFieldDef(fieldDefElm);
      manager.addFieldDef(fieldDef);
    }
    // addFieldDef set the flag for every loaded entry, so it is cleared here to mark a freshly
    // read manager as unchanged.
    manager.setModified(false);
    return manager;
  }

  public static void save(SwiftSystemFieldManager manager) throws IOException {
    saveAsXML(manager, manager.getFileName());
  }

  public static void saveAsXML(SwiftSystemFieldManager manager, String fileName) throws IOException {

    log.debug("Saving as XML. Modified = " + manager.isModified());

    cleanManager(manager);

    Set flds = manager.getFieldDefKeySet();

    SwiftFieldsFormatXML swiftFieldsFormatXML = new SwiftFieldsFormatXML();
    StringBuffer fieldBuffer = new StringBuffer();
    // The full text is assembled before any file is opened: a SwiftFields start tag, one entry per
    // definition in ascending tag order, then the end tag.
    fieldBuffer.append(swiftFieldsFormatXML.startTag("SwiftFields"));

    for (Iterator it = flds.iterator(); it.hasNext();) {
      String fname = (String) it.next();
      SystemFieldDef swiftFieldDef = manager.getFieldDef(fname);
      swiftFieldsFormatXML.writeSystemFieldDef(swiftFieldDef, fieldBuffer);
    }

    fieldBuffer.append(swiftFieldsFormatXML.endTag("SwiftFields"));

    FileOutputStream fs = null;
    PrintStream ps = null;

    try {
      fs = new FileOutputStream(new SafeFile(fileName));
      ps = new PrintStream(new BufferedOutputStream(fs));

      ps.print(fieldBuffer);
      // PrintStream does not throw on write failures, so checkError after the flush is the only
      // way a failed write reaches the caller, as an IOException naming the file.
      ps.flush();
      if (ps.checkError()) {
        throw new IOException("Error writing " + fileName);
      }
    } finally {
      // This runs whether or not writing succeeded; an IOException raised here is dropped, so it
      // never replaces an exception from the try block.
      try {
        if (ps != null) {
          ps.close();
          fs.close();
        }
        FileUtil.elevateFileUserPermission(fileName);
      } catch (IOException e) {}
    }
  }

  /**
   * Visits every field definition of the manager before saving.
   * 
   * @param manager
   */
  private static void cleanManager(SwiftSystemFieldManager manager) {
    Set flds = manager.getFieldDefKeySet();
    for (Iterator it = flds.iterator(); it.hasNext();) {
      String fname = (String) it.next();
      // The result of each lookup is discarded, so the manager's contents are left as they were.
      manager.getFieldDef(fname);
    }
  }

  private static final String SWIFT_FIELD_DEF_XML_FILE = "SwiftSystemField.xml";

  public static String getSwiftFieldXMLFileName() {
    String designerHome = HomeUtils.getHome("designer");
    String fileSep = File.separator;
    // For example, a designer home of /opt/d on Unix gives
    // /opt/d/config/swift/SwiftSystemField.xml.
    String fileName = designerHome + fileSep + "config" + fileSep + "swift" + fileSep + SWIFT_FIELD_DEF_XML_FILE;
    return fileName;
  }

  public static void cmtmain(String[] args) throws Exception, ParserConfigurationException, SAXException {
    String fileName = "../../config/swift/" + SWIFT_FIELD_DEF_XML_FILE;
    // The copy is written to ../../config/swift/SwiftSystemField.xml.xml.copy, resolved against
    // the working directory, so the source file is not overwritten.
    String xmlfileName = fileName + ".xml";
    SwiftSystemFieldManager swiftFieldManager = readXML(fileName);
    
    File copy = new File(xmlfileName + ".copy");
    saveAsXML(swiftFieldManager, copy.getAbsolutePath());
  }
}
