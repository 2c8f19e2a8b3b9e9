/*
 * A port whose outgoing links are always exception links between this port and the given input
 * port, drawn as elbow edges.
 */
package com.ixnodor.transform.design.conductor;

/**
 * An AbstractPort implementation.
 */
public class ExceptionPort
    extends AbstractPort
{
    public ExceptionPort(FlowElement elm, String label)
    {
        super(elm, label);
    }

    @Override
    public Link createLinkTo(Port inputPort)
    {
        ExceptionLink exceptionLink = new ExceptionLink(this, inputPort);
        exceptionLink.setEdgeType(EdgeType.ELBOW);
        return exceptionLink;
    }
}
