package com.ixnodor.transform.design.conductor;

public interface ServiceFlowElement extends FlowElement, TransformContextPropertiesSupport {
    public String getServiceName(); // attribute name: messageName, mappingName, writerName, etc.
    public void setServiceName(String serviceName);
    /**
     * Service element class for this step; getUndefinedServiceElement maps it to a placeholder
     * when the name is a formula.
     */
    public Class getServiceType();
}
