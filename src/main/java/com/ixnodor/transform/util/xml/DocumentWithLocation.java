/*
 * Pairs a parsed DOM Document with the NodeLocationMap that DOMCreator filled while parsing.
 * Callers can then ask for a node's source range or for the node at a line and column. The static
 * factories build a DOMCreator from a file or a string, then wrap its document and map. Namespace
 * prefix mappings are gathered on first request and cached.
 */
package com.ixnodor.transform.util.xml;

import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.LocationRange;
import com.ixnodor.transform.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;

public class DocumentWithLocation {



	Document document;
	NodeLocationMap nodeLocationMap;
	/**
	 * Cache filled by the first call to getPrefixMappings; null until then.
	 */
	Map prefixMappings;
	public DocumentWithLocation(Document document, NodeLocationMap nodeLocationMap) {
		this.document = document;
		this.nodeLocationMap = nodeLocationMap;
	}

	/**
	 * Walks the element tree from the document element once. Later calls return the same map, so
	 * changes made to the document after the first call are not reflected.
	 */
	public Map getPrefixMappings() {


		if ( prefixMappings == null ) {
		
			prefixMappings = new HashMap();
			Element element = document.getDocumentElement();
			
			getPrefixMappings(element, prefixMappings);
		} 
	
		return prefixMappings;
	}
	private void getPrefixMappings(Element element, Map toRet) {
		String ns = element.getNamespaceURI();
		String prefix = element.getPrefix();
		
		// A null prefix is stored under whatever key fixNull gives it. The walk is depth-first in
		// document order and put overwrites, so a prefix used with several namespaces keeps the
		// namespace of the last element visited.
		toRet.put(StringUtils.fixNull(prefix), ns);
		for ( Node child =element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if ( child instanceof Element) {
				getPrefixMappings((Element) child, toRet);
			}
		}
	
	}

	public Document getDocument() {
		return document;
	}

	/**
	 * Returns the nodeLocationMap.
	 * @return NodeLocationMap
	 */
	public NodeLocationMap getNodeLocationMap() {
		return nodeLocationMap;
	}

	public LocationRange getLocation(Node node) {
		return nodeLocationMap.getLocation(node);
	}
	public Node getNodeAt(Node node, int line, int column) {
		return nodeLocationMap.getNodeAt(node, line, column);

	}

	/**
	 * Searches from the document element, not the document node, so the document node's own range
	 * is never consulted.
	 */
	public Node getNodeAt(int line, int column) {
		return nodeLocationMap.getNodeAt(getDocument().getDocumentElement(), line, column);
	}
	
	/**
	 * Reads the whole file into memory first, because DOMCreator needs the raw text to locate
	 * start tags.
	 */
	public static DocumentWithLocation createFromFile(String fileName, EntityResolver entityResolver) throws IOException, SAXException  {
		
		
		DOMCreator domCreator = new DOMCreator(IOUtil.readFileAsString(fileName), entityResolver);
		Document doc = domCreator.getDocument();
		return new DocumentWithLocation(doc, domCreator.getNodeLocationMap());
	} 
	
	public static DocumentWithLocation create(String content, EntityResolver entityResolver) throws IOException, SAXException  {
		
		
		DOMCreator domCreator = new DOMCreator(content, entityResolver);
		Document doc = domCreator.getDocument();
		return new DocumentWithLocation(doc, domCreator.getNodeLocationMap());
	} 

	public static DocumentWithLocation create(String content) throws IOException, SAXException  {
		
		
		DOMCreator domCreator = new DOMCreator(content, null);
		Document doc = domCreator.getDocument();
		return new DocumentWithLocation(doc, domCreator.getNodeLocationMap());
	} 
	
	/**
	 * Prints the whole document with DOMPrinter, then the node found at a fixed line and column.
	 * The cast requires that node to be an element.
	 */
	public static void cmtmain(String[] args) throws IOException, SAXException {
		DocumentWithLocation documentWithLocation = DocumentWithLocation.createFromFile(args[0],null);
		
			
		new DOMPrinter(documentWithLocation.getNodeLocationMap()).print(documentWithLocation.getDocument());
		System.out.println("_____________________________________________________________________");
		new DOMPrinter(documentWithLocation.getNodeLocationMap()).print((Element)documentWithLocation.getNodeAt(documentWithLocation.getDocumentElement(), 16, 17));
	}

	private Node getDocumentElement() {
		return document.getDocumentElement();
	}
	

}
