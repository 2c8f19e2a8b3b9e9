package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.ValidationMessageListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the input and forwards the input to the user.
 */
public class UserActivityFlowElement extends AbstractFlowElement 
implements MultiDecisionElement {

    DefaultPort input;
    
    /**
     * Defaults are empty display text and the user "admin".
     */
    String displayText = "";
    String user="admin";
    
    public UserActivityFlowElement() {
        super("User Activity");
        // The input carries one port data item "INPUT" of type Object. A new element starts with a
        // single "Finished" case, so getCase(0) works on it.
        addInputPort(input = new DefaultPort(this, "In"));
        input.addPortData("INPUT", Object.class.getName());
        addOutputPort(new DecisionCasePort(this, "Finished"));
    }
    
    public void removeAllOutputPorts() {
        // Removes from the end so the indices still to be visited stay valid as ports are removed.
        for(int i = getCaseCount() - 1; i >= 0; --i) {
            DecisionCasePort casePort = getCase(i);
            removeOutputPort(casePort);
        }
    }
    
    /**
     * Returns the text that will be displayed to the user.
     * @return the text that will be displayed to the user.
     */
    public String getDisplayText() {
        return this.displayText;
    }
    
    /**
     * Sets the text that will be displayed to the user.
     * @param displayText the text that will be displayed to the user.
     */
    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }
    
    public void setUser(String user) {
        this.user=user;
    }

    public String getUser() {
        return user;
    }
    
    public Port getInputPort() {
        return input;
    }
    
    /**
     * Inserts a conditional case at the specified position
     * @param index index at which this case is to be inserted 
     * @param label name of the case port
     * @param condition formula of the case port
     */
    public void insertCase(int index, String label, Formula condition){
        // Inserts straight into the superclass port list. An index equal to the case count
        // appends.
        List outputPorts = super.getOutputPorts();
        outputPorts.add(index, new DecisionCasePort(this, label, condition));
    }
    
    /**
     * Appends a case with the specified condition formula.
     * @param label name of the DecisionCasePort to be added
     * @param condition formula of the DecisionCasePort to be added
     */
    public void addCase(String label, Formula condition){
        insertCase(outputPorts.size(), label, condition);
    }
    
    /**
     * Removes the case at the specified index
     * @param index index of the case to be removed
     */
    public void removeCase(int index){
        List outputPorts = super.getOutputPorts();
        // Links are removed before the port leaves the list, so no link is left attached to a
        // detached port. An out-of-range index throws.
        DecisionCasePort port = (DecisionCasePort) outputPorts.get(index);
        port.removeAllLinks();
        outputPorts.remove(index);
    }
    
    /**
     * Returns the case at the specified index
     * @param index index specifying the DecisionCasePort
     * @return the case at the specified index
     */
    public DecisionCasePort getCase(int index){
        
        return (DecisionCasePort) outputPorts.get(index);
    }
        
    /**
     * Returns the index of the specified case
     * @param decisionCase specifies the DecisionCasePort
     * @return the index of the specified case
     */
    public int getCaseIndex(DecisionCasePort decisionCase){
        List outputPorts = super.getOutputPorts();
        // Returns -1 when the port is not one of this element's cases.
        return outputPorts.indexOf(decisionCase);
    }

    /**
     * Returns case count
     * @return case count
     */
    public int getCaseCount(){
        List outputPorts = super.getOutputPorts();
        return outputPorts.size();
    }
    
    /**
     * Swap the case positions of the two given cases.
     * @param index Index of the 1st case
     * @param newIndex Index of the 2nd case
     * @return false if newIndex is out of range, true otherwise
     */
    public boolean swapCase(int index, int newIndex){
        // Only newIndex is range-checked. The two ports swap positions and keep their own links.
        List outputPorts = super.getOutputPorts();
        if (newIndex < 0)
            return false;
        if (newIndex >= outputPorts.size()) {
            return false;
        }
        Object obj = outputPorts.get(newIndex);
        outputPorts.set(newIndex, outputPorts.get(index));
        outputPorts.set(index, obj);
        return true;
    }
    
    public FlowElement makeCopy() {
        // Requires at least one case, because the user port data are read from case 0.
        UserActivityFlowElement elm = (UserActivityFlowElement)super.makeCopy();
        
        // Replace the copy's cases with copies of this element's cases
        elm.removeAllOutputPorts();
        for (int i = 0; i < getCaseCount(); i++) {
            DecisionCasePort casePort = getCase(i);
            elm.addCase(casePort.getLabel(), casePort.getConditionFormula());
        }
        // This runs after the cases are added because addUserPortData only touches cases that
        // already exist.
        DecisionCasePort firstPort = getCase(0);
        for (int i = 0; i < firstPort.getPortDataCount(); i++) {
            AbstractPort.AbstractPortData portData = firstPort.getPortData(i);
            elm.addUserPortData(portData.getName(), portData.getType());
        }
        
        return elm;
    }
    
    /**
     * Returns the operand names (of the user data) of the flow element as a string array
     * The operand names are all the user ports data names of the first case port of the user activity
     * element.
     * @return the operand names (of the user data) of the flow element as a string array
     */
    public String[] getOperands(){
        // Reads only the first case, since addUserPortData puts the same data on every case. Fails
        // when there are no cases.
        List portDataList = new ArrayList();
        DecisionCasePort firstPort = getCase(0);
        for (int i = 0; i < firstPort.getPortDataCount(); i++) {
            AbstractPort.AbstractPortData portData = firstPort.getPortData(i);
            portDataList.add(portData.getName());
        }
        return (String[]) portDataList.toArray(new String[portDataList.size()]);
    }
    
    /**
     * Returns the string array of event names of the user activity element
     * The event names are the labels of all the case ports of the user activity
     * element.
     * @return the string array of event names of the user activity element
     */
    public String[] getEvents(){
        // Labels in case order; a new element gives {"Finished"}.
        List eventList = new ArrayList();
        for (int i = 0; i < getCaseCount(); i++) {
            DecisionCasePort casePort = getCase(i);
            eventList.add(casePort.getLabel());
        }
        return (String[]) eventList.toArray(new String[eventList.size()]);
    }
    
    /**
     * Add user pordata with the given name and type to all the case ports of the user activity element
     * @param name user ports data name
     * @param type user ports data type
     */
    public void addUserPortData(String name, String type){
        // Only the cases present at the time of this call receive the data here.
        for (int i = 0; i < getCaseCount(); i++) {
            DecisionCasePort casePort = getCase(i);
            // add the new port data with the given name and type
            casePort.addPortData(name, type);
        }
    }
    
    /**
     * Asynchronous, like TimerFlowElement.
     */
    public boolean isSynchronous() {
        return false;
    }
    
    public void validate(MessageFlow messageFlow, ValidationMessageListener listener){
    }
    
}
