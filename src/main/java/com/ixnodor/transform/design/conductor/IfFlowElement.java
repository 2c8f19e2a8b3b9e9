/*
 * A conditional flow node with one input port and two output ports, "yes" and "no", driven by a
 * single condition formula. That formula supplies the node's location content, its diff and find
 * behaviour, the field names it reads and the dependencies it reports. Validation reports MFL152
 * when no condition is set and MFL151 when the formula check throws, then runs the superclass
 * checks. updateFormulaReferences rebuilds the formula from its own text through the model.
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

public class IfFlowElement extends AbstractFlowElement {
     DefaultPort input;

     DefaultPort outputYes;

     DefaultPort outputNo;

    //
    // Properties
    //
    public static final String CONDITION = "Condition";

    Formula condition;


    public IfFlowElement() {
        super("Condition");
        addInputPort(input = new DefaultPort(this, "In"));
        addOutputPort(outputYes = new DefaultPort(this, "yes"));
        addOutputPort(outputNo = new DefaultPort(this, "no"));
        // Registers port data on the input under the key "INPUT", with the fully qualified name of
        // Object as its value.
        input.addPortData("INPUT", Object.class.getName());
    }

    public ElementContent getLocationContent() {
        if (condition != null) {
            return new ElementContent(condition.toString());
        }
        // Null means no condition is set, so the node has no location content to show.
        return null;
    }

    public Port getInputPort() {
         return input;
    }

    public Port getYesOutputPort() {
         return outputYes;
    }

    public Port getNoOutputPort() {
         return outputNo;
    }

    public FlowElement makeCopy() {
        IfFlowElement elm = (IfFlowElement) super.makeCopy();
        // The copy shares the same Formula instance rather than a clone.
        elm.condition = condition;
        return elm;
    }

    public void diff(FlowElement o, DiffMessageListener listener) {
        super.diff(o, listener);
        // The cast requires the caller to pass an IfFlowElement; any other FlowElement throws
        // ClassCastException.
        IfFlowElement other = (IfFlowElement) o;
        DiffHelper.diffObject(condition, other.condition, this, other, CONDITION, listener, false);
    }

    public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
        if (condition != null) {
            try {
                // The formula is checked from its string form against the flow's model, not from
                // the Formula object itself.
                MessageFlowFormulaHelper.checkFormulaValidationType(getConditionString(), messageFlow.getModel());
            } catch (FormulaException e) {
                listener.validationErrorFormatted("MFL151", new Object[]{e.getMessage(), getInstanceName()}, this, CONDITION);
            }
        } else {
            listener.validationErrorFormatted("MFL152", this, CONDITION);
        }
        // Superclass validation runs last, so condition errors are reported before any inherited
        // ones.
        super.validate(messageFlow, listener);
    }

    private boolean hasOutgoingLinks(DefaultPort casePort) {
        if (casePort.getOutgoingLinks().size() > 0) {
            return true;
        }
        return false;
    }

    public String[] getInputVariableNames(ProcessMessageFlowModel model) {
        return CustomFlowElement.getReferencedFieldNames(condition);
    }

    public void updateFormulaReferences(ProcessMessageFlowModel processMessageFlowModel) {
        super.updateFormulaReferences(processMessageFlowModel);
        // Reparses the current condition text against the model; when no condition is set, null is
        // passed to toFormula.
        setCondition(processMessageFlowModel.toFormula(getConditionString()));
    }

    //get field dependencies
    public void getDependencies(IDesignElement elm, DataField shadowField, List dependencies) {
        // With no condition, nothing is added and the list is left as it was.
        if (condition != null) {
            if (condition.uses(shadowField) ) {
                dependencies.add(new FindMessage(elm, condition.getAsString(), null, this, CONDITION));
            }
        }
    }

    public void find(DesignElementFindHelper designElementFindHelper, FindMessageListener listener) {
        super.find(designElementFindHelper, listener);
        if (designElementFindHelper.isShouldSearchFormula()) {
            // This local shadows the field and is null when no condition is set.
            String condition = getConditionString();
            if (designElementFindHelper.isMatch(condition)) {
                listener.matchFound(condition, this, CONDITION);
            }
        }
    }
    public boolean isCompoundNode() {
        return true;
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
}
