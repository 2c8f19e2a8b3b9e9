/*
 * Runs XPath expressions against the DOM of the document shown by an HTMLViewer and writes the
 * matches into a read-only, HTML-highlighted text area. In context-only mode the context
 * expression is evaluated as a node set, and the matched nodes are selected in the viewer and
 * printed with their source locations. In rule mode the rule expression is evaluated once per
 * context node with the result type picked in the combo, and each result is printed as a result
 * block or a node dump. Namespace bindings come from a list handed in through setXPath, or else
 * from the document's own prefix mappings. Evaluation errors open a detail dialog, and the
 * evaluatingRuleNodes and ruleErrorShown flags limit a rule run over many context nodes to at most
 * one such dialog.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

import com.ixnodor.transform.design.xml.NamespaceContextMapImpl;
import com.ixnodor.transform.design.xml.NamespaceInfo;
import com.ixnodor.transform.design.xml.XPathSupport;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.DockableComponent;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.PropertyListCellRenderer;
import com.ixnodor.transform.swing.StatusTextDisplayer;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.text.JEditTextArea;
import com.ixnodor.transform.swing.text.marker.HTMLTokenMarker;
import com.ixnodor.transform.util.LocationRange;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.DOMUtil;
import com.ixnodor.transform.util.xml.DocumentWithLocation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFactoryConfigurationException;

import net.miginfocom.swing.MigLayout;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Dockable panel whose shared state is the namespaces list (null until setXPath supplies one), the
 * hasRule mode flag and the two flags that suppress repeated error dialogs during a rule run.
 */
class XPathWindow  extends JPanel implements DockableComponent {

    /**
     * Output area; every evaluation clears it first and then appends text at its end.
     */
    JEditTextArea resultsTextArea;
    XPathTextField xpathContextField;
    XPathTextField xpathRuleField;
    /**
     * Holds the XPathConstants result-type QNames; its selection decides how evaluateRule asks for
     * each rule result.
     */
    JComboBoxExt resultTypeCombo;
    JLabel ruleLabel;
    JLabel contextLabel;
    private HTMLViewer htmlViewer;
    /**
     * List of NamespaceInfo given through setXPath; when non-null it replaces the document's
     * prefix mappings in prepareNSContext and is used for node paths in displayResults.
     */
    private List namespaces;
    /**
     * Chooses what the Go button runs and whether the rule widgets are shown; false until
     * setHasRule(true) is called.
     */
    private boolean hasRule;
    /**
     * True only while evaluateRule loops over the context nodes, so single evaluations outside
     * that loop report every error.
     */
    private boolean evaluatingRuleNodes;
    /**
     * Set after any evaluation error; evaluateRule clears it before its loop, so the loop shows
     * only the first failure.
     */
    private boolean ruleErrorShown;

    /**
     * Builds the results area in the center and a two-row form in the north (context field and Go,
     * then rule field and result type), then wires the actions. The rule widgets stay visible
     * until setHasRule(false) hides them.
     */
    XPathWindow(HTMLViewer htmlViewer) {
        this.resultsTextArea = new JEditTextArea();
        this.xpathContextField = new XPathTextField();
        this.xpathRuleField = new XPathTextField(4);
        this.resultTypeCombo = new JComboBoxExt();

        this.ruleLabel = new JLabel("Rule");
        this.contextLabel = new JLabel("Context");

        HelpManager.setHelpIdString(this, "Document Viewer-Xpath Pane");
        this.htmlViewer = htmlViewer;
        // Sets the token marker, margins, tab size and read-only state on the results area.
        init(this.resultsTextArea);
        setLayout(new BorderLayout(5, 0));
        add(this.resultsTextArea, BorderLayout.CENTER);

        // north:Xpath fields
        JPanel queryFieldPane = new JPanel();
        queryFieldPane.setLayout(new MigLayout("hidemode 3, fill")); // hidemode=3 makes sure invisible components don't take up space in layout.
        queryFieldPane.add(this.contextLabel);
        queryFieldPane.add(this.xpathContextField, "growx");
        JButton goButton = new JButton("Go");
        queryFieldPane.add(goButton, "wrap");
        queryFieldPane.add(this.ruleLabel);
        queryFieldPane.add(this.xpathRuleField, "growx");
        queryFieldPane.add(this.resultTypeCombo, "");
        queryFieldPane.setBorder(new EmptyBorder(4,4,4,4));
        add(queryFieldPane, BorderLayout.NORTH);

        // Actions from the context field run only the context evaluation, whatever the mode.
        this.xpathContextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                evaluateContext();
            }
        });

        this.xpathRuleField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                evaluateRule();
            }
        });

        // Go follows the mode: with a rule it runs the rule over the context nodes, otherwise only
        // the context expression.
        goButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(hasRule) {
                    evaluateRule();
                } else {
                    evaluateContext();
                }
            }
        });

        // BOOLEAN is preselected below, so by default each rule result is printed as a result
        // block with a success element.
        this.resultTypeCombo.setModel(new DefaultComboBoxModel(new Object[]{
                XPathConstants.NUMBER,
                XPathConstants.NODE,
                XPathConstants.NODESET,
                XPathConstants.BOOLEAN,
                XPathConstants.STRING}));
        // Shows each QName by its localPart, e.g. BOOLEAN appears as its local name rather than
        // the full QName text.
        this.resultTypeCombo.setRenderer(new PropertyListCellRenderer("localPart"));
        this.resultTypeCombo.setSelectedItem(XPathConstants.BOOLEAN);

    }

    /**
     * @param hasRule If true then rule field will be shown. Otherwise the rule field is hidden and the contextField will get xpath instead of the context.
     */
    void setHasRule(boolean hasRule) {
        // Only the false case relabels the context field as XPath; calling this later with true
        // does not restore the Context label.
        this.hasRule = hasRule;
        this.resultTypeCombo.setVisible(hasRule);
        this.ruleLabel.setVisible(hasRule);
        this.xpathRuleField.setVisible(hasRule);
        if(!hasRule) {
            this.contextLabel.setText("XPath");
        }
    }

    public Component getPrimaryComponent() {
        return resultsTextArea;
    }

    public void setStatusText(String text) {
        // Requires the panel to sit inside a component implementing StatusTextDisplayer, because
        // getAncestorOfClass returns null when there is none.
        StatusTextDisplayer statusTextDisplayer = (StatusTextDisplayer) SwingUtilities.getAncestorOfClass(StatusTextDisplayer.class, this);
        statusTextDisplayer.setStatusText(text);
    }

    /**
     * Gets the DOM (a failure has already shown a dialog and ends here), clears the output,
     * rejects an empty context, then evaluates it as a node set and hands the nodes to
     * displayNodes, which also selects them in the viewer.
     */
    void evaluateContext() {
        Document document = getDocument();
        if (document == null) {
            return;
        }
        DocumentWithLocation documentWithLocation = getDocumentWithLocation();
        resultsTextArea.setText("");
        String contextXPath = xpathContextField.getText();
        if(!checkContext(contextXPath)) {
            return;
        }
        NamespaceContext nsc = prepareNSContext(documentWithLocation);
        // Errors come back as null after a dialog; displayNodes returns at once for null.
        NodeList nodes = (NodeList)evaluateXPath(document, nsc, contextXPath, XPathConstants.NODESET);
        displayNodes(nodes, documentWithLocation);
    }

    /**
     * Returns null when the viewer could not give a document; the reason has already been shown in
     * a dialog by getDocumentWithLocation.
     */
    Document getDocument() {
        Document document = null;
        DocumentWithLocation documentWithLocation = getDocumentWithLocation();
        if (documentWithLocation != null) {
            document = documentWithLocation.getDocument();
        }
        return document;
    }

    /**
     * A parse error is reported with its line number, any other failure with a generic detail
     * dialog; both cases return null.
     */
    private DocumentWithLocation getDocumentWithLocation() {
        // Try to get get data file as DOM
        try {
            DocumentWithLocation documentWithLocation = htmlViewer.getDocumentWithLocation();
            return documentWithLocation;
        } catch (SAXParseException e) {
            final int lineNumber = e.getLineNumber();
            DetailMessagePane.showDetailErrorMessage(XPathWindow.this, "Error parsing file at line " + lineNumber, e);
        } catch(Exception e) {
            DetailMessagePane.showDetailErrorMessage(XPathWindow.this, e);
        }
        return null;
    }

    /**
     * Evaluates the rule expression against each node matched by the context expression.
     */
    void evaluateRule() {
        // Same opening steps as evaluateContext, then the rule is evaluated with each context node
        // as its context item, and the results are kept in the same order as the nodes.
        Document document = getDocument();
        if (document == null) {
            return;
        }
        resultsTextArea.setText("");
        DocumentWithLocation documentWithLocation = getDocumentWithLocation();
        String contextXPath = xpathContextField.getText();
        if(!checkContext(contextXPath)) {
            return;
        }
        String ruleXPath = xpathRuleField.getText();
        // A selection in the rule field takes precedence: with rule text "count(item) > 2 and @id"
        // and "count(item)" highlighted, only count(item) is evaluated for each node.
        if(StringUtils.isNotEmpty(this.xpathRuleField.getSelectedText())) {
            ruleXPath = this.xpathRuleField.getSelectedText();
            setStatusText("Executing rule selection");
        } else {
            setStatusText("Executing rule");
        }
        if(!checkRule(ruleXPath)) {
            return;
        }
        QName resultType = (QName)resultTypeCombo.getSelectedItem();
        NamespaceContext nsc = prepareNSContext(documentWithLocation);
        // A failed context evaluation returns null after its dialog, and nothing is displayed.
        NodeList nodes = (NodeList)evaluateXPath(document, nsc, contextXPath, XPathConstants.NODESET);
        if(nodes == null) {
            return;
        }
        ArrayList results = new ArrayList();
        // The finally block resets the flag even if an exception escapes the loop, so later
        // evaluations show their errors again.
        evaluatingRuleNodes = true;
        ruleErrorShown = false;
        try {
            for(int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                // Retries with other result types are allowed here; a failed node still adds null,
                // which keeps results index-aligned with nodes for displayResults.
                Object result = evaluateXPath(node, nsc, ruleXPath, resultType, true);
                results.add(result);
            }
        } finally {
            evaluatingRuleNodes = false;
        }
        displayResults(nodes, results, documentWithLocation);
    }

    /**
     * Checks if the context-xpath is not empty.
     *
     * @param contextXPath Context xpath entered by user.
     * @return True if the xpath is not empty.
     */
    private boolean checkContext(String contextXPath) {
        // An empty context shows an error dialog and stops the caller before any evaluation.
        if(StringUtils.isEmpty(contextXPath)) {
            JOptionPane.showMessageDialog(this, "Context XPath cannot be empty", "Missing Context", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Checks if the rule-xpath is not empty.
     *
     * @param xpath Rule xpath entered by user.
     * @return True if the xpath is not empty.
     */
    private boolean checkRule(String xpath) {
        // Same check for the rule text, which may be the selected part of the field.
        if(StringUtils.isEmpty(xpath)) {
            JOptionPane.showMessageDialog(this, "Rule XPath cannot be empty", "Missing Rule", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * An explicit namespaces list wins over the document's prefix mappings. The map is rebuilt on
     * every call, so list changes apply on the next evaluation, and a prefix listed twice keeps
     * the later entry's namespace.
     */
    private NamespaceContext prepareNSContext(DocumentWithLocation documentWithLocation) {
        NamespaceContext nsc;
        if (namespaces != null) {
            Map nsMap = new HashMap();
            for (int i = 0; i < namespaces.size(); i++) {
                NamespaceInfo namespaceInfo = (NamespaceInfo) namespaces.get(i);
                nsMap.put(StringUtils.fixNull(namespaceInfo.getPrefix()), namespaceInfo.getNamespace());
            }
            nsc = new NamespaceContextMapImpl(nsMap);
        } else {
            nsc = new NamespaceContextMapImpl(documentWithLocation.getPrefixMappings());
        }
        return nsc;
    }

    /**
     * Variant without type retries, used for context expressions.
     */
    Object evaluateXPath(Object document, NamespaceContext nsc, String xpath, QName resultType) {
        return evaluateXPath(document, nsc, xpath, resultType, false);
    }

    /**
     * @param tryOtherTypes If true then if the evaluation throws a message containing "converted" then it tries returning Nodeset or String.
     */
    Object evaluateXPath(Object document, NamespaceContext nsc, String xpath, QName resultType, boolean tryOtherTypes) {
        try {
            Object nodes = evaluateXPath(document, xpath, nsc, resultType);
            return nodes;
        } catch (Exception e) {
            // When the rule's result cannot be converted to the chosen type (the cause message
            // contains "converted"), NODESET is retried and then STRING. The type that just failed
            // is skipped, and failures of these retries are swallowed. If every retry fails, the
            // original exception is shown (once per rule run over the context nodes) and null is
            // returned.
            if(tryOtherTypes && getMessage(e).indexOf("converted") != -1) {
                // Example: a rule "//item" run with NUMBER selected fails conversion; if that
                // message contains "converted", the NODESET retry returns the node list, and
                // displayResults prints it as a node dump.
                if(resultType != XPathConstants.NODESET) {
                    // try Nodeset or String
                    try {
                        return evaluateXPath(document, xpath, nsc, XPathConstants.NODESET);
                    } catch (Exception e1) {
                        // ignore
                    }
                }
                if(resultType != XPathConstants.STRING) {
                    // try Nodeset or String
                    try {
                        return evaluateXPath(document, xpath, nsc, XPathConstants.STRING);
                    } catch (Exception e1) {
                        // ignore
                    }
                }
            }
            // Outside a rule run evaluatingRuleNodes is false, so every error opens the dialog;
            // inside a run only the first does.
            if(!(evaluatingRuleNodes && ruleErrorShown)) {
                DetailMessagePane.showDetailErrorMessage(this, "Error executing XPath", "XPath error", e);
            }
            ruleErrorShown = true;
            return null;
        }
    }

    /**
     * Looks one level into the cause, so the "converted" check reads the wrapped exception's text
     * when there is one; the message goes through StringUtils.fixNull before it is returned.
     */
    private String getMessage(Throwable e) {
        if(e.getCause() != null) {
            e = e.getCause();
        }
        return StringUtils.fixNull(e.getMessage());
    }

    /**
     * Walks nodes and results by the same index, so results must have one entry per node. Boolean
     * results become result blocks with the node path from HTMLViewer.getNodePath, location and
     * success; node lists get a match header followed by a counted dump; anything else gets a
     * header and its nodeToString text. Example: three context nodes with BOOLEAN give three
     * result blocks.
     */
    private void displayResults(NodeList nodes, List results, DocumentWithLocation documentWithLocation) {
        Node node;
        try {
            javax.swing.text.Document doc = resultsTextArea.getDocument();
            for (int i = 0; i < nodes.getLength(); i++) {
                node = nodes.item(i);
                Object result = results.get(i);
                String lineStr = getLineStr(documentWithLocation, node);
                if(result instanceof Boolean) {
                    String resultStr = "<result>\n" +
                            "\t<location>" + HTMLViewer.getNodePath(node, namespaces) + "</location>\n" +
                            "\t<position>" + lineStr + "</position>\n" +
                            "\t<success>" + result + "</success>\n" +
                            "</result>\n";
                    doc.insertString(doc.getLength(), resultStr, null);
                } else if(result instanceof NodeList) {
                    // Matches are numbered from 1, so the first context node's header reads "For
                    // match 1".
                    String resultStr = "<!-- ******* For match " + (i+1) + " at  " + lineStr + " **********  -->\n";
                    doc.insertString(doc.getLength(), resultStr, null);
                    String s = nodeListToString((NodeList) result, documentWithLocation);
                    doc.insertString(doc.getLength(), s, null);
                } else {
                    String resultStr = "<!-- ******* For match " + (i+1) + " at  " + lineStr + " **********  -->\n";
                    doc.insertString(doc.getLength(), resultStr, null);
                    String s = nodeToString(result, documentWithLocation);
                    doc.insertString(doc.getLength(), s, null);
                }
            }
        } catch (BadLocationException e) {
            // Insertion always targets the current end of the document, so this is only logged.
            e.printStackTrace();
        }
    }

    /**
     * Displays the nodes in the text area and selects them in the viewer.
     */
    private void displayNodes(NodeList nodes, DocumentWithLocation documentWithLocation) {
        Node node;
        try {
            if(nodes == null) {
                return;
            }

            // The matches are selected in the viewer before their text is written to the output
            // area.
            htmlViewer.selectNodes(nodes);

            javax.swing.text.Document doc = resultsTextArea.getDocument();
            if(nodes == null) {
                doc.insertString(doc.getLength(), "Null result", null);
                return;
            }
            for(int i = 0; i < nodes.getLength(); i++) {
                node = nodes.item(i);
                String lineStr = getLineStr(documentWithLocation, node);
                String comment = "<!-- ******* Match " + (i+1) + " at  " + lineStr + " **********  -->";
                // A newline separates matches, but none comes before the first, so the output
                // starts with the Match 1 comment.
                doc.insertString(doc.getLength(), (i == 0 ? "" : "\n") + comment + "\n", null);
                String s = nodeToString(node, documentWithLocation);
                doc.insertString(doc.getLength(), s, null);

            }
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return If node is an element, then it returns xml. If Attribute, returns as name-value string.
     */
    private String nodeToString(Object node, DocumentWithLocation documentWithLocation) {
        // Elements become XML, attributes become name='value' plus a newline, other DOM nodes give
        // their node value, and non-node XPath results such as a Double from count() or a String
        // give their toString, e.g. "3.0"; null yields null.
        String s;
        if(node instanceof Element) {
            s = DOMUtil.convertElementToXML((Element) node);
        } else if(node instanceof Attr) {
            Attr attr = (Attr) node;
            s = attr.getNodeName() + "='" + attr.getNodeValue() + "'\n";
        } else if(node instanceof Node) {
            Node nd = (Node) node;
            s = nd.getNodeValue();
        } else if(node != null) {
            s = node.toString();
        } else {
            s = null;
        }
        return s;
    }

    private String nodeListToString(NodeList nodes, DocumentWithLocation documentWithLocation) {
        if(nodes == null) {
            return "null";
        }

        // Starts with the count, e.g. two nodes give a Count = 2 comment followed by a "node 1 at
        // ..." and a "node 2 at ..." entry, each followed by that node's text.
        String s = "<!-- Count = " + nodes.getLength() + "-->\n";
        for(int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            String lineStr = getLineStr(documentWithLocation, node);
            s += "<!-- node " + (i + 1) + " at " + lineStr + " -->\n";
            s += nodeToString(node, documentWithLocation);
        }

        return s;
    }

    private String getLineStr(DocumentWithLocation documentWithLocation, Node node) {
        // Location comes from the parse; nodes without one give an empty string, so their headers
        // end with "at" and nothing after it.
        LocationRange locationRange = documentWithLocation.getLocation(node);
        if(locationRange != null) {
            return locationRange.toString();
        } else {
            return "";
        }
    }

    /**
     * Unlike the public evaluateXPath overloads, this lets exceptions reach the caller, and no
     * dialog is shown.
     */
    NodeList evaluateXPathAsNodeList(Object doc, String xpathExpr, NamespaceContext nsc) throws XPathExpressionException, XPathFactoryConfigurationException {
        return (NodeList) evaluateXPath(doc, xpathExpr, nsc, XPathConstants.NODESET);
    }

    private Object evaluateXPath(Object doc, String xpathExpr, NamespaceContext nsc, QName qName) throws XPathExpressionException, XPathFactoryConfigurationException {
        // XPath support is initialised and a factory for the DOM object model is created on every
        // call, and each expression is compiled anew.
        XPathSupport.initXPathSupport();
        XPathFactory factory = XPathFactory.newInstance("http://java.sun.com/jaxp/xpath/dom");
        // An empty expression returns null instead of failing to compile.
        if (StringUtils.isNotEmpty(xpathExpr)) {
            XPath xpath = factory.newXPath();
            xpath.setNamespaceContext(nsc);
            XPathExpression expr = xpath.compile(xpathExpr);
            // doc may be the whole Document or a single context node; relative rule paths such as
            // "@id" resolve against that node.
            Object namenode = expr.evaluate(doc, qName);
            return namenode;
        }
        return null;
    }

    /**
     * Highlights the output as HTML, keeps it read-only and shows a text cursor so results can
     * still be selected and copied.
     */
    void init(JEditTextArea errorTextArea) {
        HTMLTokenMarker htmlTokenMarker = new HTMLTokenMarker();
        errorTextArea.setTokenMarker(htmlTokenMarker);
        errorTextArea.getPainter().setLineHighlightEnabled(false);
        Insets margin = new Insets(2, 4, 2, 4);
        errorTextArea.setMargin(margin);
        errorTextArea.setTabSize(4);
        errorTextArea.setEditable(false);
        errorTextArea.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    }

    /**
     * Fills both fields without evaluating; passing a null list makes later evaluations fall back
     * to the document's prefix mappings.
     */
    public void setXPath(String contextPath, String xpathExpr, List namespaces) {
        this.xpathContextField.setText(contextPath);
        this.xpathRuleField.setText(xpathExpr);
        this.namespaces = namespaces;
    }

    /**
     * Returns the stored list when present. Otherwise it builds a new list from the document's
     * prefix mappings on each call, skipping null namespaces and leaving the field unset; parse
     * failures are printed and give an empty list.
     */
    public List getOrPrepareNamespaces() {
        if(this.namespaces == null) {
            DocumentWithLocation documentWithLocation = null;
            try {
                documentWithLocation = htmlViewer.getDocumentWithLocation();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
            List namespacesPrepared = new ArrayList();
            if(documentWithLocation != null) {
                Map prefixMappings = documentWithLocation.getPrefixMappings();
                Set entrySet = prefixMappings.entrySet();
                Iterator iterator = entrySet.iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String key = (String) entry.getKey();
                    String ns = (String) entry.getValue();
                    if(ns != null) {
                        // NamespaceInfo takes the namespace first and the prefix second, the
                        // reverse of the map entry order.
                        NamespaceInfo namespaceInfo = new NamespaceInfo(ns, key);
                        namespacesPrepared.add(namespaceInfo);
                    }
                }
                return namespacesPrepared;
            } else {
                return namespacesPrepared;
            }
        } else {
            return this.namespaces;
        }
    }
}
