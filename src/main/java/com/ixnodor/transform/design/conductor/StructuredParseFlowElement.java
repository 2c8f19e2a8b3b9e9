/*
 * Structured flow step that parses raw input into a message. It wraps a plain ParseFlowElement and
 * forwards to it the service name, input and output formulas, transform context properties,
 * cascade flag, description, instance name and label. On top of that it keeps a condition, an
 * exception variable formula, a batch record variable formula and an append flag. validate runs
 * the inherited structured checks, then the message reference, input and output types, the
 * optional exception and record variables and the condition. It finishes with the wrapped
 * element's context properties.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.BatchExternalMessage;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.exception.ExceptionMessage;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.util.ArrayUtils;

import java.util.List;

public class StructuredParseFlowElement extends AbstractStructuredFlowElement implements ServiceFlowElement { 
    /**
     * Created once in the constructor; the service settings live here rather than in this object.
     */
    ParseFlowElement parseFlowElement; 
    /**
     * Optional. When null, validate skips the condition check and find has no condition text to
     * match.
     */
    Formula condition;
    /**
     * Optional formula naming the variable that receives the exception. When null, no exception
     * variable is checked.
     */
    Formula exceptionFormula; 
    /**
     * Optional formula naming the variable that receives each batch record. When null, no record
     * variable is checked.
     */
    private Formula batchRecordFormula;
    /**
     * Only stored and returned in this class.
     */
    boolean appendToDestination;
    
    public StructuredParseFlowElement() {
        // Passes a null name and a null nested model on to the two-argument constructor.
        this(null, null);
    }
    
    public StructuredParseFlowElement(String name, MessageFlowModel structuredFlowModel) {
        super(name, structuredFlowModel);
        // The wrapped parse element must exist before any forwarding getter or setter is called.
        parseFlowElement = new ParseFlowElement();
        // Adds an extra output port named EXCEPTION alongside any ports the superclass sets up.
        exception = new ExceptionPort(this, "EXCEPTION"); // NOI18N
        addOutputPort(exception);
    }

    public String getLabelForDisplay() {
        return AbstractServiceFlowElement.getLabelForDisplay(this);
    }

    /**
     * The cast requires o to be a StructuredParseFlowElement. The wrapped elements are compared
     * first, then the condition and the exception formula.
     */
    public void diff(FlowElement o, DiffMessageListener listener) { 
        StructuredParseFlowElement other = (StructuredParseFlowElement) o;
        parseFlowElement.diff(other.parseFlowElement, listener);
        DiffHelper.diffObject(condition, other.condition, this, other, "Condition", listener, 
                false);
        DiffHelper.diffObject(exceptionFormula, other.exceptionFormula, this, other, "Exception", listener, 
                false);
    }
    
    /**
     * The description, instance name and label are kept in step with the wrapped element, which
     * validate passes as the location of message-reference errors.
     */
    public void setDescription(String description) {
        super.setDescription(description);
        parseFlowElement.setDescription(description);
    }
    
    public void setInstanceName(String name) {
        super.setInstanceName(name);
        parseFlowElement.setInstanceName(name);
    }
    
    public void setLabel(String label) {
        super.setLabel(label);
        parseFlowElement.setLabel(label);
    }

    public ParseFlowElement getParseFlowElement() {
        return parseFlowElement;
    }

	/**
	 * The service name is stored only in the wrapped element; getMessageName and setMessageName
	 * are aliases for it.
	 */
	public String getServiceName() {
        return parseFlowElement.getServiceName();
	}	

    public void setServiceName(String serviceName) {
        parseFlowElement.setServiceName(serviceName);
    }

    public final String getMessageName() {
    	return getServiceName();
    }

    public final void setMessageName(String messageName) {
    	setServiceName(messageName);
    }
    
    public TransformContextProperties getTransformContextProperties() {
        return parseFlowElement.getTransformContextProperties();
    }
    
    public boolean isCascadeExceptions(){
        return parseFlowElement.isCascadeExceptions();
    }

    public void setCascadeExceptions(boolean cascadeExceptions) {
        parseFlowElement.setCascadeExceptions(cascadeExceptions);
    }    

    /**
     * Fixed to BatchExternalMessage whatever message name is configured.
     */
    public Class getServiceType() {
        return BatchExternalMessage.class;
    }    

    public String getInputVariableName() {
        return parseFlowElement.getInputVariableName();
    }

    public String getOutputVariableName() {
        return parseFlowElement.getOutputVariableName();
    }

    public Formula getInput() {
        return parseFlowElement.getInput();
    }

    public Formula getOutput() {
        return parseFlowElement.getOutput();
    }

    /**
     * Stored both in the superclass and in the wrapped element, while getInput and getOutput read
     * back from the wrapped one.
     */
    public void setInput(Formula name) {
        super.setInput(name);
        parseFlowElement.setInput(name);
    }

    public void setOutput(Formula name) {
        super.setOutput(name);
        parseFlowElement.setOutput(name);
    }
    
    /**
     * Merges the wrapped element's input variable names with those the superclass reports, so both
     * sets are visible to the model.
     */
    public String[] getInputVariableNames(ProcessMessageFlowModel model) {        
        return (String[]) ArrayUtils.add(parseFlowElement.getInputVariableNames(model), 
                                         super.getInputVariableNames(model));
    }

    public String[] getOutputVariableNames(ProcessMessageFlowModel model) { 
        return (String[]) ArrayUtils.add(parseFlowElement.getOutputVariableNames(model), 
                                         super.getOutputVariableNames(model));
    }

    public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
        // The inherited structured validation runs before the parse-specific checks.
        super.validate(messageFlow, listener);
		ProcessMessageFlowModel model = messageFlow.getModel();
        // Uses the wrapped element as the error location, with "Message" as the property, so
        // message errors point at the parse settings.
        IMessage message = (IMessage) ServiceFlowElementHelper.checkServiceElement(messageFlow, 
                                                                                   parseFlowElement.getMessageName(),
                                                                                   IMessage.class,
                                                                                   parseFlowElement, 
                                                                                   "Message", 
                                                                                   listener);
        if (message != null) {
            // The reverse of serialize: the input must be one of the raw types, and the output
            // must match the message's normalized format.
            DesignerType[] requiredTypes = ServiceFlowElementHelper.RAW_TYPES;
            checkVariableType(getInputVariableName(), 
                              true, 
                              requiredTypes, 
                              model, 
                              INPUT, 
                              listener);
            // The output is always a single message, never a collection, even for a batched
            // message.
            boolean outputCollection = false;
            checkVariableType(getOutputVariableName(), 
                              false, 
                              message.getMessageStructure().getNormalizedFormat(), 
                              outputCollection, 
                              model, 
                              OUTPUT, 
                              listener);
		}  
        
        String exceptionVariableName = getExceptionVariableName();
        if (exceptionVariableName != null) {
            // An exception variable must be able to hold the TransformException internal message.
            ExceptionMessage exceptionMessage = ServiceFlowElementHelper.getTransformExceptionMessage(messageFlow);
            checkVariableType(exceptionVariableName, false, exceptionMessage.getMessageStructure().getNormalizedFormat(), 
                    false, model, this, "Exception", listener);
        }
        
        String recordVariableName = getBatchRecordOutputVariableName();
        if (recordVariableName != null) {
            // The record variable is checked against the undefined message's format, since its
            // concrete record type is not fixed here.
            UndefinedMessage undefinedMessage = UndefinedMessage.getUndefinedMessage();
            checkVariableType(recordVariableName, false, undefinedMessage.getMessageStructure().getNormalizedFormat(), 
                    false, model, this, "Record", listener);
        }
        
        if(condition != null) {
            try {
                // An invalid condition reports MFL108 on the Condition property, with the formula
                // error text and this element's instance name.
                MessageFlowFormulaHelper.checkFormulaValidationType(condition.getAsString(), messageFlow.getModel());
            } catch (FormulaException e) {
                listener.validationErrorFormatted("MFL108", new Object[]{e.getMessage(), getInstanceName()}, this, "Condition");                
            }
        }

        // Runs even when the message did not resolve, so property errors are still reported.
        parseFlowElement.validateTransformContextProperties(messageFlow, listener);
	}

    public boolean hasIndependentRecordObject() {
        // Always false for this element.
        return false; 
    }
    
    public Formula getCondition() {
        return condition;
    }

    public String getConditionString() {
        if (condition != null) {
            return condition.getAsString();
        }
        return null;
    }
    
    public void setCondition(Formula condition) {
        this.condition = condition;
    }
    
    /**
     * Besides the inherited search, a formula search also matches the condition text and the name
     * and value of every transform context property. A null property list is skipped.
     */
    public void find(DesignElementFindHelper designElementFindHelper, FindMessageListener listener) {
        super.find(designElementFindHelper, listener);
        if (designElementFindHelper.isShouldSearchFormula()) {
            String conditionStr = getConditionString();
            if (designElementFindHelper.isMatch(conditionStr)) {
                listener.matchFound(conditionStr, this, "Condition");
            }
            TransformContextProperties transformContextProperties = getTransformContextProperties();
            List properties = transformContextProperties.getList();
            if (null != properties) {
                for (int i = 0; i < properties.size(); i++) {
                    TransformContextProperty property = (TransformContextProperty) properties.get(i);
                    String propName = property.getName();
                    String propValue = property.getValue();
                    if (designElementFindHelper.isMatch(propName)) {
                        listener.matchFound(propName, this, "Other Options Property Name");
                    }
                    if (designElementFindHelper.isMatch(propValue)) {
                        listener.matchFound(propValue, this, "Other Options Property Value");
                    }
                }
            }
        }
    }
    /**
     * Returns the formula's text, or null when no exception variable is set.
     */
    public String getExceptionVariableName() {
        if (exceptionFormula == null) {
            return null;
        }
        return exceptionFormula.getAsString();
    }
    
    public void setExceptionVariable(Formula exceptionVariableName) {
        this.exceptionFormula = exceptionVariableName;
    }

    public boolean isAppendToDestination() {
        return appendToDestination;
    }

    public void setAppendToDestination(boolean appendToDestination) {
        this.appendToDestination = appendToDestination;
    }

    /**
     * Returns the formula's text, or null when no record variable is set.
     */
    public String getBatchRecordOutputVariableName() {
        if (batchRecordFormula == null) {
            return null;
        }
        return batchRecordFormula.getAsString();
    }
    
    public void setBatchRecordOutputVariableName(Formula batchRecordVariableName) {
        this.batchRecordFormula = batchRecordVariableName;
    }
    
}
