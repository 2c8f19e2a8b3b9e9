/*
 * Decides which flow elements and links the graph view draws. When exceptions are hidden, every
 * ExceptionLink is hidden, and so is every element that cannot be reached from a root element
 * along the remaining links. recalculateHiddenElements rebuilds these hidden sets, and
 * fireFilterChanged tells listeners about the change. On top of this, an element or link is
 * dropped when its FlowElementUI reports itself not visible. The UI lookup comes from the model's
 * "ModelUI" property, read at construction.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.AbstractFlowElement;
import com.ixnodor.transform.design.conductor.ExceptionLink;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.Link;
import com.ixnodor.transform.design.conductor.MessageFlowModel;
import com.ixnodor.transform.design.conductor.Port;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lt.monarch.graph.AbstractGraphFilter;

class FlowElementFilter extends AbstractGraphFilter {

    protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.conductor.ui");
    boolean showExceptions = true;
    /**
     * Both sets are filled only while showExceptions is false, and recalculateHiddenElements
     * clears them first.
     */
    Set hiddenNodes = new HashSet();
    Set hiddenLinks = new HashSet();
    MessageFlowModel model;
    MessageFlowModelUI modelUI;

    FlowElementFilter(MessageFlowModel model) {
        this.model = model;
        modelUI = (MessageFlowModelUI)model.getProperty("ModelUI");
    }
    public void setExceptionsVisible(boolean visible) {
        // The hidden sets are recomputed before listeners are notified, so the listeners query the
        // new state.
        showExceptions = visible;
        this.recalculateHiddenElements();
        this.fireFilterChanged();
    }
    public void fireFilterChanged() {
        super.fireFilterChanged();
    }
    public boolean getExceptionsVisible() {
        return showExceptions;
    }

    /**
     * With exceptions shown, both sets stay empty and nothing is hidden by reachability.
     */
    void recalculateHiddenElements()    {
        hiddenNodes.clear();
        hiddenLinks.clear();
        if (showExceptions) {
            return;
        }
        List links = model.getLinkList();
        for (int i=0; i<links.size(); i++) {
            Link link = (Link) links.get(i);
            if (link instanceof ExceptionLink)
                hiddenLinks.add(link);
        }

        recalcFlowElements();
    }
    /**
     * Every element starts out unreachable and is removed once a depth-first walk from some root
     * finds it. Example: with root A, a normal link A to B and an exception link A to C, B is
     * reachable, but C is hidden unless another path reaches it.
     */
    void recalcFlowElements() {
        log.debug("Recalculating filter elements");
        Set unreachableNodes = new HashSet();
        unreachableNodes.addAll(model.getFlowElementList());
        List rootElements = model.getRootFlowElements();
        for (int i = 0; i < rootElements.size(); i++) {
            FlowElement elm = (FlowElement) rootElements.get(i);
            unreachableNodes.remove(elm);
            // A fresh visited set for each root guards against cycles only within that root's
            // walk.
            Set visitedNodes = new HashSet();
            visitedNodes.add(elm);
            navigate(elm, unreachableNodes, visitedNodes);
        }
        hiddenNodes.addAll(unreachableNodes);
    }
    /**
     * Follows the links on the element's output ports to the element that owns each link's input
     * port. Hidden links are skipped, so elements reached only through exception links stay
     * unreachable.
     */
    void navigate(FlowElement elm, Set unreachableNodes, Set visitedNodes) {
        List outgoingLinks = new ArrayList();
        AbstractFlowElement.getLinks(elm.getOutputPorts(), outgoingLinks);
        for (int j = 0; j < outgoingLinks.size(); j++) {
            Link outgoingLink = (Link) outgoingLinks.get(j);
            if (hiddenLinks.contains(outgoingLink)) {
                continue;
            }
            FlowElement reachedFlowElement = outgoingLink.getInputPort().getFlowElement();
            if (!visitedNodes.contains(reachedFlowElement)) {
                unreachableNodes.remove(reachedFlowElement);
                visitedNodes.add(reachedFlowElement);
                navigate(reachedFlowElement, unreachableNodes, visitedNodes);
            }
        }
    }

    /**
     * The hidden set is checked first, then the element's UI visibility, with a missing UI treated
     * as visible.
     */
    public boolean isNodeAcceptable(Object node) {
        boolean visible = !hiddenNodes.contains(node);
        if (visible) {
            FlowElement elm = (FlowElement) node;
            FlowElementUI flowUI = modelUI.getFlowElementUI(elm);
            if (flowUI != null) {
    		    visible = flowUI.isVisible();
            }
        }
        return visible;
    }
    /**
     * Both arguments are ports. A null port means the link is not drawn, but two ports with no
     * Link object between them are still drawn.
     */
    public boolean isLinkAcceptable(Object object1, Object object2) {
        Port p1 = (Port)object1;
        Port p2 = (Port)object2;
        if (p1 == null || p2 == null) {
            return false;
        }
        Link link = p1.getLinkTo(p2);
        if (link == null) {
            // allow this link to be drawn
            log.debug("Null link between "+p1+" and "+p2);
            return true;
        }
        // The hidden sets apply only while exceptions are hidden.
        if (!showExceptions) {
            if (hiddenLinks.contains(link)) {
                return false;
            }
            if (hiddenNodes.contains(link.getInputPort().getFlowElement()) ||
                hiddenNodes.contains(link.getOutputPort().getFlowElement())) {
                return false;
            }
        }
        FlowElement elm1 = link.getInputPort().getFlowElement();
        FlowElement elm2 = link.getOutputPort().getFlowElement();
        FlowElementUI flowUI1 = modelUI.getFlowElementUI(elm1);
        FlowElementUI flowUI2 = modelUI.getFlowElementUI(elm2);
        // If either end has no UI, the link is drawn; otherwise both ends must be visible.
        if (flowUI1 == null || flowUI2 == null) {
            return true;         
        }
	    if (flowUI1.isVisible() && flowUI2.isVisible()) {
            return true;
        } else {
            return false;
        }
    }
}
