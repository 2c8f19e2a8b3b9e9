/*
 * One case branch inside a switch. It is a structured element named "Case" that carries a
 * condition formula or is marked as the default branch. It may only be placed under a
 * SwitchFlowElement. validate requires a non-empty, valid condition unless the case is the
 * default. The condition also takes part in diff, copying, input variable names, dependency lookup
 * and find.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.FindMessage;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.formula.FormulaException;

import java.util.List;

public class SwitchCaseFlowElement extends AbstractStructuredFlowElement {

    /**
     * The condition is ignored by validate when the case is the default; otherwise it must be
     * present and non-empty.
     */
    Formula condition;
    public static final String CONDITION = "Condition";    
    private boolean defaultCase;

    public SwitchCaseFlowElement() {
        super("Case");
    }

    public SwitchCaseFlowElement(MessageFlowModel model) {
        super("Case", (model));
    }

    public void diff(FlowElement o, DiffMessageListener listener) {
        super.diff(o, listener);
        SwitchCaseFlowElement other = (SwitchCaseFlowElement) o;
        DiffHelper.diffObject(condition, other.condition, this, other, "Condition", listener, false);
    }

    /**
     * The copy shares the same Formula object instead of a new one, and keeps the default flag.
     */
    public FlowElement makeCopy() {
        SwitchCaseFlowElement elm = (SwitchCaseFlowElement) super.makeCopy();
        elm.condition = condition;
        elm.defaultCase = defaultCase;
        return elm;
    }

    public Formula getCondition() {
        return condition;
    }

    public void setCondition(Formula condition) {
        this.condition = condition;
    }

    public String getConditionString() {
        if (condition != null) {
            return condition.getAsString();
        }
        return null;
    }

    public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
        // The default case has no condition to check. Otherwise a null or empty condition reports
        // MFL118, and a condition the formula helper rejects reports MFL117 with its error text.
        if (!isDefault()) {
            if (condition != null && condition.getAsString().length() > 0 ) {
                try {
                    MessageFlowFormulaHelper.checkFormulaValidationType(
                            getConditionString(),
                            messageFlow.getModel());
                } catch (FormulaException e) {
                    listener.validationErrorFormatted("MFL117", new Object[] { e.getMessage(), getInstanceName() }, this, CONDITION);
                }
            } else {
                listener.validationErrorFormatted("MFL118", getInstanceName(), this, CONDITION);
            }
        }
        // The inherited structured validation runs after the case's own condition check.
        super.validate(messageFlow, listener);
    }

    public String[] getInputVariableNames(ProcessMessageFlowModel model) {
        // The input variable names come only from fields referenced in the condition.
        return CustomFlowElement.getReferencedFieldNames(condition);
    }

    public void updateFormulaReferences(ProcessMessageFlowModel processMessageFlowModel) {
        super.updateFormulaReferences(processMessageFlowModel);
        // Rebuilds the condition from its current text against the model, after the superclass has
        // updated its own references.
        setCondition(processMessageFlowModel.toFormula(getConditionString()));
    }

    public void setDefault(boolean defaultCase) {
        this.defaultCase = defaultCase;
    }

    public boolean isDefault() {
        return defaultCase;
    }
    
    /**
     * The instanceof check also accepts subclasses of SwitchFlowElement; any other parent is
     * refused.
     */
    public boolean canBeChildOf(StructuredFlowElement structuredFlowElement) {    
        if (structuredFlowElement instanceof SwitchFlowElement) {
            return true;
        }
        return false;
    }
    
    public void getDependencies(IDesignElement elm, DataField shadowField, List dependencies) {
        // Records a dependency only when a condition exists and uses the given shadow field, with
        // the condition text as the match.
        if (condition != null && condition.uses(shadowField)) {
            dependencies.add(new FindMessage(elm, condition.getAsString(), null, this, CONDITION));
        }
    }    
    
    public void find(DesignElementFindHelper designElementFindHelper, FindMessageListener listener) {
        super.find(designElementFindHelper, listener);
        // The condition is matched only when the search covers formulas.
        if (designElementFindHelper.isShouldSearchFormula()) {
            String formulaCondition = getConditionString();
            if (designElementFindHelper.isMatch(formulaCondition)) {
                listener.matchFound(formulaCondition, this, CONDITION);
            }
        }
    }
}
