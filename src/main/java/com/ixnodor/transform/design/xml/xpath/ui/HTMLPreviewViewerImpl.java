/*
 * Renders an HTML string as a live preview and shows selections, field anchors and field locations
 * by adding and removing CSS classes on the rendered elements. load first inserts a style block
 * for those classes, then clears the selection and builds a renderer context whose mouse hooks
 * pass clicks to the inherited selection methods. It then parses the text, shows it in the panel
 * and calls activate, which gives the document to the field manager. The selection, anchor and
 * field hooks all go through addClass and removeClass, so the highlighting depends on the class
 * names matching the injected styles.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.lobobrowser.html.UserAgentContext;
import org.lobobrowser.html.gui.HtmlPanel;
import org.lobobrowser.html.parser.DocumentBuilderImpl;
import org.lobobrowser.html.parser.InputSourceImpl;
import org.lobobrowser.html.test.SimpleHtmlRendererContext;
import org.lobobrowser.html.test.SimpleUserAgentContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.html2.HTMLElement;
import org.xml.sax.SAXException;

public class HTMLPreviewViewerImpl extends HTMLPreviewViewer {

    /**
     * These names are used both as selectors in the injected style block and as the tokens that
     * addClass and removeClass edit, so the two must stay equal.
     */
    public static final String SELECTION = "selection";
    public static final String ANCHOR = "anchor";
    public static final String LOCATION = "location";

    CustomHTMLPanel htmlPanel;
    Document document;

    /**
     * The colors are turned into HTML color strings once per instance and are read only when load
     * builds the style block.
     */
    private String selectionColor = SwingUtils.toHTMLString(HTMLTextViewer.SELECTION_COLOR);
    private String anchorColor = SwingUtils.toHTMLString(HTMLTextViewer.ANCHOR_COLOR);
    private String locationColor = SwingUtils.toHTMLString(HTMLTextViewer.LOCATION_COLOR);

    /**
     * Holds the configured loggers, including the java.util.logging one, which the JDK keeps only
     * weakly, so that its level is not lost.
     */
    static List logs;

    static {
        // Runs once when the class loads, so the loggers are quieted before any panel or document
        // is built.
        setJDKLogLevel();
    }

    public HTMLPreviewViewerImpl(HTMLViewer htmlViewer, FieldManager fieldManager) {
        super(htmlViewer, fieldManager);
        HelpManager.setHelpIdString(this, "Document Viewer-Preview Pane");
        fieldManager.addFieldSelectionListener(this);
        init();
    }

    /**
     * Switches off the lobobrowser java.util.logging logger entirely and raises the two other
     * loggers to report only errors.
     */
    static void setJDKLogLevel() {
        logs = new ArrayList();
        Logger logger = Logger.getLogger("org.lobobrowser");
        logger.setLevel(Level.OFF);
        logs.add(logger);
        Log log = LogFactory.getLog("org.apache.pdfbox");
        log.setLevel(Log.ERROR);
        logs.add(log);
        log = LogFactory.getLog("org.apache.commons");
        log.setLevel(Log.ERROR);
        logs.add(log);
    }

    /**
     * Called from the constructor after the viewer is registered as a field selection listener, so
     * the panel exists before any load.
     */
    void init() {
        htmlPanel = new CustomHTMLPanel();
        setLayout(new BorderLayout());
        add(htmlPanel);
        // Ctrl+W is handled on key release. The listener is added once, here, and serves every
        // document that load brings in.
        htmlPanel.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
                // Ctrl+W extends the selection to the parent node
                if (e.getKeyCode() == KeyEvent.VK_W && e.isControlDown()) {
                    selectParent();
                }
            }
        });
    }

    public HtmlPanel getHtmlPanel() {
        return htmlPanel;
    }

    /**
     * The file name is used only to build the base URI for parsing. Styles are injected before
     * parsing, so the class rules are in the document when it renders.
     */
    public void load(String data, String fileName) throws SAXException, IOException {
        data = injectSelectionStyles(data);
        emptySelection();
        UserAgentContext ucontext = new SimpleUserAgentContext();

        // Each mouse hook returns false after routing the event to the inherited selection
        // methods.
        SimpleHtmlRendererContext rcontext = new SimpleHtmlRendererContext(htmlPanel, ucontext) {
            @Override
            public boolean onDoubleClick(HTMLElement elm, MouseEvent event) {
                // A double click selects the element's node, passing false.
                selectNode(elm, false);
                return false;
            }

            @Override
            public boolean onMouseClick(HTMLElement elm, MouseEvent event) {
                // A Ctrl-click toggles the element in or out of the selection, and a plain click
                // calls nodeSelected.
                if (event.isControlDown()) {
                    toggleNodeSelected(elm);
                } else {
                    nodeSelected(elm);
                }
                return false;
            }

            @Override
            public boolean onContextMenu(HTMLElement element, MouseEvent evt) {
                // The context menu is built from whatever fixSelectionOnRightClick returns, not
                // directly from the clicked element.
                Node selection = fixSelectionOnRightClick(element);
                HTMLActionProvider htmlActionProvider = htmlViewer.getHtmlActionProvider();
                showContextMenu(htmlActionProvider, fieldManager, selection, element, htmlPanel, evt.getPoint());
                return false;
            }
        };

        DocumentBuilderImpl dbi = new DocumentBuilderImpl(ucontext, rcontext);
        StringReader documentReader = new StringReader(data);
        String uri;
        // A URL is used as given. A local name such as "report.html" becomes the file URI of its
        // absolute path. An empty or null name falls back to a fixed file URI.
        if (StringUtils.isNotEmpty(fileName)) {
            if (HTMLViewer.isURL(fileName)) {
                uri = fileName;
            } else {
                uri = new File(fileName).toURI().toString();
            }
        } else {
            uri = "file:///c:/temp";
        }

        // activate reads the document field, so it must run only after the document is parsed and
        // set on the panel.
        document = dbi.parse(new InputSourceImpl(documentReader, uri));
        htmlPanel.setDocument(document, rcontext);
        activate();

    }

    /**
     * Hands the current document to the field manager and then asks it to mark fields. Before the
     * first load the document is null.
     */
    public void activate() {
        fieldManager.setDocument(document);
        fieldManager.markFields();
    }

    /**
     * The block goes right after the first exact, case-sensitive "<head>". Without one, a new head
     * wraps it after "<html>", so "<html><body>x</body></html>" becomes
     * "<html><head>\n<style…></style>\n</head>\n<body>…". If neither tag appears, such as "<HEAD>"
     * or "<head lang=en>", the data is returned unchanged.
     */
    private String injectSelectionStyles(String data) {
        String toInject = new StringBuilder("\n<style type=\"text/css\"> ")
                .append(" .").append(SELECTION).append(" {\n")
                .append("     background-color : ").append(selectionColor).append(" ;\n")
                .append("     background-color : ").append(selectionColor).append(" ;\n")
                .append("  } \n")
                .append("  .").append(ANCHOR).append(" {\n")
                .append("     background-color : ").append(anchorColor).append(";\n")
                .append("     border : solid 1px red \n")
                .append("  }\n")
                .append("  .").append(LOCATION).append(" {\n")
                .append("     background-color : ").append(locationColor).append(";\n")
                .append("     border : solid 1px red \n")
                .append("  }")
                .append("</style>\n").toString();

        int headIndex = data.indexOf("<head>");
        if (headIndex != -1) {
            headIndex += "<head>".length();
            data = new StringBuilder(data.substring(0, headIndex)).append(toInject).append(data.substring(headIndex)).toString();
        } else {
            int htmlIndex = data.indexOf("<html>");
            if (htmlIndex != -1) {
                htmlIndex += "<html>".length();
                data = new StringBuilder(data.substring(0, htmlIndex)).append("<head>\n").append(toInject).append("</head>\n").append(data.substring(htmlIndex)).toString();
            }
        }
        return data;
    }

    /**
     * Selection is shown only through the "selection" class, so removing that class is enough to
     * clear the highlight.
     */
    public void removeSelectionImpl(Node node) {
        removeClass(node, SELECTION);
    }

    public void selectNodeImpl(Node node) {
        addClass(node, SELECTION);
    }

    /**
     * Scrolling is delegated to the panel, which receives the node as is.
     */
    public void scrollToNodeImpl(Node node) {
        htmlPanel.scrollTo(node);
    }

    public boolean save() {
        return false;
    }

    public boolean checkValid() throws IllegalStateException {
        return false;
    }

    /**
     * A null fieldInfo does nothing. Both anchors lose the anchor class, and both the location and
     * column elements lose the location class, which htmlSetAsField adds. Only HTMLElement nodes
     * are touched.
     */
    public void clearField(FieldInfo fieldInfo) {
        if (fieldInfo != null) {
            if (fieldInfo.getAnchor1Element() != null) {
                Node fieldElement = fieldInfo.getAnchor1Element();
                if (fieldElement instanceof HTMLElement) {
                    HTMLElement el = (HTMLElement) fieldElement;
                    removeClass(el, ANCHOR);
                }
            }

            if (fieldInfo.getAnchor2Element() != null) {
                Node fieldElement = fieldInfo.getAnchor2Element();
                if (fieldElement instanceof HTMLElement) {
                    HTMLElement el = (HTMLElement) fieldElement;
                    removeClass(el, ANCHOR);
                }
            }

            if (fieldInfo.getLocationElement() != null) {
                Node fieldElement = fieldInfo.getLocationElement();
                if (fieldElement instanceof HTMLElement) {
                    HTMLElement el = (HTMLElement) fieldElement;
                    removeClass(el, LOCATION);
                }
            }

            if (fieldInfo.getColumnElement() != null) {
                Node fieldElement = fieldInfo.getColumnElement();
                if (fieldElement instanceof HTMLElement) {
                    HTMLElement el = (HTMLElement) fieldElement;
                    removeClass(el, LOCATION);
                }
            }
        }
    }

    /**
     * Nodes that are not HTMLElements are ignored, and they are never scrolled to.
     */
    public void htmlSetAsAnchor(Node fieldElement, FieldInfo fieldInfo, boolean scroll) {
        if (fieldElement instanceof HTMLElement) {
            addClass(fieldElement, ANCHOR);
            if (scroll) {
                htmlPanel.scrollTo(fieldElement);
            }
        }
    }

    /**
     * The new class is put in front of any existing ones, so "row" becomes "anchor row". Adding a
     * class that is already there gives a repeated token, such as "anchor anchor row".
     */
    private void addClass(Node fieldElement, String className) {
        if (fieldElement instanceof HTMLElement) {
            HTMLElement el = (HTMLElement) fieldElement;
            String oldClass = el.getClassName();
            if (StringUtils.isEmpty(oldClass)) {
                el.setClassName(className);
            } else {
                el.setClassName(new StringBuilder(className).append(" ").append(oldClass).toString());
            }
        }
    }

    /**
     * Removes every token equal to className and keeps the others in order, so "anchor selection
     * anchor row" without "anchor" becomes "selection row". A class string with no space is
     * cleared to null.
     */
    private void removeClass(Node fieldElement, String className) {
        if (fieldElement instanceof HTMLElement) {
            HTMLElement el = (HTMLElement) fieldElement;
            String oldClass = el.getClassName();
            // The substring test is a cheap pre-check. The exact match against each token happens
            // after the split.
            if (StringUtils.isNotEmpty(oldClass) && oldClass.indexOf(className) != -1) {
                if (oldClass.indexOf(" ") != -1) {
                    String[] list = StringUtils.split(oldClass, ' ');
                    StringBuffer toRet = new StringBuffer();
                    for (int i = 0; i < list.length; i++) {
                        String s = list[i];
                        if (!s.equals(className)) {
                            if (toRet.length() > 0) {
                                toRet.append(' ');
                            }
                            toRet.append(s);
                        }
                    }
                    el.setClassName(toRet.toString());
                } else {
                    el.setClassName(null);
                }

            }
        }
    }

    /**
     * Adds the location class that clearField later removes through getLocationElement or
     * getColumnElement. It scrolls only when asked and only for HTMLElements.
     */
    public void htmlSetAsField(Node fieldElement, FieldInfo fieldInfo, boolean scroll) {
        if (fieldElement instanceof HTMLElement) {
            HTMLElement el = (HTMLElement) fieldElement;
            addClass(el, LOCATION);
            if (scroll) {
                htmlPanel.scrollTo(fieldElement);
            }
        }
    }

    /**
     * Returns the document parsed by the latest load, or null if load has not run.
     */
    public Document getDocument() {
        return document;
    }

}
