/*
 * Manages a flow element that holds its own nested flow. It pairs the element with a
 * MessageFlowModelUI over the element's structured model. createView builds a
 * StructuredRectangularNode whose body hosts a nested MessageFlowEditor, the boxed editor. That
 * editor's preferred size is padded and clamped, and onEditorSizeChanged re-anchors the node in
 * the parent editor's graph view. The showBody flag drives minimize/maximize, from a context-menu
 * action or a click on the node's min/max button, and is pushed to both the node and the boxed
 * editor. Code that uses boxedEditor, view or parentEditor, such as layoutGraph, getRootModel and
 * onMouseClicked, needs createView to have run first.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.AbstractStructuredFlowElement;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlowModel;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.ui.conductor.monarch.StructuredRectangularNode;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.util.ArrayUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.swing.JComponentBlock;
import lt.monarch.graph.view.looks.NodeViewBase;
import lt.monarch.graph.view.utils.ZoomingUtilities;

public abstract class StructuredFlowElementUI extends AbstractFlowElementUI {
    /**
     * Sizes in pixels for the boxed editor's preferred size: the PAD values are scaled by the zoom
     * factor before being added, while the MIN values are applied unscaled as a floor.
     */
    int MIN_WIDTH = 40;
    int MIN_HEIGHT = 40;
    int PAD_WIDTH = 10;
    int PAD_HEIGHT = 5;

    /**
     * Wrapper over the element's nested model; setFlowElement replaces it with a fresh one
     * whenever a different element is set.
     */
    MessageFlowModelUI modelUI;
    /**
     * Stays null until createView builds the nested editor.
     */
    MessageFlowEditor boxedEditor = null;
    boolean showBody = true;
    /**
     * Set only by createView; being transient, it is left out of default Java serialization.
     */
    transient FlowEditor parentEditor;
    public static final Color DEFAULT_SUBGRAPH_COLOR = Color.white;
    /**
     * Reset to the configured default by init; the setter ignores null, so this never becomes
     * null.
     */
    Color subGraphColor = DEFAULT_SUBGRAPH_COLOR;

    public StructuredFlowElementUI() {
    }

    public StructuredFlowElementUI(MessageFlowModelUI modelUI, AbstractStructuredFlowElement flowElm) {
        setModelUI(modelUI, flowElm);
    }

    public void init(FlowElementInfo flowElementInfo) {
        this.flowElementInfo = flowElementInfo;
        super.init(flowElementInfo);
        // The colour is reset only after super.init has run.
        subGraphColor = getDefaultSubGraphColor();
    }

    public void setModelUI(MessageFlowModelUI modelUI, FlowElement elm) {
        // The supplied wrapper is first rebound to any current element's model and then to the new
        // element's model.
        setModelUI(modelUI);
        AbstractStructuredFlowElement structElm = (AbstractStructuredFlowElement) elm;
        modelUI.setModel(structElm.getStructuredFlowModel());
        // Calls the superclass setter rather than the override, because the override would replace
        // the supplied wrapper with a new one when the element changes.
        super.setFlowElement(elm);
    }

    public ProcessMessageFlowModel getRootModel() {
        // The cast needs parentEditor to be a MessageFlowEditor that createView has already
        // stored.
        MessageFlowEditor flowEditor = (MessageFlowEditor) parentEditor;
        return flowEditor.getRootModel();
    }

    protected void setActivityTaskIcon(Icon icon) {

    }

    public void setFlowElement(FlowElement elm) {
        FlowElement prevElm = getFlowElement();
        super.setFlowElement(elm);
        AbstractStructuredFlowElement structElm = (AbstractStructuredFlowElement) elm;
        // Reference comparison: setting the same element again keeps the existing wrapper, and
        // only rebinds it to the element's structured model below.
        if (prevElm != elm) {
            modelUI = new MessageFlowModelUI(FlowElementManager.getFlowElementManager());
        }
        modelUI.setModel(structElm.getStructuredFlowModel());
    }

    public void setModelUI(MessageFlowModelUI modelUI) {
        // When an element is already set, the given wrapper is pointed at its structured model
        // before being stored.
        if (elm != null) {
            AbstractStructuredFlowElement structElm = (AbstractStructuredFlowElement) elm;
            modelUI.setModel(structElm.getStructuredFlowModel());
        }
        this.modelUI = modelUI;
    }

    public MessageFlowModelUI getModelUI() {
        return modelUI;
    }

    public MessageFlowEditor getBoxedEditor() {
        return boxedEditor;
    }

    public Rectangle getBoxedEditorBounds() {
        // Returns the bounds of the node body's content pane, which holds the boxed editor, or an
        // empty rectangle before any view exists.
        StructuredRectangularNode sview = getStructuredView();
        if (sview != null) {
            JComponentBlock body = (JComponentBlock) sview.getBody();
            JPanel panel = body.getContentPane();
            return panel.getBounds();
        }
        return new Rectangle();
    }

    public void saveNodeInfo() {
        super.saveNodeInfo();
        // Node info of the nested model is saved along with this element's own.
        modelUI.saveNodeInfo();
    }

    public void setShowBody(boolean visible) {
        this.showBody = visible;
        // The flag is recorded even without a view, so a later createView builds the node with the
        // chosen state.
        if (view != null) {
            getStructuredView().setBodyVisible(showBody);
        }
        if (boxedEditor != null) {
            boxedEditor.setVisible(showBody);
        }
    }

    private StructuredRectangularNode getStructuredView() {
        return (StructuredRectangularNode) view;
    }

    public boolean isShowBody() {
        return showBody;
    }

    public final Color getDefaultSubGraphColor() {
        return getColorProperty("subgraph.color", DEFAULT_SUBGRAPH_COLOR);
    }

    public boolean issubGraphColorModified() {
        // Compared against the current default, so a colour explicitly set to the default value
        // counts as unmodified.
        return !subGraphColor.equals(getDefaultSubGraphColor());
    }

    public Color getSubGraphColor() {
        return subGraphColor;
    }

    public void setSubGraphColor(Color subGraphColor) {
        if (subGraphColor != null) {
            this.subGraphColor = subGraphColor;
        }
    }

    //*****************************INHERITING UI *************************************************


    public FlowElementUI makeCopy(FlowElement elm) {
        // A shallow copy is bound to the new element, and its wrapper is built from this one, the
        // new model and the element's old-to-new mapping. modelUI is assigned after setFlowElement
        // because that call replaces the wrapper when the element changes. Any failure is logged
        // and yields null.
        try {
            AbstractStructuredFlowElement newElm = (AbstractStructuredFlowElement) elm;
            StructuredFlowElementUI copyUI = (StructuredFlowElementUI) makeShallowCopy();
            MessageFlowModel newModel = newElm.getStructuredFlowModel();
            MessageFlowModelUI newModelUI = new MessageFlowModelUI(this.modelUI, newModel, newElm.oldNewMapping);
            copyUI.setFlowElement(newElm);
            copyUI.modelUI = newModelUI;
            return copyUI;

        } catch (Exception e) {
            log.error("Error creating component: " + getClass().getName());
            log.debug("Stack Trace ", e);
            return null;
        }

    }

    public NodeViewBase createView(FlowEditor editor) {
        // Stored first; getRootModel and the re-positioning in onEditorSizeChanged read it later.
        parentEditor = editor;
        modelUI.assertModelLink();
        AbstractStructuredFlowElement structElm = (AbstractStructuredFlowElement) getFlowElement();
        Icon icon = FlowElementManager.getFlowElementManager().getImage(structElm);
        StructuredRectangularNode node = new StructuredRectangularNode(editor.getGraphView(),
                icon, structElm,
                structElm.getInputPort(), structElm.getOutputPort(), structElm.getExceptionPort(),
                isShowBody());

        logassert(editor.getGraphPanel() != null, "Graph panel is null");

        // Example: if the zoomed pads come to 10 and 5, an inner size of 20x30 becomes 30x35 and
        // is then raised to 40x40, while 200x150 becomes 210x155.
        boxedEditor = new MessageFlowEditor(editor.getSettings(), this) {
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                dim.width += ZoomingUtilities.zoom(PAD_WIDTH, boxedEditor.getZoomFactor());
                dim.height += ZoomingUtilities.zoom(PAD_HEIGHT, boxedEditor.getZoomFactor());
                if (dim.width < MIN_WIDTH) dim.width = MIN_WIDTH;
                if (dim.height < MIN_HEIGHT) dim.height = MIN_HEIGHT;
                return dim;
            }
        };
        // Read-only mode and zoom factor are taken from the parent editor.
        boxedEditor.setReadOnly(editor.isReadOnly());
        int zoomFactor = editor.getZoomFactor();
        boxedEditor.setModel(getModelUI().getModel(), editor.getMessageFlowUI(),
                editor.getContext(), zoomFactor);

        JComponentBlock body = new JComponentBlock(editor.getGraphPanel());
        // Insets are top 0, left 1, bottom 1, right 1.
        body.setInsets(new Insets(0, 1, 1, 1));
        JPanel contentPane = body.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(BorderLayout.CENTER, boxedEditor);
        // Starts hidden when the element is minimized.
        boxedEditor.setVisible(showBody);

        node.setBody(body);
        boxedEditor.restoreUI();
        boxedEditor.setZoomFactor(zoomFactor);
        // getParent() is the content pane the editor was added to above, so the editor, its
        // container and its graph panel all get the same background.
        boxedEditor.setBackground(subGraphColor);
        boxedEditor.getParent().setBackground(subGraphColor);
        boxedEditor.getGraphPanel().setBackground(subGraphColor);
        node.setSubGraphColor(subGraphColor);
        setNodeView(node);
        return node;
    }

    /**
     * set activity's view
     */
    protected void setNodeView(NodeViewBase view) {
        super.setNodeView(view);
    }

    public boolean showProperties(FlowEditor editor) {
        modelUI.saveNodeInfo();
        return super.showProperties(editor);
    }

    public Action[] getContextMenuActions(final FlowEditor editor) {
        // Resulting order: Unwrap, separator, Size to Fit, Minimize or Maximize, separator, then
        // the inherited actions.
        Action[] actions = getStructuredContextActions(editor);
        // a null entry acts as a menu separator
        actions = (Action[]) ArrayUtils.add(actions, new Action[1]);
        return (Action[]) ArrayUtils.add(actions, super.getContextMenuActions(editor));
    }

    public Action[] getStructuredContextActions(final FlowEditor editor) {
        Action autoSizeAction = new ExtendedAction("Size to Fit", EmptyIcon.DEFAULT, '\0') {

            public void actionPerformed(ActionEvent e) {
                onEditorSizeChanged();
            }

        };
        String menuName;
        // The label is chosen when the menu is built, so it names the state the toggle will switch
        // to.
        if (showBody) menuName = "Minimize";
        else menuName = "Maximize";
        Action mimMaxAction = new ExtendedAction(menuName, EmptyIcon.DEFAULT, '\0') {
            {
                setHelpId("Minimize and Maximize Structured Activities");
            }

            public void actionPerformed(ActionEvent e) {
                toggleMinMax(editor);
            }
        };
        Action unwrapAction = new MessageFlowEditor.UnWrapStructureAction(editor, (AbstractStructuredFlowElement) elm);
        return new Action[]{unwrapAction, null, autoSizeAction, mimMaxAction};
    }

    void toggleMinMax(FlowEditor editor) {
        // Nested node info is saved before the body is shown or hidden, and the editor is told
        // afterwards that the element changed.
        modelUI.saveNodeInfo();
        boolean showBody = !isShowBody();
        setShowBody(showBody);
        editor.flowElementChanged(getFlowElement());
    }

    /**
     * @param recursive also lay out the nested structured children
     */
    public void layoutGraph(boolean recursive) {
        // Nothing is laid out while minimized; when recursive, nested structured children are laid
        // out before this boxed editor.
        if (showBody) {
            if (recursive) modelUI.layoutStructuredChildren(recursive);
            boxedEditor.layoutGraph();
        }

    }

    public void onEditorSizeChanged() {
        if (view != null) {
            // Captures the bounds before re-layout so the node can be moved back to where it was;
            // does nothing without a view.
            Rectangle oldBounds = view.getBounds();
            onEditorSizeChanged(oldBounds);
        }
    }

    /**
     * Adjust size and position of view after boxed editor size been changed.
     * Old bounds have to be specified (before changing boxed editor graph).
     */
    private void onEditorSizeChanged(Rectangle oldBounds) {
        NodeViewBase view = getView();
        Point position = view.getPosition();
        // Re-applying the current position and invalidating the view makes it recompute its bounds
        // at that position.
        view.setPosition(position);
        view.invalidate();
        //Reset position
        if (parentEditor != null) {
            Rectangle newBounds = view.getBounds();
            // Shifts the node so its top-left stays put: old bounds at (100,50) and new at (96,48)
            // move the position by (4,2).
            position.translate(oldBounds.x - newBounds.x, oldBounds.y - newBounds.y);
            view.setPosition(position);
            adjustPosition();
            GraphView graphView = parentEditor.getGraphView();
            // The parent graph's node layer is invalidated and the view revalidated so
            // neighbouring nodes see the new size.
            graphView.nodeLayer.invalidateLayout();
            graphView.revalidate();
            graphView.validateLayout();
        }
    }

    public void onMouseMove(FlowEditor editor, java.awt.Point pt) {
    }

    public boolean onMouseClicked(FlowEditor editor, Point pt) {
        StructuredRectangularNode node = (StructuredRectangularNode) getView();
        Rectangle bounds = node.getMinMaxButtonBounds();
        // A click inside the min/max button toggles the body; the click is passed to the
        // superclass in either case.
        if (bounds.contains(pt)) {
            toggleMinMax(editor);
        }
        return super.onMouseClicked(editor, pt);
    }

    public FlowEditor getStructuredEditor() {
        // Same object as getBoxedEditor, typed as FlowEditor; null before createView.
        return boxedEditor;
    }

}
