/*
 * An XSOM annotation parser that turns each xs:annotation into an AnnotationBlock.
 * getContentHandler starts a fresh DOM document and clears the shared text buffer. The SAX handler
 * it returns rebuilds the annotation's elements in that document and adds each element's non-blank
 * text both to the DOM and to the buffer, separated by newlines. getResult then shortens long runs
 * of newlines and wraps the text and document. Because document and value are instance fields
 * reused on every call, one annotation must be finished with getResult before the next handler is
 * requested.
 */
package com.ixnodor.transform.design.input.xml.xsd;

import com.sun.xml.xsom.parser.AnnotationContext;
import com.sun.xml.xsom.parser.AnnotationParser;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DefaultAnnotationParser extends AnnotationParser
{
    StringBuffer value = new StringBuffer();
    DocumentBuilder docBuilder;
    Document document;

    public DefaultAnnotationParser()
    {
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            this.docBuilder = docBuilderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

    }

    public ContentHandler getContentHandler(
            AnnotationContext contest, String elementName, ErrorHandler errorHandler, EntityResolver entityResolver)
    {
        document = docBuilder.newDocument();
        value.setLength(0);
        return new DefaultHandler()
        {
            StringBuffer currentValue = new StringBuffer();
            // The insertion point for new nodes; it starts at the document root.
            Node current = document;

            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
            {
                // Only text after the last start or end tag survives, so for <p>a<b>x</b>c</p> the
                // kept texts are x and c, and a is dropped.
                currentValue.setLength(0);
                Element elm = document.createElementNS(uri, qName);
                for (int i = 0; i < attributes.getLength(); i++) {
                    // Each attribute is copied with its namespace URI and qualified name.
                    elm.setAttributeNS(attributes.getURI(i), attributes.getQName(i), attributes.getValue(i));
                }

                current.appendChild(elm);
                current = elm;
            }

            public void endElement(String uri, String localName, String qName) throws SAXException
            {
                if(currentValue.length()>0){
                    String cv = currentValue.toString();
                    // Whitespace-only text is not stored, but text that is stored keeps its
                    // surrounding whitespace.
                    if(cv.trim().length() >0){
                        // The newline goes only between entries, never before the first one.
                        if( value.length() >0 ){
                          value.append("\n");
                        }
                        value.append(cv);
                        current.appendChild(document.createTextNode(cv));
                    }
                }
                // Stepping back to the parent makes the next sibling attach at the right level.
                current = current.getParentNode();
                currentValue.setLength(0);
            }

            public void characters(char[] chars, int offset, int length) throws SAXException
            {
                // Text may arrive in several chunks, so it is accumulated until a tag boundary.
                currentValue.append(chars, offset, length);
            }

            public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
            {
            }
        };
    }

    /**
     * The existing argument is ignored, and a new block is built from the current buffer and
     * document.
     */
    public Object getResult(Object existing)
    {
        collapseMultipleLineFeeds( value);
        return new AnnotationBlock(value.toString(), document);
    }
    /*
    * Collapses runs of more than two consecutive line feeds down to two.
    */
    private void collapseMultipleLineFeeds(StringBuffer value)
    {
        int lineFeeds = 0;
        for(int i = 0 ; i < value.length() ; i++){
           char ch = value.charAt(i);
            if(ch == '\n')
            {
                lineFeeds++;
            }else {
                lineFeeds =0;
            }
            // Example: a, four newlines, then b keeps the first two newlines and deletes the third
            // and fourth.
            if(lineFeeds > 2)
            {
                value.deleteCharAt(i);
                // Deleting shifts the next character into position i, so the index is stepped back
                // to check it.
                i--;
            }
        }
    }
}
