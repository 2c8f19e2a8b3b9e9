/*
 * Holds four settings of one service element template: reference value, template value, prompt and
 * element type. getCopy builds a second holder carrying the same values.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.ServiceElementType;

public class ServiceElementTemplateInfo {    
    /**
     * The strings start empty and the type starts as EXTERNAL_MESSAGE, but the setters accept any
     * value, including null.
     */
    private String referenceValue = "";
    private String templateValue = "";
    private String prompt = "";
    private ServiceElementType type = ServiceElementType.EXTERNAL_MESSAGE;
    
    public void setReferenceValue(String referenceValue) {
        this.referenceValue = referenceValue;
    }
    
    public String getReferenceValue() {
        return referenceValue;
    }
    
    public void setTemplateValue(String templateValue) {
        this.templateValue = templateValue;
    }
    
    public String getTemplateValue() {
        return templateValue;
    }
    
    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }
    
    public String getPrompt() {
        return prompt;
    }
    
    public ServiceElementType getType() {
        return type;    
    }
    
    public void setType(ServiceElementType type) {
        this.type = type;    
    }

    /**
     * Copies the fields one by one through the setters, so a later setter call on either object
     * leaves the other unchanged.
     */
    public ServiceElementTemplateInfo getCopy() {
        ServiceElementTemplateInfo copy = new ServiceElementTemplateInfo();
        copy.setReferenceValue(this.referenceValue);
        copy.setTemplateValue(this.templateValue);
        copy.setPrompt(this.prompt);
        copy.setType(this.type);
        return copy;
    }
}
