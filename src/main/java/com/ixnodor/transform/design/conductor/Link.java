package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.RuntimeLocation;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.Serializable;

/**
 * Because Link extends Serializable, implementations need serializable or transient state to be
 * written.
 */
public interface Link extends RuntimeLocation, Serializable {
    /**
     * Interface fields are implicitly public static final, so every Link shares this one log.
     */
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.conductor");

    /**
     *
     * @return the input port for this link
     */
    public Port getInputPort();

    /**
     *
     * @return the output port for this link
     */
    public Port getOutputPort();

    /**
     *
     * @return the flow element that this link is connected to
     */
    public FlowElement getInputFlowElement();
    /**
     *
     * @return the flow element that this link is connected to
     */
    public FlowElement getOutputFlowElement();

    /**
     * Removes the link and disconnects it from its ports
     */
    public void remove();

    /**
     *
     * @return returns the data type that is being carried by this link 
     */
    public String getDataType();

    /**
     * Sets the input port of this link
     */
    public void setInputPort(Port input);

    /**
     * Sets the output port of this link
     */
    public void setOutputPort(Port output);

    /**
     * @return Returns a copy of this link. flow element and ports are not copied in this operation.
     */
    public Link makeCopy();

    public LinkComment getLinkComment();

    public void setLinkComment(LinkComment c);

    public void copyFrom(Link link);

    public EdgeType getEdgeType();

    public void setEdgeType(EdgeType edgeType);

    public void validate(MessageFlow messageFlow, ValidationMessageListener listener);

}
