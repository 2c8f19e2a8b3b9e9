/*
 * Creates a message of a named type in an output variable, optionally running an initializer
 * formula. validate checks the message type, the output variable's type against the message's
 * normalized format, and the initializer as a void formula, then runs the superclass checks. Input
 * variable names merge the superclass's names with the fields the initializer references. diff and
 * find extend the superclass versions with the initializer.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ElementContent;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.formula.FormulaException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * <p>Title: CreateMessageFlowElement</p>
 * <p>Description: An element for creating messages.</p>
 */
public class CreateMessageFlowElement extends MessageFlowElement {
    public CreateMessageFlowElement() {
        super("Create");
    }

    public ElementContent getLocationContent() {
        // The location content is the initializer's toString text, or null when no initializer is
        // set.
        if (initializer != null)
            return new ElementContent(initializer.toString());
        else
            return null;
    }

    /**
     * Checks the validity of the node. Derived classes overriding this method must call this method along with the base class version
     * to ensure that message than need validation are checked.
     */
    public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
        ProcessMessageFlowModel model = messageFlow.getModel();
        //ensure message type
        IMessage message = (IMessage) checkServiceElement(messageFlow, getMessageName(),
                IMessage.class, MESSAGE_NAME, listener);
        // The output variable is checked only when the message lookup succeeds.
        if (message != null) {
            //output variable
            checkVariableType(getOutputVariableName(), false,
                              message.getMessageStructure().getNormalizedFormat(), false, model,
                              OUTPUT, listener);
        }
        //create init
        String code = getInitializerString();
        // A null or empty initializer is skipped. A formula that fails the void-type check is
        // reported as MFL121 on the "Init" property, with the exception message and the instance
        // name.
        if (code != null && code.length() > 0) {
            try {
	            MessageFlowFormulaHelper.checkFormulaVoidType(code, messageFlow.getModel());
            }
            catch (FormulaException e) {
                listener.validationErrorFormatted("MFL121",
                                                    new Object[] {e.getMessage(), getInstanceName()},
                                                    this, "Init");
            }
        }
        // Superclass validation runs last, after the element-specific checks.
        super.validate(messageFlow, listener);
    }

    public void diff(FlowElement o, DiffMessageListener listener) {
        super.diff(o, listener);
        CreateMessageFlowElement other = (CreateMessageFlowElement)o;
        // Initializers are compared by their string form, with a missing initializer compared as
        // null.
        DiffHelper.diffString(getInitializerString(), other.getInitializerString(), this, other,
                              "Initializer", listener, false);
    }

    public Formula getInitializer() {
        return this.initializer;
    }

    public String getInitializerString() {
        if (initializer != null)
            return initializer.getAsString();
        else
            return null;
    }

    public String[] getInputVariableNames(ProcessMessageFlowModel model) {
        // The HashSet removes duplicates: for example, superclass names {a, b} plus initializer
        // references {b, c} give three names, in no fixed order.
        Set names = new HashSet();
        names.addAll(Arrays.asList(super.getInputVariableNames(model)));
        names.addAll(Arrays.asList(CustomFlowElement.getReferencedFieldNames(initializer)));
        return (String[])names.toArray(new String[names.size()]);
    }

    public void setInitializer(Formula initializer) {
        this.initializer = initializer;
    }

    public String getInitializerConfig() {
        return initializerConfig;
    }

    public void setInitializerConfig(String initializerConfig) {
        this.initializerConfig = initializerConfig;
    }
    
    public void find(DesignElementFindHelper designElementFindHelper,
            FindMessageListener listener) {

        super.find(designElementFindHelper, listener);
        
		// The initializer is searched only when formula searching is enabled, and matches are
		// reported under "Initializer Code".
		if (designElementFindHelper.isShouldSearchFormula()) {
			String initializerStr = getInitializerString();
			if (designElementFindHelper.isMatch(initializerStr)) {
				listener.matchFound(initializerStr, this, "Initializer Code");
			}

		}

    }

    Formula initializer;
    String initializerConfig;
    /**
     * This property name is passed to the message lookup so that its errors point at the message
     * setting.
     */
    private static final String MESSAGE_NAME = "Message";

}
