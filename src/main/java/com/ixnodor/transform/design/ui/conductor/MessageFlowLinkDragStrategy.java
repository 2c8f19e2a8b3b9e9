/*
 * Decides which port pairs a user may connect by dragging in a message flow diagram. It applies
 * the resulting link additions and removals to the model and notifies the editor after each
 * change. Links must start at an output port and end at an input port on a different flow element.
 * The most recently removed link is remembered, so a link created afterwards between the same
 * ports, or an exception link from the same output port, inherits its properties.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.ExceptionLink;
import com.ixnodor.transform.design.conductor.Link;
import com.ixnodor.transform.design.conductor.MessageFlowModel;
import com.ixnodor.transform.design.conductor.Port;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import lt.monarch.graph.plugins.AbstractLinkDragStrategy;

/**
 * Drag strategy for establishing links from an output port to an
 * input port of another flow element in a message flow model.
 */

public class MessageFlowLinkDragStrategy extends AbstractLinkDragStrategy {

    public static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.conductor");

    /**
     * Set by removeLink and only read by addLink; nothing in this class clears these three fields.
     */
    private Link lastRemovedLink;
    private Port lastRemovedInputPort;
    private Port lastRemovedOutputPort;
    
    MessageFlowModel model;
    private MessageFlowEditor messageFlowEditor;

    protected static void logassert(boolean condition, String message) {
        if (!condition)
            log.error("Assertion failed. "+message);
    }

    MessageFlowLinkDragStrategy(MessageFlowModel model, MessageFlowEditor messageFlowEditor) {
        this.model = model;
        this.messageFlowEditor = messageFlowEditor;
    }
	
    public boolean isValidOriginPin(Object ref) {
        return ((Port)ref).isOutputPort();
    }

    
    /**
     * The target must belong to another flow element and be an input port, so an element cannot
     * link to itself.
     */
    public boolean isValidTargetPin(Object start, Object end) {
        Port sourcePort = (Port) start;
        Port targetPort = (Port) end;
        sourcePort.getLinkTo(targetPort);
        if (targetPort.getFlowElement()!=sourcePort.getFlowElement() && targetPort.isInputPort())
            return true;
        return false;
    }
    
    public void addLink(Object start, Object end) {
        Port sourcePort = (Port) start;
        Port targetPort = (Port) end;
        // If the ports are already linked nothing happens, so no duplicate link is added and no
        // modification event fires.
        if (sourcePort.getLinkTo(targetPort)==null) {
            Link link = sourcePort.createLinkTo(targetPort);
            if (lastRemovedLink!=null) {
                // For example, removing A.out→B.in and then adding A.out→B.in copies everything.
                // Adding A.out→C.in instead copies only when both the old and new links are
                // exception links.
                if (targetPort==lastRemovedInputPort && sourcePort==lastRemovedOutputPort) {
                    // Copy common properties from previously removed link.  
                    link.copyFrom(lastRemovedLink);
                } else if (sourcePort==lastRemovedOutputPort && lastRemovedLink instanceof ExceptionLink && link instanceof ExceptionLink){
                    //Copy errorhandler properties from previously removed Exception Link.
                    link.copyFrom(lastRemovedLink);
                }
            }
            model.addLink(link);
            messageFlowEditor.fireDesignElementModified();
        }
    }

    public void removeLink(Object start, Object end) {
        Port sourcePort = (Port ) start;
        Port targetPort = (Port ) end;
        Link link = sourcePort.getLinkTo(targetPort);
        // A missing link is logged as an error rather than thrown.
        logassert(link!=null, "No link between "+start+" and "+end);
        if (link!=null) {
            // The remembered ports come from the link itself rather than from the drag arguments.
            lastRemovedLink = link;
            lastRemovedInputPort = link.getInputPort();
            lastRemovedOutputPort = link.getOutputPort();
        } 
        model.removeLink(link);
        messageFlowEditor.fireDesignElementModified();
    }
	
    
    
}
