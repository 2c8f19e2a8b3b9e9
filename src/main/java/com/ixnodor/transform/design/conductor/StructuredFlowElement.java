/*
 * Flow element that owns a nested flow model and decides which elements may be placed inside it.
 */
package com.ixnodor.transform.design.conductor;

public interface StructuredFlowElement extends FlowElement {
    public MessageFlowModel getStructuredFlowModel();
    public boolean canBeParentOf(FlowElement flowElement);
}
