package com.ixnodor.transform.design.conductor;

/**
 * This class holds information that is required to create a local variable from another 
 * element in the flow.
 */
public class VariableTemplateInfo {

	/**
	 * Every field starts as "", so getters return null only after a setter was given null.
	 */
	private String referenceValue = "";
	private String templateValue = "";
	private String prompt = "";
	private String type = "";

    public VariableTemplateInfo() {
    	 
    }
    
    public void setReferenceValue(String argValue) {
        referenceValue = argValue;
    }

    public String getReferenceValue() {
        return referenceValue;
    }
    
    public void setTemplateValue(String argValue) {
        templateValue = argValue;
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

	/**
	 * The type designates the handler that should be used for this variable template.
	 * 
	 * @return string representing the type of template if no type, return empty string "".
	 */
	public String getType(){
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Strings are immutable, so copying the references gives a fully independent copy.
	 */
	public VariableTemplateInfo getCopy(){
	  VariableTemplateInfo t = new VariableTemplateInfo();
	  t.setReferenceValue(referenceValue);
	  t.setTemplateValue(templateValue);
	  t.setPrompt(prompt);
	  t.setType(type);
	  return t;
	}


	
}
