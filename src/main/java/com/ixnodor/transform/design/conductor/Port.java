/*
 * Declares a connection point of a diagram flow element: it returns one FlowElement, is an input
 * or output port, and holds links that can be created, added and removed, with queries for
 * neighbouring ports and per-port data entries.
 */
package com.ixnodor.transform.design.conductor;

import java.io.Serializable;
import java.util.List;

/**
 * Represents interface for Port in a diagram.
 * 
 */
public interface Port extends Serializable {
    public FlowElement getFlowElement();

    public String getLabel();

    public List getLinks();

    public List getOutgoingLinks();

    public List getIncomingLinks();

    public boolean isInputPort();

    public boolean isOutputPort();

    public boolean isValidTargetPort(Port targetPort);

    public boolean isValidSourcePort(Port sourcePort);

    void addLink(Link link);

    void removeLink(Link link);

    public void removeAllLinks();

    public Link createLinkTo(Port port);

    public Link createLinkFrom(Port port);

    public List getSuccessorPorts();

    public List getPredecessorPorts();

    public Link getLinkTo(Port port);

    public int getPortIndex();

    public List getPortDataList();

    /**
     * Named, typed entries returned by getPortDataList, serializable like the port itself.
     */
    public interface PortData extends java.io.Serializable {
        public String getType();

        public String getName();
    }

}
