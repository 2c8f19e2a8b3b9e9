/*
 * Extracts text, tables and elements from HTML specification pages parsed into DOM trees, treating
 * elements whose class is "deleted" as absent and searching inside "inserted" marker elements.
 * Pages are loaded from files through JTidy, either as Tidy's own DOM or, for XPath use, as tidied
 * XML that is parsed again after the default namespace declaration is disabled. parseTable turns a
 * table into rows of cell strings by passing each cell through the text extractor. The extractor
 * walks sibling nodes, recurses into child elements and joins the fragments with single spaces,
 * optionally rendering paragraphs, breaks and list items as line breaks and lettered markers.
 * Further helpers find following siblings or children by tag or attribute, and derive related spec
 * file names from a page's file name.
 */
package com.ixnodor.transform.design.swiftmx.spec;

import com.ixnodor.transform.util.BinaryUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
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

public class SpecHelper {
    protected static Log log = LogFactory.getLog(SpecHelper.class);
    /**
     * A separate empty String instance that the text joiner compares by reference (==), so a
     * literal "" from an ordinary empty fragment is never taken for it.
     */
    public final static String DELETED_VALUE = new String();

    /**
     * Created lazily by createTransformer and then shared by every later serialization.
     */
    static Transformer trans;
    
	/**
	 * Parses the HTMLSpec table and returns List contain a List of row
	 * information. The inner List contain Strings of column information.
	 * 
	 * 
	 * @param tableTag
	 * @return
	 */
    public static List parseTable(Element tableTag) {
    	// Rows may sit directly under the table when it has no tbody. The tbody is also found
    	// inside a div marked "inserted".
    	Element bodyElm = getSingleChildElement(tableTag,"tbody");
    	if ( bodyElm == null )
    		bodyElm = tableTag;
    	
		NodeList trElms = XMLUtils.getChildElementsByTagName(bodyElm, "tr");

		List rows = new ArrayList();// row consistes of strings

		for (int i = 0; i < trElms.getLength(); i++) {
			Element qualifierRowElm = (Element) trElms.item(i);
			List rowData = new ArrayList();
			NodeList cols = XMLUtils.getChildElementsByTagName(qualifierRowElm, "td");

			for (int j = 0; j < cols.getLength(); j++) {
				Element qualifierColElm = (Element) cols.item(j);
				// Cells are read with HTML formatting, so paragraphs and list items become line
				// breaks. trim also strips leading non-breaking spaces.
				String text = getElementTextWithInner(qualifierColElm, true);
				text = trim(text);
				rowData.add(text);
			}

			// Make sure data is not deleted. Scan each column and make sure
			// at least one column is not blank.
			boolean isDeletedRow = true;
			// A row with no td cells keeps isDeletedRow true and is also skipped.
			for (int j = 0; j < rowData.size(); j++) {
				String s = (String) rowData.get(j);
				if (!s.trim().equals("")) {
					isDeletedRow = false;
					break;
				}
			}
			// A deleted row should not be added
			if (isDeletedRow)
				continue;
			rows.add(rowData); // add row to outer list
		}
        return rows;
    }
    
    public static String getElementTextWithInner(Element elm) {
    	return getElementTextWithInner(elm, false);
    }
	/**
	 * Returns text for the given element, optionally formatting line breaks
	 * and list markers from the HTML tags.
	 * 
	 * @param elm
	 * @param useHTMLTags
	 *            true turns paragraphs, breaks and list items into line breaks
	 *            and list markers.
	 * @return
	 */
    public static String getElementTextWithInner(Element elm,boolean useHTMLTags) {
    	// The replacement runs after the fragments are joined. Character.isWhitespace does not
    	// count U+00A0, so while joining, a fragment ending in a non-breaking space still counts
    	// as non-whitespace.
    	String value = getElementTextWithInner0(elm,useHTMLTags);
    	value = value.replace('\u00a0',' '); //remove &nbsp;
    	return value;
    }
    /**
     * Starts at the given node and reads it and its following siblings. Unlike the two-argument
     * form, it does not first return empty for a deleted elm.
     */
    public static String getElementTextWithInner(Element elm,Node start ,boolean useHTMLTags) {
    	String value = getElementTextWithInner0(elm, start, useHTMLTags);
    	value = value.replace('\u00a0',' '); //remove &nbsp;
    	return value;
    }
	private static String getElementTextWithInner0(Element elm, boolean useHTMLTags) {
		// deleted elements contribute no text
		if (elm.getAttribute("class").equalsIgnoreCase("deleted") ) {
			// Covers the element's whole subtree, because its children are never visited.
			return "";
		}

		Node text = elm.getFirstChild();
		return getElementTextWithInner0(elm, text, useHTMLTags);
	}
	/**
	 * Concatenates the text of node and all its following siblings. Child elements are read
	 * recursively, comments add nothing, and other nodes add their node value.
	 */
	private static String getElementTextWithInner0(Element elm, Node text, boolean useHTMLTags) {
    	boolean orderedList = true;
    	String nodeValue = "";
    	int liCount = 0;
    	for ( Node node = text; node != null; node = node.getNextSibling() ) {
    		String value;
    		if ( node instanceof Element ) {
    			Element subElm = (Element) node;
    			value = getElementTextWithInner(subElm,useHTMLTags);
    			// div and span inside a deleted element are marked as deleted
    			if ( node.getNodeName().equals("div") || node.getNodeName().equals("span") ) {
    				// This only takes effect when entered through the start-node overload, because
    				// the other path already returned "" for a deleted elm.
    				if (elm.getAttribute("class").equalsIgnoreCase("deleted") ) {
    					value = DELETED_VALUE; //special deleted string
    				}
    			}

    			if ( useHTMLTags ) {
    				
	    			// A paragraph ends up framed by single line breaks, e.g. "x" becomes "\nx\n".
	    			if ( subElm.getNodeName().equals("p") ) {
	    				if ( !value.startsWith("\n"))
	    					value = "\n" + value;
	    				value = value + "\n";
	    			}
	    			else if ( subElm.getNodeName().equals("br")) {
	    				value = "\n" + value;
	    			} else if ( subElm.getNodeName().equalsIgnoreCase("ul")) {
	    				orderedList=false;
	    			} else if ( subElm.getNodeName().equalsIgnoreCase("ol")) {
	    				orderedList=true;
	    			} else if ( subElm.getNodeName().equalsIgnoreCase("li")) {
	    				// The li's own parent decides whether it is numbered, whatever the ul/ol
	    				// flags were set to earlier. liCount restarts for each recursive call, so
	    				// each list is lettered from 'a'.
	    				orderedList = subElm.getParentNode().getNodeName().equalsIgnoreCase("ol");
	    				if ( value.startsWith("\n"))
	    					value = value.substring(1); //remove first carriage return
	    					
	    				String numbered = "";
	    				if ( orderedList ) {
	    					// The third li gives 'a' + 2 = 'c', so <ol><li>x</li><li>y</li></ol>
	    					// yields "\na)  x\n\nb)  y\n".
	    					char c = (char) ( 'a' + liCount );
		    				numbered = c + ")";
	    				}
	    				value = "\n" + numbered + "  " + value;
	    				if ( !value.endsWith("\n"))
	    					value += "\n";
	    				liCount++;
	    			}

    			}
    		} else if ( node.getNodeType() == Node.COMMENT_NODE )
    			value = "";
    		else
    			value = node.getNodeValue();
    		
    		// Collapses leading blank lines and drops trailing whitespace, e.g. "\n\nabc\n"
    		// becomes "\nabc".
    		if ( value.startsWith("\n\n") ) {
    			value = "\n" + value.trim();
    		}
    		
    		// The first fragment is taken unchanged. If it is DELETED_VALUE, nodeValue simply
    		// stays empty.
    		if ( nodeValue.length() == 0 ) 
    			nodeValue = value;
    		else {
    			//Skip deleted text
	    		if ( value == DELETED_VALUE )
	    			;
	    		else if ( value.length() > 0 ) {
	    			char lastChar = nodeValue.charAt(nodeValue.length() - 1);
	    			char firstChar = value.charAt(0);
	    			//add space in between words is
	    			boolean existingWhitespace = isWhitespace(lastChar);
	    			boolean newWhitespace = isWhitespace(firstChar);
	    			// The joiner adds a space only when neither side is whitespace ("foo" + "bar"
	    			// gives "foo bar"). It removes one leading character only when both sides are
	    			// non-newline whitespace ("foo " + " bar" gives "foo bar").
	    			if ( !existingWhitespace && !newWhitespace )
	    				nodeValue += " ";
	    			
	    			//Don't let there be multiple spaces between next 
	    			//two fragments.
	    			if ( isWhitespaceNoLineFeed(lastChar) && isWhitespaceNoLineFeed(firstChar) )
		    			value = value.substring(1);
	    			
	    			nodeValue += value;
	    		}
    		}
    	}
    	return nodeValue;
	}

	private static boolean isWhitespaceNoLineFeed(char c) {
		// Line feeds are kept, so line breaks from p, br and li survive joining.
		return Character.isWhitespace(c) && c != '\n';
	}
	
	private static boolean isWhitespace(char c) {
		return Character.isWhitespace(c);
	}

	/**
	 * With no stop tag, the search runs to the last sibling.
	 */
	public static Element getNextSiblingWithTag(Element elm, String tag) {
		Node sibling = elm.getNextSibling();
		return getSiblingWithTag0(sibling, tag, null);
	}
    // if stopTag is found the null is return
    public static Element getNextSiblingWithTag(Element elm, String tag,
	    String stopTag) {
	// Returns null as soon as a sibling named stopTag comes before a sibling named tag.
	Node sibling = elm.getNextSibling();
	return getSiblingWithTag0(sibling, tag, stopTag);
    }
    /**
     * Depth-first over the siblings: each insert marker's children are searched before the next
     * sibling is looked at. A null stopTag never equals a node name.
     */
    private static Element getSiblingWithTag0(Node elm, String tag, String stopTag) {
		Node sibling = elm;

		while (sibling != null) {
			if (sibling.getNodeName().equals(tag)) {
				return (Element) sibling;
			} else if (sibling.getNodeName().equals(stopTag)) {
				return null;
			} else if (isInsertMarker(sibling)) {
				// check inner nodes
				Element match = getSiblingWithTag0(sibling.getFirstChild(), tag, stopTag);
				// A stop tag found inside a marker makes only the inner call return null, so the
				// outer loop goes on with the next sibling.
				if (null != match)
				    return match;
			}
			sibling = sibling.getNextSibling();
		}
		return null;
	}

	/**
	 * Scans all following siblings without stopping, and collects every p. It collects div
	 * siblings only when elm itself is not deleted. Text and other elements are ignored.
	 */
	public static List getNextParas(Element elm) {
		List toRet = new ArrayList();

		Node node = elm.getNextSibling();
		while (node != null) {
			if (node instanceof Element) {
				if (node.getNodeName().equals("p"))
					toRet.add(node);
				else if (node.getNodeName().equals("div")) {
					// only if the start element is not deleted
					if (!elm.getAttribute("class").equalsIgnoreCase("deleted"))
						toRet.add(node);
				}

			}
			node = node.getNextSibling();
		}
		return toRet;
	}
	/**
	 * Get single child element that is identify by tagName.
	 * If a child has insert markers then search inside the inser markers
	 * @param parent
	 * @param tagName
	 * @return
	 */
	public static Element getSingleChildElement(Element parent, String tagName) {
    	// Only direct children and div children with class "inserted" are searched, recursively
    	// and in document order. Inserted spans are not searched. Returns null when nothing
    	// matches.
    	Element singleChild = null;
        NodeList lst = parent.getChildNodes();
        int length = lst.getLength();

        for ( int i = 0; i < length; i++ ) {
        	Node nd = lst.item(i);
            if ( nd instanceof Element ) {
            	 Element elm = (Element) nd;
	            if (nd.getNodeName().equals(tagName) ) {
	                singleChild = (Element)nd;
	                return singleChild;
	            } else if ( nd.getNodeName().equals("div") ) { //if node is insert marker look inside for element
	                if ( elm.getAttribute("class").equalsIgnoreCase("inserted") ) {
	                    //check inside inserted marker
	                    Element element = getSingleChildElement(elm,tagName);
	                    if ( null != element )
	                    	return element;
	                }
	            }
            }
        }

        return singleChild;
	}
	public static boolean isInsertMarker(Node nd) {
		if ( nd instanceof Element) {
			Element elm = (Element) nd;
			// Any div counts, whatever its class. A span counts only when its class is exactly
			// "inserted", ignoring case.
			if ( elm.getNodeName().equals("div") || ( elm.getNodeName().equals("span") && elm.getAttribute("class").equalsIgnoreCase("inserted") ) )
				return true;
		}
		return false;
	}
	public static boolean isDeleted(Node nd) {
		if ( nd instanceof Element) {
			Element elm = (Element) nd;
			// Compares the whole class attribute, so a class list such as "deleted x" is not
			// treated as deleted.
			if ( elm.getAttribute("class").equalsIgnoreCase("deleted") )
				return true;
		}
		return false;
	}
    /**
     * Returns the first child element that matches the given tag name and has the given attribute and attribute value.
     * Deleted elements are skipped and insert markers are searched.
     * @param parent
     * @param tagName
     * @param attrib
     * @param attribValue
     * @return
     */
    public static Element getSingleChildElementWithAttrib(Element parent, String tagName, String attrib, String attribValue)
    {
    	Node nd = parent.getFirstChild();
    	return getSiblingElementFromNodeWithAttrib0(nd, tagName, attrib, attribValue );

    }
    public static Element getSiblingElementWithAttrib(Node nd,String tagName,String attrib,String attribValue) {
    	return getSiblingElementFromNodeWithAttrib0(nd.getNextSibling(), tagName, attrib, attribValue );
    }
	/**
	 * Returns the first match in document order, searching insert markers depth-first. The
	 * attribute value must match exactly and case-sensitively.
	 */
	private static Element getSiblingElementFromNodeWithAttrib0(Node startForm, String tagName,String attrib,
			String attribValue) {
		Node nd = startForm;
        while ( nd != null ) {
            if ( nd instanceof Element ) {
                Element elm = (Element) nd;
                // A deleted element is passed over whole, including any matches inside it.
                if ( isDeleted(elm) ) {
                    nd = nd.getNextSibling();
                    continue; //skip over deleted node
                }
                // An element with the right tag but another attribute value is not searched
                // inside, even if it is also a div marker.
                if ( nd.getNodeName().equals(tagName) ) {
                    if ( elm.getAttribute(attrib).equals(attribValue))
                        return elm;
                } else if ( isInsertMarker(elm) ) {
                    Element element = getSingleChildElementWithAttrib(elm,tagName,attrib,attribValue);
                    if ( null != element )
                    	return element;
                }
            }
            nd = nd.getNextSibling();
        }
        return null;
	}
	/**
	 * Gets all child elements with a given tag name and attribute value
	 * @param parent
	 * @param tagName
	 * @param attrib
	 * @param attribValue
	 * @return NodeList of elements or empty list of none are found
	 */
    public static NodeList getChildElementsWithAttrib(Element parent, String tagName, String attrib, String attribValue)
    {
    	// SimpleNodeList serves both as the returned NodeList and as the List that the recursive
    	// collector appends to.
    	XMLUtils.SimpleNodeList simpleNodeList = new XMLUtils.SimpleNodeList();
    	getChildElementsWithAttrib(parent, tagName, attrib, attribValue,simpleNodeList);
    	return simpleNodeList;
    }
    /**
     * Matches are appended in document order, and matches inside insert markers appear where their
     * marker stands.
     */
    public static void getChildElementsWithAttrib(Element parent, String tagName, String attrib, String attribValue,List simpleNodeList)
    {
    	Node nd = parent.getFirstChild();
    	if ( nd != null )
    		getSiblingElementsFromNodeWithAttrib0(nd, tagName, attrib, attribValue, simpleNodeList);

    }
    public static void getSiblingElementsWithAttrib(Node nd,String tagName,String attrib,String attribValue,List simpleNodeList) {
    	getSiblingElementsFromNodeWithAttrib0(nd.getNextSibling(), tagName, attrib, attribValue, simpleNodeList );
    }
	private static void getSiblingElementsFromNodeWithAttrib0(Node startForm, String tagName,String attrib,
			String attribValue,List addTo) {
		Node nd = startForm;
        while ( nd != null ) {
            if ( nd instanceof Element ) {
                Element elm = (Element) nd;
                if ( isDeleted(elm) ) {
                    nd = nd.getNextSibling();
                    continue; //skip over deleted node
                }
                if ( nd.getNodeName().equals(tagName) ) {
                    if ( elm.getAttribute(attrib).equals(attribValue))
                    	addTo.add(elm);
                } else if ( isInsertMarker(elm) ) {
                	getChildElementsWithAttrib(elm,tagName,attrib,attribValue, addTo);                	
                }
            }
            nd = nd.getNextSibling();
        }
	}
	
	/**
	 * A factory is created and the expression compiled on every call. The URI selects the standard
	 * DOM object model.
	 */
	public static NodeList getXPathElements(Node parent,String xpathStr) throws XPathExpressionException, XPathFactoryConfigurationException {
		XPathFactory factory = XPathFactory.newInstance("http://java.sun.com/jaxp/xpath/dom");
		XPath xpath = factory.newXPath();

		XPathExpression expr = xpath.compile(xpathStr);
		NodeList namenode = (NodeList) expr.evaluate(parent, XPathConstants.NODESET);
		return namenode;
	}
	public static Element getXPathElement(Node parent, String xpathStr) throws XPathExpressionException, XPathFactoryConfigurationException {
		NodeList xPathElements = getXPathElements(parent, xpathStr);
		// The expression must select elements, otherwise the cast of the first node fails.
		if ( xPathElements.getLength() > 0 )
			return (Element) xPathElements.item(0);
		else
			return null;
	}
	
	public static Document createDocument(String fileName) throws SAXException, IOException, ParserConfigurationException {
		return createDocument(fileName,false);
	}
    /**
     * Reads the whole file into memory. supportXPath chooses between tidied XML parsed by XMLUtils
     * and Tidy's own DOM.
     */
    public static Document createDocument(String fileName,boolean supportXPath) throws SAXException, IOException, ParserConfigurationException {
        byte content[] = IOUtil.readFile(fileName);
        // When an XML declaration occurs anywhere, everything up to the end of the first "?>" is
        // cut away.
        if (BinaryUtils.findFirst(content, "<?xml version") != -1) {
        	int endIndex = BinaryUtils.findFirst(content, "?>");
        	content = BinaryUtils.mid(content, endIndex+2);
        	
        	//Rename the default namespace attribute so XPath queries need no namespace
        	int xmlNSLoc = BinaryUtils.findFirst(content, "xmlns=");
        	// Only the first "xmlns=" is changed, turning it into an ordinary "ymlns" attribute.
        	if ( xmlNSLoc != -1 )
        		content[xmlNSLoc] = 'y';
        }
        Document document;
        if ( supportXPath ) {
            byte htmlOutput[] = tidyDoc(new ByteArrayInputStream(content));
            document = XMLUtils.createDocument(new ByteArrayInputStream(htmlOutput));
        } else {
            document = createDocument(new ByteArrayInputStream(content));
        }
        return document;
    }
    
    /**
     * Serializes through the shared transformer. Returns null after printing the stack trace when
     * the transform fails.
     */
    private static String convertDocToXml(Document document, boolean pretty) {
    	try {
			Transformer trans = createTransformer(pretty);
			
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			DOMSource source = new DOMSource(document);
			trans.transform(source, result);
			return sw.toString();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} 
		return null;
    }
	/**
	 * The pretty flag only matters on the first call. Later calls get the cached transformer with
	 * whatever indent setting it was created with.
	 */
	private static Transformer createTransformer(boolean pretty) throws TransformerConfigurationException {
		if ( trans == null ) {
			TransformerFactory transfac = TransformerFactory.newInstance();
			trans = transfac.newTransformer();
			trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			if ( pretty ) {
				trans.setOutputProperty(OutputKeys.INDENT, "yes");
			}
		}
		return trans;
	}
	/**
	 * Use for non xpath documents
	 * @param is
	 * @return
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public static Document createDocument(InputStream is) throws SAXException, IOException, ParserConfigurationException {
		// Instantiate a Tidy object
		Tidy tidy = new Tidy();
		tidy.setQuiet(true);

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		PrintWriter ps = new PrintWriter(stream);
		tidy.setErrout(ps);
		tidy.setDocType("omit");

		// Tidy's printed output and its messages both go to the same buffer, which is never read;
		// only the parsed DOM is returned.
		Document doc = tidy.parseDOM(is, stream);

        return doc;
	}
	static public byte[] tidyDoc(InputStream inp) throws SAXException, IOException, ParserConfigurationException {
		// Instantiate a Tidy object
		Tidy tidy = new Tidy();
		tidy.setQuiet(true);

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Messages go to a separate buffer that is dropped, so stream holds only the tidied XML.
		PrintWriter ps = new PrintWriter(new ByteArrayOutputStream());
		tidy.setErrout(ps);
		tidy.setDocType("omit");
		tidy.setWraplen(10000);	//hopefully a value that is large enough
		tidy.setOutputEncoding("utf-8");
		tidy.setInputEncoding("utf-8");
		tidy.setXmlOut(true); //create an xml compliant document
		
		tidy.parse(inp, stream);
		return stream.toByteArray();
	}

    /**
     * The last five characters of htmlFile are replaced. For "spec01a.htm" with suffix "1", it
     * tries "spec01f1.htm", then "spec01g1.htm", then falls back to "spec01e1.htm".
     */
    public static String getFieldFileName(String htmlFile, String indexFileSuffix) {
        
        String fieldFile = htmlFile.substring(0, htmlFile.length() - 5) + "f" + indexFileSuffix + ".htm";
        String fieldFileTime = new File(fieldFile).exists() ? fieldFile : (htmlFile.substring(0, htmlFile.length() - 5) + "g" + indexFileSuffix
                + ".htm");
        // The "e" candidate is returned without checking that it exists.
        if ( !new File(fieldFileTime).exists() )
        	fieldFileTime = htmlFile.substring(0, htmlFile.length() - 5) + "e" + indexFileSuffix + ".htm";
        return fieldFileTime;
    }

    public static String getFieldDefsFileName(String htmlFile) {
        // For "spec01a.htm", this gives "spec01c.htm". getScopeFileName gives "spec01b.htm" the
        // same way.
        String fieldDefsFile = htmlFile.substring(0, htmlFile.length() - 5) + "c" + ".htm";
        return fieldDefsFile;
    }
    public static String getScopeFileName(String htmlFile) {
        String scopeFile = htmlFile.substring(0, htmlFile.length() - 5) + "b" + ".htm";
        return scopeFile;
    }
	public static String trim(String s) {
		s = s.trim();
		// String.trim removes only characters up to U+0020, so leading non-breaking spaces need
		// this loop. Trailing ones are kept.
		while ( s.length() > 0 && s.charAt(0) == '\u00A0' )
			s = s.substring(1);
		return s;
	}


}
