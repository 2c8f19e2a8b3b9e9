/*
 * Defines the design-time "Group" flow element, with an input port, an output port and an
 * exception port, set up by a list of group-by key fields and a duplicates formula. Validation
 * resolves the input section type and checks the key fields against it under the label "Group by
 * Fields". It then resolves the output and requires it to be compatible with the input.
 */
package com.ixnodor.transform.design.conductor.etl;

import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.conductor.AbstractFlowElementWithContext;
import com.ixnodor.transform.design.conductor.DefaultPort;
import com.ixnodor.transform.design.conductor.ExceptionPort;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.Port;

import java.util.ArrayList;
import java.util.List;

public class GroupFlowElement extends AbstractFlowElementWithContext {
    
    public static final String DUPLICATES = "Duplicates";
	
	DefaultPort input;
	DefaultPort output;
	ExceptionPort exception;
	
	
	
	/**
	 * Filled by addKeyFieldInfo with one KeyFieldInfo per call. getKeyFieldInfo hands out this
	 * same list, so changes made through it affect validation.
	 */
	List keyFieldInfo = new ArrayList();
	Formula duplicatesFormula;
	
	
	boolean sorted;
	
	
	
	public GroupFlowElement() {
		super("Group");
		exception = new ExceptionPort(this, "EXCEPTION");
		output = new DefaultPort(this, "OUTPUT");
		output.addPortData("OUTPUT", Object.class.getName());
		input = new DefaultPort(this, "INPUT");
		input.addPortData("INPUT", Object.class.getName());
		addInputPort(input);
		addOutputPort(output);
		addOutputPort(exception);
	}



	public Formula getDuplicates() {
		return duplicatesFormula;
	}
	
	public void setDuplicates(Formula duplicates) {
		this.duplicatesFormula = duplicates;
	}
	
	
    public List getKeyFieldInfo() {
        return keyFieldInfo;
    }



	@Override
	public Port getInputPort() {
		return input;
	}
	
	@Override
	public Port getOutputPort() {
		return output;
	}



    @Override
    public Port getExceptionPort() {
        return exception;
    }



    @Override
	public FlowElement makeCopy() {
		GroupFlowElement elm = (GroupFlowElement)super.makeCopy();
		
		return elm;
	}


	@Override
	public void diff(FlowElement o, DiffMessageListener listener) {
		super.diff(o, listener);
		GroupFlowElement element = (GroupFlowElement)o;
	}
	
	
    @Override
    public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
        super.validate(messageFlow, listener);
        Object inputType = checkSectionType(getInputVariableName(), this, messageFlow, "Input", listener);
        // Key fields are checked against the input type before the output is resolved. Nothing in
        // this method returns early, so each check runs on every validation.
        AggregateFlowElement.validateKeyFields(this, inputType, keyFieldInfo, "Group by Fields", messageFlow, listener);
        Object outputType = checkSectionType(getOutputVariableName(), this, messageFlow, "Output", listener);
        checkCompatibleSection(inputType, outputType, this, "Output", listener);
    }



    /**
     * Duplicate names are not rejected; each call appends another entry.
     */
    public void addKeyFieldInfo(String name) {
        keyFieldInfo.add(new KeyFieldInfo(name));
    }
	
	
}
