/*
 * Defines what the UI side of a flow element must provide: it holds the element, builds and drops
 * a graph node view through a FlowEditor, keeps a position and bounds, reacts to clicks and
 * context menus, and makes copies of itself. Implementations share the log constant declared here.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.Port;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;

import lt.monarch.graph.view.looks.NodeViewBase;

public interface FlowElementUI extends Serializable {
    
    /**
     * As an interface field this is implicitly static and final, so one logger is shared by every
     * implementation.
     */
    Log log = LogFactory.getLog("com.ixnodor.transform.design.conductor.ui");

    public void setFlowElement( FlowElement flowElement);

    public FlowElement getFlowElement(); 
    
    /**
     * createView builds the node view for the given editor, getView returns the current one, and
     * discardView releases it.
     */
    public NodeViewBase createView(FlowEditor viewProvider);

    public NodeViewBase getView();
    
    public void discardView();

    /**
     * Works as a pair with saveNodeInfo: one restores node state that the other stored.
     */
    public void restoreNodeInfo(boolean wantToDraw);

    public void saveNodeInfo();

    public String getToolTipText();
    
    /**
     * Copies this UI object; the overload below binds the copy to another element.
     */
    public FlowElementUI makeCopy();
    
    /**
     * Returns a copy of this UI object that is associated 
     * with the flowElement passed.
     * @param flowElement The flowElement to use for the copy.
     */
    public FlowElementUI makeCopy( FlowElement flowElement);
    
    public void translate(int x, int y);
    
    public Point getPosition();
    
    public void setPosition(Point location);
    
    public Rectangle getBounds();
    
    /**
     * Double-click, context menu and click handlers all receive the editor that owns the view.
     */
    public void onDoubleClicked(FlowEditor viewProvider);
    
    public void onContextMenu( final FlowEditor viewProvider, Point location);

    public boolean onMouseClicked( FlowEditor flowEditor,  Point modelPoint);
    
    public boolean showProperties(FlowEditor viewProvider);
    
    public boolean isVisible();

    public void setVisible(boolean visible);

    /**
     * Links this UI to its FlowEditor, which getParentEditor later returns for root-model checks.
     */
    public void setParentEditor(FlowEditor editor);
    
    public FlowEditor getParentEditor();
    
    public void updateView();

    public boolean isViewVisible();

    // Initializes the design ui object just created.
    public void init(FlowElementInfo info);

    public void updateDesignerMessage();
    
    public Rectangle getPortBounds(final Port p);
}
