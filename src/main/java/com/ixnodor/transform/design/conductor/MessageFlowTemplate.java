/*
 * Records which service elements and variables a message flow uses, each with a template value and
 * an optional prompt, then rewrites the flow with those values. The populate methods fill the
 * lists from a flow model, adding a service only when the project scope knows its type.
 * replaceValues builds reference-to-value maps from the lists, resolves references between the
 * values, and applies them to the flow's elements, links and variable formats.
 * replaceVariablesNames reuses the maps it leaves, so that call depends on replaceValues having
 * run first.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.design.ServiceElement;
import com.ixnodor.transform.design.ServiceElementType;
import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * MessageFlowTemplate stores the template info of a message flow
 * and applies the template values to a message flow.
 */
public class MessageFlowTemplate {
	String templateName = "";
	List serviceElements = new ArrayList();
	List variables = new ArrayList();
	MessageTemplateInfo messageTemplateInfo;
	/**
	 * Both maps start empty and are rebuilt from the lists on each replaceValues call; each maps a
	 * reference value to its template value.
	 */
	Map serviceElementsValuesMap = new HashMap();
	Map variableValuesMap = new HashMap();
	
	public void setTemplateName(String templateName) {
		this.templateName = templateName; 
	}
	
	public String getTemplateName() {
		return templateName;
	}
	
	public void setMessageTemplateInfo(MessageTemplateInfo messageTemplateInfo){
		this.messageTemplateInfo = messageTemplateInfo;
	}
	
	public MessageTemplateInfo getMessageTemplateInfo(){
		return messageTemplateInfo;
	}
	
	/**
	 * Returns the live list, not a copy; entries added through it become part of the template.
	 */
	public List getServiceElementTemplateInfoList() {
		return serviceElements;	 
	}
	
	public void addServiceElementTemplateInfo(ServiceElementTemplateInfo messageFlowTemplateServiceElementInfo){
		serviceElements.add(messageFlowTemplateServiceElementInfo);
	}
	
	public ServiceElementTemplateInfo getServiceElementTemplateInfo(int index) {
		return (ServiceElementTemplateInfo) serviceElements.get(index);	 
	}
	
	public void setServiceElementTemplateInfoList(List serviceElements) {
		// Stores the given list itself, so the caller's later changes to it show here;
		// setVariableTemplateInfoList does the same.
		this.serviceElements = serviceElements;
	}
	
	public List getVariableTemplateInfoList() {
		return variables;
	}
	
	public void setVariableTemplateInfoList(List variables) {
		this.variables = variables;
	}
	
	public void addVariableTemplateInfo(VariableTemplateInfo variableTemplateInfo){
		variables.add(variableTemplateInfo);
	}
	
	public VariableTemplateInfo getVariableTemplateInfo(int index){
		return (VariableTemplateInfo) variables.get(index);
	}
	
	/**
	 * True as soon as any variable, checked first, or any service element has a non-empty prompt;
	 * false when both lists are empty.
	 */
	public boolean hasPrompts() {
		for (int i = 0; i < variables.size(); i++) {
			VariableTemplateInfo variableTemplateInfo = getVariableTemplateInfo(i);
			String prompt = variableTemplateInfo.getPrompt();
			if(prompt != null && !prompt.equals(""))
				return true;
		}
		
		for (int i = 0; i < serviceElements.size(); i++) {
			ServiceElementTemplateInfo serviceElementTemplateInfo = getServiceElementTemplateInfo(i);
			String prompt = serviceElementTemplateInfo.getPrompt();
			if(prompt != null && !prompt.equals(""))
				return true;
		}
		return false;
	}
	
	public void replaceValues(MessageFlow messageFlow) {
		String messageFlowFileName = getTemplateName();
		int count = 0;
		// Three passes of two map rewrites each, six in all, run before the flow itself is
		// touched.
		int maxTries = 3;
		// Rebuilt from the current lists, so info added since the last call is picked up and any
		// earlier resolution is discarded.
		serviceElementsValuesMap = prepareServiceElementsValuesMap(getServiceElementTemplateInfoList());
		variableValuesMap = prepareVariableValuesMap(getVariableTemplateInfoList());
		// In each pass the service-element values are resolved first. The variable values resolved
		// next therefore see service values whose references are already filled in. Each pass
		// goes on from the values the last one left, one reference level deeper.
		while(count < maxTries) {
			replaceValuesInMap(serviceElementsValuesMap,variableValuesMap);
			replaceValuesInMap(variableValuesMap,serviceElementsValuesMap);
			count++;
		}
		replaceValuesInMessageFlow(messageFlow,serviceElementsValuesMap,variableValuesMap);
	}
	
	private void replaceValuesInMessageFlow(MessageFlow messageFlow ,Map serviceElementsValuesMap,Map variableValuesMap ){
		ProcessMessageFlowModel model = messageFlow.getModel();
		List flowElements = model.getFlowElementList();
		// Variable names in elements are rewritten before service names, then exception links,
		// then the message formats of data-section variables, each from the resolved maps.
		replaceVariableNamesInServiceElements(flowElements, variableValuesMap,model);
		replaceServiceNamesInServiceElements(flowElements, serviceElementsValuesMap);
		replaceVariableNamesInLinks(model.getLinkList(),variableValuesMap);
		createMessageVariableValue(messageFlow.getModel().getVariables(), serviceElementsValuesMap);
	}
	
	private void replaceVariableNamesInServiceElements(List flowElements, Map valuesMap,ProcessMessageFlowModel model ) {
		
		for (int i = 0; i < flowElements.size(); i++) {
			FlowElement flowElm = (FlowElement) flowElements.get(i);
			// In each non-structured element, an input or output whose variable name has a map
			// entry is set from the mapped value, which the model turns into a formula.
			if(!(flowElm instanceof StructuredFlowElement)) {
			String[] inputVariables = flowElm.getInputVariableNames(model);
			for (int x = 0; x < inputVariables.length; x++) {
				String inputVariable = inputVariables[x];
				if(valuesMap.containsKey(inputVariable)) {
					String newValue = (String)valuesMap.get(inputVariable);
					flowElm.setInput(model.toFormula(newValue));
				}
			}
			
			String[] outputVariables = flowElm.getOutputVariableNames(model);
			for (int y = 0; y < outputVariables.length; y++) {
				String outputVariable = outputVariables[y];
				if(valuesMap.containsKey(outputVariable)) {
					String newValue = (String)valuesMap.get(outputVariable);
					flowElm.setOutput(model.toFormula(newValue));
				}
			}
			// Invoke and internal-query elements also carry variable names in field values, which
			// are rewritten separately.
			if(flowElm instanceof InvokeMessageFlowFlowElement){
				replaceVariableNamesInInvokeFlowFlowElement((InvokeMessageFlowFlowElement) flowElm,valuesMap);
			}
			if(flowElm instanceof QueryInternalMessageFlowElement){
				replaceVariablesInQueryInternalMessageFlowElement((QueryInternalMessageFlowElement) flowElm,valuesMap);
			}
			
			}
			// A structured element is not rewritten itself, but its nested elements are, with the
			// outer model still used for name lookup and formulas.
			if(flowElm instanceof StructuredFlowElement) {
				MessageFlowModel structModel = ((StructuredFlowElement) flowElm).getStructuredFlowModel();
				replaceVariableNamesInServiceElements(structModel.getFlowElementList(), valuesMap,model);
			}
		}
	}
	
	private void replaceVariableNamesInInvokeFlowFlowElement(InvokeMessageFlowFlowElement elm,Map valuesMap) {
	    
		InvokeMessageFlowFlowElement.InvokeDataFormat format = elm.getInvokeOutput();
		// Field values are compared whole: with an entry order -> purchase, a value "order"
		// becomes "purchase", while "order.id" is left as it is.
		for(int j=0;j<format.getFieldCount();j++){
			InvokeMessageFlowFlowElement.InvokeField fld = (InvokeMessageFlowFlowElement.InvokeField) format.getField(j);
			String fieldName = fld.getName();
			String oldValue = fld.getValue();
			// Only a value that is a variable name of the map is replaced; any other keeps its
			// value.
			if(valuesMap.containsKey(oldValue)) {
				String newValue = (String)valuesMap.get(oldValue);
				fld.setValue(newValue);
			}
			elm.setInvokeOutput(format);
		}
	}
	
	private void replaceVariablesInQueryInternalMessageFlowElement(QueryInternalMessageFlowElement elm,Map valuesMap) {
		ParametersDataFormat parametersDataFormat = elm.getQueryParameters();
		  for(int j=0;j<parametersDataFormat.getFieldCount();j++){
		    ValueField fld = (ValueField) parametersDataFormat.getField(j);
		    String fieldName = fld.getName();
		    String oldValue = fld.getValue();
		    // A parameter value is a formula; only one that is a bare variable name of the map is
		    // replaced, any other keeps its value.
		    if(valuesMap.containsKey(oldValue)) {
		      String newValue = (String)valuesMap.get(oldValue);
		      fld.setValue(newValue);
		    }
		    elm.setQueryParameters(parametersDataFormat);
		  }
		
	}
	
	
	private void replaceServiceNamesInServiceElements(List flowElements, Map valuesMap) {
		
		for (int i = 0; i < flowElements.size(); i++) {
			FlowElement flowElm = (FlowElement) flowElements.get(i);
			// Nested models of structured elements are searched recursively, so services inside
			// them are renamed too.
			if(flowElm instanceof AbstractStructuredFlowElement) {
				MessageFlowModel structModel = ((StructuredFlowElement) flowElm).getStructuredFlowModel();
				replaceServiceNamesInServiceElements(structModel.getFlowElementList(), valuesMap);
			}
			else if(flowElm instanceof ServiceFlowElement) {
				ServiceFlowElement serviceFlowElement = (ServiceFlowElement) flowElm;
				String referenceValue = serviceFlowElement.getServiceName();
				// A service name with no map entry, such as one the project scope did not know when
				// the template was saved, is kept.
				if(valuesMap.containsKey(referenceValue)) {
					String templateValue = (String)valuesMap.get(referenceValue);
					serviceFlowElement.setServiceName(templateValue);
				}
			}
		}
	}
	
	private void replaceVariableNamesInLinks(List links,Map valuesMap) {
		for(int i = 0; i < links.size(); i++) {
			Link link  = (Link)links.get(i);
			// Only exception links carry a variable name to rewrite; a name with no map entry
			// is kept.
			if(link instanceof ExceptionLink) {
				ExceptionLink exceptionLink = (ExceptionLink)link;
				String referenceValue = exceptionLink.getOutputVariableName();
				if(valuesMap.containsKey(referenceValue)) {
					String templateValue = (String)valuesMap.get(referenceValue);
					exceptionLink.setOutputVariableName(templateValue);
				}
			}
		}
	}

	/**
	 * Renames the given variable fields from the variable map left by the last replaceValues;
	 * before any such call that map is empty and nothing changes.
	 */
	public void replaceVariablesNames(MessageFlowVariablesFormat messageFlowVariablesFormat) {
		for (int j = 0; j < messageFlowVariablesFormat.getFieldCount(); j++) {
			VariableTemplateInfo info = new VariableTemplateInfo();
			MessageFlowField field = (MessageFlowField) messageFlowVariablesFormat.getField(j);
			replaceVariablesName(field,variableValuesMap,serviceElementsValuesMap);
		}
	}
	
	/**
	 * Compares the field name with every key; only data fields and data sections are renamed,
	 * other field kinds keep their name.
	 */
	private void replaceVariablesName(MessageFlowField field,Map variableValuesMap,Map serviceElementsValuesMap) {
	    Set keys = variableValuesMap.keySet();
		Iterator iterator = keys.iterator();
		while(iterator.hasNext()) {
			String oldValue = (String) iterator.next();	
			String newValue = (String) variableValuesMap.get(oldValue);
			
			if(field.getName().equals(oldValue)) {
				if(field instanceof MessageFlowDataField) {
					((MessageFlowDataField)field).setName(newValue);
				}else if(field instanceof MessageFlowDataSection) {
					
					((MessageFlowDataSection)field).setName(newValue);
				}
			}
		}
		
	}
	
	/**
	 * For each data-section variable, looks up its original message name in the service map and
	 * rebuilds its original format under the mapped name, keeping the section name and the
	 * repeating flag.
	 */
	public void createMessageVariableValue(MessageFlowVariablesFormat messageFlowVariablesFormat,Map serviceElementsValuesMap) {
	    for(int j=0;j< messageFlowVariablesFormat.getFieldCount(); j++) {
	    	MessageFlowField field = (MessageFlowField) messageFlowVariablesFormat.getField(j);
	    	if(field instanceof MessageFlowDataSection) {
	    		MessageFlowDataSection sec = (MessageFlowDataSection)field;
	    		String oldMessageFormatName = sec.getOriginalMessageName();
	    		String oldMessageSectionName = sec.getOriginalMessageSectionName();
	    		String newMessageFormatName = (String)serviceElementsValuesMap.get(oldMessageFormatName);
	    		sec.setOriginalFormat(new MessageNormalizedFormat(newMessageFormatName),
	    				oldMessageSectionName, sec.isRepeating());
	    	}
	   }
	}
	
	
	
	/**
	 * Keyed by reference value; when two entries share one, the later entry's template value wins.
	 */
	private Map prepareServiceElementsValuesMap(List serviceElements) {
		Map valuesMap = new HashMap();
		for(int i = 0;i < serviceElements.size();i++) {
			ServiceElementTemplateInfo info = (ServiceElementTemplateInfo) serviceElements.get(i);
			valuesMap.put(info.getReferenceValue(),info.getTemplateValue());
		}
		return valuesMap;
	}
	
	private Map prepareVariableValuesMap(List variables) {
		Map valuesMap = new HashMap();
		for(int i = 0;i < variables.size();i++) {
			VariableTemplateInfo info = (VariableTemplateInfo) variables.get(i);
			valuesMap.put(info.getReferenceValue(),info.getTemplateValue());
		}
		return valuesMap;
	}
	
	/**
	 * Rewrites every value of the first map in place: first against its own entries, so values
	 * that refer to sibling keys are filled in, then against the other map. A put to a key already
	 * present leaves the key set unchanged, so the iteration is not disturbed.
	 */
	private void replaceValuesInMap(Map replaceValuesMap,Map valuesMap){
		//replace values in replace values map with their actual values
		Set keys = replaceValuesMap.keySet();
		Iterator iterator = keys.iterator();
		while(iterator.hasNext()) {
			String referenceValue = (String) iterator.next();	
			String templateValue = (String) replaceValuesMap.get(referenceValue);
			String newTemplateValue = getNewValue(templateValue,replaceValuesMap);
			replaceValuesMap.put(referenceValue,newTemplateValue);
		}
		//replace values in replace values map with their corresponding values from values Map
		keys = replaceValuesMap.keySet();
		iterator = keys.iterator();
		while(iterator.hasNext()) {
			String referenceValue = (String) iterator.next();	
			String templateValue = (String) replaceValuesMap.get(referenceValue);
			String newTemplateValue = getNewValue(templateValue,valuesMap);
			replaceValuesMap.put(referenceValue,newTemplateValue);
		}
	}
	
	private String getNewValue(String templateValue,Map valuesMap){
		// The substitution itself is delegated to StringUtils.replacePropertyInString with the
		// given map.
		String newTemplateValue = StringUtils.replacePropertyInString(templateValue,valuesMap);
		return newTemplateValue;
	}
	
	/**
	 * Walks the model depth first, visiting each element before its nested model, so services are
	 * added in that order.
	 */
	public void populateServiceElements(MessageFlowModel model, ProjectScope projectScope){
		List flowElements = model.getFlowElementList();
		for(int i = 0; i < flowElements.size(); i++){
			FlowElement flowElm = (FlowElement) flowElements.get(i);
			addServiceElement(flowElm,projectScope);
			if(flowElm instanceof StructuredFlowElement) {
				MessageFlowModel structModel = ((StructuredFlowElement) flowElm).getStructuredFlowModel();
				populateServiceElements(structModel,projectScope);
			}
		}
	}
	
	private void addServiceElement(FlowElement flowElm,ProjectScope projectScope){
			String serviceName="";
			 // An element is added only if it names a service, the project scope returns a service
			 // element with a non-null type for that name, and no entry with the same reference
			 // value exists yet.
			 if(flowElm instanceof ServiceFlowElement) {
					serviceName = ((ServiceFlowElement) flowElm).getServiceName();
					if(serviceName != null && !serviceName.equals("")){
						ServiceElementType serviceType = getServiceType(serviceName,projectScope);
						if(serviceType != null && isElementNotPresent(serviceName,getServiceElementTemplateInfoList())) {
							ServiceElementTemplateInfo info = new ServiceElementTemplateInfo(); 
							info.setReferenceValue(serviceName);
							info.setType(serviceType);
							addServiceElementTemplateInfo(info);
						}
					}
			 }
	}
	
	/**
	 * Null when the scope has no element of that name, which keeps unknown services out of the
	 * list.
	 */
	private ServiceElementType getServiceType(String serviceName,ProjectScope projectScope){
		ServiceElement serviceElement = projectScope.getServiceElement(serviceName);
		if(serviceElement != null) {
			return getServiceType(serviceElement);
		}
		return null;
	}
	
	private ServiceElementType getServiceType(ServiceElement serviceElement){
		ServiceElementType ste = serviceElement.getServiceType(); 
		return ste;
	}
	
	/**
	 * Exact, case-sensitive match on reference value; true means the name is absent.
	 */
	private boolean isElementNotPresent(String elementName,List serviceElements){
		for(int i = 0;i < serviceElements.size(); i++) {
			ServiceElementTemplateInfo messageFlowTemplateServiceElementInfo = (ServiceElementTemplateInfo) serviceElements.get(i);
			if(messageFlowTemplateServiceElementInfo.getReferenceValue().equals(elementName)){
				return false;
			}
		}
		return true;
	}

	/**
	 * Appends an entry for every variable with no duplicate check, so a second call adds each
	 * variable again; data sections take their flow type's string form, other fields their
	 * detailed field type.
	 */
	public void populateVariables(ProcessMessageFlowModel model){
			MessageFlowVariablesFormat messageFlowVariablesFormat = model.getVariables();
			for(int j=0;j< messageFlowVariablesFormat.getFieldCount(); j++) {
				VariableTemplateInfo info = new VariableTemplateInfo();
				MessageFlowField field = (MessageFlowField) messageFlowVariablesFormat.getField(j);
				info.setReferenceValue(field.getName());
				if(field instanceof MessageFlowDataSection) {
					info.setType(field.getMessageFlowType().toString());
				}
				else {
					info.setType(field.getDetailedFieldType());
				}
				addVariableTemplateInfo(info);
			}
	}
	
	/**
	 * Adds each data-section variable's original message as an internal-message service entry,
	 * skipping names already listed, whether added here or by populateServiceElements.
	 */
	public void populateMessageVariables(ProcessMessageFlowModel model){
		MessageFlowVariablesFormat messageFlowVariablesFormat = model.getVariables();
		for(int j=0;j< messageFlowVariablesFormat.getFieldCount(); j++) {
			ServiceElementTemplateInfo info = new ServiceElementTemplateInfo();
			MessageFlowField field = (MessageFlowField) messageFlowVariablesFormat.getField(j);
			if(field instanceof MessageFlowDataSection) {
				String messageName = ((MessageFlowDataSection)field).getOriginalMessageName();
				if(isElementNotPresent(messageName, getServiceElementTemplateInfoList())){
					info.setReferenceValue(messageName);
					info.setType(ServiceElementType.INTERNAL_MESSAGE);
					addServiceElementTemplateInfo(info);
				}
			}
		}
}

}
