/*
 * Output port of a decision element that carries a label and an optional condition formula, which
 * may be set either as text or as a parsed Formula.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.Formula;

import java.io.Serializable;

public class DecisionCasePort extends DefaultPort implements Serializable{

    String label;
    Formula condition;

    public DecisionCasePort(FlowElement flowElm, String label){
        super(flowElm,label);
        this.label = label;
    }

    public DecisionCasePort(FlowElement flowElm,String label,Formula condition){
        super(flowElm,label);
        this.label = label;
        setCondition(condition);
    }

    /**
     * Keeps the label in this class's own field, which getLabel reads.
     */
    @Override
    public void setLabel(String label){
        this.label = label;
    }

    public String getLabel(){
        return label;
    }

    public Formula getConditionFormula(){
        return condition;
    }

    public String getCondition(){
        if(condition != null){
            return condition.getAsString();
        }
        return null;
    }

    /**
     * Null or empty text clears the condition, so getCondition then returns null rather than an
     * empty string.
     */
    public void setCondition(String condition){
        if(condition != null && condition.length() > 0 ){
            this.condition = new Formula(condition);
        }else{
            this.condition = null;
        }
    }

    public void setCondition(Formula condition){
        this.condition = condition;
    }

    public String[] getInputVariableNames(){
        return CustomFlowElement.getReferencedFieldNames(condition);
    }

    public void updateFormulaReferences(ProcessMessageFlowModel processMessageFlowModel){
        // Rebuilds the condition from its text through the model and stores the result.
        setCondition(processMessageFlowModel.toFormula(getCondition()));
    }
}
