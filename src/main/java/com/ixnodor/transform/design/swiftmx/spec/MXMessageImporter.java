/*
 * Imports one MX message's documentation from a folder of linked HTML specification pages.
 * Starting at the folder's index.htm, it follows anchors chosen by exact link text down to the
 * message's scope page and structure page, then walks the structure page's nested divs
 * recursively. For each element it opens that element's own page to read its name, definition and
 * any code table. When setMessage has been called first, these values go onto matching fields of
 * the message's data format; otherwise an indented outline is printed to standard output. The
 * static initializer sets the home properties and logging once, when the class loads.
 */
package com.ixnodor.transform.design.swiftmx.spec;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.LoggingUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactoryConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MXMessageImporter {
    /**
     * Reassigned at the end of the static initializer so that the logger is fetched again once
     * logging has been configured.
     */
    protected static Log log = LogFactory.getLog(MXMessageImporter.class);
    private ExternalMessage message;
    /**
     * Cached from the message by setMessage; while it is null, onElement prints to the console
     * instead of updating fields.
     */
    DataFormat df;

    static{
        // Fall back to a default designer home when none is configured
        if(System.getProperty("designer.home") ==null){
            // Only applies when designer.home is not already set, so a value given on the command
            // line takes precedence.
            System.setProperty("designer.home", "E:\\Volante3.5");
        }
        // Homes must be set before enableLogging, which reads designer.user.home to find the log
        // directory and the config file.
        HomeUtils.setHomes("designer");
        enableLogging();
        log = LogFactory.getLog(MXMessageImporter.class);
    }
    /**
     * Takes the spec folder as the first argument and imports a fixed message name with no message
     * set, so the result is the printed outline.
     */
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            showSyntax();
            System.exit(-1);
        }
        String mainDir = args[0];
        MXMessageImporter importer = new MXMessageImporter();
        importer.readIndex(mainDir, "pacs.009.001.01");
    }


    public void setMessage(ExternalMessage message) {
        this.message = message;
        df = message.getFieldsFormat().getDataFormat();
    }

    /**
     * Convenience entry point that binds the target message and then runs the full chain of index
     * pages for one message name.
     */
    public static void importFromDocs(ExternalMessage message, String docsDir, String messageName) throws Exception {
        log.info("Importing spec from folder '" + docsDir + "' for message " + messageName);
        MXMessageImporter importer = new MXMessageImporter();
        importer.setMessage(message);
        importer.readIndex(docsDir, messageName);
    }

    public void readIndex(String specFolder, String messageName) throws IOException, SAXException, ParserConfigurationException, XPathFactoryConfigurationException, XPathExpressionException {
        // The path is made canonical so that getLinkedFile can resolve the relative hrefs in this
        // page against its real parent directory.
        String messageIndexFile = new File(specFolder, "index.htm").getCanonicalPath();
        String linkedFile = getLinkFromDoc(messageIndexFile, "/html/body/div[@class='mainbody']/p/a[text()='Implementor']");
        log.info("messageIndexFile file = " + linkedFile);
        readImplementorIndex(linkedFile, messageName);
    }

    public void readImplementorIndex(String implementorIndexFile, String messageName) throws IOException, SAXException, ParserConfigurationException, XPathFactoryConfigurationException, XPathExpressionException {
        // Index pages use one of two link texts, so 'Messages' is tried first and 'List of
        // Messages' is the fallback when nothing was found.
        String linkedFile = getLinkFromDoc(implementorIndexFile, "/html/body/div[@class='mainbody']/p/a[text()='Messages']");
        if (StringUtils.isEmpty(linkedFile)) {
            linkedFile = getLinkFromDoc(implementorIndexFile, "/html/body/div[@class='mainbody']/p/a[text()='List of Messages']");
        }
        log.info("Messages file = " + linkedFile);
        readMessagesIndex(linkedFile, messageName);
    }

    /**
     * Parses the page, finds the first element matching the XPath, and resolves its href against
     * the page's directory; returns null when no anchor matches.
     */
    private String getLinkFromDoc(String fileName, String xpath) throws SAXException, IOException, ParserConfigurationException, XPathExpressionException, XPathFactoryConfigurationException {
        Document doc = SpecHelper.createDocument(fileName, true);
        Element listOfMessagesElm = SpecHelper.getXPathElement(doc, xpath);
        if (listOfMessagesElm != null) {
            String listOfMessagesLink = listOfMessagesElm.getAttribute("href");
            String linkedFile = getLinkedFile(fileName, listOfMessagesLink);
            return linkedFile;
        }
        return null;
    }

    public void readMessagesIndex(String listOfMessagesFile, String messageName) throws IOException, SAXException, ParserConfigurationException, XPathFactoryConfigurationException, XPathExpressionException {
        Document doc = SpecHelper.createDocument(listOfMessagesFile, true);
        NodeList xPathElements = SpecHelper.getXPathElements(doc, "/html/body/div[@class='mainbody']/p/a");
        // A '$' in the message name is removed before matching, so "a$b" is searched for as "ab".
        String toFind = messageName;
        toFind = StringUtils.replace(toFind, "$", "");
        for (int i = 0; i < xPathElements.getLength(); i++) {
            Element elm = (Element) xPathElements.item(i);
            String text = XMLUtils.getElementText(elm);
            // Plain substring test, so the first anchor whose text contains the name wins; for
            // example, a shorter name can match a longer message's entry that appears earlier.
            if (text.indexOf(toFind) != -1) {
                StringUtils.rightStr(text, messageName).trim();
                String linkDoc = elm.getAttribute("href");
                String linkedFile = getLinkedFile(listOfMessagesFile, linkDoc);
                log.info("Messages Index at = " + linkedFile);
                readMessageIndex(linkedFile);
                // Only the first match is followed; the error below is logged only when no anchor
                // contained the name.
                return;
            }
        }
        log.error("unable to locate documentation for message " + messageName + " in index file");
    }

    void readMessageIndex(String messageEntryFile) throws IOException, SAXException, ParserConfigurationException, XPathFactoryConfigurationException, XPathExpressionException {
        // The scope page is optional and is only read when its link exists, while the structure
        // page is always read.
        String scopeDoc = getLinkFromDoc(messageEntryFile, "/html/body/div[@class='mainbody']/p/a[text()='Message Scope and Usage']");
        if (scopeDoc != null) {
            readMessageScope(scopeDoc);
        }
        String structDoc = getLinkFromDoc(messageEntryFile, "/html/body/div[@class='mainbody']/p/a[text()='Structure and Contents']");
        log.info("Messages structure = " + structDoc);
        readMessageStructure(structDoc);
    }

    private void readMessageScope(String scopeDoc) throws XPathFactoryConfigurationException, XPathExpressionException, IOException, SAXException, ParserConfigurationException {
        Document doc = SpecHelper.createDocument(scopeDoc, true);
        Element structRoot = SpecHelper.getXPathElement(doc, "/html/body/div[@class='mainbody']");
        // The whole main body's text, inner markup included, becomes the message description.
        String desc = SpecHelper.getElementTextWithInner(structRoot, true);
        onMessageDescription(desc);
    }

    void readMessageStructure(String messageStructFile) throws IOException, SAXException, ParserConfigurationException, XPathFactoryConfigurationException, XPathExpressionException {
        log.info("Importing message structure from " + messageStructFile);
        Document doc = SpecHelper.createDocument(messageStructFile, true);
        // The element tree sits in the second level of nested divs under the main body; readTree
        // starts from there at level 0 with no parent.
        Element structRoot = SpecHelper.getXPathElement(doc, "/html/body/div[@class='mainbody']/div/div");
        readTree(structRoot, messageStructFile, "", 0, null);
    }

    private void readTree(Element structRoot, String messageStructFile, String path, int level, TagDef parentTag) throws XPathFactoryConfigurationException, XPathExpressionException, IOException, SAXException, ParserConfigurationException {
        // A div with no 'container' child is treated as a leaf; its own element is examined and no
        // children are visited.
        Element elm = SpecHelper.getXPathElement(structRoot, "div[@class='container']");
        boolean leaf = false;
        if (elm == null) {
            leaf = true;
            elm = structRoot;
        }
        // Only divs that hold an anchor at span/span/a define an element; other divs pass their
        // path, level and parent through unchanged to their children.
        Element tagElm = SpecHelper.getXPathElement(elm, "span/span/a");
        int newLevel = level;
        String newPath = path;
        TagDef newTag = parentTag;
        if (tagElm != null) {
            String tag = XMLUtils.getElementText(tagElm);
            TagDef tagDef = readTagDoc(tag, tagElm, messageStructFile);
            // Each element gets its parent and a slash-joined path; for example, tag "GrpHdr"
            // under path "/Document" gets "/Document/GrpHdr" and the next level becomes 2.
            tagDef.parent = parentTag;
            newLevel = level + 1;
            newPath = path + "/" + tag;
            tagDef.qPath = newPath;
            newTag = tagDef;
            // onElement receives the level before it is incremented, so a top-level element prints
            // with no indentation.
            onElement(tagDef, level);
        }
        if (!leaf) {
            // Children are the 'expandable' divs that are siblings of the container, found through
            // its parent, and each is walked with the new path.
            NodeList subTrees = SpecHelper.getXPathElements(elm, "../div[@class='expandable']");
            for (int j = 0; j < subTrees.getLength(); j++) {
                Element subelm = (Element) subTrees.item(j);
                readTree(subelm, messageStructFile, newPath, newLevel, newTag);
            }
        }
    }

    private void onMessageDescription(String desc) {
        if (message != null) {
            message.setDescription(desc);
        }
    }

    private void onElement(TagDef tagDef, int level) {
        if (df != null) {
            String qName = tagDef.qPath;
            // Drops the leading slash so that the path matches the data format's naming, for
            // example "/Document/GrpHdr" becomes "Document/GrpHdr".
            qName = qName.substring(1);
            DataField qualifiedField = df.getQualifiedXPathField(qName);
            if (qualifiedField != null) {
                qualifiedField.setDescription(tagDef.desc);
                qualifiedField.setDetailedName(StringUtils.trim(tagDef.name));
                List enums = tagDef.enums;
                if (enums != null) {
                    DataField enumField;
                    // For a section, the codes are attached to its child field named "Value"
                    // rather than to the section itself.
                    if (qualifiedField instanceof DataFieldSection) {
                        DataFieldSection dataFieldSection = (DataFieldSection) qualifiedField;
                        DataField field = dataFieldSection.getSectionFormat().getField("Value");
                        enumField = field;
                    } else {
                        enumField = qualifiedField;
                    }
                    if (enumField != null) {
                        try {
                            // getFacetList is looked up by reflection because DataField does not
                            // declare it; any reflection failure prints a stack trace and skips
                            // the codes for this field.
                            Method getFacetListMethod = enumField.getClass().getMethod("getFacetList");
                            List facets = (List) getFacetListMethod.invoke(enumField);
                            for (int i = 0; i < enums.size(); i++) {
                                // Each row is read by position as code, detailed name and
                                // description, so every row needs at least three cells.
                                List row = (List) enums.get(i);
                                String code = (String) row.get(0);
                                String desName = (String) row.get(1);
                                String desc = (String) row.get(2);
                                Map facet = getFacetByCode(facets, code);
                                // Codes in the spec that have no matching enumeration facet on the
                                // field are ignored.
                                if (facet != null) {
                                    facet.put("description", desc);
                                    facet.put("detailed-name", desName);
                                }
                            }
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Elements in the spec that have no counterpart in the data format are reported
                // and otherwise skipped.
                System.out.println("Missing field " + qName);
            }
        } else {
            // Indents by two spaces per level, so an element at level 2 prints after four spaces.
            System.out.print(StringUtils.lpad("", ' ', level * 2) + tagDef.tag);
            System.out.println("\t\t" + tagDef.desc);
            if (tagDef.enums != null) {
                System.out.println("\t\t-->" + tagDef.enums);
            }
        }
    }

    /**
     * Linear scan that considers only facets whose "name" is "enumeration" and returns the first
     * one whose "value" equals the code, or null if none does.
     */
    Map getFacetByCode(List facets, String codeToFind) {
        for (int i = 0; i < facets.size(); i++) {
            Map facet = (Map) facets.get(i);
            if ("enumeration".equals(facet.get("name"))) {
                String code = (String) facet.get("value");
                if (codeToFind.equals(code)) {
                    return facet;
                }
            }
        }
        return null;
    }

    private TagDef readTagDoc(String tag, Element tagElm, String messageStructFile) throws IOException, SAXException, ParserConfigurationException, XPathFactoryConfigurationException, XPathExpressionException {
        // The element's href is relative to the structure page, so it is resolved against that
        // page's directory.
        String tagDocFile = getLinkedFile(messageStructFile, tagElm.getAttribute("href"));

        Document doc = SpecHelper.createDocument(tagDocFile);
        // The name is the text of the paragraph whose label span reads one of the three listed
        // captions; if none is found it stays empty.
        Element nameElm = SpecHelper.getXPathElement(doc,
                "/html/body/div[@class='mainbody']/table[@class='namePane']/tbody/tr/td/p/span[text()='Message Element:' or text()='Message:' or text()='Message Building Block:']/..");
        String name = "";
        if (nameElm != null) {
            name = XMLUtils.getElementText(nameElm);
        }
        // Climbs from the 'Definition' header span up to its table, then reads the first body cell
        // as the definition.
        Element descElm = SpecHelper.getXPathElement(doc,
                "/html/body/div[@class='mainbody']/table/thead/tr/th/p/span[text()='Definition']/../../../../../tbody/tr/td");
        String desc = SpecHelper.getElementTextWithInner(descElm);

        // Only elements with a linked type page can have codes; the code table on that page is
        // found by the title text of its header span.
        Element typeElm = SpecHelper.getXPathElement(doc, "/html/body/div[@class='mainbody']/table[@class='typeSample']/tbody/tr/td/p/span/a");
        List enums = null;
        if (typeElm != null) {
            Document typeDoc = SpecHelper.createDocument(getLinkedFile(tagDocFile, typeElm.getAttribute("href")));
            Element typeEnumTable = SpecHelper.getXPathElement(typeDoc,
                    "/html/body/div[@class='mainbody']/table/thead/tr/th/p/span[@title='A short character string replacing a specific business value or text']/../../../../..");
            if (typeEnumTable != null) {
                enums = SpecHelper.parseTable(typeEnumTable);
            }
        }
        // enums stays null when there is no type link or no code table, which tells onElement to
        // skip facet updates.
        TagDef def = new TagDef(tag, name, desc);
        def.setEnums(enums);
        return def;
    }

    private static String getLinkedFile(String absolutePath, String linkDoc) {
        // Joins the directory of absolutePath with the href, for example "/spec/a/index.htm" and
        // "b.htm" give "/spec/a/b.htm", then applies leftStr with "#".
        return StringUtils.leftStr(new File(absolutePath).getParent() + File.separatorChar + linkDoc, "#");
    }

    /**
     * One documented element: tag, display name and definition, plus the parsed code rows (null
     * when there are none). parent and qPath are set by readTree after construction.
     */
    static class TagDef {
        String tag, name, desc;
        private List enums;
        public TagDef parent;
        public String qPath;

        TagDef(String tag, String name, String desc) {
            this.tag = tag;
            this.name = name;
            this.desc = desc;
        }

        public void setEnums(List enums) {
            this.enums = enums;
        }
    }

    private static void showSyntax() {
        System.out.println("ImportSwift specDir outputDir [-SRG200X]");
    }

    /**
     * Writes the text to standard output and to the log.
     */
    private static void printLog(String s) {
        System.out.println(s);
        log.info(s);
    }

    /**
     * Enable Global logging based on the logging configuration file.
     */
    static void enableLogging() {
        // configFile stays null when designer.user.home is unset, and the null is still passed to
        // LoggingUtil.
        String configFile = null;
        String userHomeDir = System.getProperty("designer.user.home");
        // Create a directory for the log files!
        File logDir = new File(userHomeDir, "log");
        logDir.mkdirs();
        if (userHomeDir != null) {
            // The logging configuration is expected at config/log.xml under the user home
            // directory.
            File cfgFile = new File(new File(userHomeDir, "config"), "log.xml");
            configFile = cfgFile.getPath();
        }
        LoggingUtil.enableLogging(configFile);
    }
}
