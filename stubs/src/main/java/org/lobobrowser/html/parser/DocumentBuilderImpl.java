package org.lobobrowser.html.parser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import org.lobobrowser.html.HtmlRendererContext;
import org.lobobrowser.html.UserAgentContext;
import org.lobobrowser.html.domimpl.HTMLDocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/*
 * Stand-in for the Cobra HTML renderer (not served by any registry here; a renderer is not
 * rebuilt): parses HTML, as forgiving of unclosed tags as browsers are (the JDK's HTML parser
 * reads it), into a DOM whose elements are HTML elements.
 */
public class DocumentBuilderImpl {

    /**
     * This stub stores both contexts but never reads them, so parsing neither loads external
     * resources nor runs scripts. Cobra's own builder passes them on to the document it builds,
     * which uses them for that work.
     */
    private final UserAgentContext userAgentContext;
    private final HtmlRendererContext rendererContext;

    public DocumentBuilderImpl(UserAgentContext userAgentContext, HtmlRendererContext rendererContext) {
        this.userAgentContext = userAgentContext;
        this.rendererContext = rendererContext;
    }

    public Document parse(InputSource source) throws SAXException, IOException {
        Reader reader = source.getCharacterStream();
        if (reader == null && source.getByteStream() != null) {
            reader = new InputStreamReader(source.getByteStream(),
                    source.getEncoding() == null ? "UTF-8" : source.getEncoding());
        }
        if (reader == null) {
            throw new SAXException("No HTML text to parse");
        }
        final HTMLDocumentImpl document = new HTMLDocumentImpl();
        document.setDocumentURI(source.getSystemId());
        new ParserDelegator().parse(reader, new HTMLEditorKit.ParserCallback() {
            private Node current = document;

            public void handleStartTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {
                Element element = createElement(tag, attributes);
                append(element);
                current = element;
            }

            public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {
                if (attributes.isDefined(HTML.Attribute.ENDTAG)) {
                    handleEndTag(tag, pos);
                } else {
                    append(createElement(tag, attributes));
                }
            }

            public void handleEndTag(HTML.Tag tag, int pos) {
                for (Node node = current; node != null && node != document; node = node.getParentNode()) {
                    if (node.getNodeName().equalsIgnoreCase(tag.toString())) {
                        current = node.getParentNode();
                        return;
                    }
                }
            }

            public void handleText(char[] data, int pos) {
                append(document.createTextNode(new String(data)));
            }

            public void handleComment(char[] data, int pos) {
                // Style and script bodies come as comments: they stay their element's text.
                String name = current.getNodeName();
                if (name.equals("style") || name.equals("script")) {
                    append(document.createTextNode(new String(data)));
                } else {
                    append(document.createComment(new String(data)));
                }
            }

            private void append(Node node) {
                Node parent = current;
                if (parent == document && document.getDocumentElement() != null) {
                    parent = document.getDocumentElement();
                }
                if (parent != document || node.getNodeType() == Node.ELEMENT_NODE) {
                    parent.appendChild(node);
                }
            }

            private Element createElement(HTML.Tag tag, MutableAttributeSet attributes) {
                Element element = document.createElement(tag.toString());
                for (Enumeration names = attributes.getAttributeNames(); names.hasMoreElements();) {
                    Object name = names.nextElement();
                    String attribute = name.toString();
                    if (!name.equals(HTML.Attribute.ENDTAG) && !name.equals(HTMLEditorKit.ParserCallback.IMPLIED)) {
                        element.setAttribute(attribute, String.valueOf(attributes.getAttribute(name)));
                    }
                }
                return element;
            }
        }, true);
        return document;
    }
}
