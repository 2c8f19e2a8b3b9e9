/*
 * Walks a set of linked HTML specification pages for one MX message and turns them into field
 * documentation. Control goes from index.htm to the Implementor page, then the List of Messages
 * page, then the message's entry page, and from there to its optional scope page and its structure
 * page; each hop follows an anchor's href resolved against the current page's directory. The
 * structure tree is read recursively, and each element's own page supplies a name, a definition
 * and, through its type page, an optional code table. When setMessage has been called first, these
 * values are written into the message's matching fields; otherwise the tree is printed to standard
 * output.
 */
package com.ixnodor.transform.design.swift.specimport.mxspec;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.swift.specimport.SpecHelper;
import com.ixnodor.transform.design.swift.specimport.SwiftExternalMessageSpec;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.LoggingUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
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

    protected static Log log = LogFactory.getLog(MXMessageImporter.class);
    /**
     * Set together with df by setMessage; df stays null when no message is given, and onElement
     * then prints instead of updating fields.
     */
    private ExternalMessage message;
    DataFormat df;

    static {
        // A default home is used only when the property was not supplied on the command line.
        if (System.getProperty("designer.home")==null) {
            System.setProperty("designer.home", "E:\\Volante3.5");
        }
        // Runs before enableLogging, which reads the designer.user.home property.
        HomeUtils.setHomes("designer");
        enableLogging();
        // The logger is fetched again after logging is configured, under the
        // SwiftExternalMessageSpec class name.
        log = LogFactory.getLog(SwiftExternalMessageSpec.class);
    }




    /**
     * Expects the folder that holds index.htm as the first argument; the message name to look up
     * is fixed here.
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


    /**
     * message must be non-null and have a fields format, since its data format is read at once.
     */
    public void setMessage(ExternalMessage message) {
        this.message = message;
        df = message.getFieldsFormat().getDataFormat();
    }
    
    /**
     * Starts one step further in than readIndex: docsDir is handed to readMessagesIndex as the
     * list-of-messages file, so the index and Implementor pages are skipped.
     */
    public static void main (ExternalMessage message, String docsDir, String messageName) throws Exception {
    	MXMessageImporter importer = new MXMessageImporter();
        importer.setMessage(message);
        importer.readMessagesIndex(docsDir, messageName);
    }

    /**
     * @param specFolder directory containing index.htm
     */

    public void readIndex(String specFolder, String messageName) throws IOException, SAXException, ParserConfigurationException, XPathFactoryConfigurationException, XPathExpressionException {
        // The canonical path is absolute, so getParent in getLinkedFile yields a real directory
        // even for a relative folder such as "spec".
        String messageIndexFile = new File(specFolder, "index.htm").getCanonicalPath();
        // Matches only an anchor whose text is exactly 'Implementor' inside a paragraph of the
        // mainbody div.
        String xpath="/html/body/div[@class='mainbody']/p/a[text()='Implementor']";
        String linkedFile=getLinkFromDoc(messageIndexFile, xpath);
        readImplementorIndex(linkedFile, messageName);
    }
    
    public void readImplementorIndex(String implementorIndexFile, String messageName) throws IOException, SAXException, ParserConfigurationException, XPathFactoryConfigurationException, XPathExpressionException {
    	String xpath = "/html/body/div[@class='mainbody']/p/a[text()='List of Messages']";
        String linkedFile=getLinkFromDoc(implementorIndexFile, xpath);
        readMessagesIndex(linkedFile, messageName);
    }

    /**
     * Returns null when no element matches the XPath; otherwise the element's href resolved
     * against the directory of fileName.
     */
    private String getLinkFromDoc(String fileName, String xpath) throws SAXException, IOException, ParserConfigurationException, XPathExpressionException, XPathFactoryConfigurationException {
    	
    	Document doc = SpecHelper.createDocument(fileName, true);
        Element listOfMessagesElm = SpecHelper.getXPathElement(doc, xpath);
        if (listOfMessagesElm != null) {
            String listOfMessagesLink = listOfMessagesElm.getAttribute("href");
            String linkedFile=getLinkedFile(fileName, listOfMessagesLink);
            return linkedFile;
        }
        return null;
    }

    /**
     * Searches every anchor in the mainbody paragraphs and follows the first, in document order,
     * whose text contains the message name; the match is a substring test, so a longer name
     * containing it also matches. An error is only logged when none matches.
     */
    public void readMessagesIndex(String listOfMessagesFile, String messageName) throws IOException, SAXException,
            ParserConfigurationException, XPathFactoryConfigurationException, XPathExpressionException {
        Document doc = SpecHelper.createDocument(listOfMessagesFile, true);
        String xpath = "/html/body/div[@class='mainbody']/p/a";
        NodeList xPathElements = SpecHelper.getXPathElements(doc, xpath);
        String toFind = messageName;
        // Any '$' characters are dropped from the name before the search, so "a$b" is searched as
        // "ab".
        toFind=StringUtils.replace(toFind, "$", "");
        for (int i = 0; i < xPathElements.getLength(); i++) {
            Element elm = (Element) xPathElements.item(i);
            String text = XMLUtils.getElementText(elm);
            if (text.indexOf(toFind)!=-1) {
                StringUtils.rightStr(text, messageName).trim();
                String linkDoc = elm.getAttribute("href");
                String linkedFile = getLinkedFile(listOfMessagesFile, linkDoc);
                readMessageIndex(linkedFile);
                // Stops after the first matching link, so later matches are never read.
                return;
            }
        }
        log.error("unable to locate documentation for message " + messageName + " in index file");
    }

    /**
     * The scope page is read only if its link exists; the structure page is then looked up and
     * read in both cases.
     */
    void readMessageIndex(String messageEntryFile) throws IOException, SAXException, ParserConfigurationException, XPathFactoryConfigurationException, XPathExpressionException {
        String xpath = "/html/body/div[@class='mainbody']/p/a[text()='Message Scope and Usage']";
        String scopeDoc= getLinkFromDoc(messageEntryFile, xpath);
        if (scopeDoc!=null) {
            readMessageScope(scopeDoc);
        }

        xpath="/html/body/div[@class='mainbody']/p/a[text()='Structure and Contents']";
        String structDoc = getLinkFromDoc(messageEntryFile, xpath);
        readMessageStructure(structDoc);
    }

    private void readMessageScope(String scopeDoc) throws XPathFactoryConfigurationException, XPathExpressionException, IOException, SAXException, ParserConfigurationException {
        Document doc = SpecHelper.createDocument(scopeDoc, true);
        Element structRoot = SpecHelper.getXPathElement(doc, "/html/body/div[@class='mainbody']");
        String desc = SpecHelper.getElementTextWithInner(structRoot, true);
        onMessageDescription(desc);
    }

    /**
     * @param messageStructFile file containing structure tree
     */

    void readMessageStructure(String messageStructFile) throws IOException, SAXException, ParserConfigurationException, XPathFactoryConfigurationException, XPathExpressionException {
        Document doc = SpecHelper.createDocument(messageStructFile, true);
        Element structRoot = SpecHelper.getXPathElement(doc, "/html/body/div[@class='mainbody']/div/div");
        // The walk starts with an empty path, level 0 and no parent element.
        readTree(structRoot, messageStructFile, "", 0, null);
    }


    /**
     * A node is non-leaf when it has a child container div; the tag anchor is then taken from that
     * container, and the children are the expandable divs beside it. A leaf node is searched for
     * the anchor directly. When an anchor is found, the path gains "/tag", the level rises by one
     * and the new TagDef becomes the parent of the children; a node without an anchor passes its
     * own path, level and parent straight through. For example, tag "A" under "" gives "/A", and
     * its child "B" gives "/A/B".
     */
    private void readTree(Element structRoot, String messageStructFile, String path, int level, TagDef parentTag) throws XPathFactoryConfigurationException, XPathExpressionException, IOException, SAXException, ParserConfigurationException {
        Element elm;
        elm = SpecHelper.getXPathElement(structRoot, "div[@class='container']");
        boolean leaf = false;
        if (elm == null) {
            leaf = true;
            elm = structRoot;
        }
        Element tagElm = SpecHelper.getXPathElement(elm, "span/span/a");
        int newLevel = level;
        String newPath = path;
        TagDef newTag = parentTag;
        if (tagElm != null) {
            String tag = XMLUtils.getElementText(tagElm);

            // Each element costs at least one more document load, plus one for its type page when
            // present.
            TagDef tagDef = readTagDoc(tag, tagElm, messageStructFile);
            tagDef.parent = parentTag;
            newLevel = level + 1;
            newPath = path + "/" + tag;
            tagDef.qPath = newPath;
            newTag = tagDef;
            // Passes the level before the increment, so the top element is printed with no indent.
            onElement(tagDef, level);
        }
        if (!leaf) {
            // The "../" step goes from the container back to the node, selecting the container's
            // sibling expandable divs.
            NodeList subTrees = SpecHelper.getXPathElements(elm, "../div[@class='expandable']");
            for (int j = 0; j < subTrees.getLength(); j++) {
                Element subelm = (Element) subTrees.item(j);
                readTree(subelm, messageStructFile, newPath, newLevel, newTag);
            }
        }
    }

    private void onMessageDescription(String desc) {
        if (message!=null) {
            message.setDescription(desc);
        }
    }

    private void onElement(TagDef tagDef, int level) {
        if (df!=null) {
            String qName = tagDef.qPath;
            // qPath always begins with "/", which is removed here: "/A/B" becomes "A/B" for the
            // field lookup.
            qName=qName.substring(1);
            DataField qualifiedField = df.getQualifiedXPathField(qName);
            if (qualifiedField!=null) {
                qualifiedField.setDescription(tagDef.desc);
                qualifiedField.setDetailedName(StringUtils.trim(tagDef.name));
                List enums = tagDef.enums;
                if (enums != null) {
                    DataField enumField;
                    // For a section field the codes are applied to its "Value" subfield rather
                    // than to the section itself.
                    if (qualifiedField instanceof DataFieldSection) {
                        DataFieldSection dataFieldSection = (DataFieldSection) qualifiedField;
                        DataField field = dataFieldSection.getSectionFormat().getField("Value");
                        enumField = field;
                    } else {
                        enumField = qualifiedField;
                    }
                    if (enumField!=null) {
                        try {
                            // facet list is only available on some field types, so it is looked up reflectively
                            List facets;
                            facets = (List) enumField.getClass().getMethod("getFacetList").invoke(enumField);
                            // Each row is read as code, detailed name and description in columns
                            // 0, 1 and 2; codes with no matching facet are skipped.
                            for (int i = 0; i < enums.size(); i++) {
                                List row = (List) enums.get(i);
                                String code = (String)row.get(0);
                                String desName = (String)row.get(1);
                                String desc = (String)row.get(2);
                                Map facet = getFacetByCode(facets, code);
                                if (facet!=null) {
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
                System.out.println("Missing field " + qName);
            }
        } else {
            // Printing mode indents two spaces per level, so level 3 gets six spaces.
            System.out.print(StringUtils.lpad("", ' ', level * 2) + tagDef.tag);
            System.out.println("\t\t" + tagDef.desc);
            if (tagDef.enums != null) {
                System.out.println("\t\t-->" + tagDef.enums);
            }
        }
    }

    /**
     * Only facets named "enumeration" are compared; the first whose value equals codeToFind is
     * returned, and null if none does. codeToFind must be non-null.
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

    /**
     * Data for one structure element; parent and qPath are filled in by readTree after
     * construction.
     */
    static class TagDef {
        public TagDef parent;
        public String qPath;
        String tag;
        String name;
        String desc;
        private List enums;

        TagDef(String tag, String name, String desc) {
            this.tag = tag;
            this.name = name;
            this.desc = desc;
        }

        public void setEnums(List enums) {
            this.enums = enums;
        }
    }


    /**
     * name stays "" when the page has no name pane, and enums stays null when there is no type
     * link or the type page has no code table. The code table is found by the title of a span in
     * its header and is converted with SpecHelper.parseTable.
     */
    private TagDef readTagDoc(String tag, Element tagElm, String messageStructFile) throws IOException, SAXException, ParserConfigurationException, XPathFactoryConfigurationException, XPathExpressionException {
        String tagDocFile = getLinkedFile(messageStructFile, tagElm.getAttribute("href"));
        Document doc = SpecHelper.createDocument(tagDocFile);
        Element nameElm = SpecHelper.getXPathElement(doc, "/html/body/div[@class='mainbody']/table[@class='namePane']/tbody/tr/td/p/span[text()='Message Element:' or text()='Message:' or text()='Message Building Block:']/..");
        String name = "";
        if (nameElm != null) {
            name = XMLUtils.getElementText(nameElm);
        }
        // Takes the body cell of the table whose header cell is labelled 'Definition'.
        Element descElm = SpecHelper.getXPathElement(doc, "/html/body/div[@class='mainbody']/table/thead/tr/th/p/span[text()='Definition']/../../../../../tbody/tr/td");
        String desc = SpecHelper.getElementTextWithInner(descElm);
        Element typeElm = SpecHelper.getXPathElement(doc, "/html/body/div[@class='mainbody']/table[@class='typeSample']/tbody/tr/td/p/span/a");
        List enums=null;
        if (typeElm != null) {
            Document typeDoc = SpecHelper.createDocument(getLinkedFile(tagDocFile, typeElm.getAttribute("href")));
            Element typeEnumTable = SpecHelper.getXPathElement(typeDoc, "/html/body/div[@class='mainbody']/table/thead/tr/th/p/span[@title='A short character string replacing a specific business value or text']/../../../../..");
            if (typeEnumTable !=null) {
                enums = SpecHelper.parseTable(typeEnumTable);
            }
        }
        TagDef def = new TagDef(tag, name, desc);
        def.setEnums(enums);
        return def;

    }

    /**
     * Links are joined to the parent directory of the current file, so "/s/a/index.htm" with
     * "msgs.htm" gives "/s/a" + separator + "msgs.htm"; the joined text is then passed through
     * leftStr with '#'.
     */
    private static String getLinkedFile(String absolutePath, String linkDoc) {
        return StringUtils.leftStr(new File(absolutePath).getParent() + File.separatorChar + linkDoc, "#");
    }

    private static void showSyntax() {
        System.out.println("ImportSwift specDir outputDir [-SRG200X]");
    }

    /**
     * Writes the same text to standard output and to the info log.
     */
    private static void printLog(String s) {
        System.out.println(s);
        log.info(s);
    }

    /**
     * The configuration is log.xml under the config folder of designer.user.home; when that
     * property is unset, null is passed as the configuration file.
     */
    static void enableLogging() {
        String configFile = null;
        String userHomeDir = System.getProperty("designer.user.home");
        new File(userHomeDir, "log").mkdirs();
        if (userHomeDir != null) {
            File cfgFile = new File(new File(userHomeDir, "config"), "log.xml");
            configFile = cfgFile.getPath();
        }
        LoggingUtil.enableLogging(configFile);
    }
}
