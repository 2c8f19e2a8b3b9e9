/*
 * Defines the flow element that runs a named processing rule of an internal message. Validation
 * resolves the message through checkServiceElement, checks the input variable against the
 * message's normalized format, and then checks the processing name. When the message is defined,
 * the name must match one of its processing rules. When the message is the undefined placeholder,
 * the name is checked only as a string-typed formula. Diff adds the processing name to the
 * comparison inherited from InternalMessageFlowElement.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DataTypeException;
import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.util.StringUtils;

import java.util.List;

public class ProcessInternalMessageFlowElement extends InternalMessageFlowElement {
    public ProcessInternalMessageFlowElement() {
        // Sets the element type to "Process" and turns on exception cascading for each instance
        // built this way.
        super("Process");
        setSupportsExceptionCascading(true);
    }

    public void diff(FlowElement o, DiffMessageListener listener) {
        super.diff(o, listener);
        // The cast requires o to be a ProcessInternalMessageFlowElement; any other flow element
        // type throws ClassCastException here.
        ProcessInternalMessageFlowElement other = (ProcessInternalMessageFlowElement)o;

        DiffHelper.diffString(getProcessingName(), other.getProcessingName()
                 , this, other, PROCESSING_NAME, listener, false);
    }

    public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
        ProcessMessageFlowModel model = messageFlow.getModel();

        // A null result skips both following checks, so an unresolved message produces no
        // input-type or processing-name errors.
        InternalMessage businesTransaction = (InternalMessage)checkServiceElement(
            messageFlow, getMessageName(), InternalMessage.class, "Internal Message", listener);

        if(businesTransaction != null) {
            checkVariableType(getInputVariableName(), false
                  , businesTransaction.getMessageStructure().getNormalizedFormat()
                  , false, model, INPUT, listener);
        }

        if(businesTransaction != null) {
            checkName(processingName, businesTransaction, messageFlow, listener);
        }
    }

    /**
     * Reports at most one error per call, always against the Processing Name property. With a
     * defined message the name must match a processing rule. With the undefined placeholder only
     * formula names can be checked, and a plain name passes without any error.
     */
    private void checkName(String processingName, InternalMessage message, MessageFlow messageFlow, ValidationMessageListener listener) {
        if(StringUtils.isEmpty(processingName)) {
            listener.validationError("MFL111", "Processing name not specified", this, PROCESSING_NAME);
            return;
        }
        // Identity comparison with the shared undefined placeholder decides whether the message's
        // rule list can be consulted.
        if(message != UndefinedMessage.getUndefinedMessage()) {
            if(!checkProcessingExists(message, processingName)) {
                listener.validationError("MFL111", "No processing by name '" + processingName
                          + "' defined in message " + getMessageName() , this, PROCESSING_NAME);
            }
        } else {  // check whether the name is a formula
            if(ServiceFlowElementHelper.isFormula(processingName)) {
                try {
                    // substring(1) drops the leading marker character that isFormula recognised,
                    // leaving only the formula text to be typed.
                    String formula = processingName.substring(1);
                    Object formulaType = MessageFlowFormulaHelper.getFormulaType(formula, messageFlow.getModel());
                    DesignerType designerType = DataTypeConstants.toDesignerType(formulaType);
                    // The formula's result must be assignable to a designer string, since it
                    // stands for the processing name.
                    if(!DataTypeConstants.isAssignableType(DataTypeConstants.DESIGNER_STRING_TYPE,
                                                           designerType)) {
                        listener.validationError("MFL1014", "Type mismatch in processing name formula " ,
                                     this, PROCESSING_NAME);
                    }
                } catch (com.ixnodor.transform.design.formula.FormulaException ex) {
                    listener.validationError("MFL1014", "Formula error in processing name." + ex.getMessage() ,
                                 this, PROCESSING_NAME);
                } catch (DataTypeException ex) {
                    listener.validationError("MFL1014", "Type conversion error in processing name." + ex.getMessage() ,
                                 this, PROCESSING_NAME);
                }
            }
        }
    }

    /**
     * Scans the message's processing rules in order, using case-sensitive equals on each rule
     * name. It returns true on the first match and false when the list is empty or nothing
     * matches.
     */
    private boolean checkProcessingExists(InternalMessage message, String processingName) {
        List list = message.getProcessingRulesList();
        for(int i = 0; i < list.size(); i++) {
            DesignElement designElement = (DesignElement)list.get(i);
            if(designElement.getName().equals(processingName)) {
                return true;
            }
        }
        return false;
    }

    public String getProcessingName() {
        return processingName;
    }

    public void setProcessingName(String processingName) {
        this.processingName = processingName;
    }

    public String[] getOutputVariableNames(ProcessMessageFlowModel model) {
        return super.getInputVariableNames(null);
    }

    /**
     * Package-private, so classes in the same package can read the field directly; validate passes
     * it to checkName.
     */
    String processingName;

    /**
     * Property label attached to validation errors and diff entries for the processing name.
     */
    private final static String PROCESSING_NAME = "Processing Name";
}
