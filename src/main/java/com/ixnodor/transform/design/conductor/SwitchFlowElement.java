package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ValidationMessageListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Structured flow element whose child elements are switch cases.
 */
public class SwitchFlowElement extends AbstractStructuredFlowElement {
    
    /**
     * Creates a new empty Switch.
     */
    public SwitchFlowElement() {
        // Passes a null structured model; whatever the superclass does with a null model applies
        // to a switch created this way.
        this(null);
    }
    
    /**
     * Constructs a new instance with the specified structured model for this model element.
     * @param structuredModel the structured MessageFlowModel of this IStructureFlowElement object.
     */
    public SwitchFlowElement(MessageFlowModel structuredModel) {
        // Every switch gets one "EXCEPTION" output port of its own.
        super("Switch", structuredModel);
        exception = new ExceptionPort(this, "EXCEPTION");
        addOutputPort(exception);
    }
    
    /**
     * A switch keeps no state beyond what the superclass copies, so the copy is returned
     * unchanged. The cast requires super.makeCopy() to return a SwitchFlowElement.
     */
    public FlowElement makeCopy() {
        SwitchFlowElement elm = (SwitchFlowElement) super.makeCopy();
        return elm;
    }
    
    /**
     * Returns whether this switch element has default case
     * @return whether this switch element has default case
     */
    public boolean hasDefaultCase() {
        MessageFlowModel structuredModel = getStructuredFlowModel();
        List flowElements = structuredModel.getFlowElementList();
        
        // Children that are not cases are skipped. The first default case found ends the scan.
        for (int i = 0; i < flowElements.size(); i++) {
            FlowElement elm = (FlowElement) flowElements.get(i);
            if (elm instanceof SwitchCaseFlowElement) {
                SwitchCaseFlowElement switchCaseFlowElement = (SwitchCaseFlowElement) elm;
                if(switchCaseFlowElement.isDefault()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
        MessageFlowModel structuredModel = getStructuredFlowModel();
        List flowElements = structuredModel.getFlowElementList();
        
        // Each case child is validated. MFL114 is reported on the second and every later default
        // case, so there is one error per extra default. Non-case children get MFL115 and are not
        // validated themselves.
        boolean seenDefault = false;
        for (int i = 0; i < flowElements.size(); i++) {
            FlowElement elm = (FlowElement) flowElements.get(i);
            if (elm instanceof SwitchCaseFlowElement) {
                SwitchCaseFlowElement caseElm = (SwitchCaseFlowElement) elm;
                elm.validate(messageFlow, listener);
                if(caseElm.isDefault()) {
                    if(seenDefault) {
                        listener.validationErrorFormatted("MFL114", elm, ""); //Multiple default cases found inside the switch flow element.
                    }
                    seenDefault = true;
                }
            } else {
                listener.validationErrorFormatted("MFL115", elm, ""); //All the flow elements inside the switch flow element must be case flow elements.
            }
        }
        // Only an empty switch gets MFL116, reported against the switch itself. A switch holding
        // only non-case children gets MFL115 errors instead.
        if(flowElements.size() == 0) {
            listener.validationErrorFormatted("MFL116", this, ""); //No case exist in switch flow element.
        }
    }

    /* 
     * Root validation is skipped for switch elements.
     */
    protected void validateRoot(MessageFlow messageFlow, ValidationMessageListener listener) {
    }

    /**
     * Only case children contribute. Each one appends its dependencies to the shared list.
     */
    public void getDependencies(IDesignElement elm, DataField shadowField, List dependencies) {
        MessageFlowModel structuredModel = getStructuredFlowModel();
        List flowElements = structuredModel.getFlowElementList();
        
        for (int i = 0; i < flowElements.size(); i++) {
            FlowElement subelm = (FlowElement) flowElements.get(i);
            if (subelm instanceof SwitchCaseFlowElement) {
                SwitchCaseFlowElement switchCaseFlowElement = (SwitchCaseFlowElement) subelm;
                switchCaseFlowElement.getDependencies(elm, shadowField, dependencies);
            } 
        }
    }
    
    /**
     * Union of the cases' input variables. The set drops duplicates, so the order of the returned
     * array is not defined.
     */
    public String[] getInputVariableNames(ProcessMessageFlowModel model){
        Set names = new HashSet();
        MessageFlowModel structuredModel = getStructuredFlowModel();
        List flowElements = structuredModel.getFlowElementList();
        for (int i = 0; i < flowElements.size(); i++) {
            FlowElement elm = (FlowElement) flowElements.get(i);
            if (elm instanceof SwitchCaseFlowElement) {
                SwitchCaseFlowElement switchCaseFlowElement = (SwitchCaseFlowElement) elm;
                names.addAll(Arrays.asList(switchCaseFlowElement.getInputVariableNames(model)));
            }
        }
        return (String[]) names.toArray(new String[names.size()]);
    }
    
    /**
     * Returns true if this structured flow element can be parent of the specified child element.
     * @param elm the child element
     * @return true if this structured flow element can be parent of the specified child element.
     */
    public boolean canBeParentOf(FlowElement elm) {
        // Only cases may become children. Null fails the instanceof test and is rejected.
        if(elm instanceof SwitchCaseFlowElement) {
            return true;
        }
        return false;
    }
}
