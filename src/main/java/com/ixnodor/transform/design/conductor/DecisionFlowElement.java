/*
 * Models a branching step with one input port and an ordered list of output ports, each a
 * DecisionCasePort with a label and a condition. The default port is created first and new cases
 * are added just before the last position, so the default stays at the end and the case count is
 * the list size minus one. Validation, variable collection and formula updates walk only the case
 * ports, while dependency lookup and find also visit the last port. Diff pairs ports from two
 * elements by label rather than by position.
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

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DecisionFlowElement extends AbstractFlowElement implements MultiDecisionElement{
    DefaultPort input;
    DecisionCasePort defaultOutput;
    /**
     * Property name used when reporting condition problems, matches and differences.
     */
    public static final String CONDITION = "Condition";

    public DecisionFlowElement(){
        super("Decision");
        addInputPort(input = new DefaultPort(this,"In"));
        addOutputPort(defaultOutput = new DecisionCasePort(this,"Default"));
        input.addPortData("INPUT",Object.class.getName());
    }

    public Port getInputPort(){
        return input;
    }

    /**
     * Places a new case port at the given index of the output port list; the index is passed
     * straight to List.add.
     */
    public void insertCase(int index,String label,Formula condition){
        List outputPorts =super.getOutputPorts();
        outputPorts.add(index,new DecisionCasePort(this,label,condition));
    }

    public void addCase(String label,Formula condition){
        // Inserting at size minus one puts the new case just ahead of the last port: with ports
        // [A, B, Default] the size is 3, so new case C lands at index 2, giving [A, B, C,
        // Default].
        insertCase(outputPorts.size() - 1,label,condition);
    }

    public void removeCase(int index){
        List outputPorts =super.getOutputPorts();
        DecisionCasePort port = (DecisionCasePort)outputPorts.get(index);
        // Drops the port's links before removing the port from the list.
        port.removeAllLinks();
        outputPorts.remove(index);
    }

    public DecisionCasePort getCase(int index){
        return (DecisionCasePort)outputPorts.get(index);
    }

    public int getCaseIndex(DecisionCasePort decisionCase){
        List outputPorts =super.getOutputPorts();
        return outputPorts.indexOf(decisionCase);
    }

    public int getCaseCount(){
        List outputPorts =super.getOutputPorts();
        // The last output port is the default, so with three ports the count is 2 and case indices
        // run from 0 to 1.
        return outputPorts.size() -1;
    }

    public boolean swapCase(int index,int newIndex){
        List outputPorts =super.getOutputPorts();
        // Only the target index is range-checked; a negative target, or one at or past the list
        // size, returns false and leaves the list unchanged, otherwise the two entries trade
        // places.
        if(newIndex < 0){
            return false;
        }
        if(newIndex >= outputPorts.size()){
            return false;
        }
        Object temp = outputPorts.get(newIndex);
        outputPorts.set(newIndex,outputPorts.get(index));
        outputPorts.set(index,temp);
        return true;
    }

    @Override
    public FlowElement makeCopy(){
        DecisionFlowElement elm = (DecisionFlowElement)super.makeCopy();
        // Each case is re-added through addCase, so the copy keeps its default port last; labels
        // are copied and condition Formula instances are shared.
        for(int i=0;i<getCaseCount();i++){
            DecisionCasePort casePort = getCase(i);
            elm.addCase(casePort.getLabel(),casePort.getConditionFormula());
        }
        return elm;
    }

    public void validate(MessageFlow messageFlow, ValidationMessageListener listener){
        // Every case except the default needs a non-empty condition that passes the
        // validation-type check, reported as MFL106 with the message, case label and instance
        // name, or as MFL107 when empty; a case with no outgoing link also raises task MFL140.
        for(int i=0;i<getCaseCount();i++){
            DecisionCasePort casePort = getCase(i);
            String condition = casePort.getCondition();
            if(condition != null && condition.length() > 0){
                try{
                    MessageFlowFormulaHelper.checkFormulaValidationType(condition,messageFlow.getModel());
                }catch(FormulaException e){
                    listener.validationErrorFormatted("MFL106",new Object[]{e.getMessage(), casePort.getLabel(), getInstanceName()},this,CONDITION);
                }
            }else{
                listener.validationErrorFormatted("MFL107",casePort.getLabel(), this, CONDITION);
            }
            if(! hasOutgoingLinks(casePort)){
               listener.validationTaskFormatted("MFL140",casePort.getLabel(),3,this,CONDITION);
            }
        }
        // The default port has no condition to check, only the link check reported as MFL141.
        if(! hasOutgoingLinks(defaultOutput)){
           listener.validationTaskFormatted("MFL141",defaultOutput.getLabel(),2,this,CONDITION);
        }
        super.validate(messageFlow, listener);
    }

    private boolean hasOutgoingLinks(DecisionCasePort casePort){
        if(casePort.getOutgoingLinks().size() > 0){
            return true;
        }
        return false;
    }

    public String[] getInputVariableNames(ProcessMessageFlowModel model){
        // A set merges names referenced by several cases; the default port's condition is not
        // included and the array order is not fixed.
        Set names = new HashSet();
        for(int i=0;i<getCaseCount();i++){
            DecisionCasePort casePort = getCase(i);
            names.addAll(Arrays.asList(casePort.getInputVariableNames()));
        }
        return (String[])names.toArray(new String[names.size()]);
    }

    public void updateFormulaReferences(ProcessMessageFlowModel processMessageFlowModel){
        for(int i=0;i<getCaseCount();i++){
            DecisionCasePort casePort = getCase(i);
            casePort.updateFormulaReferences(processMessageFlowModel);
        }
    }

    public void getDependencies(IDesignElement elm, DataField shadowField, List dependencies) {
        int caseCount= getCaseCount();
        // The bound is inclusive, so the last output port, the default, is checked along with
        // every case.
        for(int i=0;i<=caseCount;i++)
        {
            DecisionCasePort decisionCasePort = getCase(i);
            Formula formulaCondition = decisionCasePort.getConditionFormula();
            if(formulaCondition != null && formulaCondition.uses(shadowField))
                dependencies.add(new FindMessage(elm,formulaCondition.getAsString(),null, this, CONDITION));
        }
    }

    public void find(DesignElementFindHelper designElementFindHelper, FindMessageListener listener){
        super.find(designElementFindHelper, listener);
        int caseCount= getCaseCount();
        if(designElementFindHelper.isShouldSearchFormula()){
            // Inclusive bound again, so both the condition search and the label search cover the
            // default port as well.
            for(int i=0;i<=caseCount;i++){
                DecisionCasePort decisionCasePort = getCase(i);
                String formulaCondition = decisionCasePort.getCondition();
                if(designElementFindHelper.isMatch(formulaCondition))
                {
                    listener.matchFound(formulaCondition,this,CONDITION);
                }
            }
        }
        // Labels are reported under the property name Label.
        if(designElementFindHelper.isShouldSearchOthers()){
            for(int i=0;i<=caseCount;i++){
                DecisionCasePort decisionCasePort = getCase(i);
                String label = decisionCasePort.getLabel();
                if(designElementFindHelper.isMatch(label))
                {
                    listener.matchFound(label,this,"Label");
                }
            }
        }
    }

    public DecisionCasePort getDefaultPort(){
           return defaultOutput;
    }

    public boolean isCompoundNode(){
        return true;
    }

    public List getDecisionCases(){
       return outputPorts;
    }

    public void diff(FlowElement otherElm, DiffMessageListener listener){
        super.diff(otherElm,listener);
        DecisionFlowElement other = (DecisionFlowElement) otherElm;

        List decisionCases1 = this.getDecisionCases();
        List decisionCases2 = other.getDecisionCases();

        DecisionCasePort matchedPort = null;

        // Ports keyed by label; when two ports share a label, the later one replaces the earlier
        // in the map.
        Map map1 = new HashMap();
        for(int i = 0 ; i < decisionCases1.size() ; i++){
            matchedPort = (DecisionCasePort)decisionCases1.get(i);
            map1.put( matchedPort.getLabel(), matchedPort );
        }

        Map map2 = new HashMap();
        for(int i = 0 ; i < decisionCases2.size() ; i++){
            matchedPort = (DecisionCasePort)decisionCases2.get(i);
            map2.put( matchedPort.getLabel(), matchedPort );
        }

        DecisionCasePort fld1 = null;
        DecisionCasePort fld2 = null;

        // Each local port is compared with the other element's port of the same label, or with
        // null when the other has none.
        for(int index1=0; index1<decisionCases1.size(); index1++){
            fld1 = (DecisionCasePort)decisionCases1.get(index1);
            matchedPort = (DecisionCasePort)map2.get(fld1.getLabel());
            diffDecisionPort(other,fld1,matchedPort,listener);
        }

        // Ports whose label exists only in the other element are compared against null here; ports
        // already matched in the first pass are skipped.
        for(int index2=0; index2<decisionCases2.size(); index2++){
            fld2 = (DecisionCasePort)decisionCases2.get(index2);
            matchedPort = (DecisionCasePort)map1.get(fld2.getLabel());
            if(matchedPort == null){
                diffDecisionPort(other,matchedPort,fld2,listener);
            }
        }
    }

    public void diffDecisionPort(DecisionFlowElement other, DecisionCasePort fld1, DecisionCasePort fld2, DiffMessageListener listener)
    {
        // When both ports exist only their conditions are compared, under the property "label -
        // Condition"; when one side is null the ports themselves are compared with no property
        // name.
        if(fld1 != null && fld2 !=null )
            DiffHelper.diffObject(
                fld1.condition,
                fld2.condition,
                this.getLabel(),
                other.getLabel(),
                fld1.getLabel() + " - "+ CONDITION,
                listener,
                false);
        else
            DiffHelper.diffObject(
                fld1,
                fld2,
                this.getLabel(),
                other.getLabel(),
                null,
                listener,
                false);
    }
}
