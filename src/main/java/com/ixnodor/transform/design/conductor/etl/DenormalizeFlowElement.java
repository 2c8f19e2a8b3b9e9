/*
 * Defines the design-time "Denormalize" flow element, with one input port, one output port and one
 * exception port, set up by a normalized field name and a list of key fields. Validation resolves
 * the input and output section types. When the output is a data field section, it checks the key
 * fields against the output and the normalized field against the input. Input variables come from
 * FilterFlowElement's static helper, so key fields that are formulas add their own variables.
 */
package com.ixnodor.transform.design.conductor.etl;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.conductor.AbstractFlowElementWithContext;
import com.ixnodor.transform.design.conductor.DefaultPort;
import com.ixnodor.transform.design.conductor.ExceptionPort;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.Port;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;

import java.util.ArrayList;
import java.util.List;

public class DenormalizeFlowElement extends AbstractFlowElementWithContext {
	
	DefaultPort input;
	DefaultPort output;
	ExceptionPort exception;
	
	
	String normalizedField;
	/**
	 * Holds the KeyFieldInfo objects that addKeyFieldInfo appends.
	 * FilterFlowElement.getInputVariableNames casts every entry to KeyFieldInfo, so any other type
	 * stored here would fail there.
	 */
	List keyFieldInfo = new ArrayList();
	
	
	public DenormalizeFlowElement() {
		super("Denormalize");
		exception = new ExceptionPort(this, "EXCEPTION");
		output = new DefaultPort(this, "OUTPUT");
		output.addPortData("OUTPUT", Object.class.getName());
		input = new DefaultPort(this, "INPUT");
		input.addPortData("INPUT", Object.class.getName());
		addInputPort(input);
		addOutputPort(output);
		addOutputPort(exception);
		
	}



	public String getNormalizedField() {
        return normalizedField;
    }



    public void setNormalizedField(String normalizedField) {
        this.normalizedField = normalizedField;
    }



    /**
     * Returns the live list rather than a copy, so a caller that changes it changes this element's
     * key fields, and with them later validation and variable discovery.
     */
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
		DenormalizeFlowElement elm = (DenormalizeFlowElement)super.makeCopy();
		
		return elm;
	}


	@Override
	public void diff(FlowElement o, DiffMessageListener listener) {
		super.diff(o, listener);
		DenormalizeFlowElement element = (DenormalizeFlowElement)o;
	}
	
	
    @Override
    public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
        super.validate(messageFlow, listener);
        Object inputType = checkSectionType(getInputVariableName(), this, messageFlow, "Input", listener);
        Object outputType = checkSectionType(getOutputVariableName(), this, messageFlow, "Output", listener);
        if (outputType instanceof DataFieldSection) {
            DataFieldSection dataFieldSection = (DataFieldSection)outputType;
            dataFieldSection.getSectionFormat().getReferenceFormat();
            // Key fields are checked against the output section type, while the normalized field
            // below is checked against the input type. Both checks are skipped when the output is
            // not a data field section.
            AggregateFlowElement.validateKeyFields(this, outputType, keyFieldInfo, "Fields to Normalize", messageFlow, listener);
            AggregateFlowElement.validateField(this, inputType, getNormalizedField(), "Normalized Field", messageFlow, listener);
        }
    }

    public void addKeyFieldInfo(String name) {
        keyFieldInfo.add(new KeyFieldInfo(name));
    }
	
	@Override
    public String[] getInputVariableNames(ProcessMessageFlowModel model) {
        // Uses the overload that takes key fields. Besides the input formula and the normalized
        // field, each key field name that is a formula adds the input variables embedded in it.
        return FilterFlowElement.getInputVariableNames(this, 
                new Formula[] {getInput()},  
                new String[]{normalizedField}, 
                keyFieldInfo,
                model);
    }

    @Override
    public String[] getOutputVariableNames(ProcessMessageFlowModel model) {
        return getOutputVariableNames(this,
                new Formula[] {getOutput()},
                model);
    }
}
