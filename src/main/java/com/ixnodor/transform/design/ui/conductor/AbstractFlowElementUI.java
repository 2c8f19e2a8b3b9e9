/*
 * Adapts a flow element to its node view on the flow graph and keeps the two in step. The element,
 * parent editor and property info are set first; setNodeView then attaches a view, positions it
 * for the current zoom, and copies colors and font onto it. A listener keeps the stored position
 * in step with the view and drops the view when it is disposed. The class also builds the context
 * menu, the properties dialog and the tooltip, and it sends edits back to the editor as
 * flowElementChanged calls on a later event-loop turn.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerMessage;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.Port;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.ServiceFlowElement;
import com.ixnodor.transform.design.ui.FieldsFormatUI;
import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.design.ui.conductor.monarch.AbstractDirectedNode;
import com.ixnodor.transform.design.ui.conductor.monarch.NodeLooks;
import com.ixnodor.transform.design.ui.conductor.monarch.PortViewInfo;
import com.ixnodor.transform.design.ui.table.TableFormulaHelper;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.swing.icon.ToolTipIcon;
import com.ixnodor.transform.swing.table.HTMLCellRenderer;
import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.StringUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import lt.monarch.graph.view.NodeView;
import lt.monarch.graph.view.ViewObject;
import lt.monarch.graph.view.ViewObjectListener;
import lt.monarch.graph.view.looks.NodeViewBase;
import lt.monarch.graph.view.utils.ZoomingUtilities;

/**
 * Abstract implementation of FlowElementUI interface. This class provides default implementations of some basic methods.
 */
public abstract class AbstractFlowElementUI implements FlowElementUI {
    /**
     * Needed by most UI operations (zoom, tooltip, property pane, registered view lookup), so set
     * it before those run.
     */
    private FlowEditor parentEditor;
    protected FlowElement elm;
    /**
     * Stored at 100% zoom; adjustPositionForZoom scales it when applied to the view.
     */
    protected Point position; // Position on graph
    /**
     * Last bounds read from the view, kept so getBounds still answers after the view is discarded.
     */
    protected Rectangle bounds;
    /**
     * Null until setNodeView and again after discardView or view disposal; most methods check it
     * before use.
     */
    protected NodeViewBase view; // view for this element

    /**
     * Only a flag here; isViewVisible does not consult it.
     */
    boolean visible = true;

    private Color textColor = DEFAULT_TEXT_COLOR; // Text color
    private Color lineColor = DEFAULT_LINE_COLOR; // Line color
    private Color fillColor = DEFAULT_FILL_COLOR; // Fill color of shape

    private Font font;

    /**
     * Source of the text.color, line.color and fill.color overrides; null means the built-in
     * defaults apply.
     */
    protected FlowElementInfo flowElementInfo;

    public void setFlowElement(FlowElement elm) {
        this.elm = elm;
    }

    public FlowElement getFlowElement() {
        return elm;
    }

    public FlowEditor getParentEditor() {
        return parentEditor;
    }

    /**
     * A short description of the activity; subclasses say what it works on.
     */
    public String getDescriptiveInfo() {
        return elm.getDescriptiveInfo(parentEditor.getRootModel());
    }
    
    public void updateDesignerMessage() {
        //Show the icon for the messaging
        Icon icon = getIconForActivity();
        // Passes null when there is no message for this element.
        setActivityTaskIcon(icon);
    }
    
    public Rectangle getPortBounds(Port port) {
        // Returns null for views that do not implement PortViewInfo or when no view is attached.
        if(view!=null && view instanceof PortViewInfo) {        
            PortViewInfo portViewInfo = (PortViewInfo) view;
            return portViewInfo.getPortBounds(port);
        }        
        return null;
    }

    protected abstract void setActivityTaskIcon(Icon icon);
    
    /**
     * Walks up from the parent editor's component to the enclosing MessageFlowUI; returns null
     * outside one or when no designer message targets this element, otherwise an icon whose
     * tooltip is the message text.
     */
    private Icon getIconForActivity() {
        MessageFlowUI flowUI = (MessageFlowUI) 
                SwingUtilities.getAncestorOfClass(MessageFlowUI.class, (Component) parentEditor);
        if(flowUI != null) {
            DesignerMessage task = flowUI.getTaskAtLocation(getFlowElement());
            if(task != null) {
                return new ToolTipIcon(flowUI.getTaskIcon(task), task.getMessage());
            }
        } 
        return null;
    }

    public void updateView() {
    }

    public boolean isViewVisible() {
        // True whenever a view is attached, regardless of the visible flag.
        if (view != null)
            return true;
        return false;
    }

    /**
     * flowElementInfo must be assigned before the colors, because the getDefault*Color methods
     * read its properties; any earlier color changes are reset.
     */
    public void init(FlowElementInfo flowElementInfo) {
        this.flowElementInfo = flowElementInfo;
        lineColor = getDefaultLineColor();
        fillColor = getDefaultFillColor();
        textColor = getDefaultTextColor();
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
        updateFont();
    }

    /**
     * Falls back to the given color when no info is set or the property is absent.
     */
    protected Color getColorProperty(String propertyName, Color lineColor) {
        Object specifiedColor = (flowElementInfo == null) ? null : flowElementInfo.getProperties().get(propertyName);
        return getColorProperty(specifiedColor, lineColor);
    }

    /**
     * Only String values are parsed as HTML colors; a non-string value, or a string the parser
     * rejects with an exception, yields the fallback color.
     */
    private static Color getColorProperty(Object clrObj, Color lineColor) {
        if (clrObj instanceof String) {
            try {
                String clrStr = (String) clrObj;
                return SwingUtils.fromHTMLString(clrStr);
            } catch (Exception e) {
                return lineColor;
            }
        }
        return lineColor;
    }

    public void setParentEditor(FlowEditor parentEditor) {
        this.parentEditor = parentEditor;
    }

    public Point getPosition() {
        return position;
    }

    public void setPosition(Point pt) {
        this.position = pt;
        if (view != null) {
            view.setPosition(position);
        }
    }

    public Rectangle getBounds() {
        if (view != null) {
            // Caches the view's bounds so they survive discardView.
            return bounds = view.getBounds();
        }
        return bounds;
    }

    public void discardView() {
        view = null;
    }

    /**
     * Order matters: the view is positioned from the stored point first, then shifted into
     * positive space, and only then is the listener added, so those initial moves are not fed back
     * into position.
     */
    protected void setNodeView(NodeViewBase view) {
        this.view = view;
        restoreNodeInfo(false);
        adjustPosition();
        view.addViewListener(new ViewObjectListener() {

            public void viewInvalidated(ViewObject view, Rectangle r) {

            }

            public void viewLayoutInvalidated(ViewObject viewObject) {
            }

            // Keeps the stored position in step when the user moves the node.
            public void viewChanged(ViewObject view) {
                if (AbstractFlowElementUI.this.view != null)
                    AbstractFlowElementUI.this.position = AbstractFlowElementUI.this.view.getPosition();
            }

            // Clears the reference so later calls treat the element as having no view.
            public void viewDisposed(ViewObject view) {
                AbstractFlowElementUI.this.view = null;
            }
        });

        view.setBackground(getFillColor());
        view.setForeground(getTextColor());
        updateFont();
        if (view instanceof NodeLooks) {
            NodeLooks nodeLooks = (NodeLooks) view;
            nodeLooks.setLineColor(getLineColor());
        }
    }

    private void updateFont() {
        // A null font leaves the view's own font untouched.
        if (view instanceof AbstractDirectedNode && font != null) {
            ((AbstractDirectedNode) view).setFont(font);
        }
    }

    public void translate(int x, int y) {
        // Picks up any move made on the view since the last sync before shifting.
        if (view != null) {
            position = view.getPosition();
        }
        if (position != null) {
            // Moves the Point in place; e.g. (40, 30) translated by (5, -10) becomes (45, 20).
            position.translate(x, y);

            if (view != null) {
                view.setPosition(position);
            }
        }
        if (bounds != null) {
            bounds.translate(x, y);
        }
    }

    public NodeViewBase getView() {
        return view;
    }

    /**
     * With checkPresence the view the editor has registered for this element gets the raw stored
     * position; otherwise this UI's own view gets the zoom-adjusted position. Nothing happens
     * without a view or a stored position.
     */
    public void restoreNodeInfo(boolean checkPresence) {
        if (view != null && position != null) {
            NodeView registeredView = parentEditor.getViewFor(elm);
            if (checkPresence) {
                if (registeredView != null) {
                    registeredView.setPosition(position);
                }
            } else
                view.setPosition(adjustPositionForZoom(position));
        }
    }

    /**
     * Builds a new Point so the stored 100% position is never changed; with no parent editor the
     * factor stays 100.
     */
    Point adjustPositionForZoom(Point position) {
        Point newPos = new Point();
        int zoomFactor = 100;
        if (parentEditor != null)
            zoomFactor = parentEditor.getZoomFactor();
        // Each coordinate goes through ZoomingUtilities.zoom with 100 as the reference factor.
        newPos.setLocation(ZoomingUtilities.zoom(position.x, 100, zoomFactor), 
                           ZoomingUtilities.zoom(position.y, 100, zoomFactor));
        return newPos;
    }

    public void saveNodeInfo() {
    }

    // =========== Color Implementation ============
    // Default colors are read from the element info properties
    // (text.color, line.color, fill.color), falling back to
    // the built-in defaults.
    public final Color getDefaultTextColor() {
        return getColorProperty("text.color", DEFAULT_TEXT_COLOR);
    }

    public boolean isTextColorModified() {
        // The default is recomputed from the properties on each call, so a property change can
        // flip the result.
        return !textColor.equals(getDefaultTextColor());
    }

    public Color getTextColor() {
        return textColor;
    }

    public void setTextColor(Color textColor) {
        // Null is ignored, so the color is never null.
        if (textColor != null)
            this.textColor = textColor;
    }
    
    public final Color getDefaultLineColor() {
        return getColorProperty("line.color", DEFAULT_LINE_COLOR);        
    }
    
    public boolean isLineColorModified() {
        return !lineColor.equals(getDefaultLineColor());
    }

    public Color getLineColor() {
        return lineColor;
    }

    public void setLineColor(Color lineColor) {
        if (lineColor != null)
            this.lineColor = lineColor;
    }
    
    public final Color getDefaultFillColor() {
        return getColorProperty("fill.color", DEFAULT_FILL_COLOR);
    }

    public boolean isFillColorModified() {
        return !fillColor.equals(getDefaultFillColor());
    }

    public Color getFillColor() {
        return fillColor;
    }

    public void setFillColor(Color fillColor) {
        if (fillColor != null)
            this.fillColor = fillColor;
    }

    // ==============================================
    public FlowElementUI makeCopy() {
        // Copies the underlying element too, so the new UI does not share it with this one.
        return makeCopy(getFlowElement().makeCopy());
    }

    public FlowElementUI makeCopy(FlowElement newElm) {
        // On any failure the error is logged and null is returned, so callers must handle a null
        // copy.
        try {
            AbstractFlowElementUI elmUI = makeShallowCopy();
            elmUI.setFlowElement(newElm);
            return elmUI;
        } catch (Exception e) {
            log.error("Error creating component: " + getClass().getName());
            log.debug("Stack Trace ", e);
            return null;
        }
    }

    protected AbstractFlowElementUI makeShallowCopy() throws Exception {
        // Requires a public no-argument constructor in the concrete subclass. Colors, font, view
        // and editor are not copied; the copy starts with field defaults.
        AbstractFlowElementUI elmUI = (AbstractFlowElementUI) getClass().newInstance();
        if (position != null) {
            elmUI.position = new Point(position);
        } else {
            // A copy without a stored position is placed at (10, 10).
            elmUI.position = new Point(10, 10);
        }
        if (bounds != null)
            elmUI.bounds = new Rectangle(bounds);
        return elmUI;
    }

    public void onDoubleClicked(FlowEditor editor) {
        showProperties(editor);
    }

    public boolean onMouseClicked(FlowEditor editor, Point pt) {
        return false;
    }

    public void onContextMenu(FlowEditor editor, Point pt) {
        // Refreshes the property pane before the menu appears.
        updatePropertyPane();
        JPopupMenu menu = getContextMenu(editor);
        menu.show(editor.getGraphPanel(), pt.x, pt.y);
    }

    protected JPopupMenu getContextMenu(final FlowEditor editor) {
        JPopupMenu menu = new JPopupMenu();

        Action[] actions = getContextMenuActions(editor);
        // Subclass actions are inserted at their array index; null entries become separators.
        for (int i = 0; i < actions.length; i++) {
            Action action = actions[i];
            if (action == null)
                menu.addSeparator();
            else
                menu.add(ExtendedAction.createMenuItem(action, null), i);
        }
        
        // Fixed entries follow the subclass actions: Copy, Delete, Synthesize Label (service
        // elements only), Wrap Selection In, then Properties.
        menu.addSeparator();
        
        ExtendedAction propertiesAction = new ExtendedAction("Properties", "/images/properties.gif") {
            {
                setHelpId("Activity Properties");
            }

            public void actionPerformed(ActionEvent e) {
                showProperties(editor);
            }
        };
        
        ExtendedAction copyAction = new ExtendedAction("Copy", "/images/copy.gif") {
            {
                setHelpId("Copying and Pasting Activities");
            }

            public void actionPerformed(ActionEvent e) {
                copySelectedElements(editor);
            }
        };
        
        ExtendedAction synthesizeNameAction = new ExtendedAction("Synthesize Label", EmptyIcon.DEFAULT, (char)0) {
            {
                setHelpId("Synthesize Activity Label");
            }

            public void actionPerformed(ActionEvent e) {
                synthesizeName(editor);
            }
        };
        
        ExtendedAction deleteAction = new ExtendedAction("Delete", "/images/deleteselection.gif") {
            {
                setHelpId("Deleting an Activity from the Message Flow Diagram");
            }

            public void actionPerformed(ActionEvent e) {
                deleteThisElement(editor);
            }
        };
                       
        JMenu wrapMenu = new JMenu("Wrap Selection In");
        wrapMenu.setIcon(EmptyIcon.DEFAULT);
        wrapMenu.add(new MessageFlowEditor.WrapInStructuredAction(editor, "Sequence").createMenuItem());
        wrapMenu.add(new MessageFlowEditor.WrapInStructuredAction(editor, "Loop").createMenuItem());
        
        menu.add(ExtendedAction.createMenuItem(copyAction, null));
        menu.add(ExtendedAction.createMenuItem(deleteAction, null));
        
        menu.addSeparator();
        if (getFlowElement() instanceof ServiceFlowElement) {
            menu.add(ExtendedAction.createMenuItem(synthesizeNameAction, null));
            menu.addSeparator();
        }
        menu.add(wrapMenu);
        menu.addSeparator();
        menu.add(ExtendedAction.createMenuItem(propertiesAction, null));

        SwingUtils.cleanupMenu(menu);
        
        // In read-only editors Delete, Synthesize Label and Wrap are disabled; Copy and Properties
        // stay enabled.
        deleteAction.setEnabled(!editor.isReadOnly());
        synthesizeNameAction.setEnabled(!editor.isReadOnly());
        wrapMenu.setEnabled(!editor.isReadOnly());

        return menu;
    }

    private void synthesizeName(final FlowEditor editor) {
        FlowElement flowElement = getFlowElement();
        if (flowElement instanceof ServiceFlowElement) {
            synthesizeLabel(flowElement);
            // The editor is notified on a later event-loop turn, after the label has changed.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    editor.flowElementChanged(elm);
                }
            });

        }
    }

    public static void synthesizeLabel(FlowElement flowElement) {
        if (flowElement instanceof ServiceFlowElement) {
            String labelVerb = flowElement.getLabelVerb();
            if (StringUtils.isNotEmpty(labelVerb))
                labelVerb += " ";
            String label = "%a %n";
            flowElement.setLabel(label);
        }
    }

    public Action[] getContextMenuActions(final FlowEditor editor) {
        return new Action[0];
    }

    protected static Frame getFrame(FlowEditor editor) {
        return (Frame)SwingUtilities.getAncestorOfClass(Frame.class, editor.getGraphPanel());
    }

    /**
     * Panel order is General, Colors and Font, then any subclass panels; in a read-only editor
     * every panel is made read-only.
     */
    public FlowElementPanel[] createPropertyPanels(FlowEditor editor) {
        FlowElementPanel[] panels = getFlowElementPanels(editor);
        GeneralFlowElementPanel generalFlowElementPanel = new GeneralFlowElementPanel();
        generalFlowElementPanel.setHelpId("Defining General Properties of Activities");
        ColorsAndFontPanel colorsAndFontPanel = createColorsAndFontPanel();
        FlowElementPanel[] allPanels = (FlowElementPanel[]) ArrayUtils.add(new FlowElementPanel[] {
                generalFlowElementPanel, colorsAndFontPanel }, panels);
        if (allPanels != null && allPanels.length > 0) {
            for (int i = 0; i < allPanels.length; i++) {
                FlowElementPanel panel = allPanels[i];
                if (editor.isReadOnly()) {
                    SwingUtils.setReadOnly(panel, true);
                }
            }
            return allPanels;
        }
        return allPanels;
    }

    /**
     * The editor must be a MessageFlowEditor because of the cast in finally. The property pane is
     * shown again and focus restored even if the dialog throws.
     */
    public boolean showProperties(final FlowEditor editor) {
        updatePropertyPane();
        try {
            FieldsFormatUI.showProperties(editor.getMessageFlowUI());
            return showPropertiesImpl(editor);
        } finally {
            showPropertyPane();
            ((MessageFlowEditor) editor).acquireFocus();
        }
    }

    /**
     * Dialog help id and title come from the element's base type and display name.
     */
    private boolean showPropertiesImpl(final FlowEditor editor) {
        FlowElementPanel[] allPanels = createPropertyPanels(editor);
        FlowElementPropertiesDialog dlg = new FlowElementPropertiesDialog(getFrame(editor));
        dlg.setHelpId(getFlowElement().getBaseType() + " Activity");
        dlg.setTitle(getFlowElement().getDisplayName() + " Properties");
        if (allPanels != null && allPanels.length > 0) {
            for (int i = 0; i < allPanels.length; i++) {
                FlowElementPanel panel = allPanels[i];
                dlg.addPanel(panel);
            }
            // Index 2 is the first subclass panel, so the dialog opens there when one exists and
            // on General otherwise.
            if (allPanels.length > 2) {
                dlg.setActivePanel(2);
            }
        }
        if (editor.isReadOnly()) {
            // Read-only editors can view but not confirm changes.
            dlg.setOKButtonVisible(false);
        }
        dlg.setFlowElement(getFlowElement());
        dlg.updateTitles();
        // Only a confirmed dialog triggers the change notification and returns true.
        if (dlg.showDialog()) {
            // notify the editor in a later event iteration so the text gets updated
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    editor.flowElementChanged(elm);
                }
            });
            showPropertyPane();
            return true;
        }
        return false;
    }

    protected void showPropertyPane() {
        // Assumes the root editor is a MessageFlowEditor.
        MessageFlowEditor rootEditor = (MessageFlowEditor) getParentEditor().getRootEditor();
        rootEditor.showPropertyPane(this);
    }

    protected void updatePropertyPane() {
        MessageFlowEditor rootEditor = (MessageFlowEditor) getParentEditor().getRootEditor();
        rootEditor.updatePropertyPane();
    }

    protected ColorsAndFontPanel createColorsAndFontPanel() {
        return new ColorsAndFontPanel(this);
    }

    /**
     * Subclasses return their extra property panels; the base adds none.
     */
    protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
        return null;
    }

    void copyThisElement(FlowEditor editor) {
        editor.copy(getFlowElement());
    }

    void copySelectedElements(FlowEditor editor) {
        editor.copySelection();
    }

    void deleteThisElement(FlowEditor editor) {
        editor.deleteSelection();
    }

    public boolean isVisible() {
        return visible;
    }
    
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    public void adjustPosition() {
        NodeViewBase view = getView();
        if (view != null) {
            Rectangle rect = view.getBounds();
            // Shifts the node so its bounds start at non-negative coordinates; e.g. bounds at x =
            // -15, y = 20 move the position right by 15 and leave y unchanged.
            if (rect.x < 0 || rect.y < 0) {

                Point pt = view.getPosition();
                if (rect.x < 0)
                    pt.translate(-rect.x, 0);
                if (rect.y < 0)
                    pt.translate(0, -rect.y);
                view.setPosition(pt);
            }

        }
    }

    /**
     * Opens the formula editor over the root model's variables and its parent, read-only when the
     * editor is, and returns whatever condition the editor gives back.
     */
    public static String showConditionDialog(AbstractFlowElementUI flowElementUI, String condition, FlowEditor editor) {
        ProcessMessageFlowModel root = editor.getRootModel();
        DataFormat variables = root.getVariables();
        FormulaDesignContext accessibleFormats = new FormulaDesignContext(root.getParent(), variables);
        condition = TableFormulaHelper.showFormulaEditor(getFrame(editor), accessibleFormats, condition, editor
                .isReadOnly());
        return condition;
    }

    protected static void logassert(boolean ok, String message) {
        // Only logs; execution continues after a failed check.
        if (!ok) {
            log.error("Assertion failed. " + message);
        }
    }

    /**
     * Builds HTML: the element's icon when it has a resource URL, the type in bold, a line
     * separator, a thin blue rule, then the element's descriptive info. Needs the parent editor
     * for the root model.
     */
    public final String getToolTipText() {
        String toSet = "";
        Icon icon = FlowElementManager.getFlowElementManager().getImage(elm);
        URL url = HTMLCellRenderer.Resource.getIconURL(icon);
        if (url != null) {
            toSet += "<img align='bottom' src='" + url.toExternalForm() + "' >";
        }
        toSet += " Activity <b>" + elm.getType() + "</b>";
        toSet += DataField.lineSeparator;
        toSet += "<hr size='1' noshade='true' color='#0000FF' >";
        String descriptiveInfo = elm.getDescriptiveInfo(parentEditor.getRootModel());
        toSet += descriptiveInfo;

        return toSet;
    }
    
    // Default style for all nodes
    public static final Color DEFAULT_FILL_COLOR = new Color(240, 240, 255);

    private static final Color DEFAULT_LINE_COLOR = new Color(0x00, 0x80, 0x00);

    private static final Color DEFAULT_TEXT_COLOR = new Color(0x00, 0x00, 0x00);
}
