/*
 * Checks a flow step that validates its input against a validation rule of a message. validate
 * resolves the message by name, checks the input variable's type against that message's normalized
 * format, and then checks the validation name through checkName. checkName either type-checks a
 * formula name through verifyValidationNameFormula or looks up a plain name with
 * checkValidationExists. Context properties are validated by the superclass last. getLabelVerb
 * shows any name that isDefaultValidationName does not treat as default.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DataTypeException;
import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.util.StringUtils;

import java.util.List;

/**
 * Validates the input message business object.
 */
public class ValidateFlowElement extends MessageFlowElement {

    String validationName;
    
    /**
     * Passed as the final argument of every listener error raised by the name checks.
     */
    private static final String VALIDATION_NAME = "Validation Name";
    
    /**
     * Creates a default ValidateFlowElement.
     */
    public ValidateFlowElement() {
        super("Validate");
        setSupportsExceptionCascading(true);
    }
    
    /**
     * A default name leaves the superclass verb unchanged; otherwise the display form from
     * getDisplayServiceName is appended in brackets, so a verb V and a name N become "V [display
     * form of N]".
     */
    public String getLabelVerb() {
        String labelVerb = super.getLabelVerb();
        String valName = validationName;
        if (!isDefaultValidationName(valName)) {
            boolean dynamic = ServiceFlowElementHelper.isFormulaServiceElement(valName);
            valName = getDisplayServiceName(valName, dynamic);
            labelVerb = labelVerb + " [" + valName + "]";
        }
        return labelVerb;
    }

    /*
     * Validate the input message and transform context properties.
     * (non-Javadoc)
     * @see com.ixnodor.transform.design.conductor.MessageFlowElement#validate(com.ixnodor.transform.design.conductor.MessageFlow, com.ixnodor.transform.design.ValidationMessageListener)
     */
    public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
        ProcessMessageFlowModel model = messageFlow.getModel();
        // Both following checks need the resolved message and run only when it is non-null; the
        // context-property check runs either way.
        IMessage message = (IMessage) checkServiceElement(messageFlow, getMessageName(), IMessage.class, "Message", listener);
        if(message != null) {
            checkVariableType(getInputVariableName(), true, message.getMessageStructure().getNormalizedFormat(), false, model, INPUT, listener);
        }
        if(message != null) {
            checkName(validationName, message, messageFlow, listener);
        }
        super.validateTransformContextProperties(messageFlow, listener);
    }

    /**
     * Empty names skip every check. For a defined message, a formula name is type-checked and a
     * plain name must match one of its rules or MFL111 is raised. For the undefined-message
     * placeholder only the formula path runs, so a plain name there raises nothing.
     */
    private void checkName(String validationName, IMessage message, MessageFlow messageFlow, ValidationMessageListener listener) {
        if ( !StringUtils.isEmpty(validationName) ) {
            if ( message != UndefinedMessage.getUndefinedMessage() ) {
                if ( ServiceFlowElementHelper.isFormula(validationName) ) {
                    verifyValidationNameFormula(validationName, messageFlow, listener);
                } else if ( !checkValidationExists(message, validationName) ) {
                    listener.validationError("MFL111", "No validation by name '" + validationName + "' defined in message " + getMessageName(), this, VALIDATION_NAME);
                }
            } else {
                // Though no message is selected we need to check that the dynamic name is correct.
                verifyValidationNameFormula(validationName, messageFlow, listener);
            }
        }
    }
    
    /**
     * Repeats the isFormula test so a plain name passed from the undefined-message branch produces
     * no error.
     */
    private void verifyValidationNameFormula(String validationName, MessageFlow messageFlow, ValidationMessageListener listener) {
        if (ServiceFlowElementHelper.isFormula(validationName)) {
            try {
                // Drops the first character before typing the formula, so a one-character marker
                // followed by "expr" is resolved as "expr".
                String formula = validationName.substring(1);
                Object formulaType = MessageFlowFormulaHelper.getFormulaType(formula, messageFlow.getModel());
                DesignerType designerType = DataTypeConstants.toDesignerType(formulaType);
                // The formula's result must be assignable to the designer string type; each
                // failure, including formula and type-conversion exceptions, is reported as
                // MFL1014 with the exception text appended.
                if (!DataTypeConstants.isAssignableType(DataTypeConstants.DESIGNER_STRING_TYPE, designerType)) {
                    listener.validationError("MFL1014", "Type mismatch in validation name formula ", this, VALIDATION_NAME);
                }
            } catch (FormulaException e) {
                listener.validationError("MFL1014", "Formula error in validation name." + e.getMessage(), this, VALIDATION_NAME);
            } catch (DataTypeException e) {
                listener.validationError("MFL1014", "Type conversion error in validation name." + e.getMessage(), this, VALIDATION_NAME);
            }
        }
    }
    
    /**
     * Scans the message's rule list in order and returns true at the first exact, case-sensitive
     * name match; an empty list yields false, and each entry must be a DesignElement or the cast
     * throws.
     */
    private boolean checkValidationExists(IMessage message, String validationName) {
        List list = message.getValidationRulesList();
        for (int i = 0; i < list.size(); ++i) {
            DesignElement designElement = (DesignElement) list.get(i);
            if ( designElement.getName().equals(validationName) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the name of the validation rule to be performed.
     * @return the name of the validation rule to be performed.
     */
    public String getValidationName() {
        return validationName;
    }

    /**
     * Sets the name of the validation rule to be performed.
     * @param validationName the name of the validation rule to be performed.
     */
    public void setValidationName(String validationName) {
        this.validationName = validationName;
    }
    
    /**
     * Reports the superclass's input variable names as outputs, looked up with a null model rather
     * than the one given.
     */
    public String[] getOutputVariableNames(ProcessMessageFlowModel model){
        return super.getInputVariableNames(null);
    }

    /**
     * Only an empty name or the exact string "Default" counts as default; "default" in lower case
     * does not.
     */
    public static boolean isDefaultValidationName(String valName) {
        if ( StringUtils.isEmpty(valName) || "Default".equals(valName) ) {
            return true;
        }
        return false;
    }
}
