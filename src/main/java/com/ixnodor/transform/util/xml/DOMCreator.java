/*
 * Parses in-memory XML text into a DOM with Xerces and, while parsing, records in a
 * NodeLocationMap where each element starts and ends in the source. The constructor sets features
 * and parses at once, so the document and the map are complete when it returns. Xerces calls
 * startDocument first, which keeps the XMLLocator that the later callbacks read. startElement
 * stores a start position, and endElement and endDocument add the end line and column to that same
 * range. Each callback finds its node through the parser's current-element-node property.
 */
package com.ixnodor.transform.util.xml;

import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.LocationRange;

import java.io.IOException;
import java.io.StringReader;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.NamespaceContext;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XMLString;
import org.apache.xerces.xni.XNIException;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOMCreator extends DOMParser {

	/**
	 * Set only by the -i option of main; when true, ignorableWhitespace does not pass whitespace
	 * to the DOM builder. Because it is static, it affects every instance created afterwards.
	 */
	private  static boolean NotIncludeIgnorableWhiteSpaces = false;
	private XMLLocator locator;
NodeLocationMap nodeLocationMap = new NodeLocationMap();
    /**
     * The full source text, kept so that findLocation can search back in it for start tags.
     */
    private String content;

	protected static final String NAMESPACES_FEATURE_ID = "http://xml.org/sax/features/namespaces";
    /**
     * Reads the named file into a string and parses it with no entity resolver, so external
     * entities and DTDs are not loaded.
     */
    public DOMCreator(String inputName) throws SAXException, IOException {
        this(IOUtil.readFileAsString(inputName), null);
    }

	public DOMCreator(String content, EntityResolver entityResolver) throws SAXException, IOException {
		this.content = content;
		InputSource inputSource = new InputSource(new StringReader(content));
     	setFeature("http://xml.org/sax/features/validation", false);
		// Deferred expansion is turned off so that real node objects exist during the callbacks,
		// which getCurrentNode and the node-keyed map rely on.
		setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);	
		setFeature(NAMESPACES_FEATURE_ID, true);
		setFeature("http://xml.org/sax/features/use-entity-resolver2", true);
        // With a resolver, external entities go to it; without one, external general entities,
        // parameter entities and external DTD loading are all switched off.
        if ( entityResolver  != null) {
            setEntityResolver(entityResolver);
        } else {
            setFeature("http://xml.org/sax/features/external-general-entities", false);
            setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }
		// Parsing runs inside the constructor, so every callback below fires before the
		// constructor returns.
		parse(inputSource);
	}
	
	

	/**
	 * Delegates to the map from the given root. It returns null when no element or attribute range
	 * contains the position.
	 */
	Node findNodeAt(Node root, int line, int column) {
		Node node = nodeLocationMap.getNodeAt(root, line, column);
		return node;
	}
	/**
	 * The super call must come first because it creates the element, which then becomes the
	 * current node. A range already stored for the node is kept rather than replaced.
	 */
	public void startElement(QName elementQName, XMLAttributes attrList, Augmentations augs) throws XNIException {
		super.startElement(elementQName, attrList, augs);
		Node node = getCurrentNode();
		if (node != null) {
			LocationRange locationRange = nodeLocationMap.getLocation(node);
			if (locationRange == null) {
				// At this point the locator sits after the end of the start tag, so findLocation
				// works backwards from the character offset.
				locationRange = findLocation(node, elementQName.rawname, attrList, locator.getLineNumber(), locator.getColumnNumber(), locator.getCharacterOffset());
				nodeLocationMap.setLocation(node, locationRange);		
			}
		}
	}

	// Searches back from the parser's position for the start tag to get the element's start line and column
	private LocationRange findLocation(Node node, String rawname, XMLAttributes attrList, int lineNumber, int columnNumber, int characterOffset) {
		// Searches back from just before the parser's offset for '<' followed by the raw name, so
		// the match is the start tag that was just read.
		int elmStart = content.lastIndexOf(new StringBuilder().append('<').append(rawname).toString(), characterOffset - 1);
		if ( elmStart != -1 ) {
			int lineStart = content.lastIndexOf('\n', elmStart);
			if ( lineNumber == -1) {
				lineNumber = 0;
			}
			// The column is the distance from the preceding newline. A '<' as the first character
			// of a line gives column 1, and with no earlier newline lastIndexOf returns -1, so the
			// column is elmStart + 1.
			columnNumber = elmStart - lineStart;
			
		}
		int lines = 0;
		for ( int i = elmStart + rawname.length() + 1;i < characterOffset; i++) {
			char c = content.charAt(i);
			if ( c == '\n') {
				lines ++;
			}
		}
		int startLine = lineNumber - lines;
		LocationRange locationRange = new LocationRange(startLine, columnNumber);
		return locationRange;
		
	}

    /**
     * Stores a range for the current node from the locator, moving the column back by the element
     * name's length plus one.
     */
    public void startAttlist(String elementName, Augmentations augmentations) throws XNIException {
		System.out.println("startAttlist  " + elementName);
		Node node = getCurrentNode();
		if (node != null) {			
			int column = locator.getColumnNumber();
			column -= elementName.length() + 1;
			LocationRange locationRange = new LocationRange(locator.getLineNumber(), column);
			System.out.println("swetting attlocation for  " + elementName);
			nodeLocationMap.setLocation(node, locationRange);
		
		} else {
			System.out.println("Node is null for " + elementName);
		}
        super.startAttlist(elementName, augmentations);
    }

	/**
	 * Reads Xerces' current-element-node property. On a SAXException it reports to stderr and
	 * returns null, which every caller treats as having no node.
	 */
	private Node getCurrentNode() {
		Node node = null;
        try {
            node = (Node) DOMCreator.this.getProperty("http://apache.org/xml/properties/dom/current-element-node");
        } catch (SAXException ex) {
			System.err.println("except" + ex);
        }
		return node;
	}

	/**
	 * Runs before super.endElement, while the closing element is still current, so the end
	 * position goes onto that element's own range. It expects startElement to have stored a range
	 * for the node already.
	 */
	public void endElement(QName qName, Augmentations augmentations) throws XNIException {
		Node node = getCurrentNode();
		if (node != null) {
			LocationRange locationRange = nodeLocationMap.getLocation(node);
			locationRange.setEndLine(locator.getLineNumber());
			locationRange.setEndColumn(locator.getColumnNumber());
			nodeLocationMap.setLocation(node, locationRange);
		}	
        super.endElement(qName, augmentations);
	}


    /**
     * Same as endElement, but for the node that is current when the document ends, and done before
     * the parent's handling.
     */
    public void endDocument(Augmentations augmentations) throws XNIException {
		Node node = getCurrentNode();
		if (node != null) {
			LocationRange locationRange = nodeLocationMap.getLocation(node);
			locationRange.setEndLine(locator.getLineNumber());
			locationRange.setEndColumn(locator.getColumnNumber());
			nodeLocationMap.setLocation(node, locationRange);
		}
        super.endDocument(augmentations);
    }

    /**
     * The locator is saved after the super call so later callbacks can read positions from it. The
     * document node created by super receives its start range here.
     */
    public void startDocument(XMLLocator locator, String encoding, NamespaceContext namespaceContext, Augmentations augs) throws XNIException {
        super.startDocument(locator, encoding, namespaceContext, augs);
		this.locator = locator;
		Node node = getCurrentNode();
		if (node != null) {
			LocationRange locationRange = new LocationRange(locator.getLineNumber(), locator.getColumnNumber());
			nodeLocationMap.setLocation(node, locationRange);
		}
    }


    public void ignorableWhitespace(XMLString text, Augmentations augs) throws XNIException {
		if ( !NotIncludeIgnorableWhiteSpaces ) {
			super.ignorableWhitespace(text, augs);
		}
	}	

    /**
     * Parses each non-option argument as a file name. -h prints usage and exits, and -i turns on
     * whitespace skipping for the files after it. Any other argument starting with a dash falls
     * through and is parsed as a file name.
     */
    public static void main(String argv[]) throws IOException, SAXException {
        // check for options and arguments
        if (argv.length == 0) {
            printUsage();
            System.exit(1);
        }
		
        // process options and arguments
        for (int i = 0; i < argv.length; i++) {
            String arg = argv[i];
            if (arg.startsWith("-")) {
                if (arg.equals("-h")) {
                    printUsage();
                    System.exit(1);
                }
                if (arg.equals("-i")) {
                    NotIncludeIgnorableWhiteSpaces = true;
					continue;
                }
			}
			DOMCreator domAddExample = new DOMCreator(arg);
			domAddExample.getDocument();
			
			System.out.println("_____________________________________________________________________");
			System.out.println();
		}

    }
    
   
    private static void printUsage() {

        System.err.println(
            "usage: jre dom.DOMAddLines (options) uri ...");
        System.err.println();

        System.err.println("  -h       Display help screen.");
        System.err.println("  -i       Don't print ignorable white spaces.");
    } 

	/**
	 * Returns the nodeLocationMap.
	 * @return NodeLocationMap
	 */
	public NodeLocationMap getNodeLocationMap() {
		return nodeLocationMap;
	}

}
