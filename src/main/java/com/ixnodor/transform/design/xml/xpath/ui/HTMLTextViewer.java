/*
 * Shows HTML source in a syntax-coloured text area and keeps a location-aware DOM of that text in
 * step with the field manager. Text loaded through setText, or edited by the user, is parsed into
 * a DocumentWithLocation. Its DOM is handed to the field manager and announced through
 * fireDOMChanged, and a counter-based identity keeps the same text from being parsed twice. The
 * Impl and htmlSet methods turn a node's 1-based source range into 0-based text offsets and paint
 * it in one of three highlight layers. Mouse releases, a key binding and the context menu go the
 * other way, mapping the caret or selection start back to a node.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

import com.ixnodor.transform.design.input.xml.xsd.CatalogHelper;
import com.ixnodor.transform.swing.DesktopUtil;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.text.DelayedDocumentListener;
import com.ixnodor.transform.swing.text.JEditTextArea;
import com.ixnodor.transform.swing.text.TextEditComponent;
import com.ixnodor.transform.swing.text.highlight.BoxSelectionHighlighter;
import com.ixnodor.transform.swing.text.highlight.HighlightInfo;
import com.ixnodor.transform.swing.text.highlight.TextRefInfo;
import com.ixnodor.transform.swing.text.marker.HTMLTokenMarker;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.LocationRange;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.xml.DocumentWithLocation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;

public class HTMLTextViewer extends HTMLDocumentViewer {

    protected static Log log = LogFactory.getLog(HTMLTextViewer.class);

    /**
     * Fill colours for the anchor, selected-node and field highlight layers registered in the
     * constructor.
     */
    public static final Color ANCHOR_COLOR = Color.yellow;
    public static final Color SELECTION_COLOR = new Color(216, 238, 251);
    public static final Color LOCATION_COLOR = Color.CYAN;

    /**
     * Editor whose context-menu hooks rebuild the node-specific menu entries just before the menu
     * shows; the keyboard variant has no mouse point, so it passes a fixed point near the
     * painter's top-left corner.
     */
    JEditTextArea htmlTextArea = new JEditTextArea() {
        protected void onContextMenu(JComponent painter, Point point) {
            prepareMenuActions(painter, point);
        }

        // To show popup menu when ContextMenu key pressed.
        protected void onContextMenu() {
            prepareMenuActions(painter, new Point(10, 10));
        }
    };

    /**
     * Polls the caret for the status bar; created once by hookFocusUpdater.
     */
    private Timer lineNumberDisplayTimer;
    /**
     * Parsed text with source locations; null until a parse succeeds and reset to null on every
     * edit or setText, and the highlight and lookup methods do nothing while it is null.
     */
    DocumentWithLocation documentWithLocation;
    /**
     * Identity-only keys naming the three highlight layers, used both to add highlights and to
     * clear a whole layer.
     */
    private static final Object ANCHOR = new Object();
    private static final Object FIELD = new Object();
    private static final Object SELECTION = new Object();
    /**
     * changeCount counts edits to the current text and docCount counts texts loaded by setText;
     * together they form getDocIdentity.
     */
    private int changeCount;
    private int docCount;
    /**
     * Identity of the text last parsed; it starts at -1 so the first request parses, since both
     * counters start at zero.
     */
    private long lastDOMIdentity = -1;
    /**
     * Actions added for the last context menu, kept so the next menu can remove them before adding
     * the new node's actions.
     */
    List previousContextMenuActions;

    HTMLTextViewer(HTMLViewer htmlViewer, FieldManager manager) {
        super(htmlViewer, manager);

        HelpManager.setHelpIdString(this, "Document Viewer-Text Pane");
        setLayout(new BorderLayout());
        add(htmlTextArea, BorderLayout.CENTER);
        manager.addFieldSelectionListener(this);

        htmlTextArea.getPainter().setLineHighlightEnabled(false);
        htmlTextArea.addHighlighter(ANCHOR,
                new BoxSelectionHighlighter(ANCHOR_COLOR));
        htmlTextArea.addHighlighter(SELECTION,
                new BoxSelectionHighlighter(SELECTION_COLOR));
        htmlTextArea.addHighlighter(FIELD,
                new BoxSelectionHighlighter(LOCATION_COLOR));

        htmlTextArea.setTokenMarker(new HTMLTokenMarker());
        htmlTextArea.setTabSize(4);
        htmlTextArea.getPainter().setInterLineSpacing(3);

        // Node-specific actions from prepareMenuActions are appended after this null entry and the
        // fixed Open in Browser action.
        htmlTextArea.addContextAction(null);
        htmlTextArea.addContextAction(createOpenAsMenu());
        // Insert, remove and attribute changes all lead to documentChanged, through a
        // DelayedDocumentListener given 500.
        htmlTextArea.getDocument().addDocumentListener(
                new DelayedDocumentListener(new DocumentListener() {
                    public void changedUpdate(DocumentEvent e) {
                        documentChanged();
                    }

                    public void insertUpdate(DocumentEvent e) {
                        documentChanged();
                    }

                    public void removeUpdate(DocumentEvent e) {
                        documentChanged();
                    }
                }, 500));

        hookFocusUpdater();

        htmlTextArea.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
            }
        });

        // A released click maps the selection start to a DOM node; with Ctrl held the node's
        // selected state is toggled, otherwise it becomes the selected node.
        htmlTextArea.getPainter().addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                Node path = getSelectionPath();
                if (path != null) {
                    if (e.isControlDown()) {
                        toggleNodeSelected(path);
                    } else {
                        nodeSelected(path);
                    }
                }
            }
        });

        htmlTextArea.getInputHandler().addKeyBinding("C+W",
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        selectParent();
                    }
                });
    }

    /**
     * Runs right before the context menu shows: removes the actions of the last menu, then asks
     * the HTMLActionProvider for actions for the node under the caret and adds them. Nothing
     * node-specific is added while no parsed document exists.
     */
    private void prepareMenuActions(JComponent component, Point point) {

        // Remove the previously added context menu actions.
        if (previousContextMenuActions != null) {
            for (int i = 0; i < previousContextMenuActions.size(); i++) {
                ExtendedAction action = (ExtendedAction) previousContextMenuActions
                        .get(i);
                htmlTextArea.removeContextAction(action);
            }
        } else {
            // With no earlier actions recorded, a null entry is added before the node actions.
            htmlTextArea.addContextAction(null);
        }
        // Add the actions for the node at the caret.
        if (documentWithLocation != null) {

            LocationRange range = getCaretLocation();
            // The caret location is 1-based, the same base getNodeAt receives in getSelectionPath.
            int line = range.getStartLine(), col = range.getStartColumn();
            Node node = documentWithLocation.getNodeAt(line, col);

            // fixSelectionOnRightClick yields the tree node passed to the provider alongside the
            // raw node under the caret.
            Node sTreeNode = fixSelectionOnRightClick(node);
            HTMLActionProvider htmlActionProvider = htmlViewer
                    .getHtmlActionProvider();
            List ans = htmlActionProvider.getContextMenuActions(fieldManager,
                    sTreeNode, node, component, point);
            for (int i = 0; i < ans.size(); i++) {
                ExtendedAction action = (ExtendedAction) ans.get(i);
                htmlTextArea.addContextAction(action);
            }
            // Remembered so the next menu can take exactly these actions off again.
            previousContextMenuActions = ans;
        }
    }

    void setStatusText(String status) {
        htmlViewer.setStatusText(status);
    }

    /**
     * Runs for each edit: bumping changeCount changes getDocIdentity, and dropping the cached
     * document makes getDocumentWithLocation reparse.
     */
    private void documentChanged() {
        changeCount++;
        documentWithLocation = null;
        parseDOMUI();
    }

    /**
     * Loads a new text as a fresh document: docCount rises and changeCount restarts, so the third
     * load gives identity 300000. Undo history is dropped so edits cannot undo into the previous
     * text, and the caret returns to the start before parsing.
     */
    void setText(String text) {
        docCount++;
        changeCount = 0;
        documentWithLocation = null;
        htmlTextArea.setText(text);
        htmlTextArea.discardAllEdits();
        htmlTextArea.select(0, 0);
        parseDOMUI();
    }

    public String getText() {
        return htmlTextArea.getText();
    }

    /**
     * Writes the current text to a new temporary .html file and opens it with the desktop handler;
     * the file is marked for deletion when the JVM exits, and an IOException is only printed.
     */
    private ExtendedAction createOpenAsMenu() {
        ExtendedAction menu = new ExtendedAction("Open in Browser",
                "/images/html-file.gif") {
            {
                setHelpId("Open in Browser");
            }

            public void actionPerformed(ActionEvent e) {
                try {
                    String data = HTMLTextViewer.this.htmlTextArea.getText();
                    File f = File.createTempFile("simulator", ".html");

                    if (data instanceof String) {
                        IOUtil.write(f.getAbsolutePath(), data);
                    }
                    DesktopUtil.openDocument(f.getAbsolutePath());
                    f.deleteOnExit();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        };
        return menu;
    }

    /**
     * Starts one repeating 300 ms timer that turns the caret offset into 1-based line and column
     * for the status bar, e.g. offset 25 on line index 2 starting at offset 20 shows Ln 3, Col 6;
     * a second call returns early.
     */
    private void hookFocusUpdater() {
        if (lineNumberDisplayTimer != null) {
            return;
        }
        lineNumberDisplayTimer = new Timer(300, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                TextEditComponent editor = htmlTextArea;
                try {
                    int pos = editor.getCaretPosition();
                    int lineno = editor.getLineOfOffset(pos);
                    int start = editor.getLineStartOffset(lineno);
                    int colno = pos - start;
                    // The status bar may be absent, in which case nothing is shown.
                    if (htmlViewer.statusBar != null) {
                        htmlViewer.statusBar.setStatusText("LineLabel",
                                "Ln   " + (lineno + 1) + ", Col " + (colno + 1));
                    }
                } catch (BadLocationException ex) {
                    // Caret outside the document; keep the last status.
                }
            }
        });
        lineNumberDisplayTimer.start();
    }

    /**
     * Converts a 1-based LocationRange to 0-based text offsets and selects that span; a null range
     * leaves the selection unchanged.
     */
    public void select(LocationRange locationRange) {
        if (locationRange != null) {
            int startOffset = htmlTextArea.getOffsetFromLocation(locationRange
                    .getStartLine() - 1, locationRange.getStartColumn() - 1);
            int endOffset = htmlTextArea.getOffsetFromLocation(locationRange
                    .getEndLine() - 1, locationRange.getEndColumn() - 1);
            htmlTextArea.select(startOffset, endOffset);
        }
    }

    /**
     * Returns false unconditionally, as checkValid below does.
     */
    public boolean save() {
        return false;
    }

    public boolean checkValid() throws IllegalStateException {
        return false;
    }

    public LocationRange getCaretLocation() {
        return new LocationRange(htmlTextArea.getCaretLine() + 1, htmlTextArea
                .getCaretColumn() + 1);
    }

    /**
     * Same 1-based shift for the selection start, using the start line and getSelectionStartOffset
     * as the column.
     */
    public LocationRange getSelectionStartLocation() {
        return new LocationRange(htmlTextArea.getSelectionStartLine() + 1,
                htmlTextArea.getSelectionStartOffset() + 1);
    }

    /**
     * Returns the cached parse, or parses only when the identity has moved since the last attempt;
     * if a parse for the current identity already ran and left no document, null is returned
     * without retrying. parseDOM's exceptions pass to the caller.
     */
    public DocumentWithLocation getDocumentWithLocation() throws IOException,
            SAXException {
        if (documentWithLocation == null) {
            long id = getDocIdentity();
            if (id != lastDOMIdentity) {
                lastDOMIdentity = id;
                parseDOM();
            }
        }
        return documentWithLocation;
    }

    /**
     * Set while parseDOMUI runs; the htmlSet methods read it to skip scrolling during a parse, and
     * a parseDOMUI call made meanwhile skips its body.
     */
    boolean modifying = false;

    /**
     * Parses if needed and fires fireDOMChanged with the resulting document, possibly null; parse
     * failures go to the status bar and log instead of propagating.
     */
    void parseDOMUI() {
        try {
            if (!modifying) {
                modifying = true;
                getDocumentWithLocation();
                fireDOMChanged(getDocument());
            }
        } catch (IOException e) {
            setStatusText("Error parsing HTML. " + e.getMessage());
            log.error(e.getMessage(), e);
        } catch (SAXException e) {
            setStatusText("Error parsing HTML. " + e.getMessage());
            log.error(e.getMessage(), e);
        } finally {
            modifying = false;
        }
    }

    /**
     * Rebuilds the located DOM from the text with the catalog's cached entity resolver; empty
     * text, or a create call returning null, hands the field manager a null document.
     */
    void parseDOM() throws IOException, SAXException {
        documentWithLocation = null;
        String text = getText();
        Document document = null;
        if (StringUtils.isNotEmpty(text)) {
            EntityResolver entityResolver = CatalogHelper
                    .getCachedEntityResolver();

            documentWithLocation = DocumentWithLocation.create(text,
                    entityResolver);
            if (documentWithLocation != null) {
                document = documentWithLocation.getDocument();
            }
        }
        // Reached after every parse, so the field manager always gets the latest result, null
        // included.
        fieldManager.setDocument(document);
    }

    /**
     * Clears the whole anchor and field layers regardless of which field is given.
     */
    public void clearField(FieldInfo field) {
        htmlTextArea.clearHighlight(ANCHOR);
        htmlTextArea.clearHighlight(FIELD);
    }

    /**
     * Maps the node's 1-based source range to offsets and adds an anchor-layer highlight labelled
     * with the field name; nothing happens with no parsed document or no range for the node.
     */
    public void htmlSetAsAnchor(Node path, FieldInfo field, boolean scrollTo) {
        if (documentWithLocation != null) {
            LocationRange range = documentWithLocation.getLocation(path);
            if (range != null) {
                int startLine = range.getStartLine();
                int startColumn = range.getStartColumn();
                int startOffset = htmlTextArea.getOffset(startLine - 1,
                        startColumn - 1);
                int endLine = range.getEndLine();
                int endColumn = range.getEndColumn();
                int endOffset = htmlTextArea.getOffset(endLine - 1,
                        endColumn - 1);

                htmlTextArea.addHighlight(new HighlightInfo(startOffset,
                        endOffset, new SimpleTextRef(field.getFieldName()),
                        ANCHOR));
                // Scrolling is skipped during parseDOMUI so a parse does not move the view.
                if (scrollTo && !modifying) {
                    htmlTextArea.scrollTo(startLine - 1, startColumn - 1);
                }

            }
        }
    }

    /**
     * Same mapping as htmlSetAsAnchor, but on the field layer.
     */
    public void htmlSetAsField(Node path, FieldInfo field, boolean scrollTo) {
        if (documentWithLocation != null) {
            LocationRange range = documentWithLocation.getLocation(path);
            if (range != null) {
                int startLine = range.getStartLine();
                int startColumn = range.getStartColumn();
                int startOffset = htmlTextArea.getOffset(startLine - 1,
                        startColumn - 1);
                int endLine = range.getEndLine();
                int endColumn = range.getEndColumn();
                int endOffset = htmlTextArea.getOffset(endLine - 1,
                        endColumn - 1);

                htmlTextArea.addHighlight(new HighlightInfo(startOffset,
                        endOffset, new SimpleTextRef(field.getFieldName()),
                        FIELD));
                if (scrollTo && !modifying) {
                    htmlTextArea.scrollTo(startLine - 1, startColumn - 1);
                }

            }
        }
    }

    /**
     * Returns the node at the selection start, or null when nothing is parsed.
     */
    public Node getSelectionPath() {
        if (documentWithLocation != null) {

            LocationRange range = getSelectionStartLocation();
            if (range != null) {
                int line = range.getStartLine(), col = range.getStartColumn();
                Node node = documentWithLocation.getNodeAt(line, col);
                return node;
            }
        }
        return null;
    }

    /**
     * Empties the whole selection layer at once, unlike removeSelectionImpl, which targets one
     * node.
     */
    public final void clearSelection() {
        htmlTextArea.clearHighlight(SELECTION);
    }

    /**
     * Asks the text area to remove a selection highlight built from the same offsets, empty label
     * and key that selectNodeImpl uses for this node.
     */
    public void removeSelectionImpl(Node path) {
        if (documentWithLocation != null) {

            LocationRange range = documentWithLocation.getLocation(path);
            if (range != null) {
                int start = htmlTextArea.getOffsetFromLocation(
                        range.getStartLine() - 1,
                        range.getStartColumn() - 1);
                int end = htmlTextArea.getOffsetFromLocation(range
                        .getEndLine() - 1, range.getEndColumn() - 1);
                htmlTextArea
                        .removeHighlight(new HighlightInfo(start, end,
                                new SimpleTextRef(""), SELECTION));
            }
        }
    }

    /**
     * Adds a selection-layer highlight over the node's source span, labelled with an empty name.
     */
    public void selectNodeImpl(Node path) {
        if (documentWithLocation != null) {

            LocationRange range = documentWithLocation.getLocation(path);
            if (range != null) {
                int start = htmlTextArea.getOffsetFromLocation(
                        range.getStartLine() - 1,
                        range.getStartColumn() - 1);
                int end = htmlTextArea.getOffsetFromLocation(range
                        .getEndLine() - 1, range.getEndColumn() - 1);
                htmlTextArea.addHighlight(new HighlightInfo(start, end,
                        new SimpleTextRef(""), SELECTION));
            }
        }
    }

    /**
     * Scrolls to the node's start without changing selection or highlights.
     */
    public void scrollToNodeImpl(Node path) {
        if (documentWithLocation != null) {

            LocationRange range = documentWithLocation.getLocation(path);
            if (range != null) {
                int startLine = range.getStartLine() - 1;
                int startColumn = range.getStartColumn() - 1;
                htmlTextArea.scrollTo(startLine, startColumn);
            }
        }
    }

    /**
     * Passes the cached document to the field manager again without reparsing; with nothing parsed
     * it does nothing.
     */
    public void reload() {
        if (documentWithLocation != null) {
            fieldManager.setDocument(documentWithLocation.getDocument());
        }
    }

    public Document getDocument() {
        if (documentWithLocation != null) {
            return documentWithLocation.getDocument();
        }
        return null;
    }

    /**
     * Packs both counters into one number, e.g. docCount 2 and changeCount 7 give 200007; values
     * stay distinct while changeCount is below 100000.
     */
    public long getDocIdentity() {
        return ((long) docCount) * 100000 + changeCount;
    }

    /**
     * Highlight label whose tooltip is getText of TextRefInfo, constructed here with a field name
     * or an empty string.
     */
    private class SimpleTextRef extends TextRefInfo {
        public SimpleTextRef(String name) {
            super(name);
        }

        public String getToolTipText() {
            return getText();
        }
    }
}
