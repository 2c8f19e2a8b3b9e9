package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.Link;
import com.ixnodor.transform.design.conductor.Port;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Represents a subgraph of the Flow Elements and links of the graph
 */
public class MessageFlowSelection {

    /**
     * Both sets hold UI objects, not model objects.
     */
    Set flowElementUISet = new HashSet();
    Set linkUISet = new HashSet();

    /**
     * A newly allocated selection with "clones" of all flow elements and links in
     * the old selection.
     */
    public MessageFlowSelection(MessageFlowSelection selection) {

        // Create a flow element map from old flow elements to new ones
        Map uiMap = new HashMap();

        // Copy all old flow elements (nodes)
        for (Iterator it = selection.flowElementUISet.iterator(); it.hasNext();) {
            FlowElementUI flowUI = (FlowElementUI)it.next();
            FlowElementUI newFlowUI = flowUI.makeCopy();
            flowElementUISet.add(newFlowUI);
            // Keyed by the original flow element so the copied links can be redirected to the
            // copies.
            uiMap.put(flowUI.getFlowElement(), newFlowUI);
        }

        // Make sure to copy all the links between flow elements!!!
        for (Iterator it = selection.linkUISet.iterator(); it.hasNext();) {
            LinkUI linkUI = (LinkUI)it.next();
            LinkUI newLinkUI = linkUI.makeCopy();

            // This lookup relies on the copied link still referencing the original ports and
            // elements.
            Link newLink = newLinkUI.getLink();
            Port inputPort = newLink.getInputPort();
            Port outputPort = newLink.getOutputPort();
            FlowElement inFlowElm = inputPort.getFlowElement();
            FlowElement outFlowElm = outputPort.getFlowElement();

            // Both ends must be in the selection. Otherwise get returns null and the port lookup
            // below throws. The iterator constructor ensures this by clipping dangling links.
            FlowElementUI newInFlowElmUI = (FlowElementUI)uiMap.get(inFlowElm);
            FlowElementUI newOutFlowElmUI = (FlowElementUI)uiMap.get(outFlowElm);

            // Reattach the copied link to the matching ports of the copied flow elements
            Port newInputPort = (Port)newInFlowElmUI.getFlowElement().getInputPorts().get(inFlowElm.getInputPorts().indexOf(inputPort));
            Port newOutputPort = (Port)newOutFlowElmUI.getFlowElement().getOutputPorts().get(outFlowElm.getOutputPorts().indexOf(outputPort));

            newLink.setInputPort(newInputPort);
            newLink.setOutputPort(newOutputPort);

            linkUISet.add(newLinkUI);
        }
    }

    /**
     * Constructs a MessageFlowSelection from a collection of FlowElements and a MessageFlowModelUI.
     * The links of the flows are added, clipping any dangling links
     *
     * @param nodes an iterator over the flow elements
     */
    public MessageFlowSelection(Iterator nodes, MessageFlowModelUI modelUI) {
        // Add all nodes in the flow elements
        while (nodes.hasNext()) {
            FlowElement elm = (FlowElement)nodes.next();
            FlowElementUI flowUI = modelUI.getFlowElementUI(elm);
            flowElementUISet.add(flowUI);

            // Add all links in this flow
            for (Iterator it = elm.getLinks().iterator(); it.hasNext();) {
                // A link between two selected elements is reached from both ends. The set keeps it
                // once.
                LinkUI linkUI = modelUI.getLinkUI((Link)it.next());
                linkUISet.add(linkUI);
            }
        }

        // Now clip any dangling links
        for (Iterator it = linkUISet.iterator(); it.hasNext();) {
            LinkUI linkUI = (LinkUI)it.next();
            Link link = linkUI.getLink();

            FlowElementUI inputFlowUI = modelUI.getFlowElementUI(link.getInputPort().getFlowElement());
            FlowElementUI outputFlowUI = modelUI.getFlowElementUI(link.getOutputPort().getFlowElement());

            // A link is kept only when both of its ends are in the selection.
            if (!flowElementUISet.contains(inputFlowUI) || !flowElementUISet.contains(outputFlowUI)) {
                // Remove the dangling link    (warning: Using the iterator remove method!)
                it.remove();
            }
        }
    }

    /**
     * Moves all the flow elements by <x, y>
     */
    public void translate(int x, int y) {

        for (Iterator it = flowElementUISet.iterator(); it.hasNext();) {
            FlowElementUI flowUI = (FlowElementUI)it.next();

            // Move the flow element by x, y
            flowUI.translate(x, y);
        }
    }

    public int getFlowElementCount() {
        return flowElementUISet.size();
    }

    public int getLinkCount() {
        return linkUISet.size();
    }

    public Iterator getFlowUIElements() {
        return flowElementUISet.iterator();
    }

    public Iterator getLinkUIElements() {
        return linkUISet.iterator();
    }

    /**
     * Copies the flow elements and links, with each copied link joined to the copied elements.
     */
    public MessageFlowSelection makeCopy() {
        return new MessageFlowSelection(this);
    }

}
