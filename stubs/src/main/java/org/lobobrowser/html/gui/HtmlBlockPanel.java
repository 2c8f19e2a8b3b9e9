package org.lobobrowser.html.gui;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

import org.lobobrowser.html.HtmlRendererContext;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.html2.HTMLElement;

/*
 * Stand-in for the Cobra HTML renderer (not served by any registry here; a renderer is not
 * rebuilt): the view of one HTML DOM. The DOM is written out as HTML, each element marked with
 * its number, and shown in a Swing HTML pane; the marks lead from a point of the view to its
 * element and from an element to its bounds.
 */
public class HtmlBlockPanel extends JEditorPane {

    private static final String MARK = "data-node";

    private final Document document;
    private final List elements = new ArrayList();

    public HtmlBlockPanel(Document document, final HtmlRendererContext rendererContext) {
        this.document = document;
        setContentType("text/html");
        setEditable(false);
        getDocument().putProperty("IgnoreCharsetDirective", Boolean.TRUE);
        render();
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                popup(e);
            }

            public void mouseReleased(MouseEvent e) {
                popup(e);
            }

            public void mouseClicked(MouseEvent e) {
                HTMLElement element = elementAt(e);
                if (element != null && !e.isPopupTrigger()) {
                    if (e.getClickCount() == 2) {
                        rendererContext.onDoubleClick(element, e);
                    } else {
                        rendererContext.onMouseClick(element, e);
                    }
                }
            }

            private void popup(MouseEvent e) {
                HTMLElement element = e.isPopupTrigger() ? elementAt(e) : null;
                if (element != null) {
                    rendererContext.onContextMenu(element, e);
                }
            }
        });
    }

    /** Shows the DOM as it is now. */
    void render() {
        elements.clear();
        StringBuilder html = new StringBuilder();
        write(document.getDocumentElement(), html);
        setText(html.toString());
    }

    private void write(Node node, StringBuilder html) {
        if (node == null) {
            return;
        }
        switch (node.getNodeType()) {
        case Node.ELEMENT_NODE:
            html.append('<').append(node.getNodeName());
            NamedNodeMap attributes = node.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                Node attribute = attributes.item(i);
                html.append(' ').append(attribute.getNodeName()).append("=\"").append(escape(attribute.getNodeValue()))
                        .append('"');
            }
            html.append(' ').append(MARK).append("=\"").append(elements.size()).append("\">");
            elements.add(node);
            boolean raw = node.getNodeName().equals("style") || node.getNodeName().equals("script");
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (raw && child.getNodeType() == Node.TEXT_NODE) {
                    html.append(child.getNodeValue());
                } else {
                    write(child, html);
                }
            }
            html.append("</").append(node.getNodeName()).append('>');
            break;
        case Node.TEXT_NODE:
            html.append(escape(node.getNodeValue()));
            break;
        default:
            break;
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The innermost element shown at the point of the event, or null. */
    private HTMLElement elementAt(MouseEvent e) {
        int offset = viewToModel(e.getPoint());
        if (offset < 0) {
            return null;
        }
        javax.swing.text.Document view = getDocument();
        Element leaf = ((javax.swing.text.StyledDocument) view).getCharacterElement(offset);
        for (Element element = leaf; element != null; element = element.getParentElement()) {
            int index = markOf(element);
            if (index >= 0 && elements.get(index) instanceof HTMLElement) {
                return (HTMLElement) elements.get(index);
            }
        }
        return null;
    }

    /**
     * The number of the DOM element that a view element shows: its own mark, or, for text, the
     * mark of the innermost inline tag around it.
     */
    private static int markOf(Element element) {
        AttributeSet attributes = element.getAttributes();
        Object mark = attributes.getAttribute(MARK);
        int found = -1;
        for (java.util.Enumeration names = attributes.getAttributeNames(); names.hasMoreElements();) {
            Object name = names.nextElement();
            Object value = attributes.getAttribute(name);
            if (name instanceof HTML.Tag && value instanceof AttributeSet) {
                Object inline = ((AttributeSet) value).getAttribute(MARK);
                if (inline != null) {
                    found = Math.max(found, Integer.parseInt(inline.toString()));
                }
            }
        }
        if (found < 0 && mark != null) {
            found = Integer.parseInt(mark.toString());
        }
        return found;
    }

    /**
     * @return the area where the node is shown, or null when it is not an element of this view or
     *         shows nothing
     */
    public Rectangle getNodeBounds(Node node, boolean relativeToScrollable) {
        // relativeToScrollable is ignored: the bounds are always in this pane's own coordinates,
        // while in Cobra the flag picks between the scrollable body area and the root block.
        int index = elements.indexOf(node);
        if (index < 0) {
            return null;
        }
        int[] range = { Integer.MAX_VALUE, -1 };
        findRange(getDocument().getDefaultRootElement(), index, range);
        if (range[1] < 0) {
            return null;
        }
        try {
            Rectangle bounds = modelToView(range[0]);
            Rectangle end = modelToView(Math.max(range[0], range[1] - 1));
            if (bounds == null || end == null) {
                return null;
            }
            return bounds.union(end);
        } catch (BadLocationException e) {
            return null;
        }
    }

    private void findRange(Element element, int index, int[] range) {
        if (markOf(element) == index || index == markOfBlock(element)) {
            range[0] = Math.min(range[0], element.getStartOffset());
            range[1] = Math.max(range[1], element.getEndOffset());
            return;
        }
        for (int i = 0; i < element.getElementCount(); i++) {
            findRange(element.getElement(i), index, range);
        }
    }

    private static int markOfBlock(Element element) {
        Object mark = element.getAttributes().getAttribute(MARK);
        return mark == null ? -1 : Integer.parseInt(mark.toString());
    }
}
