/*
 * Models a loop step in a message flow that holds three formulas: an init, a condition and an
 * increment. Construction adds an exception output port. Copying, diffing, validation, formula
 * rebinding and search each run the superclass behaviour and then handle these three formulas.
 * Validation requires a condition, which is checked with the validation-type helper, while init
 * and increment are optional and checked with the void-type helper. Only the condition feeds
 * input-variable names and dependency lookup.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ElementContent;
import com.ixnodor.transform.design.FindMessage;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.formula.FormulaException;

import java.util.List;

public class LoopFlowElement extends AbstractStructuredFlowElement {

	Formula condition;
    Formula init;
    Formula increment;
	
	public LoopFlowElement() {
		this(null);
	}
	
	public LoopFlowElement(MessageFlowModel model) {
		super("Loop", model);
        // The inherited exception field is assigned before the port is registered, so the same
        // port is reachable through the field and listed among the output ports.
        exception = new ExceptionPort(this, "EXCEPTION");
        addOutputPort(exception);
	}
	
	public FlowElement makeCopy() {
		// The superclass copy is cast, so it must already be a LoopFlowElement; the three formula
		// references are then shared with the copy rather than duplicated.
		LoopFlowElement elm = (LoopFlowElement)super.makeCopy();
		elm.condition = this.condition;
        elm.init = this.init;
        elm.increment = this.increment;
		return elm;
	}

	public void diff(FlowElement o, DiffMessageListener listener) {
		super.diff(o, listener);

		// The cast assumes both elements are loops; any other FlowElement raises
		// ClassCastException before any formula is compared.
		LoopFlowElement other = (LoopFlowElement)o;
		DiffHelper.diffObject(init, other.init, this, other,
                "init", listener, false);
		DiffHelper.diffObject(condition, other.condition, this, other,
				CONDITION, listener, false);
		DiffHelper.diffObject(increment, other.increment, this, other,
				"increment", listener, false);
	}

	public ElementContent getLocationContent() {
		// The location text is the condition's string form, or an empty string when no condition
		// is set.
		return new ElementContent(getCondition() == null ? "" : getCondition().toString());
	}

	public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
        // A missing condition is an error (MFL109); a condition that fails the validation-type
        // check reports MFL108 with the exception message and the instance name.
        if (condition != null) {
            try {
				MessageFlowFormulaHelper.checkFormulaValidationType(condition.getAsString(), messageFlow.getModel());
			} catch (FormulaException e) {
				listener.validationErrorFormatted("MFL108", new Object[] {e.getMessage(),getInstanceName()}, this, CONDITION);
			}
        } else {
            listener.validationErrorFormatted("MFL109", this, CONDITION);
        }
        // Init and increment are optional, so they are checked only when set.
        if (init != null) {
			try {
				MessageFlowFormulaHelper.checkFormulaVoidType(init.getAsString(), messageFlow.getModel());
			} catch (FormulaException e) {
				listener.validationErrorFormatted("MFL108", new Object[] {e.getMessage(),getInstanceName()}, this, CONDITION);
			}
        }
        if (increment != null) {
			try {
				MessageFlowFormulaHelper.checkFormulaVoidType(increment.getAsString(), messageFlow.getModel());
			} catch (FormulaException e) {
				listener.validationErrorFormatted("MFL108", new Object[] {e.getMessage(),getInstanceName()}, this, CONDITION);
			}
        }
		// Superclass validation runs last, after the formula checks have reported.
		super.validate(messageFlow, listener);
    }

	public Formula getCondition() {
		return condition;
	}

	public void setCondition(Formula condition) {
		this.condition = condition;
	}
    
    public Formula getInit() {
        return init;
    }

    public void setInit(Formula init) {
        this.init = init;
    }
    
    public Formula getIncrement() {
        return increment;
    }

    public void setIncrement(Formula increment) {
        this.increment = increment;
    }
    
    public String getConditionString() {
        return toFormulaString(this.condition);
    }
    
    public String getInitString() {
        return toFormulaString(this.init);
    }
    
    public String getIncrementString() {
        return toFormulaString(this.increment);
    }
    
    public String[] getInputVariableNames(ProcessMessageFlowModel model) {
        // Only the condition's referenced fields count as inputs; fields used by init or increment
        // are not returned.
        return CustomFlowElement.getReferencedFieldNames(condition);
    }
	
    /**
     * Property names that tag find matches, dependency messages and validation messages with the
     * formula they concern.
     */
    public static final String INIT = "Init";
    public static final String CONDITION = "Condition";
    public static final String INCREMENT = "Increment";
    
    /**
     * Each formula is rendered to a string and re-parsed by the model, so its references resolve
     * against that model's current fields; superclass references are updated first.
     */
    public void updateFormulaReferences(ProcessMessageFlowModel processMessageFlowModel) {
        super.updateFormulaReferences(processMessageFlowModel);
        
        setInit(processMessageFlowModel.toFormula(getInitString()));
        setCondition(processMessageFlowModel.toFormula(getConditionString()));
        setIncrement(processMessageFlowModel.toFormula(getIncrementString()));
    }
	
    public void getDependencies(IDesignElement elm, DataField shadowField, List depedencies) {
        // A dependency is recorded only when a non-null condition uses the shadow field.
        if (this.condition != null && condition.uses(shadowField)) {
            depedencies.add(new FindMessage(elm, condition.getAsString(), null, this, CONDITION));
        }
    }
	
    public void find(DesignElementFindHelper designElementFindHelper, FindMessageListener listener) {
        super.find(designElementFindHelper, listener);
        // The three strings are tested independently, so one loop can report up to three matches;
        // the locals shadow the formula fields.
        if (designElementFindHelper.isShouldSearchFormula()){
            String init = getInitString();
            if (designElementFindHelper.isMatch(init)){
                listener.matchFound(init,this,INIT);
            }
            String condition = getConditionString();
            if (designElementFindHelper.isMatch(condition)) {
                listener.matchFound(condition, this, CONDITION);
            }
            String increment = getIncrementString();
            if (designElementFindHelper.isMatch(increment)) {
                listener.matchFound(increment, this, INCREMENT);
            }
        }
    }
}
