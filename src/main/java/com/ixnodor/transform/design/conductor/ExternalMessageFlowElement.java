/*
 * A message flow element that exposes its message name as the format name, through final accessors
 * that subclasses cannot override.
 */
package com.ixnodor.transform.design.conductor;

public class ExternalMessageFlowElement extends MessageFlowElement
{

    public ExternalMessageFlowElement(String label)
    {
        super(label);
    }

    public final String getFormatName()
    {
        return super.getMessageName();
    }

    public final void setFormatName(String formatName)
    {
        super.setMessageName(formatName);
    }

}
