/*
 * Loads HTML spec pages as DOM trees and pulls text, tables and nodes out of them, treating
 * elements with class "deleted" and "inserted" (and every div) specially. createDocument reads a
 * file, cuts any XML declaration, runs the bytes through JTidy and can re-parse the result as
 * plain XML so XPath works. Callers then find nodes with the child, sibling and XPath lookups,
 * several of which look inside div and inserted span wrappers and skip deleted elements. They read
 * text with getElementTextWithInner, on which parseTable builds its rows. The file-name helpers
 * derive sibling page names from a main page name, and one field manager is cached in a static
 * field.
 */
package com.ixnodor.transform.design.swift.specimport;

import com.ixnodor.transform.design.swift.SwiftFieldManager;
import com.ixnodor.transform.util.BinaryUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.xml.DOM2XML;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFactoryConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.tidy.Tidy;
import org.xml.sax.SAXException;

public class SpecHelper
{
    /**
     * Created by the first call to getSwiftFieldDictionary and reused by every later call.
     */
    private static SwiftFieldManager manager ;

    /**
     * Returns one List of cell strings per tr, each cell being its td text with paragraph, break
     * and list formatting plus trim().
     */
    public static List parseTable(Element tableTag)
    {
        // A tbody is also found inside an inserted div; without one, rows are read straight from
        // the table element.
        Element bodyElm = getSingleChildElement(tableTag, "tbody");
        if (bodyElm == null)
            bodyElm = tableTag;

        NodeList trElms = XMLUtils.getChildElementsByTagName(bodyElm,"tr");

        List rows = new ArrayList(); // List of Lists

        for (int i=0;i<trElms.getLength();i++)
        {
            Element qualifierRowElm = (Element) trElms.item(i);

            List rowData = new ArrayList();

            NodeList cols = XMLUtils.getChildElementsByTagName(qualifierRowElm,"td");
            for (int j = 0 ; j < cols.getLength();j++)
            {
                Element qualifierColElm = (Element) cols.item(j);
                String text = getElementTextWithInner(qualifierColElm,true);
                text = trim(text);
                rowData.add(text);
            }

            // A row is dropped when every cell is blank after trimming, and also when it has no td
            // at all, since the flag then stays true.
            boolean isDeletedRow = true ;
            for (int j = 0 ; j < rowData.size();j++)
            {
                String s = (String) rowData.get(j);
                if (!s.trim().equals(""))
                {
                    isDeletedRow = false ;
                    break;
                }
            }
            if (!isDeletedRow)
            {
                rows.add(rowData);
            }
        }
        return rows;
    }

    public static String getElementTextWithInner(Element elm)
    {
        return getElementTextWithInner(elm,false);
    }

    /**
     * Text of elm and its whole subtree, joined with the spacing rules of
     * getElementTextWithInner0; with useHTMLTags, p, br and li add line breaks.
     */
    public static String getElementTextWithInner(Element elm,boolean useHTMLTags)
    {
        String value = getElementTextWithInner0(elm,useHTMLTags);
        // Non-breaking spaces become plain spaces so the later whitespace checks and String.trim
        // treat them as spaces.
        value = value.replace('\u00A0',' ');
        return value;
    }

    public static final String DELETED_VALUE = new String();

    /**
     * Like the two-argument form but starts at the given child node and walks its later siblings,
     * with no deleted check on elm itself.
     */
    public static String getElementTextWithInner(Element elm,Node start,boolean useHTMLTags)
    {
        String value = getElementTextWithInner0(elm,start,useHTMLTags);
        value = value.replace('\u00A0',' ');
        return value;
    }

    private static String getElementTextWithInner0(Element elm,boolean useHTMLTags)
    {
        // getAttribute gives "" when class is absent, so only an explicit deleted class (any case)
        // blanks the element.
        if (elm.getAttribute("class").equalsIgnoreCase("deleted"))
            return "";

        Node text = elm.getFirstChild();
        return getElementTextWithInner0(elm,text,useHTMLTags);
    }

    /**
     * Walks start and its following siblings and appends each one's text to nodeValue, recursing
     * into child elements. Text and CDATA nodes give their value and comments give nothing. Two
     * neighbours that both lack whitespace at the seam get a single space between them.
     */
    private static String getElementTextWithInner0(Element elm,Node start,boolean useHTMLTags)
    {
        boolean orderedList = true ;
        String nodeValue = "";
        int liCount = 0 ;
        for (Node node = start ; node != null ; node = node.getNextSibling())
        {
            String value;
            if (node instanceof Element)
            {
                Element subElm = (Element) node ;
                value = getElementTextWithInner(subElm,useHTMLTags);

                // Only reachable when elm itself has class deleted, as through the start-node
                // entry, which does not filter it.
                if ( (node.getNodeName().equals("div") || node.getNodeName().equals("span")) && elm.getAttribute("class").equalsIgnoreCase("deleted") )
                {
                    value = DELETED_VALUE ;
                }

                if (useHTMLTags)
                {
                    // A paragraph is framed by one leading and one trailing newline; an already
                    // leading newline is not doubled.
                    if (subElm.getNodeName().equals("p"))
                    {
                        if (!value.startsWith("\n"))
                            value = "\n" + value ;

                        value = value + "\n" ;
                    }
                    else
                    if (subElm.getNodeName().equals("br"))
                    {
                        // br has no content, so this usually yields just "\n".
                        value = "\n" + value ;
                    }
                    else
                    if (subElm.getNodeName().equalsIgnoreCase("ul"))
                    {
                        orderedList = false ;
                    }
                    else
                    if (subElm.getNodeName().equalsIgnoreCase("ol"))
                    {
                        orderedList = true ;
                    }
                    else
                    if (subElm.getNodeName().equalsIgnoreCase("li"))
                    {
                        // The list type comes from the li's own parent, so the ul and ol settings
                        // above do not decide numbering.
                        orderedList = subElm.getParentNode().getNodeName().equalsIgnoreCase("ol");
                        if (value.startsWith("\n"))
                            value = value.substring(1);

                        String numbered = "" ;
                        if (orderedList)
                        {
                            // liCount counts li siblings in this walk: the third item under an ol
                            // gives 'a'+2 = 'c', giving "\nc)  text\n"; under a ul the item
                            // becomes "\n  text\n".
                            char c = (char) ('a' + liCount) ;
                            numbered = c + ")" ;
                        }
                        value = "\n" + numbered + "  " + value ;

                        if (!value.endsWith("\n"))
                            value = value + "\n" ;

                        liCount++ ;
                    }
                }
            }
            else
            if (node.getNodeType() == Node.COMMENT_NODE)
            {
                value = "";
            }
            else
            {
                value = node.getNodeValue();
            }

            // Collapses a run of leading newlines: "\n\nfoo \n" becomes "\nfoo".
            if (value.startsWith("\n\n"))
            {
                value = "\n"+value.trim() ;
            }

            // The first piece is taken as-is, including DELETED_VALUE, since there is nothing to
            // join it to yet.
            if (nodeValue.length() == 0)
            {
                nodeValue = value ;
            }
            else
            {
                if ( value != DELETED_VALUE && value.length() > 0)
                {
                    char lastChar = nodeValue.charAt(nodeValue.length()-1);
                    char firstChar = value.charAt(0);
                    boolean existingWhitespace = isWhitespace(lastChar);
                    boolean newWhitespace = isWhitespace(firstChar);

                    // "abc" followed by "def" becomes "abc def".
                    if ((!existingWhitespace)&&(!newWhitespace))
                    {
                        nodeValue += " " ;
                    }

                    // "abc " followed by " def" loses one of the two spaces and gives "abc def"; a
                    // newline on either side keeps both characters.
                    if (isWhitespaceNoLineFeed(lastChar) && isWhitespaceNoLineFeed(firstChar))
                    {
                        value = value.substring(1);
                    }
                    nodeValue += value ;
                }
            }
        }
        return nodeValue ;
    }

    /**
     * True for any whitespace but '\n', so line breaks are never merged away by the joining step.
     */
    private static boolean isWhitespaceNoLineFeed(char c)
    {
        if (Character.isWhitespace(c) && c != '\n')
            return true ;
        else
            return false ;
    }

    private static boolean isWhitespace(char c)
    {
        return Character.isWhitespace(c);
    }

    public static Element getNextSiblingWithTag(Element elm,String tag)
    {
        Node sibling = elm.getNextSibling();

        return getSiblingWithTag0(sibling,tag,null);
    }

    /**
     * Searches only siblings after elm; returns null once an element named stopTag is met first.
     */
    public static Element getNextSiblingWithTag(Element elm,String tag,String stopTag)
    {
        Node sibling = elm.getNextSibling();

        return getSiblingWithTag0(sibling,tag,stopTag);
    }

    /**
     * Returns the first node named tag, from elm onward. A null stopTag never matches, because
     * equals(null) is false. The tag test comes before the stop test, so when both names are equal
     * the match wins. Insert markers are searched inside, and if nothing matches there the walk
     * continues with their next sibling.
     */
    private static Element getSiblingWithTag0(Node elm,String tag,String stopTag)
    {
        for (;elm!=null;elm=elm.getNextSibling())
        {
            if (elm.getNodeName().equals(tag))
            {
                return (Element) elm ;
            }

            if (elm.getNodeName().equals(stopTag))
            {
                return null ;
            }

            if (isInsertMarker(elm))
            {
                Element match = getSiblingWithTag0(elm.getFirstChild(),tag,stopTag);
                if (match != null)
                    return match ;
            }
        }
        return null ;
    }

    /**
     * Collects every later p sibling and every later div whose class is not deleted, up to the end
     * of the parent. It does not stop at other elements and does not look inside them.
     */
    public static List getNextParas(Element elm)
    {
        List toRet = new ArrayList();
        for (Node node=elm.getNextSibling();node !=null;node = node.getNextSibling())
        {
            if (node instanceof Element)
            {
                if (node.getNodeName().equals("p"))
                {
                    toRet.add(node);
                }
                else
                if (node.getNodeName().equals("div"))
                {
                    if (!((Element) node).getAttribute("class").equalsIgnoreCase("deleted"))
                    {
                        toRet.add(node);
                    }
                }
            }
        }
        return toRet ;
    }

    /**
     * Returns the first direct child named tagName. Divs with class inserted are searched
     * recursively in document order, so a match inside an earlier inserted div wins over a later
     * direct child.
     */
    public static Element getSingleChildElement(Element parent,String tagName)
    {
        Element singleChild = null ;

        NodeList lst = parent.getChildNodes();
        int length = lst.getLength();
        for (int i=0;i<length;i++)
        {
            Node nd = lst.item(i);
            if (nd instanceof Element)
            {
                Element elm = (Element) nd ;
                if (nd.getNodeName().equals(tagName))
                {
                    singleChild = (Element) nd ;
                    break ;
                }
                if (nd.getNodeName().equals("div"))
                {
                    if (elm.getAttribute("class").equalsIgnoreCase("inserted"))
                    {
                        Element element = getSingleChildElement(elm, tagName);
                        if (element != null)
                            return element ;
                    }
                }
            }
        }
        return singleChild;
    }

    /**
     * Every div counts as a marker whatever its class; a span counts only with class inserted,
     * compared case-insensitively.
     */
    public static boolean isInsertMarker(Node nd)
    {
        if (nd instanceof Element)
        {
            Element elm = (Element) nd ;
            if (elm.getNodeName().equals("div") ||
                    (elm.getNodeName().equals("span") && elm.getAttribute("class").equalsIgnoreCase("inserted")))
            {
                return true ;
            }
        }
        return false ;
    }

    /**
     * Non-elements are never deleted; an element is deleted when its class equals "deleted",
     * ignoring case.
     */
    public static boolean isDeleted(Node nd)
    {
        if (nd instanceof Element)
        {
            Element elm = (Element) nd ;
            if (elm.getAttribute("class").equalsIgnoreCase("deleted"))
                return true ;
        }
        return false ;
    }

    /**
     * Searches the children of parent for the first non-deleted element named tagName whose attrib
     * equals attribValue. It descends into insert markers.
     */
    public static Element getSingleChildElementWithAttrib(Element parent, String tagName,String attrib,String attribValue)
    {
        Node nd = parent.getFirstChild();
        return getSiblingElementFromNodeWithAttrib0(nd,tagName,attrib,attribValue);
    }

    /**
     * The search starts after nd, so nd itself is never returned.
     */
    public static Element getSiblingElementWithAttrib(Node nd,String tagName,String attrib,String attribValue)
    {
        return getSiblingElementFromNodeWithAttrib0(nd.getNextSibling(),tagName,attrib,attribValue);
    }

    /**
     * Deleted elements are skipped together with their whole subtree. Since a missing attribute
     * reads as "", an attribValue of "" matches elements that lack it.
     */
    private static Element getSiblingElementFromNodeWithAttrib0(Node startForm,String tagName,String attrib,String attribValue)
    {
        for (Node nd = startForm;nd!=null;nd=nd.getNextSibling())
        {
            if (nd instanceof Element)
            {
                Element elm = (Element) nd ;
                if (isDeleted(elm))
                    continue ;

                // An element with the right name but another attribute value is not searched
                // inside, even if it is also a div.
                if (elm.getNodeName().equals(tagName))
                {
                    if (elm.getAttribute(attrib).equals(attribValue))
                        return elm ;
                }
                else
                if (isInsertMarker(elm))
                {
                    Element element = getSingleChildElementWithAttrib(elm, tagName, attrib, attribValue);
                    if (element != null)
                        return element;
                }

            }
        }
        return null;
    }


    /**
     * Same rules as getSingleChildElementWithAttrib but gathers every match in document order;
     * SimpleNodeList serves as both the List that is filled and the NodeList returned.
     */
    public static NodeList getChildElementsWithAttrib(Element parent, String tagName,String attrib,String attribValue)
    {
        XMLUtils.SimpleNodeList simpleNodeList = new XMLUtils.SimpleNodeList();
        getChildElementsWithAttrib(parent, tagName, attrib, attribValue, simpleNodeList);
        return simpleNodeList ;
    }

    /**
     * Appends matches to the caller's list, so repeated calls on one list accumulate results.
     */
    public static void getChildElementsWithAttrib(Element parent, String tagName,String attrib,String attribValue,List simpleNodeList)
    {
        Node nd = parent.getFirstChild();
        if (nd!=null)
            getSiblingElementsFromNodeWithAttrib0(nd,tagName,attrib,attribValue,simpleNodeList);
    }

    public static void getSiblingElementsWithAttrib(Node nd,String tagName,String attrib,String attribValue,List simpleNodeList)
    {
        getSiblingElementsFromNodeWithAttrib0(nd.getNextSibling(),tagName,attrib,attribValue,simpleNodeList);
    }

    /**
     * Matches found inside an insert marker are added at the marker's position, keeping overall
     * document order.
     */
    private static void getSiblingElementsFromNodeWithAttrib0(Node startForm,String tagName,String attrib,String attribValue,List addTo)
    {
        for (Node nd = startForm;nd!=null;nd=nd.getNextSibling())
        {
            if (nd instanceof Element)
            {
                Element elm = (Element) nd ;
                if (isDeleted(elm))
                    continue ;

                if (elm.getNodeName().equals(tagName))
                {
                    if (elm.getAttribute(attrib).equals(attribValue))
                        addTo.add(elm);
                }
                else
                if (isInsertMarker(elm))
                {
                    getChildElementsWithAttrib(elm, tagName, attrib, attribValue,addTo);
                }
            }
        }
    }


    /**
     * A new DOM XPath factory and a new compiled expression are made on every call; the result is
     * the full node set the expression selects from parent.
     */
    public static NodeList getXPathElements(Node parent, String xpathStr) throws XPathExpressionException, XPathFactoryConfigurationException {
        XPathFactory factory= XPathFactory.newInstance("http://java.sun.com/jaxp/xpath/dom");
        XPath xpath = factory.newXPath();
        XPathExpression expr = xpath.compile(xpathStr);

        NodeList namenode = (NodeList)expr.evaluate(parent,XPathConstants.NODESET);
        return namenode;
    }

    /**
     * Returns null when nothing matches; the first selected node must be an Element, or the cast
     * throws ClassCastException.
     */
    public static Element getXPathElement(Node parent, String xpathStr) throws XPathExpressionException, XPathFactoryConfigurationException {

        NodeList xPathElements = getXPathElements(parent, xpathStr);
        if (xPathElements.getLength() > 0)
            return (Element) xPathElements.item(0);
        return null ;
    }

    public static Document createDocument(String fileName) throws SAXException, IOException, ParserConfigurationException
    {
        return createDocument(fileName,false);
    }

    /**
     * With supportXPath the Tidy DOM is written back out as XML text and parsed again by XMLUtils,
     * so the caller gets a DOM built by that parser rather than by Tidy.
     */
    public static Document createDocument(String fileName,boolean supportXPath) throws SAXException, IOException, ParserConfigurationException
    {
        byte[] content = IOUtil.readFile(fileName) ;
        // Only when an XML declaration is present are the bytes up to its "?>" dropped and the
        // first default-namespace attribute neutralised; plain HTML passes through unchanged.
        if (BinaryUtils.findFirst(content,"<?xml version") != -1)
        {
            int endIndex = BinaryUtils.findFirst(content,"?>");
            content = BinaryUtils.mid(content,endIndex+"?>".length());
            int xmlNSLoc = BinaryUtils.findFirst(content,"xmlns=");
            if (xmlNSLoc != -1)
            {
                // turn "xmlns=" into "ymlns=" so the default namespace is dropped
                content[xmlNSLoc] = (byte) 'y';
            }
        }

        Document document = createDocument(new ByteArrayInputStream(content));
        if (supportXPath)
        {
            StringBuffer toRet = new StringBuffer();
            DOM2XML.convertDocToXml(document,toRet,true);

            document = XMLUtils.createDocument(new StringReader(toRet.toString()));
        }
        return document ;
    }

    /**
     * Parses possibly malformed HTML with JTidy into a W3C DOM.
     */
    public static Document createDocument(InputStream is) throws SAXException, IOException, ParserConfigurationException
    {
        Tidy tidy = new Tidy();
        tidy.setQuiet(true);
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        PrintWriter ps = new PrintWriter(stream);
        // Tidy's messages and its output both go to an in-memory buffer that is dropped when the
        // method returns, so nothing reaches the console.
        tidy.setErrout(ps);
        Document doc = tidy.parseDOM(is, stream);
        return doc;
    }

    /**
     * Builds an MT300 SwiftFieldSpec from a fixed local spec page, with two empty lists and index
     * 0.
     */
    public static void main(String[] args) throws IOException, ParserConfigurationException, SAXException {
        java.util.ArrayList list = new java.util.ArrayList();
        list.add(new ArrayList());
        list.add(new ArrayList());

        new SwiftFieldSpec("MT300","M:/transform/GeneralSpecs/Swift/srg07/books/us5mb/doc/alaf024.htm",list,0);
    }
    /**
     * Replaces the last five characters of htmlFile with a letter, the suffix and ".htm": for
     * "spec1.htm" and suffix "3" it tries "specf3.htm", then "specg3.htm". It returns "spece3.htm"
     * without checking that file exists.
     */
    public static String getFieldFileName(String htmlFile,String indexFileSuffix)
    {
        String s = htmlFile.substring(0,htmlFile.length()-5)+"f"+indexFileSuffix+".htm";
        if (!new File(s).exists())
        {
            s = htmlFile.substring(0,htmlFile.length()-5)+"g"+indexFileSuffix+".htm";
            if (!new File(s).exists())
            {
                s = htmlFile.substring(0,htmlFile.length()-5)+"e"+indexFileSuffix+".htm";
            }
        }
        return s ;
    }
    /**
     * "spec1.htm" gives "specc.htm"; the last five characters, the final name character included,
     * are replaced.
     */
    public static String getFieldDefsFileName(String htmlFile)
    {
        return htmlFile.substring(0,htmlFile.length()-5)+"c"+".htm";
    }
    /**
     * "spec1.htm" gives "specb.htm".
     */
    public static String getScopeFileName(String htmlFile)
    {
        return htmlFile.substring(0,htmlFile.length()-5)+"b"+".htm";
    }


    /**
     * Not synchronised: the field is checked and set without locking.
     */
    public static SwiftFieldManager getSwiftFieldDictionary() throws Exception {
        if (manager == null){
            manager = SwiftFieldManager.getSwiftFieldManager("swift");
        }
        return manager ;
    }


    public static String trim(String s)
    {
        s = s.trim();
        while((s.length()>0)&&((s.charAt(0)=='\u00a0')))
         s = s.substring(1);
        return s;
    }

}
